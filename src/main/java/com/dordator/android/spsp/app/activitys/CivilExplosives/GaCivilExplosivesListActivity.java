/*
 * Police-side list of purchase and transport applications from all companies. It uses the same
 * endpoint as the company list, but `company()` is false, so no filter is sent and no edit link
 * appears. Tapping a row opens the detail screen for review.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosives;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 民爆危险品（公安）：各单位的购买运输申请，点一条进入 CivilExplosivesDetailActivity（type 2，selectId 3）审核
 */
public class GaCivilExplosivesListActivity extends BlastListActivity {

    @Override
    protected String[] urls() {
        return new String[]{UrlConfig.CIVIL_LIST};
    }

    @Override
    protected boolean company() {
        return false;
    }

    @Override
    protected String title(JSONObject item) {
        return Helper.value(item.getString("comname"), "");
    }

    @Override
    protected void open(JSONObject item) {
        Bundle bundle = new Bundle();
        bundle.putString("id", item.getString("id"));
        // `type` 2 with `selectId` 3 differs from the company list's `type` 1, even though both
        // open the same detail screen.
        bundle.putInt("type", 2);
        bundle.putString("selectId", "3");
        startActivity(CivilExplosivesDetailActivity.class, "民爆详情", bundle);
    }
}
