/*
 * Shows an agreement screen whose button opens PatRandomAddActivity only when the checkbox is
 * ticked; otherwise it shows a toast and stays.
 */
package com.dordator.android.spsp.app.activitys.PatRandom;

import android.os.Bundle;
import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.material.widget.CheckBox;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

@ContentView(R.layout.activity_patrandom_copyright)
public class PatRandomCopyRightActivity extends BaseAppActivity {

    @ViewInject(R.id.ckXY)
    private CheckBox ckXY;
    @Override
    protected void init() {

    }

    @Event(R.id.btnTy)
    private void onNetClick(View v){
        if(ckXY.isChecked()){
            Class<PatRandomAddActivity> myClass=PatRandomAddActivity.class;
            Bundle bundle=new Bundle();
            startActivity(myClass, "添加", bundle);
            // Closing after the start means leaving the form does not return to this screen.
            finish();
        }else{
            showCustomToast("请阅读并同意本协议！");
        }
    }
}
