/*
 * Asks the user to confirm sending an accident, identified by id, to the insurance endpoint. On
 * success it shows a message and sets the stored user's "trf_state" to 3. It then opens the
 * accident detail screen with the id and hide set to true, and finishes. Cancel only finishes.
 */
package com.dordator.android.spsp.app.activitys.Traffic;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.activity_insurance_report)
public class InsuranceReportActivity extends BaseAppActivity {


    /**
     * Taken from the launching extras, and stays null when no extras were passed.
     */
    private String id;

    @Override
    protected void init() {
        Bundle bundle=this.getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }
    }
    @Event(R.id.btn_confirm)
    private void onSure(View v){
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id",id);
        HttpUtil.post(this, UrlConfig.TRAFFIC_BAOAN, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                showSuccess("您的事故已提交至保险公司，请耐心等待理赔消息!");
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putBoolean("hide", true);
                // Reads the saved user JSON, changes one field and saves the whole object back.
                JSONObject user = PreferencesUtil.getInstatnce(InsuranceReportActivity.this).getUser(InsuranceReportActivity.this);
                user.put("trf_state", 3);
                PreferencesUtil.getInstatnce(InsuranceReportActivity.this).saveUser(InsuranceReportActivity.this, user.toJSONString());
                startActivity(AccidentDetailActivity.class, "事故详情", bundle);
                finish();
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    @Event(R.id.btn_cancle)
    private void onCancle(View v){
        finish();
    }
}
