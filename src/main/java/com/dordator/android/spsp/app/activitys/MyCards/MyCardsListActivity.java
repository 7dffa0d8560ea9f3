/*
 * Lists the user's ID cards and licences. The numeric category and authState fields become labels
 * through two lookup arrays whose index 0 is a blank, so each code maps straight to its position.
 * Rows show the type, the card number and the check state. Tapping a row opens the detail screen
 * with the id, and the add action opens the add screen.
 */
package com.dordator.android.spsp.app.activitys.MyCards;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 我的证卡：添加进入 MyCardsAddActivity，点一张证卡带 id 进入 MyCardsDetailActivity
 */
public class MyCardsListActivity extends RecordListActivity {

    /** 证卡类型 category 1-4，与 MyCardsAddActivity 相同 */
    private static final String[] CATEGORIES = {"", "身份证", "营业执照", "驾驶证", "行驶证"};
    /** 核验状态 authState 1-3，与 MyCardsDetailActivity 相同 */
    private static final String[] STATES = {"", "待核验", "已核验", "未通过"};

    @Override
    protected String url() {
        return UrlConfig.MYCARDS_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        addUserId(params);
    }

    @Override
    protected String emptyText() {
        return "暂无证卡信息";
    }

    /** 证卡类型 */
    @Override
    protected String title(JSONObject object) {
        int category = object.getIntValue("category");
        // Codes outside 1 to the last index, including 0 from a missing field, give an empty title
        // instead of an index error; for example category 2 gives CATEGORIES[2].
        return category > 0 && category < CATEGORIES.length ? CATEGORIES[category] : "";
    }

    /** 证件号码 */
    @Override
    protected String summary(JSONObject object) {
        return object.getString("cardNum");
    }

    /** 核验状态（列表不显示登记时间）；身份证不需核验，不显示状态 */
    @Override
    protected String time(JSONObject object) {
        int category = object.getIntValue("category");
        int state = object.getIntValue("authState");
        // Category 1 always yields an empty string, whatever authState is. For category 3 with
        // authState 2 the result is STATES[2], while authState 0 or 4 yields an empty string.
        return category != 1 && state > 0 && state < STATES.length ? STATES[state] : "";
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        startActivity(MyCardsDetailActivity.class, "证卡详情", bundle);
    }

    @Override
    protected Class<? extends Activity> addScreen() {
        return MyCardsAddActivity.class;
    }

    @Override
    protected String addTitle() {
        return "添加证卡";
    }
}
