/*
 * Police officer picker for one station. `request` sends the station's `orgId` from the intent
 * extras and names the station police endpoint. `putResult` returns `type pcs` with the officer's
 * `id`, `name` and `policeno`.
 */
package com.dordator.android.spsp.app.activitys.ChildrenLoveCircle;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 民警（所长）选择：列出派出所（extras orgId）的民警，返回 type=pcs、id、name、policeno
 */
public class PcszListActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("orgId", getIntent().getStringExtra("orgId"));
        return UrlConfig.STATION_POLICE_LIST;
    }

    @Override
    protected String emptyMessage() {
        return "该派出所暂无民警";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        // This picker shares the `type` value `pcs` with `PcsSlelctActivity`, but only this one
        // adds `policeno`.
        bundle.putString("type", "pcs");
        bundle.putString("id", item.getString("id"));
        bundle.putString("name", item.getString("name"));
        bundle.putString("policeno", item.getString("policeno"));
    }
}
