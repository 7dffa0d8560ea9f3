/*
 * Lists the tenants of one enterprise that are in review states. It fetches all of them from the
 * tenant endpoint and keeps states 3 to 5 in filter. title and summary render the name and review
 * state, and a tap opens TenantSHActivity with the id and the integer state.
 */
package com.dordator.android.spsp.app.activitys.tehang.tenant;

import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 需审核租客：本企业登记的、须公安审核的租客（state 3 待审核、4 未通过、5 已通过），
 * 点一位带 id、state 进入 TenantSHActivity（已通过的可转入住）
 */
public class TenantSHListActivity extends RecordListActivity {

    /** 审核状态 state 3-5 */
    private static final String[] STATES = {"", "", "", "待审核", "审核未通过", "审核通过"};

    @Override
    protected String url() {
        return UrlConfig.TENANT_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("enterpriseRefId", extras.getString("enterpriseRefId"));
    }

    @Override
    protected JSONArray filter(JSONArray records) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < records.size(); i++) {
            int state = records.getJSONObject(i).getIntValue("state");
            if (state >= 3 && state < STATES.length) {
                result.add(records.getJSONObject(i));
            }
        }
        return result;
    }

    @Override
    protected String emptyText() {
        return "暂无需审核的租客";
    }

    @Override
    protected String title(JSONObject object) {
        return Helper.value(object.getString("name"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        // Indexing STATES directly relies on filter having kept only states 3 to 5.
        return STATES[object.getIntValue("state")];
    }

    @Override
    protected String time(JSONObject object) {
        return "登记时间：" + super.time(object);
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        bundle.putInt("state", object.getIntValue("state"));
        startActivity(TenantSHActivity.class, "租客审核详情", bundle);
    }
}
