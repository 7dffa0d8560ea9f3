/*
 * Shows the details of one alarm record passed as string extras by QueryInFoActivity. The "time"
 * extra is parsed and shown as a formatted date only when positive. The guanbi button closes the
 * screen.
 */
package com.dordator.android.spsp.app.activitys.FunctionModule;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.TimerHelper;

@ContentView(R.layout.activity_jing_qing_detail)
public class JingQingDetailActivity extends BaseAppActivity {
    @ViewInject(R.id.handlePerson)
    private TextView handlePerson;
    @ViewInject(R.id.contact_phone)
    private TextView contact_phone;
    @ViewInject(R.id.handleDecide)
    private TextView handleDecide;
    @ViewInject(R.id.Receivedpt)
    private TextView Receivedpt;
    @ViewInject(R.id.handleTime)
    private TextView handleTime;
    @Override
    protected void init() {
        Bundle bundle =getIntent().getExtras();
        if(bundle!=null){
            handlePerson.setText(bundle.getString("person"));
            Receivedpt.setText(bundle.getString("unit"));
            contact_phone.setText(bundle.getString("phone"));
            handleDecide.setText(bundle.getString("decide"));
            // "time" must hold a parseable long, or Long.parseLong throws. The query screen always
            // sends one, for example "0" when handleTime was absent.
            long time=Long.parseLong(bundle.getString("time"));
            // A non-positive value such as 0 skips formatting, so the time view keeps its layout
            // text.
            if(time>0){
                handleTime.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss",time));
            }
        }
    }
    @Event(R.id.guanbi)
    private void guanbi(View view){
        finish();
    }
}
