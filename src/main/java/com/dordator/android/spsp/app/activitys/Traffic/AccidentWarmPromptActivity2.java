/*
 * Second prompt screen: next opens the third prompt and finishes this one, while tv_call opens the
 * phone dialer and leaves this screen open to return to.
 */
package com.dordator.android.spsp.app.activitys.Traffic;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

@ContentView(R.layout.activity_warm_prompt2)
public class AccidentWarmPromptActivity2 extends BaseAppActivity {
    @Override
    protected void init() {

    }

    @Event(R.id.btn_next)
    private void onNext(View view) {
        startActivity(AccidentWarmPromptActivity3.class, "温馨提示");
        finish();
    }

    @Event(R.id.tv_call)
    private void onCall(View view) {
        // ACTION_DIAL only fills in 122 in the dialer; the user still places the call, so no call
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + "122");
        intent.setData(data);
        startActivity(intent);
    }

}
