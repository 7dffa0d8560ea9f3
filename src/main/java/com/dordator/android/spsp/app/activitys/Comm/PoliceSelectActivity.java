/*
 * Lists the police stations for the area code passed in the area extra, posted to
 * POLICE_STATION_LIST. It returns the chosen station's id and name, tagged type=police_select.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 派出所选择：列出地区（extras area = 地区代码）的派出所，返回 type=police_select、id、name
 */
public class PoliceSelectActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        // The area extra is sent exactly as received, and there is no default value.
        params.addBodyParameter("area", getIntent().getStringExtra("area"));
        return UrlConfig.POLICE_STATION_LIST;
    }

    @Override
    protected String emptyMessage() {
        return "该地区暂无派出所";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "police_select");
        bundle.putString("id", item.getString("id"));
        bundle.putString("name", item.getString("name"));
    }
}
