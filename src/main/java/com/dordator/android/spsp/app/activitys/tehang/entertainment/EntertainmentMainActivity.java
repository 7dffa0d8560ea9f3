/*
 * Entry screen for one enterprise. It reads enterpriseRefId and enterprisetypeName from the
 * launching intent and forwards both unchanged to the daily-log list or the employee list,
 * depending on which row is tapped.
 */
package com.dordator.android.spsp.app.activitys.tehang.entertainment;

import android.os.Bundle;
import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

/**
 * 主页
 */
@ContentView(R.layout.activity_entertainment_main)
public class EntertainmentMainActivity extends BaseAppActivity {
    /**
     * Both stay null when the activity was started without extras, and are then forwarded as null.
     */
    private String enterpriseRefId,enterprisetypeName;

    @Override
    protected void init() {
        Bundle bunde=this.getIntent().getExtras();//获取传来的包裹
        if (bunde!=null){
            enterpriseRefId=bunde.getString("enterpriseRefId");//获取map里面的值
            enterprisetypeName=bunde.getString("enterprisetypeName");//获取的名字
        }
    }
    @Event(R.id.ll_log)
    private void Log(View v){ // 每日日志
        // A new Bundle is built for each tap, so the target screen gets its own copy of the two
        // values.
        Bundle bundle=new Bundle();
        bundle.putString("enterpriseRefId", enterpriseRefId);
        bundle.putString("enterprisetypeName", enterprisetypeName);
        startActivity(EntertainmentLogCollectionActivity.class, "每日日志", bundle);
    }
    @Event(R.id.ll_employee)
    private void Employee(View v){ // 员工
        Bundle bundle=new Bundle();
        bundle.putString("enterpriseRefId", enterpriseRefId);
        bundle.putString("enterprisetypeName", enterprisetypeName);
        startActivity(EntertainmentEmployeeCollectionActivity.class, "员工",bundle);
    }


}
