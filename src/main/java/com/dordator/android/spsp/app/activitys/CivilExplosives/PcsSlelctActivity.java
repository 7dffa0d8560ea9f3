/*
 * Police station picker for one bureau. `request` sends the bureau id from the extras and names
 * the station list endpoint. `putResult` returns `type pcs` with the station's `id` and `name`.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosives;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 派出所选择：列出公安局（extras id = 公安局 id，即其辖区的地区代码）辖区内的派出所，返回 type=pcs、id、name
 */
public class PcsSlelctActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        // The id received in the extras goes out under the key `area`.
        params.addBodyParameter("area", getIntent().getStringExtra("id"));
        return UrlConfig.POLICE_STATION_LIST;
    }

    @Override
    protected String emptyMessage() {
        return "该公安局暂无派出所";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "pcs");
        bundle.putString("id", item.getString("id"));
        bundle.putString("name", item.getString("name"));
    }
}
