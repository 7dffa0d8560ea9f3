/*
 * Menu of three licence categories for one enterprise; each opens a list screen chosen by type
 * from the launch extras. init copies the extras into fields that the three click handlers
 * forward. Each handler opens one activity when type is 0 and another when it is 2; any other type
 * makes the tap do nothing.
 */
package com.dordator.android.spsp.app.activitys.tehang;

import android.os.Bundle;
import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.CivilExplosives.CivilExplosivesListActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosives.GaCivilExplosivesListActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosivesProfit.GaProfitListActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosivesProfit.ProfitListActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit.CivilUnprofitActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit.GaCivilListActivity;

/**
 * 描述：企业信息列表
 */
@ContentView(R.layout.activity_shebao_index)
public class ShebaoListActivity extends BaseAppActivity {
    /**
     * Stays 0 without extras, and getInt also yields 0 when the key is missing. So by default the
     * type-0 screens open.
     */
    private int type=0;
    private String enterpriseRefId,enterprisetypeName,enterpriseType;


    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
                type=bundle.getInt("type");
                enterpriseRefId=bundle.getString("enterpriseRefId");
                enterprisetypeName=bundle.getString("enterprisetypeName");
                enterpriseType=bundle.getString("enterpriseType");
        }
    }

    /**
     * The only handler that also forwards type to the next screen.
     */
    @Event(R.id.linCrow1)
    private void onLinCrow1Click(View view) {
        Bundle bundle=new Bundle();
        bundle.putInt("type",type);
        bundle.putString("enterpriseType",enterpriseType);
        bundle.putString("enterpriseRefId",enterpriseRefId);
        bundle.putString("enterprisetypeName",enterprisetypeName);
        if (type==0){
            startActivity(CivilExplosivesListActivity.class,"民爆危险品",bundle);
        }else if (type==2){
            startActivity(GaCivilExplosivesListActivity.class,"民爆危险品",bundle);
        }
    }

    /**
     * Forwards the enterprise fields without type; type 0 opens ProfitListActivity and type 2
     * opens GaProfitListActivity.
     */
    @Event(R.id.linCrow3)
    private void onLinCrow3Click(View view) {
        Bundle bundle=new Bundle();
        bundle.putString("enterpriseType",enterpriseType);
        bundle.putString("enterpriseRefId",enterpriseRefId);
        bundle.putString("enterprisetypeName",enterprisetypeName);
        if (type==0){
            startActivity(ProfitListActivity.class,"爆破营业许可",bundle);
        }else if (type==2){
            startActivity(GaProfitListActivity.class,"爆破营业许可",bundle);
        }
    }

    /**
     * Same pattern for non-commercial blasting permits: CivilUnprofitActivity for type 0,
     * GaCivilListActivity for type 2.
     */
    @Event(R.id.linCrow2)
    private void onLinCrow2Click(View view) {
        Bundle bundle=new Bundle();
        bundle.putString("enterpriseType",enterpriseType);
        bundle.putString("enterpriseRefId",enterpriseRefId);
        bundle.putString("enterprisetypeName",enterprisetypeName);
        if (type==0){
            startActivity(CivilUnprofitActivity.class,"非营业爆破许可",bundle);
        }else if (type==2){
            startActivity(GaCivilListActivity.class,"非营业爆破许可",bundle);
        }
    }
}
