/*
 * Picks an insurance company from the insuranceCompany dictionary. The chosen entry's dictionary
 * value is returned under the key id rather than value, together with its name, and the result is
 * tagged company.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 保险公司选择：字典 insuranceCompany，返回 type=company、id（字典值）、name
 */
public class BaoxianCompanyActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "insuranceCompany");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无保险公司";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "company");
        bundle.putString("id", item.getString("value"));
        bundle.putString("name", item.getString("name"));
    }
}
