/*
 * Shows one person's registered details and links to the related report and visit screens. The id
 * from the launch extras is posted as patId, and the reply is parsed into a JSON object. showView
 * then copies that object's fields into the text views. The userType and isHide extras decide
 * which list links and action buttons are visible. Every navigation handler passes the same id on
 * as "paint_id". Tapping the village contact phone opens a call/SMS dialog, and calling first
 * checks the CALL_PHONE permission.
 */
package com.dordator.android.spsp.app.activitys.Psychiatry;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 肇事人详细登记
 */
@ContentView(R.layout.activity_paint_detail)
public class PaintDetailActivity extends BaseAppActivity {
    @ViewInject(R.id.paint_name)
    private TextView paint_name;
    @ViewInject(R.id.paint_id_card)
    private TextView paint_id_card;
    @ViewInject(R.id.paint_sex)
    private TextView paint_sex;
    @ViewInject(R.id.paint_state)
    private TextView paint_state;//病情
    @ViewInject(R.id.paint_hj)
    private TextView paint_hj;//户籍

    @ViewInject(R.id.paint_hj_pcs)
    private TextView paint_hj_pcs;

    @ViewInject(R.id.paint_jz)
    private TextView paint_jz;//居住

    @ViewInject(R.id.paint_hj_address)
    private TextView paint_hj_address;
    @ViewInject(R.id.paint_jz_pcs)
    private TextView paint_jz_pcs;
    @ViewInject(R.id.paint_jz_address)
    private TextView paint_jz_address;

    @ViewInject(R.id.paint_guardian)
    private TextView paint_guardian;

    @ViewInject(R.id.paint_guardian_idcard)
    private TextView paint_guardian_idcard;

    @ViewInject(R.id.paint_relationship)
    private TextView paint_relationship;

    @ViewInject(R.id.paint_jh_tel)
    private TextView paint_jh_tel;
    @ViewInject(R.id.paint_cun_sfz)
    private TextView paint_cun_sfz;
    @ViewInject(R.id.paint_cun_name)
    private TextView paint_cun_name;
    @ViewInject(R.id.paint_cun_tel)
    private TextView paint_cun_tel;

    @ViewInject(R.id.police_name)
    private TextView police_name;
    @ViewInject(R.id.police_tel)
    private TextView police_tel;

    @ViewInject(R.id.leader_name)
    private TextView leader_name;
    @ViewInject(R.id.leader_tel)
    private TextView leader_tel;

    @ViewInject(R.id.sb_list)
    private TextView sb_list;//上报列表

    @ViewInject(R.id.zs_list)
    private TextView zs_list;//肇事及回访列表

    @ViewInject(R.id.btn_hf)
    private Button btn_hf;
    @ViewInject(R.id.btn_sb)
    private Button btn_sb;

    /**
     * Must be set before getData runs. It is sent as patId in the detail request and as visitRefId
     * in commitContent, and it is copied into every child screen's bundle.
     */
    private String id;//精神病人的id
    /**
     * A code string compared only against "001", "002" and "003" in init; any other value,
     * including null, leaves the layout's default visibilities unchanged.
     */
    private String userType;

    /**
     * Null until the detail request succeeds; showView reads it, so showView must only run after
     * it is assigned.
     */
    private JSONObject object;

    @ViewInject(R.id.ll_btn)
    private LinearLayout ll_btn;

    /**
     * When true, the whole button row is hidden after the userType rules, overriding any button
     * those rules made visible.
     */
    private Boolean isHide=false;

    @Override
    protected void init() {
        // With no extras, id and userType stay null and isHide stays false, so no visibility
        // changes are made and the request is sent with a null patId.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            userType = bundle.getString("userType");
            isHide=bundle.getBoolean("isHide",false);

        }

        // "003" skips both branches just as an unknown code does. For example, with userType "002"
        // the report list and report button are hidden and the visit list and visit button are
        // shown. "001" only shows the visit list and visit button and leaves the others as the
        // layout defines them.
        if(!"003".equals(userType)){
            if("002".equals(userType)){
                sb_list.setVisibility(View.GONE);
                zs_list.setVisibility(View.VISIBLE);
                btn_sb.setVisibility(View.GONE);
                btn_hf.setVisibility(View.VISIBLE);
            }else if("001".equals(userType)){
                zs_list.setVisibility(View.VISIBLE);
                btn_hf.setVisibility(View.VISIBLE);
            }
        }

        // Runs after the userType block, so isHide wins: for "002" with isHide true, btn_hf is
        // made visible and then hidden with its parent row.
        if(isHide){
            ll_btn.setVisibility(View.GONE);
        }

