/*
 * Picks a clue category from the shared dictionary endpoint by sending type=cluesType. The chosen
 * entry's display name and dictionary value come back, the value under CluesValue, tagged
 * clues_type so the caller can route the result.
 */
package com.dordator.android.spsp.app.activitys.CluesReport;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 线索类别选择：字典 cluesType，返回 type=clues_type、name、CluesValue
 */
public class CluesReportCategoryActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "cluesType");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无线索类别";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "clues_type");
        bundle.putString("name", item.getString("name"));
        bundle.putString("CluesValue", item.getString("value"));
    }
}
