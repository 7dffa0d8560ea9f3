/*
 * Lists the rentals the signed-in user has registered, built on RecordListActivity. Rows show the
 * address, the rent date and a state label. Tapping a row opens RentDeatilActivity with the row's
 * id, and the add action opens RentaddActivity.
 */
package com.dordator.android.spsp.app.activitys.DMRent;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 我的当面租房：本人登记的出租记录，每行为房屋地址、状态（右上）和出租时间；
 * 添加进入 RentaddActivity，点一条带 id 进入 RentDeatilActivity
 */
public class RentListActivity extends RecordListActivity {

    /** 状态 state 1 已出租、2 已退租，与 RentDeatilActivity 相同 */
    private static final String[] STATES = {"", "已出租", "已退租"};

    @Override
    protected String url() {
        return UrlConfig.DMRENT_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        addUserId(params);
    }

    @Override
    protected String emptyText() {
        return "暂无租房登记";
    }

    @Override
    protected String title(JSONObject object) {
        // Commas are stripped from addressName before addressDetail is appended, so a comma-joined
        // area name becomes one run of text followed by the detail.
        return Helper.value(object.getString("addressName"), "").replace(",", "")
                + Helper.value(object.getString("addressDetail"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        return "出租时间：" + TimerHelper.getFromatDate("yyyy-MM-dd", object.getLongValue("czTime"));
    }

    /** 右上角为出租状态 */
    @Override
    protected String time(JSONObject object) {
        int state = object.getIntValue("state");
        // Index 0 of STATES is a blank filler so that state maps straight to an index. A state of
        // 0, a negative value, or anything past 2 gives an empty label; for example, state 2 shows
        // 已退租.
        return state > 0 && state < STATES.length ? STATES[state] : "";
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        startActivity(RentDeatilActivity.class, "当面租房详情", bundle);
    }

    @Override
    protected Class<? extends Activity> addScreen() {
        return RentaddActivity.class;
    }

    @Override
    protected String addTitle() {
        return "当面租房登记";
    }
}
