/*
 * Picks a complaint or report category from the complaintsType dictionary through the
 * ListSelectActivity base, which loads the shared dictionary endpoint, and hands back the chosen
 * item's name under a fixed type tag.
 */
package com.dordator.android.spsp.app.activitys.ComplaintsReport;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 举报类型选择：字典 complaintsType，返回 type=cards_type、name
 */
public class ComplaintsReportCategoryActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "complaintsType");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无举报类型";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        // type is always the fixed tag cards_type; only name comes from the chosen item.
        bundle.putString("type", "cards_type");
        bundle.putString("name", item.getString("name"));
    }
}
