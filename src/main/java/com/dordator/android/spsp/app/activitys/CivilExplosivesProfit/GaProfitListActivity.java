/*
 * Police-side list of blasting operation permit applications from all companies, through
 * `BlastListActivity`. It has one endpoint and no company filter, so no edit link appears. Each
 * row is titled with the company and project names, and a tap opens `ProfitCheckActivity` with the
 * record's id.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesProfit;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.app.activitys.CivilExplosives.BlastListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 爆破营业许可（公安）：各单位的爆破作业许可申请，点一条进入 ProfitCheckActivity 审核
 */
public class GaProfitListActivity extends BlastListActivity {

    @Override
    protected String[] urls() {
        return new String[]{UrlConfig.PROFIT_LIST};
    }

    @Override
    protected boolean company() {
        return false;
    }

    @Override
    protected String title(JSONObject item) {
        // Both names default to empty; for example, company C with no project shows C followed by
        // two spaces.
        return Helper.value(item.getString("comName"), "") + "  " + Helper.value(item.getString("proName"), "");
    }

    @Override
    protected void open(JSONObject item) {
        Bundle bundle = new Bundle();
        bundle.putString("id", item.getString("id"));
        // Only the id is passed along, with "详情" as the title.
        startActivity(ProfitCheckActivity.class, "详情", bundle);
    }
}
