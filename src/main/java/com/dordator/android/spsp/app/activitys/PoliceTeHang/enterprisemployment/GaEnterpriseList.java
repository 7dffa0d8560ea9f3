/*
 * Points the shared police record list at the employee endpoint, titling each row with the
 * person's name and summarising it with the phone number.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.enterprisemployment;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceRecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安特行监管：地区（areaID）内、起止日期内的单位从业人员
 */
public class GaEnterpriseList extends PoliceRecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.POLICE_EMPLOY_LIST;
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("name");
    }

    @Override
    protected String summary(JSONObject object) {
        // The label is literal, so it shows even for a record without tel.
        return "手机号：" + Helper.value(object.getString("tel"), "");
    }
}
