/*
 * Lists the daily log records of the venue named by enterpriseRefId in the extras. Each row's
 * title is the flag computed from isSuspicious, its summary is the remarks, and its time is the
 * base time string with a label. The add screen receives the unit id and type name. open is not
 * overridden, so row taps follow RecordListActivity's own handling.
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
 * 每日日志：本场所（enterpriseRefId）的营业日志，添加进入 EntertainmentLogAddActivity
 */
public class EntertainmentLogCollectionActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.LOG_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("enterpriseRefId", extras.getString("enterpriseRefId"));
    }

    @Override
    protected String emptyText() {
        return "暂无日志";
    }

    @Override
    protected String title(JSONObject object) {
        // Only "1" marks the day as abnormal; null or any other value shows as normal.
        return "营业情况：" + ("1".equals(object.getString("isSuspicious")) ? "异常" : "正常");
    }

    @Override
    protected String summary(JSONObject object) {
        return Helper.value(object.getString("suspiciousRemarks"), "");
    }

    @Override
    protected String time(JSONObject object) {
        // Only adds a label in front of the time text from RecordListActivity.
        return "登记时间：" + super.time(object);
    }

    @Override
    protected Class<? extends Activity> addScreen() {
        return EntertainmentLogAddActivity.class;
    }

    @Override
    protected String addTitle() {
        return "添加日志";
    }

    @Override
    protected Bundle addExtras() {
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId", extras.getString("enterpriseRefId"));
        bundle.putString("enterprisetypeName", extras.getString("enterprisetypeName"));
        return bundle;
    }
}
