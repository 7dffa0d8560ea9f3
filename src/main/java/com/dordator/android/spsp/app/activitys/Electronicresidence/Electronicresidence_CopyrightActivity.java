/*
 * Agreement gate shown before either application form. Ticking the checkbox opens the form chosen
 * by the "ele" extra and closes this screen, and unticking shows a reminder.
 */
package com.dordator.android.spsp.app.activitys.Electronicresidence;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.material.widget.CheckBox;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

/**
 *电子居住证权限
 */
@ContentView(R.layout.activity_dianzi_copyright)
public class Electronicresidence_CopyrightActivity extends BaseAppActivity {

    @ViewInject(R.id.ckXY)
    private CheckBox ckXY;//选择框
    @ViewInject(R.id.copyright)
    private TextView copyright;//协议

    /**
     * 1 selects the residence-permit form and 2 the temporary-permit form. It stays 0 when the
     * intent has no extras.
     */
    private int ele;

    @Override
    protected void init() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            ele = bundle.getInt("ele");
        }
    }

    @Event(R.id.ckXY)
    private void ckXY(View view) {
        // The handler runs on every toggle, so unticking shows the toast. With ele neither 1 nor
        // 2, a tick still finishes the screen without opening any form.
        if (ckXY.isChecked()){
            if(ele==1){
                this.startActivity(ElectronicresidenceAddActivity.class, "电子居住证申请");
            }else if(ele ==2){
                this.startActivity(ElectronTemporaryAddActivity.class, "电子暂住证申请");
            }
            finish();
        }
        else{
            showCustomToast("请阅读并同意协议");
        }
    }
}
