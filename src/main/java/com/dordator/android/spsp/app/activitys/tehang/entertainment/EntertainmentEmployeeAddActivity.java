/*
 * Collects a new employee's name, ID number, phone, home address and entry date, validates them in
 * order and posts them with the venue id from the intent. The entry date defaults to today and can
 * be changed with a date picker. Taking a photo of an ID card runs a chain: takePic() leads to
 * takeSuccess(), which hands the file to upFile(); after a size check it is uploaded, and the
 * upload response is passed to getORC(), which fills the name and ID fields from the recognition
 * result.
 */
package com.dordator.android.spsp.app.activitys.tehang.entertainment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@ContentView(R.layout.activity_entertainment_employee_add)
public class EntertainmentEmployeeAddActivity extends BaseTackPhotoActivity {
    @ViewInject(R.id.pai_sfz)
    private TextView pai_sfz;
    private Dialog dialog1;
    /**
     * Captured when the activity is created, so the picker always opens on that day, not on a date
     * already chosen.
     */
    private Calendar calendar = Calendar.getInstance();
    @ViewInject(R.id.txt_time4)
    private TextView txt_time4;//时间
    @ViewInject(R.id.employee_name)
    private EditText employee_name;
    @ViewInject(R.id.employee_ID)
    private EditText employee_ID;//身份证号
    @ViewInject(R.id.Tel)
    private EditText Tel;
    @ViewInject(R.id.employadd_detailaddress)
    private EditText employadd_detailaddress;//家庭地址
    /**
     * Stays null when the intent carries no extras, and is then posted as such.
     */
    private String enterpriseRefId;//场所Id

    private String time;

    @Override
    protected void init() {
        Bundle bu = this.getIntent().getExtras();
        if (bu != null) {

            enterpriseRefId = bu.getString("enterpriseRefId");
        }

        Date date = new Date();
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String ff = f.format(date);
        txt_time4.setText(ff);

        //创建一个格式化日期的对象
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //.format()表示对日期进行格式化
        String strTime = sdf.format(new Date());
        txt_time4.setText(strTime);
    }

    @Event(R.id.commitMessage)
    private void commitMessage(View v) {
        // Parameters are added step by step as each field passes its checks; any failing check
        // shows a toast and stops, so nothing is posted.
        EGRequestParams p = new EGRequestParams();
        String employname = employee_name.getText().toString().trim();
        if (StringUtils.isEmpty(employname)) {
            showCustomToast("请输入员工姓名");
        } else if (employname.length() > 20) {
            showCustomToast("请输入20个字符以内的姓名");
        } else if (EmojiUtils.containsEmoji(employname)) {
            showCustomToast("员工姓名不能输入表情，请重新输入");
        } else {
            p.addBodyParameter("name", employname);

            String employeeID = employee_ID.getText().toString().trim();
            try {
                if (StringUtils.isEmpty(employeeID)) {
                    showCustomToast("请输入身份证号");
                    return;
                } else if (!IDCardUtils.isIDCard(employeeID)) {
                    showCustomToast("请输入正确格式的身份证号");
                    return;
                }else if (EmojiUtils.containsEmoji(employeeID)) {
                    showCustomToast("身份证号不能输入表情，请重新输入");
                    return;
                }
            } catch (Exception ex) {
            }
            p.addBodyParameter("idNo", employeeID);

            String employPhone = Tel.getText().toString().trim();
            if (StringUtils.isEmpty(employPhone)) {
                showCustomToast("联系电话不可为空！");
            } else if (!PhoneUtils.isMobileNO(employPhone) && !PhoneUtils.isPhone(ValueUtils.getValues(employPhone))) {
                showCustomToast("联系电话格式不正确！");
            } else {
                p.addBodyParameter("tel", employPhone);
                //员工家庭地址
                String staffAddress = employadd_detailaddress.getText().toString().trim();
                if (StringUtils.isEmpty(staffAddress)) {
                    showCustomToast("员工地址不可为空！");
                    return;
                } else if (staffAddress.length() > 100) {
                    showCustomToast("员工地址不可超过100字符！");
                    return;
                }
                p.addBodyParameter("staffAddress", staffAddress);

                String entryTime = txt_time4.getText().toString().trim();
                // The field starts filled with today's date, so this only triggers if it has been
                // emptied.
                if(StringUtils.isEmpty(entryTime)){
                    showCustomToast("请选择入职时间");
                    return;
                }
                p.addBodyParameter("entryTime", entryTime);
                p.addBodyParameter("enterpriseRefId", enterpriseRefId);
                HttpUtil.post(this, UrlConfig.EMPLOYEE_ADD, p, new HttpUtil.Ok() {
                    @Override
                    public void success(String content) {
                        showSuccess("数据提交成功");
                        // The screen closes only after the server reports success; nothing on
                        // screen changes on failure.
                        finish();
                    }

                    @Override
                    public void complete(String message) {

                    }
                });
            }
        }
    }

