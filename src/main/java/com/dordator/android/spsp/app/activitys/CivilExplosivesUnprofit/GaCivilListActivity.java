/*
 * Police-side counterpart of the unit list. It uses the same two sources and the same kind-based
 * titles, but company() returns false. Tapping a row opens an audit screen chosen by kind instead
 * of a read-only detail. No add, menu or edit hooks are overridden here.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.app.activitys.CivilExplosives.BlastListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 非营业爆破许可（公安）：各单位的许可申请和单位变更申请，点一条进入 GaCivilApplyCheckActivity 或 GaCivilBgCheckActivity 审核
 */
public class GaCivilListActivity extends BlastListActivity {

    @Override
    protected String[] urls() {
        return new String[]{UrlConfig.CIVIL_APPLY_LIST, UrlConfig.CIVIL_BG_LIST};
    }

    @Override
    protected boolean company() {
        return false;
    }

    @Override
    protected String title(JSONObject item) {
        return (item.getIntValue("kind") == 0 ? "许可申请：" : "单位变更：") + Helper.value(item.getString("comName"), "");
    }

    @Override
    protected void open(JSONObject item) {
        Bundle bundle = new Bundle();
        bundle.putString("id", item.getString("id"));
        // kind 0, or an absent kind read as 0, opens the permit-application check screen. Every
        // other value opens the change-request check screen.
        if (item.getIntValue("kind") == 0) {
            startActivity(GaCivilApplyCheckActivity.class, "详情", bundle);
        } else {
            startActivity(GaCivilBgCheckActivity.class, "详情", bundle);
        }
    }
}
