/*
 * Sets up ListSelectActivity for the jewelry-type dictionary. request adds the dictionary key and
 * returns the shared dictionary URL, emptyMessage gives the empty text, and putResult writes the
 * picked item's name and value into the result bundle.
 */
package com.dordator.android.spsp.app.activitys.tehang.jewelry;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 首饰类型选择：字典 jewelryType，返回 type=Type_type、name、TypeValue
 */
public class JewelryTypeActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "jewelryType");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无首饰类型";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "Type_type");
        bundle.putString("name", item.getString("name"));
        // The value goes under TypeValue, not id, so a caller must read that key.
        bundle.putString("TypeValue", item.getString("value"));
    }
}
