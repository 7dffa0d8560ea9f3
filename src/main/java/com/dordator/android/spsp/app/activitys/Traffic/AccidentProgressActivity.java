/*
 * Shows accident progress as three image buttons whose images, enabled flags and click targets
 * depend on an int state. onResume reads state from the stored user's "trf_state" and an optional
 * "id" extra; an empty id forces state to 0 and disables two buttons, otherwise updateState
 * unlocks buttons for positive states. Each click handler forwards id and picks its target screen
 * from state.
 */
package com.dordator.android.spsp.app.activitys.Traffic;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.PreferencesUtil;

/**
 * 事故的进度条 的文件
 */
@ContentView(R.layout.activity_accident_progress)
public class AccidentProgressActivity extends BaseAppActivity {

    @ViewInject(R.id.iv_zenren)
    private ImageView  iv_zenren;
    @ViewInject(R.id.iv_baoan)
    private ImageView iv_baoan;
    @ViewInject(R.id.iv_quzheng)
    private ImageView iv_quzheng;

    private String id;
    private int state;
    @Override
    protected void init() {

    }
    @Override
    protected void onResume() {
        super.onResume();
        Bundle bundle=getIntent().getExtras();

        // Re-read on every resume, so a value stored while another screen was open is shown on
        // return.
        state= PreferencesUtil.getInstatnce(this).getUser(this).getIntValue("trf_state");

        // With no extras, id keeps its earlier value and state is used unchanged.
        if(bundle!=null){
            id=bundle.getString("id");
            if(StringUtils.isEmpty(id)){//无id时状态归0并置灰
                state=0;
                iv_zenren.setEnabled(false);
                iv_baoan.setEnabled(false);
            }
        }

        // updateState only ever enables buttons, so for state 0 or below they keep their layout or
        // disabled look.
        if(state>0) {
            updateState();
        }
    }

    @Event(R.id.iv_quzheng)
    private void quzheng(View view){
        if(StringUtils.isEmpty(id)){//无id的情况
            startActivity(AccidentWarmPromptActivity1.class, "温馨提示");
        }else{
            Bundle bundle=new Bundle();
            bundle.putString("id",id);
            // For example state 2 sends show=false, while states 0 and 1 leave show unset.
            if(state>1){
                bundle.putBoolean("show",false);
            }
            startActivity(DPaiZhaoActivity.class, "拍照取证",bundle);
        }
    }

    @Event(R.id.iv_zenren)
    private void zeren(View view){
        Bundle bundle=new Bundle();
        bundle.putString("id",id);
        // Any state other than 1, including 0, opens the agreement screen with show=false.
        if(state==1){
            startActivity(Zrrd1Activity.class, "责任认定",bundle);
        }else{
            bundle.putBoolean("show",false);
            startActivity(Zrrd5Activity.class, "事故责任协议书",bundle);
        }
    }

    @Event(R.id.iv_baoan)
    private void baoan(View view){
        Bundle bundle=new Bundle();
        bundle.putString("id",id);
        bundle.putInt("state",state);
        // The current state is forwarded; from 3 upward the details screen opens instead, with
        // hide=true.
        if(state<3){
            startActivity(InsuranceReportActivity.class,"保险报案",bundle);
        }else{
            bundle.putBoolean("hide",true);
            startActivity(AccidentDetailActivity.class,"事故详情",bundle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(StringUtils.isEmpty(id)){
            mToolbarManager.createMenu(R.menu.menu_list);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Matches on the item's group id, so every item in that group opens the list; super is
        // called in all cases.
        switch(item.getGroupId()){
            case R.id.tb_group_list:
                startActivity(AccidentListActivity.class,"事故列表");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateState(){
        // States 2 to 5 unlock both buttons, 1 unlocks only iv_zenren, and any other value changes
        // nothing.
        switch(state){
            case 1:
                iv_zenren.setImageResource(R.drawable.zeren_icon);
                iv_zenren.setEnabled(true);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                iv_zenren.setImageResource(R.drawable.zeren_icon);
                iv_zenren.setEnabled(true);

                iv_baoan.setImageResource(R.drawable.baoan_icon);
                iv_baoan.setEnabled(true);
                break;
        }
    }

}
