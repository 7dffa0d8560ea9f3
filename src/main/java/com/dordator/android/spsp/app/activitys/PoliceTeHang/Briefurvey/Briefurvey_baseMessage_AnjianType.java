/*
 * Case type picker. request asks the shared dictionary endpoint for type anjianType. putResult
 * returns the chosen item's name and value under the anjian_type tag. Unlike the sibling pickers,
 * the value stays a string, so codes that are not numbers pass through unchanged.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.Briefurvey;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 案件类型选择：字典 anjianType，返回 type=anjian_type、name、value（文字）
 */
public class Briefurvey_baseMessage_AnjianType extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "anjianType");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无案件类型";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "anjian_type");
        bundle.putString("name", item.getString("name"));
        bundle.putString("value", item.getString("value"));
    }
}
