/*
 * Picks a police bureau from the bureau list endpoint with no request parameters. The chosen
 * bureau's id comes back under PoliceValue along with its name. The result is tagged with type
 * police_type so the caller can tell it apart from other picker results.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesProfit;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安局选择：列出公安局（市局、分局），返回 type=police_type、PoliceValue（公安局 id）、name
 */
public class SelectPoliceActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        return UrlConfig.POLICE_BUREAU_LIST;
    }

    @Override
    protected String emptyMessage() {
        return "暂无公安局";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "police_type");
        bundle.putString("PoliceValue", item.getString("id"));
        bundle.putString("name", item.getString("name"));
    }
}
