/*
 * Configures the inherited blast-permit list for one unit's operating-permit applications. It
 * supplies a single list address and switches on company mode. Row titles come from proName. It
 * names an add screen that receives the unit's identity, and separate detail and edit screens that
 * each receive only the item id. The parent decides when each hook runs; this class only supplies
 * values and navigation targets.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesProfit;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.app.activitys.CivilExplosives.BlastListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 爆破营业许可（单位）：本单位的爆破作业许可申请；添加进入 ProfitAddActivity，点一条进入 ProfitDetailActivity，
 * 未审查或已退回的可进入 ProfitModifyActivity 修改
 */
public class ProfitListActivity extends BlastListActivity {

    @Override
    protected String[] urls() {
        return new String[]{UrlConfig.PROFIT_LIST};
    }

    @Override
    protected boolean company() {
        return true;
    }

    @Override
    protected String title(JSONObject item) {
        return Helper.value(item.getString("proName"), "");
    }

    @Override
    protected Class<? extends Activity> addScreen() {
        return ProfitAddActivity.class;
    }

    @Override
    protected String addTitle() {
        return "爆破作业许可申请";
    }

    @Override
    protected Bundle addExtras() {
        Bundle bundle = new Bundle();
        // enterpriseRefId and enterpriseType are inherited fields, not declared here. They are
        // passed to the add screen under the same key names.
        bundle.putString("enterpriseRefId", enterpriseRefId);
        bundle.putString("enterpriseType", enterpriseType);
        return bundle;
    }

    @Override
    protected void open(JSONObject item) {
        Bundle bundle = new Bundle();
        bundle.putString("id", item.getString("id"));
        // Only the id travels with the intent, so the detail screen has to load every other field
        // itself from that id.
        startActivity(ProfitDetailActivity.class, "详情", bundle);
    }

    @Override
    protected void edit(JSONObject item) {
        Bundle bundle = new Bundle();
        bundle.putString("id", item.getString("id"));
        startActivity(ProfitModifyActivity.class, "修改申请", bundle);
    }
}
