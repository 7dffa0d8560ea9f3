/*
 * Fills in RecordListActivity's hooks for purchase records: the list URL, an enterpriseRefId
 * filter taken from the inherited extras, row text built from sellerName, frameNum and the base
 * time string, and the add screen with its title and extras. Each hook that reads extras depends
 * on the base class having set it. BatterycarSaleListActivity inherits addParams, summary, time
 * and addExtras from here, so a change to them alters both screens.
 */
package com.dordator.android.spsp.app.activitys.tehang.Batterycar;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 收购电动车记录：本单位（enterpriseRefId）的收购登记，添加进入 BatterycarBuyAddActivity
 */
public class BatterycarBuyListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.BATTERYCAR_BUY_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("enterpriseRefId", extras.getString("enterpriseRefId"));
    }

    @Override
    protected String emptyText() {
        return "暂无收购记录";
    }

    @Override
    protected String title(JSONObject object) {
        return "出售人：" + Helper.value(object.getString("sellerName"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        return "车架号：" + Helper.value(object.getString("frameNum"), "");
    }

    @Override
    protected String time(JSONObject object) {
        // Only adds a label; the timestamp text itself comes from RecordListActivity.time.
        return "登记时间：" + super.time(object);
    }

    @Override
    protected Class<? extends Activity> addScreen() {
        return BatterycarBuyAddActivity.class;
    }

    @Override
    protected String addTitle() {
        return "电动车收购登记";
    }

    @Override
    protected Bundle addExtras() {
        // A new Bundle with just these two keys goes to the add screen, not the whole extras.
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId", extras.getString("enterpriseRefId"));
        bundle.putString("enterprisetypeName", extras.getString("enterprisetypeName"));
        return bundle;
    }
}
