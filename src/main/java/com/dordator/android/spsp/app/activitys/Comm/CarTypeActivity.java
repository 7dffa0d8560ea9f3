/*
 * Picks a vehicle type from the carType dictionary. Name and value are returned as strings under
 * the same key names, with type carType to identify the result.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 车牌（车辆）类型选择：字典 carType，返回 type=carType、name、value
 */
public class CarTypeActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "carType");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无车辆类型";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "carType");
        bundle.putString("name", item.getString("name"));
        bundle.putString("value", item.getString("value"));
    }
}
