/*
 * Entry screen that sends the user to the area list for electric-bike sales or purchases. init
 * keeps the enterpriseType and name passed in the extras, and each button forwards them to
 * PoliceAreaListActivity along with a batterytype of "1" for sale or "2" for purchase.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.BatterycarPolice;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceAreaListActivity;
import com.dordator.android.spsp.base.utils.PreferencesUtil;

@ContentView(R.layout.activity_batterycar_main)
public class BatterycarMainPoliceActivity extends BaseAppActivity {

    private String authLevel;

    private String enterpriseType;

    private String flag;

    private String value;

    private JSONArray array;

    private String enterprisename;
    @Override
    protected void init() {
        authLevel = PreferencesUtil.getInstatnce(this).getString("authLevel");
        Bundle bundle = getIntent().getExtras();
        // Without extras both fields stay null and are forwarded as null.
        if (bundle != null){
            enterpriseType = bundle.getString("enterpriseType");
            enterprisename = bundle.getString("name");
        }

    }

    /**
     * batterytype "1" is the sale type, which BatterycarAreaListActivity maps to the sale record
     * list.
     */
    @Event(R.id.sal)
    private void sal(View v){
        Bundle bundle1 = new Bundle();
        bundle1.putString("batterytype","1");
        bundle1.putString("enterpriseType", enterpriseType);
        bundle1.putString("name",enterprisename);
        startActivity(PoliceAreaListActivity.class,"出售电瓶车",bundle1);

    }

    /**
     * Same extras as sal, but with batterytype "2", the purchase type.
     */
    @Event(R.id.buy)
    private void buy(View v){
        Bundle bundle = new Bundle();
        bundle.putString("batterytype","2");
        bundle.putString("enterpriseType",enterpriseType);
        bundle.putString("name",enterprisename);
        startActivity(PoliceAreaListActivity.class,"收购电瓶车",bundle);

    }


}
