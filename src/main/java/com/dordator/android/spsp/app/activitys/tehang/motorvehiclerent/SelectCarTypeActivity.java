/*
 * Picks a vehicle type from the carType dictionary served by the shared DIC endpoint and returns
 * its name and dictionary value.
 */
package com.dordator.android.spsp.app.activitys.tehang.motorvehiclerent;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 租赁车辆类型选择：字典 carType，返回 type=car_type、name、Value
 */
public class SelectCarTypeActivity extends ListSelectActivity {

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
        bundle.putString("type", "car_type");
        bundle.putString("name", item.getString("name"));
        // The key here is the singular Value, unlike Values in the brand selector, and the
        // receiving screen must read this exact key.
        bundle.putString("Value", item.getString("value"));
    }
}
