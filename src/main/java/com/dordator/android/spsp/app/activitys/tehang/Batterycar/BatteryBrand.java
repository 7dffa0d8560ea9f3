/*
 * Adapts ListSelectActivity to the battery brand dictionary through three hooks. request adds the
 * dictionary key to the parameters it receives and returns the shared dictionary URL, emptyMessage
 * gives the empty-list text, and putResult copies the chosen item's name and value into the result
 * bundle.
 */
package com.dordator.android.spsp.app.activitys.tehang.Batterycar;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 电动车品牌选择：字典 batteryBrand，返回 type=CarBrand、brandname、id
 */
public class BatteryBrand extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "batteryBrand");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无电动车品牌";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "CarBrand");
        bundle.putString("brandname", item.getString("name"));
        bundle.putString("id", item.getString("value"));
    }
}
