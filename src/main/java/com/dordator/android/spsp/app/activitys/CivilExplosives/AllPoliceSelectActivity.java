/*
 * Police bureau picker. `request` adds no parameters and only names the bureau list endpoint, so
 * every caller gets the same list. `putResult` returns `type police` with the bureau's `id` and
 * `name`.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosives;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安局选择：列出市、县（区）公安局，返回 type=police、id、name
 */
public class AllPoliceSelectActivity extends ListSelectActivity {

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
        // The `police` type lets the caller tell this result apart from the `pcs` station results.
        bundle.putString("type", "police");
        bundle.putString("id", item.getString("id"));
        bundle.putString("name", item.getString("name"));
    }
}
