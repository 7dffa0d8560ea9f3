/*
 * Picks a plate province from the plateProvince dictionary. Rows show the short name followed by
 * the full name from descr in brackets. Only the short name is returned, under name, tagged
 * type=car, and descr is used for display alone.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 车牌所在地选择（省份简称）：字典 plateProvince，返回 type=car、name（简称）
 */
public class SeleceChePaiActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "plateProvince");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无车牌所在地";
    }

    @Override
    protected String itemName(JSONObject item) {
        // 简称后附省份全称，如“皖（安徽）”
        return item.getString("name") + "（" + item.getString("descr") + "）";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "car");
        bundle.putString("name", item.getString("name"));
    }
}
