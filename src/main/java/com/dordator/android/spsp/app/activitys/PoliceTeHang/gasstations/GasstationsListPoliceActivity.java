/*
 * Points the shared police record list at the gas-station endpoint, titling each row with the
 * buyer's name and summarising it with the purpose and amount.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.gasstations;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceRecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安特行监管：地区（areaID）内、起止日期内的加油站散装油购买记录
 */
public class GasstationsListPoliceActivity extends PoliceRecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.POLICE_GASSTATION_LIST;
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("buyerName");
    }

    @Override
    protected String summary(JSONObject object) {
        // Both labels are literal, so a record missing purpose or amount still shows them.
        return "用途：" + Helper.value(object.getString("purpose"), "") + "  数量：" + Helper.value(object.getString("amount"), "");
    }
}
