package com.dordator.android.spsp.app.activitys.tehang.enterpriseemployment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

/**
 * Entry screen for the employees of one enterprise. It forwards the extras it received to the
 * current-staff, former-staff and add screens.
 */
@ContentView(R.layout.activity_enterprise_main)
public class EnterpriseMainActivity extends BaseAppActivity {


    private String type;
    private String conditionType;
    private String enterpriseRefId;
    private String enterprisetypeName;
    private SharedPreferences sp;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Read from "type1" but passed on under "type", the key EmploymentAddActivity splits
            // on "=".
            type = bundle.getString("type1");
            conditionType = bundle.getString("conditionType");
            enterpriseRefId = bundle.getString("enterpriseRefId");
            enterprisetypeName = bundle.getString("enterprisetypeName");

        }

        addGuideImage();
    }

    @Event(R.id.zaizhi)
    private void onIn(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("conditionType", conditionType);
        bundle.putString("enterpriseRefId", enterpriseRefId);
        bundle.putString("enterprisetypeName",enterprisetypeName);
        startActivity(ZaiZhiListActivity.class, "在职员工", bundle);
    }

    @Event(R.id.lizhi)
    private void onOut(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("conditionType", conditionType);
        bundle.putString("enterpriseRefId", enterpriseRefId);
        bundle.putString("enterprisetypeName",enterprisetypeName);
        startActivity(LiZhiListActivity.class, "离职职工", bundle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mToolbarManager.createMenu(R.menu.menu_add);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Matches on the group id, so any item in tb_group_add opens the add screen.
        switch (item.getGroupId()) {
            case R.id.tb_group_add:
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                bundle.putString("conditionType", conditionType);
                bundle.putString("enterpriseRefId", enterpriseRefId);
                bundle.putString("enterprisetypeName",enterprisetypeName);
                startActivity(EmploymentAddActivity.class, "编辑", bundle);
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    public void addGuideImage() {
        // The flag is written only when the guide image is tapped. The dialog cannot be cancelled,
        // so until that tap the guide returns every time this screen opens.
        sp = getSharedPreferences("guide_read", Context.MODE_PRIVATE);
        if (sp != null) {
            if (!sp.getBoolean("enterprise_employment", false)) {
                final Dialog dialog1 = new Dialog(this, R.style.Dialog_Fullscreen);
                dialog1.setContentView(R.layout.guide_dialog);
                dialog1.show();
                dialog1.setCancelable(false);
                ImageView iv = (ImageView) dialog1.findViewById(R.id.guide);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor= sp.edit();
                        editor.putBoolean("enterprise_employment",true);
                        // commit writes synchronously, so the flag is stored before the dialog
                        // closes.
                        editor.commit();
                        dialog1.cancel();
                    }
                });
            }
        }
    }
}
