/*
 * Shows two choice labels and returns the tapped one to the caller as an activity result, then
 * closes. Each handler puts three extras into the result Intent and sets RESULT_OK: the label's
 * trimmed text under "name", a fixed "type" tag, and a "PoliceValue" code. The code is "1" for the
 * yes label and "2" for the no label.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

@ContentView(R.layout.activity_shen_he_result)
public class ShenHeResultActivity extends BaseAppActivity {

    @ViewInject(R.id.shenhe_yes)
    private TextView shenhe_yes;
    @ViewInject(R.id.shenhe_no)
    private TextView shenhe_no;

    @Override
    protected void init() {

    }
    @Event(R.id.shenhe_yes)
    private void yes(View view){
        // The label text is the value sent back, so changing the layout's wording changes what the
        // caller receives under "name".
        String yes=shenhe_yes.getText().toString().trim();
        Bundle bundle=new Bundle();
        bundle.putString("name",yes);
        bundle.putString("type","shehe_yes");
        bundle.putString("PoliceValue","1");
        Intent intent=new Intent();
        intent.putExtras(bundle);
        // setResult has to run before finish, or the caller gets no extras and a cancelled result.
        ShenHeResultActivity.this.setResult(Activity.RESULT_OK,intent);
        ShenHeResultActivity.this.finish();
    }
    @Event(R.id.shenhe_no)
    private void no(View view){
        String no=shenhe_no.getText().toString().trim();
        Bundle bundle=new Bundle();
        bundle.putString("name",no);
        bundle.putString("type","shehe_no");
        bundle.putString("PoliceValue","2");
        Intent intent=new Intent();
        intent.putExtras(bundle);
        ShenHeResultActivity.this.setResult(Activity.RESULT_OK,intent);
        ShenHeResultActivity.this.finish();
    }
}
