/*
 * Lists areas at level 2 straight from the area endpoint instead of walking the hierarchy, and
 * returns only the chosen name. No type or id key is put in the result.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 城市选择：地区中的市（第 2 级），返回 name
 */
public class CitySelectActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("level", "2");
        return UrlConfig.AREA_LIST;
    }

    @Override
    protected String emptyMessage() {
        return "暂无城市";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("name", item.getString("name"));
    }
}
