/*
 * Picks a police station, narrowed to one bureau by sending the policeID extra as the area body
 * parameter. The selection comes back as SubstationValue and name under type substaion_type, and
 * the receiver must match that spelling exactly.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesProfit;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 派出所选择：列出公安局（extras policeID = 公安局 id，即其辖区代码）所辖的派出所，
 * 返回 type=substaion_type、SubstationValue（派出所 id）、name
 */
public class SelectPoliceSubstationActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        // getStringExtra returns null when the extra was never set, so callers should always start
        // this screen with policeID.
        params.addBodyParameter("area", getIntent().getStringExtra("policeID"));
        return UrlConfig.POLICE_STATION_LIST;
    }

    @Override
    protected String emptyMessage() {
        return "该公安局暂无派出所";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "substaion_type");
        bundle.putString("SubstationValue", item.getString("id"));
        bundle.putString("name", item.getString("name"));
    }
}
