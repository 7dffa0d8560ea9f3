/*
 * Shows one employee's details, fetched by id, and lets the user submit a leave date for them.
 * init reads the "id" extra and calls getData, which posts to EMPLOYEE_DETAIL and fills the text
 * views. Its success callback also stores entrytime and ids, and commitMessage needs both later.
 * The leave button opens a date picker that writes the chosen day into lizhi_times. commitMessage
 * reads that text, checks it, posts leaveTime and id to EMPLOYEE_LEAVE, and finishes the activity
 * on success.
 */
package com.dordator.android.spsp.app.activitys.tehang.entertainment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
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
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.util.Calendar;

/**
 * 员工在职离职
 */
@ContentView(R.layout.activity_entertainment_employee_query)
public class EntertainmentEmployeeQueryActivity extends BaseAppActivity {

    @ViewInject(R.id.show_employee_name)
    private TextView show_employee_name;
    @ViewInject(R.id.show_employee_ID)
    private TextView show_employee_ID;
    @ViewInject(R.id.show_employee_tel)
    private TextView show_employee_tel;
    @ViewInject(R.id.show_employee_addressdetail)
    private TextView show_employee_addressdetail;
    @ViewInject(R.id.show_employee_zaizhi)
    private TextView show_employee_zaizhi;
    @ViewInject(R.id.btn_LiZhi)
    private Button btn_LiZhi;
    @ViewInject(R.id.layout9)
    private LinearLayout layout9;
    @ViewInject(R.id.layout60)
    private LinearLayout layout60;
    @ViewInject(R.id.layout61)
    private LinearLayout layout61;
    @ViewInject(R.id.entry)
    private RelativeLayout entry;
    @ViewInject(R.id.lizhi_times)
    private TextView lizhi_times;
    @ViewInject(R.id.ruzhi_times)
    private TextView ruzhi_times;
    @ViewInject(R.id.zaizhi_time)
    private TextView zaizhi_time;

    /**
     * Taken from the "id" extra; it stays null when no extras were passed and is then sent
     * unchanged in the detail request.
     */
    private String mID;
    private Dialog dialog1 = null;
    /**
     * Created together with the activity, so the date picker always opens on that day rather than
     * on a previously chosen date.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Filled from the detail response; fastjson's getLongValue gives 0 when the key is absent, and
     * commitMessage compares the chosen leave time against this value.
     */
    private long entrytime;
    /**
     * Set only inside the detail success callback, so until that response arrives commitMessage
     * stops at the missing-id toast.
     */
    private String ids;

    @Override
    protected void init() {

        Bundle bundle = getIntent().getExtras();//获取传来的包裹
        if (bundle != null) {
            mID = bundle.getString("id");//获取map里面的值
        }

       getData();
    }
    private void getData(){

        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id",mID);// 通过ID获取员工信息
        HttpUtil.post(this, UrlConfig.EMPLOYEE_DETAIL, params, new HttpUtil.Ok() {


            @Override
            public void success(String s) {
                // 解析
                JSONObject json = JSON.parseObject(s);
                // 获取员工姓名
                show_employee_name.setText(Helper.value(json.getString("name"), "未知"));
                show_employee_ID.setText(Helper.value(json.getString("idNo"), "未知"));
                show_employee_tel.setText(Helper.value(json.getString("tel")));
                show_employee_addressdetail.setText(Helper.value(json.getString("staffAddress")));
                entrytime = json.getLongValue("entryTime");
                long times = json.getLongValue("leaveTime");
                // The state field must be a numeric string, because Integer.parseInt throws on
                // null or non-digit text; values other than 1 and 2 leave the status text and both
                // layouts unchanged.
                int state = Integer.parseInt(json.getString("state"));
                if (state == 1) {
                    show_employee_zaizhi.setText("在职");
                    layout9.setVisibility(View.VISIBLE);
                    entry.setVisibility(View.VISIBLE);
                    // An entry time of 0, which is what a missing key produces, skips the period
                    // text entirely.
                    if (entrytime != 0) {
                        zaizhi_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd", entrytime) + "~ 至今");
                    }
                } else if (state == 2) {
                    layout9.setVisibility(View.GONE);
                    entry.setVisibility(View.GONE);
                    show_employee_zaizhi.setText("离职");
                    // Both ends are needed for the closed period; if either is 0 the period line
                    // stays empty.
                    if (entrytime > 0 && times > 0) {
                        zaizhi_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd", entrytime) + " ~ " + TimerHelper.getFromatDate("yyyy-MM-dd", times));
                    }
                }
                ids = Helper.value(json.getString("id"), "未知");
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    @Event(R.id.btn_LiZhi)
    private void lizhi(View v){

        DatePickerDialog.OnDateSetListener datelis = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int date) {
                // DatePicker months are zero-based, so January arrives as 0 and is shown as 1;
                // nothing is zero-padded, giving text such as year-1-5.
                String str = year + "-" + (month + 1) + "-" + date;//结束时间
                lizhi_times.setText(str);

            }
        };
        dialog1 = new DatePickerDialog(this, datelis, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();

    }

    @Event(R.id.ll_commit_message)
    private void commitMessage(View v){

        EGRequestParams para = new EGRequestParams();
        if (StringUtils.isEmpty(ids)) {
            showCustomToast("未获取到id");
      }else{
        String lizhi = lizhi_times.getText().toString().trim();
        String ruzhi = ruzhi_times.getText().toString().trim();
        // rutime is converted from the leave-date text in lizhi_times and lizhi_time from
        // ruzhi_times; only rutime takes part in the check below.
        long lizhi_time = TimerHelper.getStringToDatesed(ruzhi);
        long rutime = TimerHelper.getStringToDatesed(lizhi);
       // Checks run in order: missing id, empty leave date, then a leave time earlier than
       // entrytime; the request is sent only when all three pass.
       if (StringUtils.isEmpty(lizhi)) {
            showCustomToast("请选择离职时间");
      }else if (entrytime>rutime){
           showCustomToast("选择的离职时间应该大于入职时间");
       } else {
        // The raw picker text is sent as leaveTime, not the converted number.
        para.addBodyParameter("leaveTime",lizhi);
        para.addBodyParameter("id",ids);
        HttpUtil.post(this, UrlConfig.EMPLOYEE_LEAVE, para, new HttpUtil.Ok() {
        @Override
        public void success(String s) {
            showSuccess("数据提交成功");
            finish();
        }

        @Override
        public void complete(String s) {

            }
        });
    }
   }
 }
}
