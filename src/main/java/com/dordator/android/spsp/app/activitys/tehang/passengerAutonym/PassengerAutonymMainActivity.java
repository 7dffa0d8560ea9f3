/*
 * Landing screen for passenger real-name entry that forwards enterpriseRefId from its own launch
 * bundle to four follow-on screens. The two add entries open PassengerAutonymAddActivity with flag
 * 2 for wuzheng_ll and 1 for youzheng_ll, which that screen submits as hasIdCard. The two list
 * entries open PassengerAutonymListActivity, also passing enterprisetypeName, with flag 1 for
 * chakanyunshuzheng_ll and 2 for lishijilu_ll.
 */
package com.dordator.android.spsp.app.activitys.tehang.passengerAutonym;

import android.os.Bundle;
import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

/**
 * 乘客实名首页
 */
@ContentView(R.layout.activity_passenger_autonym_main)
public class PassengerAutonymMainActivity extends BaseAppActivity {

    /**
     * Both stay null when the screen is launched without extras and are then forwarded as null to
     * each target screen.
     */
    private String enterpriseRefId;
    private String enterprisetypeName;
    /**
     * 初始化界面
     */
    protected void init() {
        Bundle bundle =  this.getIntent().getExtras();
        if(bundle != null){
            enterpriseRefId = bundle.getString("enterpriseRefId");
            enterprisetypeName = bundle.getString("enterprisetypeName");
        }
    }


    //乘客信息无证
    @Event(R.id.wuzheng_ll)
    private void wuZheng(View view){

        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId", enterpriseRefId);
        bundle.putInt("flag", 2);
        startActivity(PassengerAutonymAddActivity.class, "编辑", bundle);

    }
    //乘客信息有证
    @Event(R.id.youzheng_ll)
    private void youZheng(View view){
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId", enterpriseRefId);
        bundle.putInt("flag", 1);
        startActivity(PassengerAutonymAddActivity.class, "编辑", bundle);

    }
    //查验乘客运输证
    @Event(R.id.chakanyunshuzheng_ll)
    private void chaLay(View view){
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId", enterpriseRefId);
        bundle.putString("enterprisetypeName", enterprisetypeName);
        bundle.putInt("flag", 1);
        startActivity(PassengerAutonymListActivity.class, "乘客实名", bundle);
    }
    //查验历史记录
    @Event(R.id.lishijilu_ll)
    private void historyList(View view){
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId", enterpriseRefId);
        bundle.putString("enterprisetypeName", enterprisetypeName);
        bundle.putInt("flag", 2);
        startActivity(PassengerAutonymListActivity.class, "乘客实名", bundle);
    }

}
