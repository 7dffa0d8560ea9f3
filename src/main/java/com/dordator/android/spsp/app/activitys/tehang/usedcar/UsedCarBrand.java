/*
 * Picks a car brand for the used-car screens from CAR_BRAND_LIST, which is sent no body
 * parameters, and returns the brand's name and record id.
 */
package com.dordator.android.spsp.app.activitys.tehang.usedcar;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 车辆品牌选择：返回 type=CarBrand、brandname、id
 */
public class UsedCarBrand extends ListSelectActivity {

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
        bundle.putString("type", "CarBrand");
        bundle.putString("brandname", item.getString("name"));
        // The record id goes under id and the name under brandname, unlike the rental brand
        // selector's Values and name.
        bundle.putString("id", item.getString("id"));
    }
}
