/*
 * Shows an agreement screen before the engraving form. The confirm button opens KeZhangActivity,
 * titled 编辑, with the enterpriseRefId from this screen's extras and then closes this screen. It
 * does so only while ckXY is checked; otherwise a toast asks the user to agree.
 */
package com.dordator.android.spsp.app.activitys.tehang.kezhang;

import android.os.Bundle;
import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.material.widget.CheckBox;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

@ContentView(R.layout.activity_kezhang_copyright)
public class KeZhangCopyRightActivity extends BaseAppActivity {
    @ViewInject(R.id.ckXY)
    private CheckBox ckXY;
    private Bundle bundle;
    private String enterpriseRefId;
    private String enterprisetype;
    private int th_type;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            enterpriseRefId = bundle.getString("enterpriseRefId");
        }
    }

    @Event(R.id.btnok)
    private void onNetClick(View view) {
        if (ckXY.isChecked()) {
            Bundle bundle = new Bundle();
            bundle.putString("enterpriseRefId", enterpriseRefId);
            startActivity(KeZhangActivity.class, "编辑", bundle);
            // Closing here means going back from the form skips this screen.
            finish();
        } else {
            showCustomToast("请阅读并同意本协议！");
        }
    }
}
