/*
 * Lets a reviewer approve or reject one application, identified by an id from the launching
 * intent, and post the decision to the audit endpoint. The ll_pass and ll_nopass handlers switch
 * ispass between "1" and "2" and show or hide the number row. The date picker writes its chosen
 * date into auth_times, which setshenpi later reads back as the issuing time. setshenpi checks the
 * fields the chosen branch needs, then posts. On success it returns RESULT_OK with state "true"
 * and finishes, which the calling screen checks.
 */
package com.dordator.android.spsp.app.activitys.EleAnBaoCard;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.util.Calendar;

@ContentView(R.layout.activity_eleanbao_shenpi)
public class EleanbaoCardAuthActivity extends BaseAppActivity {
    //保安编号
    @ViewInject(R.id.eleanbaoauth_code)
    private EditText eleanbaoauth_code;
    //同意的选项
    @ViewInject(R.id.eleanbao_shenpitrue)
    private TextView eleanbao_shenpitrue;
    @ViewInject(R.id.elelanbao_shenpifalse)
    private TextView elelanbao_shenpifalse;
    @ViewInject(R.id.ll_pass)
    private LinearLayout ll_pass;
    @ViewInject(R.id.ll_nopass)
    private LinearLayout ll_nopass;
    @ViewInject(R.id.auth_times)
    private TextView auth_times;
    /**
     * Starts as "1" to match init, which shows the number row, so the screen opens in the pass
     * branch.
     */
    private String ispass = "1";
    private Dialog dialog1 = null;
    /**
     * Created once with the activity and never updated, so the picker always opens on the date the
     * screen was created, not on the last date picked.
     */
    private Calendar calendar=Calendar.getInstance();

    //审核意见
    @ViewInject(R.id.eleanbaoauth_yijian)
    private EditText eleanbaoauth_yijian;
    @ViewInject(R.id.ll_anbaocode)
    private LinearLayout ll_anbaocode;
    @ViewInject(R.id.ll_anbaoyijian)
    private LinearLayout ll_anbaoyijian;
    private String id;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the extra is missing, id stays null and is still sent as the "id" parameter.
            id = bundle.getString("id");
        }
        // Shown here to match the default ispass of "1".
        ll_anbaocode.setVisibility(View.VISIBLE);

    }


    @Event(R.id.ll_pass)
    private void setpass(View view) {
        ispass = "1";
        ll_anbaocode.setVisibility(View.VISIBLE);
        ll_pass.setBackgroundResource(R.drawable.blue_stroke_bg);
        ll_nopass.setBackgroundResource(R.drawable.grey_stroke_bg);
        eleanbao_shenpitrue.setTextColor(Color.parseColor("#50a3ef"));
        elelanbao_shenpifalse.setTextColor(Color.parseColor("#333333"));
    }

    @Event(R.id.ll_nopass)
    private void setnopass(View view) {
        // Hiding the number row does not clear its text, so anything typed earlier is still read
        // and sent in this branch.
        ispass = "2";
        ll_anbaocode.setVisibility(View.GONE);
        ll_pass.setBackgroundResource(R.drawable.grey_stroke_bg);
        ll_nopass.setBackgroundResource(R.drawable.blue_stroke_bg);
        eleanbao_shenpitrue.setTextColor(Color.parseColor("#333333"));
        elelanbao_shenpifalse.setTextColor(Color.parseColor("#50a3ef"));
    }
    @Event(R.id.ll_eleanbaoauthtime)
    private void aettime(View view) {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1, and nothing is zero-padded: month index
                // 2 and day 5 give "<year>-3-5".
                String time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                auth_times.setText(time);
            }
        };

         // Kept in a field, and each tap builds and shows a new dialog.
         dialog1 = new DatePickerDialog(this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        dialog1.show();


    }

    @Event(R.id.eleanbao_shenpibtn)
    private void setshenpi(View view) {
        String code = eleanbaoauth_code.getText().toString().trim();
        String yijian = eleanbaoauth_yijian.getText().toString().trim();
        String faztime=auth_times.getText().toString().trim();
        // The pass branch needs a number and an issuing time; the "2" branch needs only an
        // opinion.
        if ("1".equals(ispass)) {
            if (StringUtils.isEmpty(code)) {
                showCustomToast("请输入保安编号！");
                return;
            }
            if(StringUtils.isEmpty(faztime)){
                showCustomToast("请选择发证时间！");
                return;
            }
        } else if ("2".equals(ispass)) {
            if (StringUtils.isEmpty(yijian)) {
                showCustomToast("请输入审核意见！");
                return;
            }
        }

        // The 100-character limit holds in both branches: an opinion of 101 characters stops the
        // submit here, even in the pass branch where it is optional.
        if (!StringUtils.isEmpty(yijian) && yijian.length() > 100) {
            showCustomToast("审核意见最多输入100字符!");
            return;
        } else {
            EGRequestParams params = new EGRequestParams();
            // All five values are sent whatever the branch, so in the "2" branch securityNumber
            // and issuingTime go as whatever the fields hold, often empty strings.
            params.addBodyParameter("auditState", ispass);
            params.addBodyParameter("securityNumber", code);
            params.addBodyParameter("auditOpinion", yijian);
            params.addBodyParameter("issuingTime",faztime);
            params.addBodyParameter("id", id);
            HttpUtil.post(this, UrlConfig.ELEBAOAN_AUTH, params, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    //结束当前Activity并返回审核结果
                    Bundle bundle = new Bundle();
                    // EleanbaocardDetailActivity.onActivityResult acts only when this value is
                    // "true".
                    bundle.putString("state", "true");
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void complete(String str) {

                }
            });
        }

    }


}
