/*
 * Fills the hooks of RecordListActivity for patrol logs: the list URL and filters, how a record's
 * title, summary and time are built, what opens on tap, and which screen the add action launches.
 * The enterprise id from the extras is used as a request filter and is also passed to
 * XunLuoActivity, so a patrol started here belongs to the same unit.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage.XunLuoJournal;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 巡逻日志：本单位（enterpriseRefId）已结束的巡逻，点一条看详情；右上角开始巡逻
 */
public class XunLuoListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.XUNLUO_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("enterpriseRefId", extras.getString("enterpriseRefId"));
        // The fixed filter dataType 2 is sent with every request, next to the unit id.
        params.addBodyParameter("dataType", "2");
    }

    @Override
    protected String emptyText() {
        return "暂无巡逻日志";
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("address");
    }

    @Override
    protected String summary(JSONObject object) {
        // A missing patrol name leaves just the label prefix.
        return "巡逻人：" + Helper.value(object.getString("patrolName"), "");
    }

    /** 开始时间和星期 */
    @Override
    protected String time(JSONObject object) {
        String week = Helper.value(object.getString("week"), "");
        // startDate is read as a long (0 when absent). With week W, the row shows "start  W" with
        // two spaces; an empty week shows only the start.
        String start = TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", object.getLongValue("startDate"));
        return week.isEmpty() ? start : start + "  " + week;
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        // The detail screen gets only the record id.
        bundle.putString("id", object.getString("id"));
        startActivity(XunLuoDetailActivity.class, "巡逻详情", bundle);
    }

    @Override
    protected Class<? extends Activity> addScreen() {
        return XunLuoActivity.class;
    }

    @Override
    protected String addTitle() {
        return "巡逻中";
    }

    @Override
    protected Bundle addExtras() {
        // Passed on so the started patrol and its recording service use this unit's id.
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId", extras.getString("enterpriseRefId"));
        return bundle;
    }
}
