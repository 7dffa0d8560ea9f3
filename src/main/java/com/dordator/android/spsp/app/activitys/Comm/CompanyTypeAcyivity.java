/*
 * Lists company types from the shared dictionary endpoint DIC with type=companyType. On a tap it
 * returns the item's name, and its value under companyValue, tagged type=company_type so the
 * caller can tell which picker answered.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 单位类型选择：字典 companyType，返回 type=company_type、name、companyValue
 */
public class CompanyTypeAcyivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "companyType");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无单位类型";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "company_type");
        bundle.putString("name", item.getString("name"));
        bundle.putString("companyValue", item.getString("value"));
    }
}
