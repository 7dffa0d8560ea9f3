/*
 * Lists the bulk-fuel sales of the station named by enterpriseRefId in the extras. Each row shows
 * the buyer, the amount with a currency suffix and the base time string, and a tap opens the
 * detail screen with the row id. addScreen is not overridden, so whether an add action appears is
 * decided by RecordListActivity.
 */
package com.dordator.android.spsp.app.activitys.tehang.gasstation;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 散装油销售记录：本加油站（enterpriseRefId）的登记，点一条带 id 进入 GasstationDetailActivity
 */
public class GasstationListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.GASSTATION_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("enterpriseRefId", extras.getString("enterpriseRefId"));
    }

    @Override
    protected String emptyText() {
        return "暂无销售记录";
    }

    @Override
    protected String title(JSONObject object) {
        return "买方：" + Helper.value(object.getString("buyerName"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        // The amount string is shown as stored, with no number formatting, and the unit is
        // appended after it.
        return "金额：" + Helper.value(object.getString("amount"), "") + "元";
    }

    @Override
    protected String time(JSONObject object) {
        return "登记时间：" + super.time(object);
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        startActivity(GasstationDetailActivity.class, "销售记录详情", bundle);
    }
}
