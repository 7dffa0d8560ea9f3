/*
 * Lists the seal-engraving records of one enterprise on top of RecordListActivity. url and
 * addParams shape the request, while title and summary render each row. A row tap passes only the
 * record id to the detail screen; the 修改 link also forwards enterpriseRefId, so both paths depend
 * on the caller having supplied that extra.
 */
package com.dordator.android.spsp.app.activitys.tehang.kezhang;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 刻章记录：本企业（extras enterpriseRefId）登记的刻章，点一条带 id 进入 KeZhangDetail（审核通过的可完成刻章），
 * 点“修改”带 id、enterpriseRefId 进入 KeZhangModifyActivity
 */
public class KeZhangListActivity extends RecordListActivity {

    /** 状态 state 1-4 */
    private static final String[] STATES = {"", "待审核", "审核通过", "审核未通过", "已完成"};

    @Override
    protected String url() {
        return UrlConfig.KZ_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("enterpriseRefId", extras.getString("enterpriseRefId"));
    }

    @Override
    protected String emptyText() {
        return "暂无刻章记录";
    }

    @Override
    protected String title(JSONObject object) {
        // A state of 0, as when the field is missing, or 5 and above leaves the label blank; state
        // 2 gives the handing name, two spaces, then 审核通过.
        int state = object.getIntValue("state");
        return Helper.value(object.getString("handingName"), "") + "  " + (state > 0 && state < STATES.length ? STATES[state] : "");
    }

    @Override
    protected String summary(JSONObject object) {
        return "刻章内容：" + Helper.value(object.getString("content"), "");
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        startActivity(KeZhangDetail.class, "刻章详情", bundle);
    }

    @Override
    protected String linkText(JSONObject object) {
        return "修改";
    }

    @Override
    protected void openLink(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        bundle.putString("enterpriseRefId", extras.getString("enterpriseRefId"));
        startActivity(KeZhangModifyActivity.class, "修改刻章", bundle);
    }
}
