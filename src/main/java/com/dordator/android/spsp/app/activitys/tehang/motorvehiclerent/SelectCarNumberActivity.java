/*
 * Lets the user pick one of the enterprise's registered vehicles, loading them from the same
 * MOTOR_LIST endpoint as MotorVehicleListActivity and returning the chosen plate with its record
 * id.
 */
package com.dordator.android.spsp.app.activitys.tehang.motorvehiclerent;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 租赁车辆选择：本企业（extras enterpriseRefId）登记的车辆，显示车牌号，返回 type=car_number、carNum、carNumId
 */
public class SelectCarNumberActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        // Reads the enterprise id straight from the launching intent rather than from the extras
        // bundle.
        params.addBodyParameter("enterpriseRefId", getIntent().getStringExtra("enterpriseRefId"));
        return UrlConfig.MOTOR_LIST;
    }

    @Override
    protected String emptyMessage() {
        return "暂无车辆，请先添加车辆信息";
    }

    @Override
    protected String itemName(JSONObject item) {
        // Rows show the plate number from each record.
        return item.getString("carNum");
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "car_number");
        bundle.putString("carNum", item.getString("carNum"));
        bundle.putString("carNumId", item.getString("id"));
    }
}
