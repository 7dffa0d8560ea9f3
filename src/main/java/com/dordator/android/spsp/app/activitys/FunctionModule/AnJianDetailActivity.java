/*
 * Shows the details of one case record received as string extras in the launching intent, putting
 * each extra into its own text view. The "times" extra is turned back into a number and shown as a
 * formatted date. The close button ends the screen.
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

@ContentView(R.layout.activity_an_jian_detail)
public class AnJianDetailActivity extends BaseAppActivity {
    @ViewInject(R.id.handleOpinion)
    private TextView handleOpinion;
    @ViewInject(R.id.Receivedpt)
    private TextView Receivedpt;
    @ViewInject(R.id.NoCaseBecause)
    private TextView NoCaseBecause;
    @ViewInject(R.id.ExpertOpinion)
    private TextView ExpertOpinion;
    @ViewInject(R.id.CancelBecause)
    private TextView CancelBecause;
    @ViewInject(R.id.SendBecause)
    private TextView SendBecause;
    @ViewInject(R.id.handleTimes)
    private TextView handleTimes;
    @ViewInject(R.id.handle_unit)
    private TextView handle_unit;
    @ViewInject(R.id.NOunit)
    private TextView NOunit;
    @ViewInject(R.id.handleDecide)
    private TextView handleDecide;
    @ViewInject(R.id.measure)
    private TextView measure;
    @ViewInject(R.id.BanAnPPhone)
    private TextView BanAnPPhone;
    @Override
    protected void init() {
        // With no extras at all, every view keeps its layout text and no date parsing is
        // attempted.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handleOpinion.setText(bundle.getString("opinion"));
            Receivedpt.setText(bundle.getString("receivedpt"));
            handle_unit.setText(bundle.getString("units"));
            NOunit.setText(bundle.getString("nounit"));
            NoCaseBecause.setText(bundle.getString("because"));
            measure.setText(bundle.getString("measure"));
            ExpertOpinion.setText(bundle.getString("expertopinion"));
            CancelBecause.setText(bundle.getString("cancel"));
            SendBecause.setText(bundle.getString("send"));
            handleDecide.setText(bundle.getString("handledecide"));
            BanAnPPhone.setText(bundle.getString("phones"));
            // This needs a numeric "times" extra, because Long.parseLong throws if the value is
            // missing or not a number. QueryInFoActivity always sends one, for example "0".
            long time=Long.parseLong(bundle.getString("times"));
            // A zero or negative value leaves the time view empty. The query screen sends 0 when
            // the server response has no createCaseTime.
            if(time>0){
                handleTimes.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss",time));
            }

        }

    }
    /**
     * Tapping btnNext closes this detail screen and returns to the query screen beneath it.
     */
    @Event(R.id.btnNext)
    private void guanbi(View view){
        finish();
    }
}
