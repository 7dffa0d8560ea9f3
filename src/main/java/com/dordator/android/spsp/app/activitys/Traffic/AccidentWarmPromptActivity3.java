/*
 * Last prompt screen: both buttons open the photo-evidence screen with show=true and finish this
 * one, differing only in the int "flag" they pass.
 */
package com.dordator.android.spsp.app.activitys.Traffic;

import android.os.Bundle;
import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

@ContentView(R.layout.activity_warm_prompt3)
public class AccidentWarmPromptActivity3 extends BaseAppActivity {
    @Override
    protected void init() {

    }

    @Event(R.id.btn_more)
    private void onMore(View view) {
        Bundle bundle=new Bundle();
        // flag 2 comes from btn_more and flag 1 from btn_simple; no id is passed, unlike the
        // launch from the progress screen.
        bundle.putInt("flag",2);
        bundle.putBoolean("show",true);
        startActivity(DPaiZhaoActivity.class, "拍照取证",bundle);
        finish();
    }

    @Event(R.id.btn_simple)
    private void onSimple(View view) {
        Bundle bundle=new Bundle();
        bundle.putInt("flag",1);
        bundle.putBoolean("show",true);
        startActivity(DPaiZhaoActivity.class, "拍照取证",bundle);
        finish();
    }
}
