/*
 * Crime exit picker. request asks the shared dictionary endpoint for type crimeExit. putResult
 * returns the chosen item's name, plus its value read as an int, tagged zuoanchukou_type so the
 * analysis form can tell it from the entrance picker. A missing value comes back as 0 through
 * getIntValue.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.Briefurvey;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 作案出口选择：字典 crimeExit，返回 type=zuoanchukou_type、name、value（整数；选“其它”时现场分析显示自填栏）
 */
public class Briefurvey_ScencAnalysis_Zuoanchukou extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "crimeExit");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无作案出口选项";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "zuoanchukou_type");
        bundle.putString("name", item.getString("name"));
        bundle.putInt("value", item.getIntValue("value"));
    }
}
