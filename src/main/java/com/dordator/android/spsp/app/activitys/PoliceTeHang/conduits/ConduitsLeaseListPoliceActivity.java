/*
 * Lists rental registrations from the police rent endpoint. Each row's title is the address: the
 * area name passed through ValueUtils.spl, followed by the address detail. The summary names the
 * lessor.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.conduits;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceRecordListActivity;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安特行监管：地区（areaID）内、起止日期内的房屋出租登记（房屋地址、出租人）
 */
public class ConduitsLeaseListPoliceActivity extends PoliceRecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.POLICE_DMRENT_LIST;
    }

    @Override
    protected String title(JSONObject object) {
        return ValueUtils.spl(Helper.value(object.getString("addressName"), "")) + Helper.value(object.getString("addressDetail"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        // The lessor arrives as a JSON string nested inside the record, so it is parsed
        // separately; when parsing yields null, the summary keeps its label with an empty name.
        JSONObject lessor = JSON.parseObject(object.getString("lessor"));
        return "出租人：" + (lessor == null ? "" : Helper.value(lessor.getString("czrName"), ""));
    }
}
