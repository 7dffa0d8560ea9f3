/*
 * Picks a vehicle use type from the useType dictionary and returns its name with type use_type.
 * The dictionary value is converted to an int before it is returned.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 车辆使用性质选择：字典 useType，返回 type=use_type、id（整数）、name
 */
public class CarUseTypeActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "useType");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无使用性质";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "use_type");
        bundle.putString("name", item.getString("name"));
        // Unlike the other dictionary pickers, the value goes out as an int under id. fastjson's
        // getIntValue turns a missing or null value into 0.
        bundle.putInt("id", item.getIntValue("value"));
    }
}
