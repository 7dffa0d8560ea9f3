/*
 * Weather picker. request asks the shared dictionary endpoint for type weather. putResult returns
 * the chosen item's name, plus its value read as an int, under a result tag that is also weather.
 * A missing value comes back as 0 through getIntValue.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.Briefurvey;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 天气选择：字典 weather，返回 type=weather、name、value（整数）
 */
public class Briefurvey_baseMessage_Weather extends ListSelectActivity {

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
        bundle.putString("name", item.getString("name"));
        bundle.putInt("value", item.getIntValue("value"));
    }
}
