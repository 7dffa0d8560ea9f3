/*
 * Supplies the police record list with the seal engraving endpoint. The handling name is the
 * title, and the summary shows the licence number plus a review label. Tapping a row opens the
 * detail screen for a result, passing the record id and the row index.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.KeZhang;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceRecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安特行监管：地区（areaID）内、起止日期内的印章刻制记录，点一条进入详情审核
 */
public class KezhangPoliceList extends PoliceRecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.POLICE_KEZHANG_LIST;
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("handingName");
    }

    @Override
    protected String summary(JSONObject object) {
        // 状态 1 待审核，2 通过，3 不通过
        String state = "1".equals(object.getString("state")) ? "待审核" : "2".equals(object.getString("state")) ? "通过" : "不通过";
        // state is compared as a string, so "2" gives 通过, while anything other than "1" or "2",
        // null included, gives 不通过.
        return "营业执照号：" + Helper.value(object.getString("licenseNo"), "") + "  " + state;
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        bundle.putInt("index", index);
        startActivityForResult(KeZhang_Police_Deatil.class, "印章刻制详情", bundle);
    }
}
