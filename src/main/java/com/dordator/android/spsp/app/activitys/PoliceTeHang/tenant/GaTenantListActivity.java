/*
 * Lists hotel tenants through the shared police query; when rizuke is "0" it adds state 3,
 * narrowing the list to tenants awaiting police review. Rows show name, ID number and room number.
 * A tap opens GaTenantDetailActivity for a result, with the record id and the row position.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.tenant;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceRecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安特行监管：旅馆租客。待审核列表（rizuke 为 "0"）为等待公安审核（state 3）的租客，
 * 其余为地区（areaID）内、起止日期内的租客；点一位进入详情审核
 */
public class GaTenantListActivity extends PoliceRecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.POLICE_TENANT_LIST;
    }

    @Override
    protected void addTradeParams(EGRequestParams params) {
        // Calling equals on the literal keeps a missing rizuke from throwing; absent or any other
        // value sends no state filter.
        if ("0".equals(extras.getString("rizuke"))) {
            params.addBodyParameter("state", "3");
        }
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("name");
    }

    @Override
    protected String summary(JSONObject object) {
        return "身份证号：" + Helper.value(object.getString("idNo"), "") + "  房号：" + Helper.value(object.getString("roomNo"), "");
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        bundle.putInt("index", index);
        startActivityForResult(GaTenantDetailActivity.class, "租客详情", bundle);
    }
}
