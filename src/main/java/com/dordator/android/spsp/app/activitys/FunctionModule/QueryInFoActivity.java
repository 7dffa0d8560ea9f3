/*
 * Lets the user pick a query type from a bottom sheet, enter a number, and fetch either an alarm
 * record or a case record from the server. It then opens the matching detail screen. The chosen
 * type exists only as the text of addressTV: onClick sets it and CommintMessage compares against
 * it, so both places must use identical labels. Both requests post to one endpoint and differ only
 * in the category parameter. Each success callback stores the parsed fields in member fields, then
 * copies them into a Bundle whose keys the detail screens read back.
 */
package com.dordator.android.spsp.app.activitys.FunctionModule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.material.drawable.ThemeDrawable;
import com.dordator.android.material.util.ViewUtil;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.activity_query_in_fo)
public class QueryInFoActivity extends BaseAppActivity implements View.OnClickListener{
    @ViewInject(R.id.type_TV)
    private TextView type_TV;
    /**
     * Replaced on every showPopupWindow call. onClick dismisses whichever dialog is current.
     */
    private BottomSheetDialog mBottomSheetDialog;

    @ViewInject(R.id.addressTV)
    private TextView addressTV;
    @ViewInject(R.id.tvBaojing)
    private TextView tvBaojing;
    private PopupWindow mPopWindow;
    @ViewInject(R.id.idcard)
    private EditText idcard;
    @ViewInject(R.id.name)
    private EditText name;
    @ViewInject(R.id.anjianBianHao)
    private EditText anjianBianHao;
    /**
     * These hold the values from the most recent successful response. They are overwritten on each
     * query and exist only to build the Bundle.
     */
    private String bianhao,person,unit,phone,decide,opinion,receivedpt,nounit,because,measure,expertopinion,
            cancel,send,handledecide,phones,units;
    private long time,times;
    @Override
    protected void init() {
        // Prefills the name and ID card fields from the stored user when those values are
        // non-empty. The query number is left for the user to type.
        JSONObject theUser=PreferencesUtil.getInstatnce(this).getUser(this);
        if(!StringUtils.isEmpty(theUser.getString("realName")))
        {
            name.setText(Helper.value(theUser.getString("realName"),"暂无"));
        }
        if(!StringUtils.isEmpty(theUser.getString("idCard")))
        {
            idcard.setText(Helper.value(theUser.getString("idCard")));
        }
    }
    @Event(R.id.category)//类型
    private void category(View view){
        showPopupWindow();
    }
    /**
     * Validates in order: a type must be chosen, then a number entered, and only then is a request
     * sent. A type label matching neither string sends nothing.
     */
    @Event(R.id.btnNext)//下一步
    private void CommintMessage(View view){
        String type=addressTV.getText().toString().trim();
        if(StringUtils.isEmpty(type)){
            showCustomToast("请选择查询类型!");
            return;
        }
        // Unlike the type label, the number is not trimmed, so surrounding spaces are sent to the
        // server as typed.
        bianhao=anjianBianHao.getText().toString();
        if(StringUtils.isEmpty(bianhao)){
            showCustomToast("请输入查询编号!");
            return;
        }
        if(addressTV.getText().toString().trim().equals("报警信息查询")){
            getJingQingData();
        }else if(addressTV.getText().toString().trim().equals("案件信息查询")){
            getAnJianData();
        }
    }
    /**
     * Builds a fresh dialog and inflated view each time, with this activity as the click listener
     * for both options.
     */
    private void showPopupWindow(){
        mBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);

