/*
 * Picks a locksmith company within one area. request filters the company-by-area endpoint by the
 * locksmith trade code and by the area code passed in the intent. putResult returns the chosen
 * company's name and id under the company_type tag, with the id as the value the caller stores.
 */
package com.dordator.android.spsp.app.activitys.PersionKaiSuo;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 开锁企业选择：列出地区（extras code = 地区代码）内已认证的开锁企业，返回 type=company_type、company_name、Company_Value（企业 id）
 */
public class PKaiSuoCompanyActivity extends ListSelectActivity {

    /** 开锁服务行业 */
    static final String ENTERPRISE_TYPE = "TH012";

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("enterpriseType", ENTERPRISE_TYPE);
        // The area is read from the caller's code extra when the request is built, so the caller
        // must put it on the intent before starting this screen.
        params.addBodyParameter("area", getIntent().getStringExtra("code"));
        return UrlConfig.COMPANY_AREA_LIST;
    }

    @Override
    protected String emptyMessage() {
        return "该地区暂无开锁企业";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "company_type");
        bundle.putString("company_name", item.getString("name"));
        bundle.putString("Company_Value", item.getString("id"));
    }
}
