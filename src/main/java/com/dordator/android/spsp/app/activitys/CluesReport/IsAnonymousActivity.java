/*
 * Offers two choices and returns the tapped one to the caller with RESULT_OK. The result carries
 * "type" "IsAnonymous", a display label under "Anonymous", and an int "AnonymousID": 1 for the
 * anonymous option, 2 for the other. CluesReportAddActivity shows the label and later sends the
 * number.
 */
package com.dordator.android.spsp.app.activitys.CluesReport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

@ContentView(R.layout.activity_is_anonymous)
public class IsAnonymousActivity extends BaseAppActivity {

    @Override
    protected void init() {

    }
    @Event(R.id.tv_Anonymous_IsAnonymous)
    private void  Niming(View view){
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putString("Anonymous","匿名");
        bundle.putString("type","IsAnonymous");
        // AnonymousID is stored as an int, so the receiver must read it with getInt, as
        // CluesReportAddActivity does.
        bundle.putInt("AnonymousID",1);
        intent.putExtras(bundle);
        // The result is set before finish so the caller's onActivityResult receives these extras.
        IsAnonymousActivity.this.setResult(Activity.RESULT_OK,intent);
        IsAnonymousActivity.this.finish();
    }

    @Event(R.id.tv_Not_Anonymous_IsAnonymous)
    private void  NotAnonymous(View view){
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putString("Anonymous","不匿名");
        bundle.putString("type","IsAnonymous");
        bundle.putInt("AnonymousID",2);
        intent.putExtras(bundle);
        IsAnonymousActivity.this.setResult(Activity.RESULT_OK,intent);
        IsAnonymousActivity.this.finish();
    }
}
