/*
 * Serves as a menu screen for one enterprise. init copies the enterpriseRefId and
 * enterprisetypeName extras into fields. Each of the two click handlers puts those same two values
 * into a new Bundle and opens either the vehicle list or the rental-records list. If the launching
 * intent had no extras, both fields stay null and are passed on as null.
 */
package com.dordator.android.spsp.app.activitys.tehang.motorvehiclerent;

import android.os.Bundle;
import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

@ContentView(R.layout.activity_motor_vehicle)
public class MotorVehicleActivity extends BaseAppActivity {
    private String enterpriseRefId;
    private String enterprisetypeName;

    @Override
    protected void init() {
        // getExtras is null when the launching intent carried no extras, so the fields are only
        // set inside the null check.
        Bundle bundle= getIntent().getExtras();
        if(bundle!=null){
            enterpriseRefId= bundle.getString("enterpriseRefId");
            enterprisetypeName= bundle.getString("enterprisetypeName");

        }
    }


    @Event(R.id.moter_car_add)
    private void motorAdd(View view){
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId", enterpriseRefId);
        bundle.putString("enterprisetypeName", enterprisetypeName);
        startActivity(MotorVehicleListActivity.class, "车辆信息", bundle);
    }


    @Event(R.id.moter_car_records)
    private void recordsAdd(View view){
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId", enterpriseRefId);
        bundle.putString("enterprisetypeName", enterprisetypeName);
        startActivity(MotorVehicleRecordsListActivity.class, "租赁信息", bundle);
    }
}