        // Visibility is settled before the request, so the screen layout does not wait on the
        // network.
        getData();

    }


    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("patId", id);
        HttpUtil.post(this, UrlConfig.PAINT_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // The object must be stored before showView is called, because showView reads the
                // field rather than a parameter.
                object = JSON.parseObject(result);
                showView();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * 提交反馈内容
     *
     * @param content
     */
    private void commitContent(String content) {

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("content", content);
        para.addBodyParameter("visitRefId", id);
        // feedBackType "1" distinguishes this feedback from the one posted by the report screen,
        // which sends "2" to the same URL.
        para.addBodyParameter("feedBackType", "1");
        HttpUtil.post(this, UrlConfig.REBACK, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showCustomToast("反馈成功");
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    private void showView() {
        paint_name.setText(object.getString("patName"));
        paint_id_card.setText(object.getString("idNo"));
        paint_sex.setText(object.getString("sexName"));
        paint_state.setText(object.getString("patientStateName"));
        // permanentAreaDetail is itself a JSON string nested inside the reply, so it is parsed a
        // second time into an AddressModel. Its name goes to the household field and its detail to
        // the address field; livingAreaDetail below is handled the same way for the residence.
        AddressModel pAddressModel = JSON.parseObject(object.getString("permanentAreaDetail"), AddressModel.class);
        paint_hj.setText(pAddressModel.getAddressName());
        paint_hj_address.setText(pAddressModel.getAddressDetail());
        paint_hj_pcs.setText(object.getString("permanentPoliceStationName"));
        AddressModel jzAddressModel = JSON.parseObject(object.getString("livingAreaDetail"), AddressModel.class);
        paint_jz.setText(jzAddressModel.getAddressName());
        paint_jz_address.setText(jzAddressModel.getAddressDetail());
        paint_jz_pcs.setText(object.getString("livingPoliceStationName"));
        paint_guardian_idcard.setText(object.getString("guardianIDNo"));//监护人身份证
        paint_guardian.setText(object.getString("guardian"));
        paint_relationship.setText(object.getString("relationship"));//关系
        paint_jh_tel.setText(object.getString("guardianTel"));//监护人电话
        paint_cun_sfz.setText(object.getString("villageIDNo"));//村的负责人身份证
        paint_cun_name.setText(object.getString("villageName"));//村的负责人姓名
        paint_cun_tel.setText(object.getString("villageLink"));//村的负责人电话
        // The phone icon is added to the village contact number whatever its content; onVillage
        // decides whether a tap does anything.
        Drawable icon = this.getResources().getDrawable(R.drawable.phone_icon);  //获取要在文本右边显示的图片
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());// 必须为图片设置边界, 否则图片不会显示
        paint_cun_tel.setCompoundDrawables(null, null, icon, null);//在右边显示
        police_name.setText(object.getString("policeName"));//管护民警
        police_tel.setText(object.getString("policeLink"));
        leader_name.setText(object.getString("leaderName"));//分管领导
        leader_tel.setText(object.getString("leaderLink"));
    }

    /**
     * 回访反馈列表
     *
     * @param view
     */
    @Event(R.id.zs_list)
    private void onZsList(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("paint_id", id);
        startActivity(PaintHuiFangListActivity.class, "肇事及回访历史", bundle);
    }

    /**
     * 拨打村委会电话
     *
     * @param view
     */
    @Event(R.id.paint_cun_tel)
    private void onVillage(View view) {
        // An empty or whitespace-only number shows no dialog, so tapping the icon beside a blank
        // number does nothing.
        if (!StringUtils.isEmpty(paint_cun_tel.getText().toString().trim())) {

            View callview = LayoutInflater.from(this).inflate(R.layout.dialog_call, null, false);
            // The dialog reference is final so the three button listeners below can each dismiss
            // it.
            final Dialog dialog = new AlertDialog.Builder(this).setView(callview).show();
            TextView cancle = (TextView) callview.findViewById(R.id.cancel);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView tv_tel = (TextView) callview.findViewById(R.id.call);
            tv_tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Permission is checked at tap time, not at screen start. If the rationale
                    // should be shown, the user is sent to this app's system settings page, built
                    // from a "package" URI with the package name. Otherwise the permission is
                    // requested with request code 1. In both cases the dialog stays open, so the
                    // user can tap call again once permission is granted.
                    if (ContextCompat.checkSelfPermission(PaintDetailActivity.this,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        //申请授权
                        if (ActivityCompat.shouldShowRequestPermissionRationale(PaintDetailActivity.this,
                                Manifest.permission.CALL_PHONE)) {
                            showCustomToast("请授权！");
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } else {
                            ActivityCompat.requestPermissions(PaintDetailActivity.this,
                                    new String[]{Manifest.permission.CALL_PHONE}, 1);
                        }
                    } else {
                        // The dialog is dismissed only after the call is started, so the number is
                        // read from the view while the dialog is still showing.
                        PhoneUtils.call(paint_cun_tel.getText().toString(), PaintDetailActivity.this);
                        dialog.dismiss();
                    }

                }
            });
            TextView tv_msg = (TextView) callview.findViewById(R.id.msg);
            tv_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The SMS option reads the same village number as the call option.
                    PhoneUtils.sendSMS(paint_cun_tel.getText().toString(), PaintDetailActivity.this);
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * 监护人上报列表
     *
     * @param view
     */
    @Event(R.id.sb_list)
    private void onSbList(View view) {
        Bundle bundle = new Bundle();
        // The list screen receives the person id under the key "paint_id", not "id".
        bundle.putString("paint_id", id);
        startActivity(PaintShangBaoListActivity.class, "监护人上报历史", bundle);
    }

    /**
     * 上报功能
     *
     * @param view
     */
    @Event(R.id.btn_sb)
    private void onSb(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("paint_id", id);
        // This screen receives only "paint_id" and no "id", so it opens as an empty, editable form
        // for a new report.
        startActivity(PaintShangBaoActivity.class, "日常监护上报", bundle);
    }


    @Event(R.id.btn_hf)
    private void onHf(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("paint_id", id);
        // type "add" is passed with the id so the visit screen is opened for a new entry.
        bundle.putString("type", "add");
        startActivity(PaintHuiFangActivity.class, "回访登记", bundle);

    }

}
