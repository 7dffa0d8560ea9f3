/*
 * Lists passenger real-name registrations through the shared police query. With flagList 1 it adds
 * state 1, so only pending records are requested; otherwise no state filter is sent. Rows show the
 * name, plate number and check state. A tap opens the detail screen without waiting for a result.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.passengerAutonym;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceRecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安特行监管：乘客实名登记。flagList 1 查看登记信息（待审核，state 1），2 历史记录（全部）；
 * 地区（areaID）、起止日期由上一级传来，点一条进入详情审核
 */
public class GaPassengerAutonymListActivity extends PoliceRecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.POLICE_PASSENGER_AUTONYM_LIST;
    }

    @Override
    protected void addTradeParams(EGRequestParams params) {
        // Bundle.getInt gives 0 when flagList is absent, so a missing flag falls into the
        // unfiltered history view.
        if (extras.getInt("flagList") == 1) {
            params.addBodyParameter("state", "1");
        }
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("name");
    }

    @Override
    protected String summary(JSONObject object) {
        // 状态 1 待审核，2 通过，3 不通过
        String state = "1".equals(object.getString("state")) ? "待审核" : "2".equals(object.getString("state")) ? "通过" : "不通过";
        // The state text above labels every value except 1 and 2, a missing state included, as
        // 不通过.
        return "车牌号：" + Helper.value(object.getString("carNum"), "") + "  " + state;
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        // Started with startActivity rather than for a result, so returning from the detail screen
        // hands this list no result.
        startActivity(GaPassengerAutonymDetailActivity.class, "乘客实名详情", bundle);
    }
}
