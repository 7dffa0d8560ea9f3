/*
 * Picks a vehicle model for the used-car screens from the carModel dictionary on the shared DIC
 * endpoint.
 */
package com.dordator.android.spsp.app.activitys.tehang.usedcar;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 车型选择：字典 carModel，返回 type=CarModel、modelname、id（字典值）
 */
public class UsedCarModel extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "carModel");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无车型";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "CarModel");
        bundle.putString("modelname", item.getString("name"));
        // As in the colour picker, id holds the dictionary value; modelname holds the label, and
        // type CarModel marks which picker returned.
        bundle.putString("id", item.getString("value"));
    }
}
