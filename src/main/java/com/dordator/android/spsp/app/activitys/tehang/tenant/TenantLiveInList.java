/*
 * Lists one enterprise's tenants with state 1 from the tenant endpoint, showing name, room number
 * and check-in time, and opens TenantDetailActivity with the tenant id on tap.
 * TenantSHListActivity reads the same endpoint but filters on the client instead of sending state.
 */
package com.dordator.android.spsp.app.activitys.tehang.tenant;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 在住租客：本企业入住中（state 1）的租客，点一位带 id 进入 TenantDetailActivity（可退房）
 */
public class TenantLiveInList extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.TENANT_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("enterpriseRefId", extras.getString("enterpriseRefId"));
        // The server applies the state filter through this body parameter; no records are filtered
        // here.
        params.addBodyParameter("state", "1");
    }

    @Override
    protected String emptyText() {
        return "暂无在住租客";
    }

    @Override
    protected String title(JSONObject object) {
        return Helper.value(object.getString("name"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        return "房号：" + Helper.value(object.getString("roomNo"), "");
    }

    @Override
    protected String time(JSONObject object) {
        // A missing checkInTime reaches the formatter as 0 through getLongValue.
        return "入住时间：" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", object.getLongValue("checkInTime"));
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        startActivity(TenantDetailActivity.class, "租客详情", bundle);
    }
}
