/*
 * Lists one enterprise's rental vehicles with RecordListActivity, titled by plate and summarised
 * by owner and model. addExtras builds the bundle for the add screen, and also for the detail
 * screen with the vehicle id added, so both receive enterpriseRefId and enterprisetypeName from
 * this screen's extras.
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
 * 租赁车辆：本企业登记的车辆，添加进入 MotorVehicleAddActivity，点一辆车带 id 进入 MotorVehicleDetailActivity 查看修改
 */
public class MotorVehicleListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.MOTOR_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("enterpriseRefId", extras.getString("enterpriseRefId"));
    }

    @Override
    protected String emptyText() {
        return "暂无车辆信息";
    }

    @Override
    protected String title(JSONObject object) {
        return Helper.value(object.getString("carNum"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        return "车主：" + Helper.value(object.getString("name"), "") + "  型号：" + Helper.value(object.getString("model"), "");
    }

    @Override
    protected void open(JSONObject object, int index) {
        // Starting from addExtras gives the detail screen the same enterprise extras as the add
        // screen; the id goes only into this fresh bundle.
        Bundle bundle = addExtras();
        bundle.putString("id", object.getString("id"));
        startActivity(MotorVehicleDetailActivity.class, "车辆详情", bundle);
    }

    @Override
    protected Class<? extends Activity> addScreen() {
        return MotorVehicleAddActivity.class;
    }

    @Override
    protected String addTitle() {
        return "添加车辆";
    }

    @Override
    protected Bundle addExtras() {
        // A new bundle is built on each call, so the id added in open never appears in a later
        // add-screen bundle.
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId", extras.getString("enterpriseRefId"));
        bundle.putString("enterprisetypeName", extras.getString("enterprisetypeName"));
        return bundle;
    }
}
