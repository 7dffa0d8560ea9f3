/*
 * Supplies the police record list with the battery car purchase endpoint and the row text. The
 * seller's name is the title, and the summary shows the frame number and the brand, each given an
 * empty fallback through Helper.value.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.BatterycarPolice;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceRecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安特行监管：地区（areaID）内、起止日期内的电瓶车收购记录
 */
public class BatterycarBuyList_PoliceActivity extends PoliceRecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.POLICE_BATTERYCAR_BUY_LIST;
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("sellerName");
    }

    @Override
    protected String summary(JSONObject object) {
        return "车架号：" + Helper.value(object.getString("frameNum"), "") + "  品牌：" + Helper.value(object.getString("brandName"), "");
    }
}
