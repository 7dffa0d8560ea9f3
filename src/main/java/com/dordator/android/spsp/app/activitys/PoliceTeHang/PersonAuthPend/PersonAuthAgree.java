/*
 * Approves a personnel credential record. The user picks an identity-card area, enters a detail
 * address, picks a police station for that area and may add an opinion, then the record is posted
 * with authState "3". init prefills the area text and detail address from the launch extras. Both
 * pickers report back through onActivityResult, which keeps areaId and policeId in step with the
 * shown text, and choosing a new area clears the station. After a successful post, the screen
 * returns RESULT_OK with "personauthagree" set to "agree" and closes.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.PersonAuthPend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Comm.PoliceSelectActivity;
import com.dordator.android.spsp.app.activitys.Psychiatry.AreaSelectActivity2;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安-特行-人员证件-通过页面
 */
@ContentView(R.layout.activity_personauth_pass)
public class PersonAuthAgree extends BaseAppActivity {
    /**
     * Comma-separated area name from the area picker, shown with its commas removed.
     */
    private String sArea;
    /**
     * Sent as pcatvadd and passed to the station picker as "area"; set from the extras or from the
     * area picker.
     */
    private String areaId;
    /**
     * Id of the chosen station; cleared to null whenever a new area is picked.
     */
    private String policeId;
    private String id;
    @ViewInject(R.id.sfz_address)
    private TextView sfz_address;
    @ViewInject(R.id.police_name)
    private TextView police_name;
    @ViewInject(R.id.detailaddress)
    private EditText detailaddress;
    @ViewInject(R.id.opinion)
    private EditText opinion;
    private String name;
    private String detail ;
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            // An exception while reading the extras or filling the views is caught and ignored,
            // leaving the remaining fields blank.
            try {
                id = bundle.getString("id");
                areaId = bundle.getString("areaid");
                name = bundle.getString("name");
                detail = bundle.getString("detail");
                // The name extra is shown through spl, so its comma-separated parts appear joined.
                sfz_address.setText(spl(Helper.value(name, "")));
                detailaddress.setText(Helper.value(detail, ""));
            }catch (Exception e){

            }
        }
    }

    @Event(R.id.sfz_address)
    private void setSfz_address(View view) {
        startActivityForResult(AreaSelectActivity2.class,"地区选择",null);
    }
    @Event(R.id.police_name)
    private void police_name(View view){
        // A station can be picked only after an area is shown, because the station picker receives
        // areaId as "area".
        if (StringUtils.isEmpty(sfz_address.getText().toString().trim())) {showCustomToast("请先选择地区！");
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("area",areaId);
            startActivityForResult(PoliceSelectActivity.class,"派出所",bundle);
        }
    }
    @Event(R.id.personauth_passcommit)
    private void personauth_passcommit(View view) {
        // Checks run in the order area, detail address, station, opinion; the first one that fails
        // shows its toast and nothing is sent.
        final String adddress = sfz_address.getText().toString().trim();
        if(StringUtils.isEmpty(adddress)){
            showCustomToast("请选择身份证地址！");
        }else{
            String detailaddr = detailaddress.getText().toString().trim();
            if(StringUtils.isEmpty(detailaddr)){
                showCustomToast("请输入详细地址！");
            }else{
                String policename = police_name.getText().toString().trim();
                if(StringUtils.isEmpty(policename)){
                    showCustomToast("请选择派出所！");
                }else{
                    String opin = opinion.getText().toString().trim();
                    // The opinion is optional; 100 characters pass, while 101 or more are refused.
                    if (!StringUtils.isEmpty(opin) && opin.length() > 100) {
                        showCustomToast("审核意见最多输入100字符!");
                    } else{
                        EGRequestParams params = new EGRequestParams();
                        params.addBodyParameter("pcatvadd",areaId);
                        params.addBodyParameter("addressDetail",detailaddr);
                        params.addBodyParameter("permanentPoliceStation",policeId);
                        params.addBodyParameter("authRemark",opin);
                        params.addBodyParameter("authState","3");
                        params.addBodyParameter("id",id); //记录id
                        HttpUtil.post(this, UrlConfig.PERSONAUTH_AUTH, params, new HttpUtil.Ok() {
                            @Override
                            public void success(String result) {
                                // The caller can read "personauthagree" from the result to learn
                                // that the approval was posted.
                                Bundle bundle = new Bundle();
                                bundle.putString("personauthagree","agree");
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                setResult(RESULT_OK,intent);
                                finish();
                            }

                            @Override
                            public void complete(String result) {
                            }
                        });
                    }
                }
            }
        }
    }
    /**
     * Joins the comma-separated parts into one string, so "A,B,C" becomes "ABC"; an empty name
     * gives an empty string.
     */
    private String spl(String areaName) {
        String retName = "";
        if (!StringUtils.isEmpty(areaName)) {
            String[] splname = areaName.split(",");
            for (int i = 0; i < splname.length; i++) {
                retName += splname[i];
            }
        }
        return retName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled, and the two pickers are told apart by the "type" extra
        // rather than by request code.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if ("area_select".equals(bundle.getString("type"))) {
                    sArea = bundle.getString("area");
                    sfz_address.setText(spl(sArea));
                    areaId = bundle.getString("area_id");
                    // A new area means the previous station no longer applies, so its text and id
                    // are cleared and a station must be picked again before committing.
                    police_name.setText("");
                    policeId = null;
                } else if("police_select".equals(bundle.getString("type"))) {
                    police_name.setText(bundle.getString("name"));
                    policeId = bundle.getString("id");
                }
            }
        }
    }
}
