/*
 * Entry screen for the electric-vehicle trade: it keeps the enterprise id and type name from its
 * extras and passes both, unchanged, to the sale-record list or the purchase-record list when the
 * matching button is tapped.
 */
package com.dordator.android.spsp.app.activitys.tehang.Batterycar;

import android.os.Bundle;
import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

/**
 * 描述： 特行电动车首页
 */
@ContentView(R.layout.activity_batterycar_main)
public class BatterycarMainActivity extends BaseAppActivity {


    @Override
    protected void init() {
        // Without extras both fields stay null, and the buttons then put null values into the
        // bundles they pass on.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            enterpriseRefId = bundle.getString("enterpriseRefId");
            enterprisetypeName= bundle.getString("enterprisetypeName");
        }


    }

    private String enterpriseRefId;//上一个页面传过来的收购二手车企业的ID

    private String enterprisetypeName;//上一个页面传过来的收购二手车企业的类型


    /**
     *出售电动车记录
     * @param view
     */
    @Event(R.id.batterycar_main_sail)
    private void sal(View view){
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId",enterpriseRefId);
        bundle.putString("enterprisetypeName",enterprisetypeName);
        startActivity (BatterycarSaleListActivity.class,"出售电动车记录",bundle);
    }

    /**
     * 收购电动车记录
     * @param view
     */
    @Event(R.id.batterycar_main_buy)
    private void buy(View view){
        // Built with the same two keys as in sal, so both list screens receive the same enterprise
        // data.
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId",enterpriseRefId);
        bundle.putString("enterprisetypeName",enterprisetypeName);
        startActivity (BatterycarBuyListActivity.class,"收购电动车记录",bundle);
    }
}