        View v = LayoutInflater.from(this).inflate(R.layout.list_item_popupwindow, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));

        TextView baojing= (TextView) v.findViewById(R.id.baojing);
        TextView anjian= (TextView) v.findViewById(R.id.anjian);

        baojing.setOnClickListener(this);
        anjian.setOnClickListener(this);

        mBottomSheetDialog
                .contentView(v)
                .show();
    }
    /**
     * Each option sets the type label and the caption above the number field. It also clears any
     * number typed for the other type before closing the sheet.
     */
    @Override
    public void onClick(View v) {
               // Ids other than the two options fall through and do nothing.
               switch (v.getId()) {
            case R.id.baojing:
                addressTV.setText("报警信息查询");
                tvBaojing.setText("警情编号");
                anjianBianHao.setText("");
                mBottomSheetDialog.dismiss();
                break;
            case R.id.anjian:
                addressTV.setText("案件信息查询");
                tvBaojing.setText("案件编号");
                anjianBianHao.setText("");
                mBottomSheetDialog.dismiss();
                break;
        }
    }

    /**
     * Sends the entered number with category "jingqing". On success it opens
     * JingQingDetailActivity with keys person, unit, phone, decide and time, which that screen
     * reads.
     */
    private void getJingQingData(){
        EGRequestParams params=new EGRequestParams();
        params.addBodyParameter("caseNo",bianhao);
        params.addBodyParameter("category","jingqing");
        HttpUtil.post(this, UrlConfig.ANJIANGONGKAI_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String json) {
                Bundle bundle=new Bundle();
                JSONObject jsonObj = JSON.parseObject(json);
                // If the response does not parse to an object, no detail screen opens and the user
                // gets no message here.
                if(jsonObj!=null){
                    person=Helper.value(jsonObj.getString("handlePerson"),"暂无");//执法人员
                    unit=Helper.value(jsonObj.getString("receiveDept"),"暂无");//执法单位
                    phone=Helper.value(jsonObj.getString("orgTel"));//联系方式
                    // getLongValue gives 0 when handleTime is missing, which the detail screen
                    // treats as "no time".
                    time=jsonObj.getLongValue("handleTime");//处理时间
                    decide=Helper.value(jsonObj.getString("handleDesc"),"暂无");//处理决定
                    bundle.putString("person",person);
                    bundle.putString("unit",unit);
                    bundle.putString("phone",phone);
                    bundle.putString("decide",decide);
                    // The time is sent as a string because the detail screen reads it with
                    // getString and Long.parseLong.
                    bundle.putString("time",""+time);
                    startActivity(JingQingDetailActivity.class,"报警详情",bundle);

                }
            }

            // No completion handling. Whatever HttpUtil does after the request is left to it.
            @Override
            public void complete(String json) {

            }
        });
    }
    /**
     * Same flow as getJingQingData with category "anjian". It collects twelve fields, and every
     * Bundle key must match what AnJianDetailActivity reads.
     */
    private void getAnJianData(){
        EGRequestParams params=new EGRequestParams();
        params.addBodyParameter("caseNo",bianhao);
        params.addBodyParameter("category","anjian");
        HttpUtil.post(this, UrlConfig.ANJIANGONGKAI_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String json) {
                Bundle bundle=new Bundle();
                JSONObject jsonObj = JSON.parseObject(json);
                if(jsonObj!=null){
                    opinion=Helper.value(jsonObj.getString("aceptOpinion"));//受案意见
                    receivedpt=Helper.value(jsonObj.getString("intro"));//案件简介
                    units=Helper.value(jsonObj.getString("createCaseOrg"));//立案单位
                    // A missing createCaseTime gives 0 here, so the detail screen shows no date.
                    times=jsonObj.getLongValue("createCaseTime");//立案时间
                    nounit=Helper.value(jsonObj.getString("notCreateCaseOrg"));//不立案单位
                    because=Helper.value(jsonObj.getString("notCreateCaseReason"));//不立案理由
                    measure=Helper.value(jsonObj.getString("forceMeasure"));//强制措施
                    expertopinion=Helper.value(jsonObj.getString("appraisalOpinion"));//鉴定意见
                    cancel=Helper.value(jsonObj.getString("dropCaseReason"));//撤案理由
                    send=Helper.value(jsonObj.getString("transferReason"));//移送理由
                    handledecide=Helper.value(jsonObj.getString("adminPunish"));//处理决定
                    phones=Helper.value(jsonObj.getString("handlePersonTel"));//办案人电话
                    bundle.putString("opinion",opinion);
                    bundle.putString("receivedpt",receivedpt);
                    bundle.putString("units",units);
                    bundle.putString("nounit",nounit);
                    bundle.putString("because",because);
                    bundle.putString("measure",measure);
                    bundle.putString("expertopinion",expertopinion);
                    bundle.putString("cancel",cancel);
                    bundle.putString("send",send);
                    bundle.putString("handledecide",handledecide);
                    bundle.putString("phones",phones);
                    // Stringified for the same reason as the alarm time: the detail screen parses
                    // it back with Long.parseLong.
                    bundle.putString("times",""+times);
                    startActivity(AnJianDetailActivity.class,"案件详情",bundle);
                }
            }

            // Left empty like the alarm query. Only the success path acts on the response.
            @Override
            public void complete(String json) {

            }
        });
    }
}
