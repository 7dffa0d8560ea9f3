/*
 * Points the shared police record list at the vehicle-rental endpoint, titling each row with the
 * renter's name and summarising it with the plate number and phone.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.motorvehiclerents;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceRecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安特行监管：地区（areaID）内、起止日期内的汽车租赁记录
 */
public class MotorCarRentListActivity extends PoliceRecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.POLICE_MOTOR_RECORDS_LIST;
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("name");
    }

    @Override
    protected String summary(JSONObject object) {
        // Both labels are literal, so a record missing carNum or phone still shows them.
        return "车牌号：" + Helper.value(object.getString("carNum"), "") + "  电话：" + Helper.value(object.getString("phone"), "");
    }
}
