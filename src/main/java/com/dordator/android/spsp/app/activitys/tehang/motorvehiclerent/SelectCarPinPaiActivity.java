/*
 * Picks a car brand from CAR_BRAND_LIST, which is sent no body parameters, and returns the brand
 * name and id.
 */
package com.dordator.android.spsp.app.activitys.tehang.motorvehiclerent;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 租赁车辆品牌选择：返回 type=car_pinpai、name、Values（品牌 id）
 */
public class SelectCarPinPaiActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        return UrlConfig.CAR_BRAND_LIST;
    }

    @Override
    protected String emptyMessage() {
        return "暂无车辆品牌";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "car_pinpai");
        bundle.putString("name", item.getString("name"));
        // The same brand list feeds UsedCarBrand, but that class returns the id under id and the
        // name under brandname, so callers must read the keys this class writes.
        bundle.putString("Values", item.getString("id"));
    }
}
