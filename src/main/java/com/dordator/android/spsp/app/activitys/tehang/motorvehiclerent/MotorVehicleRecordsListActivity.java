/*
 * Lists one enterprise's vehicle rental records with RecordListActivity, showing the plate as
 * title and the renter's name and phone as summary. There is no open override here; the add button
 * opens MotorVehicleRecordsAddActivity with the bundle built by addExtras.
 */
package com.dordator.android.spsp.app.activitys.tehang.motorvehiclerent;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 租赁信息：本企业的租车记录，添加进入 MotorVehicleRecordsAddActivity
 */
public class MotorVehicleRecordsListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.RECORDS_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("enterpriseRefId", extras.getString("enterpriseRefId"));
    }

    @Override
    protected String emptyText() {
        return "暂无租赁信息";
    }

    @Override
    protected String title(JSONObject object) {
        return Helper.value(object.getString("carNum"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        // Name and phone are joined by two spaces, and each field passes through Helper.value with
        // "" as the fallback.
        return "租车人：" + Helper.value(object.getString("name"), "") + "  " + Helper.value(object.getString("phone"), "");
    }

    @Override
    protected Class<? extends Activity> addScreen() {
        return MotorVehicleRecordsAddActivity.class;
    }

    @Override
    protected String addTitle() {
        return "添加租赁信息";
    }

    @Override
    protected Bundle addExtras() {
        // Forwards both enterprise extras to the add screen; a missing extra is passed on as null,
        // since Bundle.getString returns null for an absent key.
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId", extras.getString("enterpriseRefId"));
        bundle.putString("enterprisetypeName", extras.getString("enterprisetypeName"));
        return bundle;
    }
}
