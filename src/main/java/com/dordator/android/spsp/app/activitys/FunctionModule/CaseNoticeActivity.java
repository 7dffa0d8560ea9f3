/*
 * Shows a fixed notice screen with no setup in init. Its next button opens QueryInFoActivity.
 */
package com.dordator.android.spsp.app.activitys.FunctionModule;

import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

@ContentView(R.layout.activity_case_notice)
public class CaseNoticeActivity extends BaseAppActivity {
    @Override
    protected void init() {

    }
    @Event(R.id.next)
    private void next(View view){
        startActivity(QueryInFoActivity.class,"查询");
    }
}
