/*
 * Acts as a menu for one enterprise type that opens other list screens. init keeps the type and a
 * name from the extras, and each of the four click handlers forwards the type with a different
 * "rizuke" code. hsth1 opens GaTenantListActivity with code "0" and the name passed in. hsth3,
 * hsth2 and hsth4 open PoliceAreaListActivity with codes "1", "3" and "2" and a fixed title; hsth4
 * also adds "tongji".
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.tenant;

import android.os.Bundle;
import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceAreaListActivity;

@ContentView(R.layout.activity_tenant_index)
public class TenantPoliceListActivity extends BaseAppActivity {

    private String enterpriseType;
    /**
     * Forwarded only by the hsth1 handler; the other handlers send a fixed name instead.
     */
    private String enterprisename;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, both fields stay null and are passed on as null.
        if (bundle!=null){
            enterpriseType = bundle.getString("enterpriseType");
            enterprisename = bundle.getString("name");
        }
    }

    @Event(value = R.id.hsth1)
    private void onLinCrow1Click(View view){
        Bundle bundle =new Bundle();
        bundle.putString("enterpriseType",enterpriseType);
        bundle.putString("name", enterprisename);
        bundle.putString("rizuke","0");
        startActivity(GaTenantListActivity.class,"待审核列表",bundle);
    }
    @Event(value = R.id.hsth3)
    private void onLinCrow3Click(View view){
        Bundle bundle =new Bundle();
        bundle.putString("enterpriseType",enterpriseType);
        bundle.putString("rizuke","1");
        bundle.putString("name","入住审核统计");
        startActivity(PoliceAreaListActivity.class,"入住审核统计",bundle);
    }
    @Event(value = R.id.hsth2)
    private void onLinCrow2Click(View view){
        Bundle bundle =new Bundle();
        bundle.putString("enterpriseType",enterpriseType);
        bundle.putString("rizuke","3");
        bundle.putString("name","入住统计分析");
        startActivity(PoliceAreaListActivity.class,"入住统计分析",bundle);
    }
    @Event(value = R.id.hsth4)
    private void onLinCrow4Click(View view){
        Bundle bundle =new Bundle();
        bundle.putString("enterpriseType",enterpriseType);
        bundle.putString("rizuke","2");
        bundle.putString("tongji","tongji");
        bundle.putString("name","总统计分析");
        startActivity(PoliceAreaListActivity.class,"总统计分析",bundle);
    }

}
