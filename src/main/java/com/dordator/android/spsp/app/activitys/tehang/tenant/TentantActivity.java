/*
 * Tenant hub screen: reads the enterpriseRefId and enterprisetypeName extras and passes them on to
 * the tenant-add screen, the review list and the checked-in list. Both the add menu action and the
 * ruzhu button open TenantAddActivity with enterpriseRefId only, and the two list buttons also
 * pass the type name. init ends by calling addGuideImage, which shows a full-screen guide the
 * first time the screen opens.
 */
package com.dordator.android.spsp.app.activitys.tehang.tenant;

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

@ContentView(R.layout.activity_tenant)
public class TentantActivity extends BaseAppActivity {
    /**
     * Both extras stay null when the intent carries no extras, and are then passed on as null.
     */
    private String enterpriseRefId;
    private String enterprisetypeName;
    private SharedPreferences sp;

    @Override
    protected void init() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            enterpriseRefId = b.getString("enterpriseRefId");
            enterprisetypeName = b.getString("enterprisetypeName");
        }
        addGuideImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mToolbarManager.createMenu(R.menu.menu_add);
        // Return true so that the menu pop up is opened
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The switch is on the item's group id, not its item id, and only tb_group_add is handled.
        // Every selection, handled or not, still reaches the superclass.
        switch (item.getGroupId()) {
            case R.id.tb_group_add:
                Bundle bundle = new Bundle();
                bundle.putString("enterpriseRefId", enterpriseRefId);
                startActivity(TenantAddActivity.class, "编辑", bundle);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Event(R.id.ruzhu)
    private void ruzhu(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId", enterpriseRefId);
        startActivity(TenantAddActivity.class, "编辑", bundle);
    }

    @Event(R.id.suhekezuhu)
    private void onCheckList(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId", enterpriseRefId);
        bundle.putString("enterprisetypeName", enterprisetypeName);
        startActivity(TenantSHListActivity.class, "需审核租客", bundle);
    }

    @Event(R.id.zaizhuke)
    private void onChaLay(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId", enterpriseRefId);
        bundle.putString("enterprisetypeName", enterprisetypeName);
        startActivity(TenantLiveInList.class, "租客信息", bundle);
    }

    /**
     * Shows the full-screen guide until the user taps it once. The "istenant" flag in the
     * "guide_read" preferences (private mode) records that it was seen.
     */
    public void addGuideImage() {
        sp = getSharedPreferences("guide_read", Context.MODE_PRIVATE);
        if (null != sp) {
            boolean isFirst = sp.getBoolean("istenant", false);
            if (!isFirst) {
                // The dialog is made non-cancelable after it is shown, so a back press cannot
                // close it and tapping the guide image is the only way out in this code.
                final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
                dialog.setContentView(R.layout.guide_dialog);
                dialog.show();
                dialog.setCancelable(false);
                ImageView iv = (ImageView) dialog.findViewById(R.id.guide);
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("istenant", true);
                        // commit() writes synchronously before the dialog closes, so a quick
                        // relaunch already reads the flag as true.
                        editor.commit();
                        dialog.cancel();
                    }
                });
            }
        }
    }


}