    @Event(R.id.date)
    private void date(View v) {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Month is shifted from the zero-based picker value; the parts are not
                // zero-padded, and no comparison with other dates is made here.
                String time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                txt_time4.setText(time);
                txt_time4.setTextColor(Color.parseColor("#333333"));
            }
        };

        dialog1 = new DatePickerDialog(EntertainmentEmployeeAddActivity.this, listener, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //ORC识别身份证
    private void getORC(final String fileName) {

        EGRequestParams para = new EGRequestParams();

        // The value is whatever the upload request returned, passed through unchanged from
        // upFile().
        para.addBodyParameter("imgURL", fileName);
        para.addBodyParameter("appId", "YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String content) {
                JSONObject obj = JSON.parseObject(content);
                JSONObject msg = obj.getJSONObject("message");
                // With no message object nothing happens, neither fields filled nor toast shown.
                if (msg != null) {
                    //2为成功
                    int code = msg.getIntValue("status");
                    // Any status other than 2 shows the retry toast.
                    if (code == 2) {
                        JSONArray list = obj.getJSONArray("cardsinfo");
                        if (list != null && !list.isEmpty()) {
                            // Only the first recognized card is read; later entries in cardsinfo
                            // are ignored.
                            JSONObject cardsinfo = (JSONObject) list.get(0);
                            JSONArray cardsinfoarr = cardsinfo.getJSONArray("items");
                            if (cardsinfoarr != null) {
                                // Items are matched by their desc label, so order does not matter;
                                // a repeated label makes the last match win, and unmatched items
                                // are skipped.
                                for (int m = 0; m < cardsinfoarr.size(); m++) {
                                    JSONObject objec = (JSONObject) cardsinfoarr.get(m);
                                    if ("姓名".equals(objec.getString("desc"))) {//姓名
                                        employee_name.setText(objec.getString("content"));
                                    }
                                    if ("公民身份号码".equals(objec.getString("desc"))) {//身份证号
                                        employee_ID.setText(objec.getString("content"));
                                    }
                                }
                            }

                        }
                    } else {
                        showCustomToast("识别失败，请重新上传！");
                    }

                }


            }

            @Override
            public void complete(String message) {

            }
        });

    }


    @Event(R.id.pai_sfz)
    private void onSfz(View v) {
        // The photo result arrives in takeSuccess(), which starts the upload.
        takePic();
    }

    @Override
    public void takeSuccess(String path) {
        // The base class gets the path first; then the file at that path is uploaded.
        super.takeSuccess(path);
        File file = new File(path);
        upFile(file);
    }


    /**
     * 上传文件
     *
     * @param file
     */
    private void upFile(final File file) {
        // The limit is checked on the exact byte length, so any file larger than 2 MB
        // (2,097,152 bytes) is rejected.
        if (file.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            EGRequestParams para = new EGRequestParams();
            // The file itself is sent under the "fileName" key, with compression turned off by the
            // isCompress flag.
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");

            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String content) {
                    // The whole response body is used as the image URL for recognition, so the
                    // upload endpoint is expected to return just that address.
                    getORC(content);
                }

                @Override
                public void complete(String message) {

                }
            });
        }


    }
}
