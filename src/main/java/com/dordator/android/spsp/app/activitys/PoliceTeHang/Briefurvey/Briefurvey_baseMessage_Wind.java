/*
 * Wind direction picker. request asks the shared dictionary endpoint for type windDirection.
 * putResult returns the chosen item's name, plus its value read as an int, under the shorter wind
 * tag. A missing value comes back as 0 through getIntValue.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.Briefurvey;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 风向选择：字典 windDirection，返回 type=wind、name、value（整数）
 */
public class Briefurvey_baseMessage_Wind extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "windDirection");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无风向选项";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "wind");
        bundle.putString("name", item.getString("name"));
        bundle.putInt("value", item.getIntValue("value"));
    }
}
