/*
 * Supplies the police record list with the auction and pawn endpoint. The name field is the title,
 * and the summary shows the goods with an empty fallback through Helper.value. Opening a row is
 * left to the base class.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.PaiMai;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceRecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安特行监管：地区（areaID）内、起止日期内的拍卖典当记录
 */
public class PaimaiListPoliceActivity extends PoliceRecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.POLICE_PAIMAI_LIST;
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("name");
    }

    @Override
    protected String summary(JSONObject object) {
        return "物品：" + Helper.value(object.getString("goods"), "");
    }
}
