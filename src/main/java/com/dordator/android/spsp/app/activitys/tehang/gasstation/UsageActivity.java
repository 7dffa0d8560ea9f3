/*
 * Sets up ListSelectActivity for the fuel-usage dictionary. request adds the dictionary key and
 * returns the shared dictionary URL, emptyMessage gives the empty text, and putResult writes the
 * chosen item's display name and value into the result bundle.
 */
package com.dordator.android.spsp.app.activitys.tehang.gasstation;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 散装油用途选择：字典 fuelUsage，返回 type=Usage_type、name、UsageValue
 */
public class UsageActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "fuelUsage");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无用途类型";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "Usage_type");
        bundle.putString("name", item.getString("name"));
        // Unlike the brand and goods pickers, the item value goes under UsageValue, not id.
        bundle.putString("UsageValue", item.getString("value"));
    }
}
