/*
 * Lists the staff of the venue named by enterpriseRefId in the extras, using RecordListActivity's
 * hooks. Each row shows the name, an employment status taken from state, and the entry time. A tap
 * opens the query screen with the row id, and the add screen receives the unit id and type name
 * from the extras. The list sends no state filter, so rows of both statuses can appear and are
 * told apart only by the summary text.
 */
package com.dordator.android.spsp.app.activitys.tehang.entertainment;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 员工：本场所（enterpriseRefId）的员工，添加进入 EntertainmentEmployeeAddActivity，点一人带 id 进入 EntertainmentEmployeeQueryActivity
 */
public class EntertainmentEmployeeCollectionActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.EMPLOYEE_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("enterpriseRefId", extras.getString("enterpriseRefId"));
    }

    @Override
    protected String emptyText() {
        return "暂无员工";
    }

    @Override
    protected String title(JSONObject object) {
        return Helper.value(object.getString("name"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        // Only the string "2" shows as the departed status; any other value, including a missing
        // state, shows as the active status.
        return "2".equals(object.getString("state")) ? "离职" : "在职";
    }

    @Override
    protected String time(JSONObject object) {
        return "入职时间：" + Helper.value(object.getString("entryTime"), "");
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        startActivity(EntertainmentEmployeeQueryActivity.class, "员工信息", bundle);
    }

    @Override
    protected Class<? extends Activity> addScreen() {
        return EntertainmentEmployeeAddActivity.class;
    }

    @Override
    protected String addTitle() {
        return "添加员工";
    }

    @Override
    protected Bundle addExtras() {
        // Builds a fresh Bundle with just enterpriseRefId and enterprisetypeName for the add
        // screen.
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId", extras.getString("enterpriseRefId"));
        bundle.putString("enterprisetypeName", extras.getString("enterprisetypeName"));
        return bundle;
    }
}
