/*
 * Shows agreement text passed in through the extras and, once the checkbox is ticked, opens
 * BanSecurityListActivity with the "wfid" extra and closes itself. The "activityTitle" extra is
 * used both for this screen's title, with a suffix, and as the title of the next screen.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.material.widget.CheckBox;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.SecurityManage.BanSecurity.BanSecurityListActivity;

@ContentView(R.layout.activity_dianzi_copyright)
public class SecurityWelcomeActivity extends BaseAppActivity {

    @ViewInject(R.id.copyright)
    private TextView copyright;

    @ViewInject(R.id.ckXY)
    private CheckBox checkBox;

    private int position;
    private String content,title,wfid;

    @Override
    protected void init() {
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
            wfid = bundle.getString("wfid");
            position = bundle.getInt("position");
            content = bundle.getString("content");
            title = bundle.getString("activityTitle");
            setTitle(title+"权限");
        }
        copyright.setText(content);
    }

    @Event(R.id.btnConfirm)
    private void onBtn(View view) {
        if(checkBox.isChecked()){
            Bundle bundle = new Bundle();
            bundle.putString("wfid", wfid);
            // Positions 0, 1 and 2 all open BanSecurityListActivity with the same title and wfid;
            // any other position opens nothing.
            switch (position){
                case 0:
                    startActivity(BanSecurityListActivity.class, title,bundle);
                    break;
                case 1:
                    startActivity(BanSecurityListActivity.class, title,bundle);
                    break;
                case 2:
                    startActivity(BanSecurityListActivity.class, title,bundle);
                    break;
                default:
                    break;
            }
            // finish runs for every position once the box is ticked, so an out-of-range position
            // simply closes the screen.
            finish();
        }else{
            // With the box unticked, the screen stays open and only a toast is shown.
            showCustomToast("请先同意协议！");
        }
    }
}
