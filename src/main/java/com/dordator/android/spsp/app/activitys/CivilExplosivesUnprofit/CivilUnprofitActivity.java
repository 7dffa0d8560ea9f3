/*
 * Lists a unit's own requests from two sources: permit applications and unit change requests. Each
 * item's kind picks the label and the target screen: 0 means a permit application, any other value
 * a change request. A toolbar menu offers one add entry per request type instead of a single add
 * action. Both new and edit launches carry the unit identity built by enterprise(); edits also
 * carry the real id and flag 1.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.CivilExplosives.BlastListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 非营业爆破许可（单位）：本单位的许可申请（CivilApplyAddActivity）和单位变更申请（UnprofitAddActivity），
 * 点一条进入 CivilApplyDetailActivity 或 UnprofitDetailActivity，未审查或已退回的可带 id 修改
 */
public class CivilUnprofitActivity extends BlastListActivity {

    @Override
    protected String[] urls() {
        return new String[]{UrlConfig.CIVIL_APPLY_LIST, UrlConfig.CIVIL_BG_LIST};
    }

    @Override
    protected boolean company() {
        return true;
    }

    @Override
    protected String title(JSONObject item) {
        // Example: kind 0 with comName X gives 许可申请：X. getIntValue reads a missing kind as 0, so
        // such an item is also labelled as a permit application.
        return (item.getIntValue("kind") == 0 ? "许可申请：" : "单位变更：") + Helper.value(item.getString("comName"), "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu built through mToolbarManager be shown.
        mToolbarManager.createMenu(R.menu.menu_blast_unprofit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tb_apply) {
            // New requests go through enterprise(null), so the add screens always receive an id
            // key, holding null in this case.
            startActivity(CivilApplyAddActivity.class, "非营业性爆破作业许可申请", enterprise(null));
            return true;
        } else if (item.getItemId() == R.id.tb_change) {
            startActivity(UnprofitAddActivity.class, "单位变更申请", enterprise(null));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void open(JSONObject item) {
        Bundle bundle = new Bundle();
        bundle.putString("id", item.getString("id"));
        if (item.getIntValue("kind") == 0) {
            startActivity(CivilApplyDetailActivity.class, "详情", bundle);
        } else {
            startActivity(UnprofitDetailActivity.class, "详情", bundle);
        }
    }

    @Override
    protected void edit(JSONObject item) {
        // The only differences from a new request are the real id and the int flag 1.
        Bundle bundle = enterprise(item.getString("id"));
        bundle.putInt("flag", 1);
        if (item.getIntValue("kind") == 0) {
            startActivity(CivilApplyAddActivity.class, "修改许可申请", bundle);
        } else {
            startActivity(UnprofitAddActivity.class, "修改变更申请", bundle);
        }
    }

    /**
     * Builds the extras shared by add and edit launches: the given id plus the unit's inherited
     * enterpriseRefId and enterpriseType.
     */
    private Bundle enterprise(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("enterpriseRefId", enterpriseRefId);
        bundle.putString("enterpriseType", enterpriseType);
        return bundle;
    }
}
