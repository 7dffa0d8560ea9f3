/*
 * Turns the purchase list into the sales list by overriding only what differs: endpoint, empty
 * text, a title built from buyerName, the add target and its title, and a row tap handler. The
 * filter, summary, time label and add-screen extras are inherited from BatterycarBuyListActivity,
 * so they change whenever that class does.
 */
package com.dordator.android.spsp.app.activitys.tehang.Batterycar;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 出售电动车记录：本单位（enterpriseRefId）的销售登记，添加进入 BatterycarSaleAddActivity，点一条带 id 进入 BatterycarSaleModifyActivity 修改；
 * 查询条件、车架号、登记时间和带给添加界面的参数同 BatterycarBuyListActivity
 */
public class BatterycarSaleListActivity extends BatterycarBuyListActivity {

    @Override
    protected String url() {
        return UrlConfig.BATTERYCAR_SALE_LIST;
    }

    @Override
    protected String emptyText() {
        return "暂无销售记录";
    }

    @Override
    protected String title(JSONObject object) {
        return "购买人：" + Helper.value(object.getString("buyerName"), "");
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        // Only the row id is passed; the modify screen gets no enterpriseRefId from this handler.
        bundle.putString("id", object.getString("id"));
        startActivity(BatterycarSaleModifyActivity.class, "修改销售记录", bundle);
    }

    @Override
    protected Class<? extends Activity> addScreen() {
        return BatterycarSaleAddActivity.class;
    }

    @Override
    protected String addTitle() {
        return "电动车销售登记";
    }
}
