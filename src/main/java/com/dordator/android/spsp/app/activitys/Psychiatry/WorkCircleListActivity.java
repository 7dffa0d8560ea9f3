/*
 * Entry screen for the care circle. Tapping the jing_shen item goes straight to
 * JingShenCircleActivity with the type extra, unless the stored user requires the gesture lock
 * first. In that case it continues only after the lock screen returns success.
 */
package com.dordator.android.spsp.app.activitys.Psychiatry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Gesture.LockScreenActivity;
import com.dordator.android.spsp.base.utils.PreferencesUtil;

@ContentView(R.layout.activity_work_circle_list)
public class WorkCircleListActivity extends BaseAppActivity{

    /**
     * Type from the extras, forwarded unchanged to JingShenCircleActivity; it is 0 when there is
     * no bundle.
     */
    private int type;

    private JSONObject user;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            type = bundle.getInt("type");
        }
    }

    @Event(R.id.jing_shen)
    private void onJingShen(View v){
        checkGusture();
    }

    /**
     * Re-reads the stored user on each tap. jewelryState "2" routes through LockScreenActivity
     * with the stored jewelryPass and from=jingshen; any other value skips the lock.
     */
    private void checkGusture(){
        user = PreferencesUtil.getInstatnce(this).getUser(this);
        String jewelryPass = user.getString("jewelryPass");
        String jewelryState = user.getString("jewelryState");
        if ("2".equals(jewelryState)) {
            Bundle bundle = new Bundle();
            bundle.putString("password", jewelryPass);
            bundle.putString("from", "jingshen");
            startActivityForResult(LockScreenActivity.class, "手势密码", bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("type",type);
            startActivity(JingShenCircleActivity.class, "关爱精神圈", bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK opens the circle; any other result leaves the user on
        // this screen.
        if(requestCode == 1 && resultCode == RESULT_OK){
            Bundle bundle = new Bundle();
            bundle.putInt("type",type);
            startActivity(JingShenCircleActivity.class, "关爱精神圈", bundle);
        }
    }
}
