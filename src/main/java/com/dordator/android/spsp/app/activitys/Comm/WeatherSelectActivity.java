/*
 * Lists weather options from the weather dictionary. It returns the chosen option's name, and its
 * dictionary value under id rather than under a picker-specific key, tagged type=weather.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 事故天气选择：字典 weather，返回 type=weather、id（字典值）、name
 */
public class WeatherSelectActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "weather");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无天气选项";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "weather");
        bundle.putString("id", item.getString("value"));
        bundle.putString("name", item.getString("name"));
    }
}
