/*
 * Requests company authentications with authState 2 through the shared police query and lists each
 * by name, with its category and legal person. A tap opens EnterpriseAuthenticationDetailActivity
 * for a result, passing the record id and the row's position.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.enterpriseAuthenticationManage;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceRecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安：待审核的单位认证（单位认证界面提交的，authState 2），点一条进入详情审核
 */
public class EnterpriseAuthenticationListActivity extends PoliceRecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.COMPANY_AUTH_LIST;
    }

    @Override
    protected void addTradeParams(EGRequestParams params) {
        // The filter is fixed, so this screen has no way to ask for another authentication state.
        params.addBodyParameter("authState", "2");
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("name");
    }

    @Override
    protected String summary(JSONObject object) {
        return Helper.value(object.getString("categoryName"), "") + "  法人：" + Helper.value(object.getString("legalPerson"), "");
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        // The row position is sent in the same bundle as the id.
        bundle.putInt("index", index);
        startActivityForResult(EnterpriseAuthenticationDetailActivity.class, "单位认证审核", bundle);
    }
}
