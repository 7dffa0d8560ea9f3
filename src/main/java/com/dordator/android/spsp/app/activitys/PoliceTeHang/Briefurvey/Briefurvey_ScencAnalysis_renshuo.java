/*
 * Picks the number of offenders. request asks the shared dictionary endpoint for type crimerCount.
 * putResult returns the chosen item's name, plus its value read as an int, under the
 * zuoanrenshuo_type tag. A missing value comes back as 0 through getIntValue, so the caller cannot
 * tell it from a real 0.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.Briefurvey;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 作案人数选择：字典 crimerCount，返回 type=zuoanrenshuo_type、name、value（整数）
 */
public class Briefurvey_ScencAnalysis_renshuo extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "crimerCount");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无作案人数选项";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "zuoanrenshuo_type");
        bundle.putString("name", item.getString("name"));
        bundle.putInt("value", item.getIntValue("value"));
    }
}
