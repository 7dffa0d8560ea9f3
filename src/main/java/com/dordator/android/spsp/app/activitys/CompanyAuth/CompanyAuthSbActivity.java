/*
 * Shows the details of one company authorization, fetched by the id passed in the intent extras,
 * and offers a follow-up button. init reads id, state and isSB, then getData posts the id to the
 * detail endpoint and fills the views from the "data" object of the reply, masking the
 * registration number and the legal person's name. The authState stored from that reply decides in
 * onModify whether the button opens the staff list (state 3) or the authorization detail page;
 * either way the same extras are forwarded and this screen finishes.
 */
package com.dordator.android.spsp.app.activitys.CompanyAuth;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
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
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.activity_company_auth_sb)
public class CompanyAuthSbActivity extends BaseAppActivity {
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.state)
    private TextView state;
    @ViewInject(R.id.modify)
    private Button modify;
    @ViewInject(R.id.type)
    private TextView type;
    @ViewInject(R.id.number)
    private TextView number;
    @ViewInject(R.id.fr_name)
    private TextView fr_name;
    @ViewInject(R.id.pcs)
    private TextView pcs;
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.rl_number)
    private RelativeLayout ll_number;
    @ViewInject(R.id.tv_number)
    private TextView tv_number;
    @ViewInject(R.id.hao)
    private TextView hao;

    private String id;
    private int istate;
    /**
     * Status from the server, read again by onModify; it stays 0 until the reply arrives.
     */
    private int authState;
    private boolean isSB;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            // state and isSB are not used for display here; onModify only forwards them.
            istate = bundle.getInt("state");
            isSB = bundle.getBoolean("isSB");
        }
        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.COMPANY_AUTH_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String obj) {
                JSONObject obje = JSON.parseObject(obj);
                if (obje != null) {
                    JSONObject dataobj = obje.getJSONObject("data");
                    if (dataobj != null) {
                        authState = dataobj.getIntValue("authState");
                        // Only 2 (in progress), 3 (succeeded) and 4 (failed) change the status
                        // text and show the button; any other value leaves the layout as it is.
                        // Only 3 relabels the button, matching onModify's branch to the staff
                        // list.
                        switch (authState){
                            case 2:
                                state.setText("认证中");
                                modify.setVisibility(View.VISIBLE);
                                state.setTextColor(Color.parseColor("#50a3ef"));
                                break;
                            case 3:
                                state.setText("认证成功");
                                modify.setVisibility(View.VISIBLE);
                                modify.setText("查看从业人员");
                                state.setTextColor(Color.parseColor("#fea545"));
                                break;
                            case 4:
                                state.setText("认证失败");
                                modify.setVisibility(View.VISIBLE);
                                state.setTextColor(Color.parseColor("#d4d4d4"));
                                break;
                        }
                        name.setText(dataobj.getString("name"));
                        type.setText(dataobj.getString("categoryName"));
                        String category = dataobj.getString("category");
                        // The category is matched against two fixed ids: the first hides the whole
                        // number row, the second changes the row's label and shows the extra hao
                        // label; any other category keeps the default row.
                        if("96BA5038D5E64F7E8F6DE7715F457BFF".equals(category)){
                            ll_number.setVisibility(View.GONE);
                        }else if("0E5C55F1F708451AB2A97115CB456A1F".equals(category)){
                            tv_number.setText("宗教证字皖");
                            hao.setVisibility(View.VISIBLE);
                        }
                        String regNumStr = dataobj.getString("regNum");   //社会信用
                        if(!StringUtils.isEmpty(regNumStr)){
                            // Six asterisks replace the middle six characters, keeping an even
                            // split on both sides; strings of six or fewer show as six asterisks
                            // only. Example: 18 characters give (18-6)/2 = 6, so characters 0-5
                            // stay, 6-11 become "******" and 12-17 stay; 7 characters give 0, so
                            // only the last character remains after the asterisks.
                            if(regNumStr.length()<=6){
                                number.setText("******");
                            }else{
                                number.setText(regNumStr.substring(0, (regNumStr.length()-6)/2)+"******"+regNumStr.substring((regNumStr.length()-6)/2+6,regNumStr.length()));
                            }
                        }
                        String legalPersonStr = dataobj.getString("legalPerson");   //法人名字
                        if(!StringUtils.isEmpty(legalPersonStr)){
                            // Only the first character is hidden: "abc" shows as "*bc", and a
                            // one-character name shows as "*".
                            fr_name.setText("*"+legalPersonStr.substring(1,legalPersonStr.length()));
                        }
                        pcs.setText(dataobj.getString("orgname"));
                        // getLongValue yields 0 when the field is missing, which leaves the date
                        // view unset.
                        long checkTime = dataobj.getLongValue("checkTime");
                        if(checkTime > 0){
                            date.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss",checkTime));
                        }

                    }
                }

            }

            @Override
            public void complete(String obj) {

            }
        });
    }

    @Event(R.id.modify)
    private void onModify(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putInt("state", istate);
        bundle.putBoolean("isSB",isSB);
        // Before getData succeeds authState is still 0, so a press at that point goes to the
        // detail page.
        if(authState == 3){
            startActivity(StaffAddListActivity.class, "从业人员", bundle);
        }else{
            startActivity(CompanyAuthDetailActivity.class, "单位认证详情", bundle);
        }
        // Finishing here means Back from the opened screen skips this one.
        finish();
    }
}
