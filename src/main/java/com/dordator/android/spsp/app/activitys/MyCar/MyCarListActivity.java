/*
 * Lists the signed-in user's cars from the car list endpoint by filling in the RecordListActivity
 * hooks: the request URL and params, the empty message, and the title, summary and date of each
 * row. Tapping a row reopens the add screen, titled for editing, with that car's id. The add
 * action opens the same screen without an id.
 */
package com.dordator.android.spsp.app.activitys.MyCar;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 我的车辆：添加进入 MyCarAddActivity，点一辆车带 id 进入 MyCarAddActivity 修改
 */
public class MyCarListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.CAR_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        addUserId(params);
    }

    @Override
    protected String emptyText() {
        return "暂无车辆信息";
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("carNum");
    }

    @Override
    protected String summary(JSONObject object) {
        return "车架号：" + Helper.value(object.getString("carCode"), "");
    }

    /** 添加日期 */
    @Override
    protected String time(JSONObject object) {
        // createTime is read as a long and formatted to year-month-day only, so the time of day is
        // dropped.
        return TimerHelper.getFromatDate("yyyy-MM-dd", object.getLongValue("createTime"));
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        // Only the id is passed, so the add screen gets nothing else from the row.
        bundle.putString("id", object.getString("id"));
        startActivity(MyCarAddActivity.class, "修改车辆", bundle);
    }

    @Override
    protected Class<? extends Activity> addScreen() {
        return MyCarAddActivity.class;
    }

    @Override
    protected String addTitle() {
        return "添加车辆";
    }
}
