/*
 * Points the shared police record list at the junk endpoint, titling each row with the seller's
 * name and summarising it with the category and weight.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.junks;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceRecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安特行监管：地区（areaID）内、起止日期内的废品收购记录
 */
public class JunksListPoliceActivity extends PoliceRecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.POLICE_JUNK_LIST;
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("sellerName");
    }

    @Override
    protected String summary(JSONObject object) {
        // Both labels are literal, so a record missing category or weight still shows them.
        return "类别：" + Helper.value(object.getString("category"), "") + "  重量：" + Helper.value(object.getString("weight"), "");
    }
}
