/*
 * Runs the second step of a company application form. The applicant uploads both sides of an ID
 * card, a licence picture and, for one category, a permit; picks the ID area, company type,
 * company area, map coordinates and police station on child screens; requests an SMS code; and
 * submits everything in one POST. Each picture tap stores a slot number in position, and the photo
 * flow calls takeSuccess, which uploads the file and writes the returned path into that slot's
 * field. A front-side upload also runs card recognition, which fills the owner fields. Picker
 * results come back through onActivityResult, keyed by a type string, and onCommit checks fields
 * in a fixed order before it builds the request, while a Handler counts down the resend button
 * after a code is sent.
 */
package com.dordator.android.spsp.app.activitys.CompanyAuth;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.base.AppManager;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity2;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectLeast3Activity;
import com.dordator.android.spsp.app.activitys.Comm.CompanyTypeAcyivity;
import com.dordator.android.spsp.app.activitys.Comm.PoliceSelectActivity;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.io.File;
import java.util.Calendar;

/**
 * 申办二级界面
 *
 */
@ContentView(R.layout.activity_company_auth_add2)
public class CompanyAuth2Activity extends BaseTackPhotoActivity {

    //法人信息
    @ViewInject(R.id.sf_positive)
    private ImageView sf_positive;
    @ViewInject(R.id.sf_impositive)
    private ImageView sf_impositive;
    @ViewInject(R.id.et_boss)
    private EditText et_boss;
    @ViewInject(R.id.et_sf_boss)
    private EditText et_sfz;
    @ViewInject(R.id.txt_area)
    private TextView txt_area;
    @ViewInject(R.id.et_sf_address)
    private EditText et_sf_address;
    /**
     * Seconds left on the resend countdown: it starts at 120, the handler lowers it by one per
     * tick and sets it back to 120 once it drops below zero.
     */
    private int time = 120;

    @ViewInject(R.id.date_short)
    private CheckBox date_short;
    @ViewInject(R.id.date_long)
    private CheckBox date_long;
    @ViewInject(R.id.ll_date)
    private LinearLayout ll_date;
    @ViewInject(R.id.et_company)
    private EditText et_company;

    //基本信息
    @ViewInject(R.id.tv_company_type)
    private TextView tv_company_type;//企业类型

    @ViewInject(R.id.et_reg_number)
    private EditText et_reg_number;//注册号
    @ViewInject(R.id.yyzz)
    private ImageView yyzz;//营业执照图片
    @ViewInject(R.id.bpzyxkzPic)
    private ImageView bpzyxkzPic;//爆破作业单位许可证
    @ViewInject(R.id.add_ks_name)
    private TextView add_ks_name;//企业法人或者负责人
    @ViewInject(R.id.tv_location)
    private TextView tv_location;
    @ViewInject(R.id.et_address)
    private EditText et_address;
    @ViewInject(R.id.et_road)
    private EditText et_road;
    /**
     * Bound to the same view id as et_road; its text is what onCommit sends as the street of the
     * company address.
     */
    @ViewInject(R.id.et_road)
    private EditText road;
    @ViewInject(R.id.tv_maplocation)
    private TextView tv_maplocation;
    @ViewInject(R.id.tv_police)
    private TextView tv_police;

    @ViewInject(R.id.et_yzm)
    private EditText et_yzm;
    @ViewInject(R.id.tel)
    private TextView tel;
    @ViewInject(R.id.tv_yzm)
    private TextView txt_yzm;
    @ViewInject(R.id.ll_sb)
    private LinearLayout ll_sb;
    @ViewInject(R.id.txt_dq_time)
    private TextView txt_dq_time;
    @ViewInject(R.id.card)
    private TextView card;
    @ViewInject(R.id.rlRigister)
    private RelativeLayout rlRigister;
    @ViewInject(R.id.tv_register)
    private TextView tvRegister;
    @ViewInject(R.id.tv_end_hao)
    private TextView tvEndHao;
    @ViewInject(R.id.et_js)
    private EditText et_js;
    /**
     * Set either by the ID-area picker or by recognition's addressCode, and sent as the code
     * inside idAddress.
     */
    private String sfzAreaId;
    private String sfzAreaName;
    private String strSb;
    /**
     * Company location area from the area picker; police selection is blocked while it is empty,
     * and changing it clears the chosen station.
     */
    private String areaId;
    private String police_id;
    private String sArea;
    /**
     * Set before the photo dialog opens and copied by upFile when an upload starts.
     */
    private int position; //1身份证 正面   2身份证 背面  3营业执照   4爆破作业单位许可证
    /**
     * Paths returned by the upload service; an empty string means nothing has been uploaded for
     * that slot yet, which onCommit checks.
     */
    private String sfz_p = "";
    private String sfz_b = "";
    private String strYyzz = "";
    /**
     * Longitude and latitude strings from the map screen; onCommit refuses to submit unless both
     * are non-empty.
     */
    private String data_jingdu = "";
    private String data_weidu = "";
    /**
     * Category id from the type picker; it decides which views onActivityResult shows and which
     * fields onCommit requires and sends.
     */
    private String companyValue = "";
    /**
     * Also decides whether onCommit requires an expiry date and whether it adds expireDate to the
     * request.
     */
    private int isLongTime = 2;// 2 短期 1 长期
    private Boolean isSfz = true;

    private Dialog dialog1 = null;//到期时间
    /**
     * Created once with the activity and never changed, so the date picker always opens on the
     * date the screen was created, not on the last chosen date.
     */
    private Calendar calendar = Calendar.getInstance();

    @Override
    protected void init() {
        // The phone shown here is where onYzm sends the code; onCommit reads the submitted mobile
        // from the stored user again, not from this view.
        JSONObject obj = PreferencesUtil.getInstatnce(this).getUser(this);
        tel.setText(obj.getString("phone"));
    }

    //身份证 正面
    @Event(R.id.sf_positive)
    private void onSfzPositive(View view) {
        position = 1;
        // Passes the slot's current uploaded path to the selection dialog; the picked image comes
        // back later through takeSuccess.
        addPic(sfz_p);
    }

    //身份证 反面
    @Event(R.id.sf_impositive)
    private void onAfzImpositive(View view) {
        position = 2;
        addPic(sfz_b);
    }

    //营业执照
    @Event(R.id.yyzz)
    private void onYyzz(View view) {
        position = 3;
        addPic(strYyzz);
    }

    //爆破作业单位许可证
    @Event(R.id.bpzyxkzPic)
    private void onSb(View view) {
        position = 4;
        // The permit slot passes an empty path, unlike the other three slots.
        addPic("");
    }

    //身份证地址
    @Event(R.id.txt_area)
    private void onSfzAddress(View view) {
        startActivityForResult(AreaSelectActivity2.class, "地区选择", null);
    }

    //选择单位类型
    @Event(R.id.tv_company_type)
    private void onCompanyType(View view) {
        startActivityForResult(CompanyTypeAcyivity.class, "单位类型", null);
    }

    //企业所在地址
    @Event(R.id.tv_location)
    private void onArea(View view) {
        startActivityForResult(AreaSelectLeast3Activity.class, "地区选择", null);
    }

    //地图选择
    @Event(R.id.tv_maplocation)
    private void setmaplocation(View view) {
        startActivityForResult(CompanyAuthMapActivity.class, "单位地图", null);
    }

    //派出所
    @Event(R.id.tv_police)
    private void onPolice(View view) {
        // The station list is filtered by areaId, so selection is blocked until an area is known
        // from the area picker.
        if (StringUtils.isEmpty(areaId)) {
            showCustomToast("请先选择地区！");
        } else {
            //有地区 跳转到派出所选择
            Bundle bundle = new Bundle();
            bundle.putString("area", areaId);
            startActivityForResult(PoliceSelectActivity.class, "派出所", bundle);
        }
    }

    //短期到期日期
    @Event(R.id.date_short)
    private void onDateShort(View view) {
        // Both branches do the same thing, so a tap always leaves short-term checked, long-term
        // unchecked and the date row visible, even when the tap had just unchecked the box.
        if (!date_short.isChecked()) {
            date_short.setChecked(true);
            date_long.setChecked(false);
            isLongTime = 2;
            ll_date.setVisibility(View.VISIBLE);
        } else {
            date_short.setChecked(true);
            date_long.setChecked(false);
            isLongTime = 2;
            ll_date.setVisibility(View.VISIBLE);
        }
    }

    //长期
    @Event(R.id.date_long)
    private void onDateLong(View view) {
        // Same pattern as onDateShort: a tap always ends with long-term checked and the date row
        // hidden, whatever the box state was before.
        if (!date_long.isChecked()) {
            date_long.setChecked(true);
            date_short.setChecked(false);
            isLongTime = 1;
            ll_date.setVisibility(View.GONE);
        } else {
            date_long.setChecked(true);
            date_short.setChecked(false);
            isLongTime = 1;
            ll_date.setVisibility(View.GONE);
        }
    }

    //选择到期时间
    @Event(R.id.txt_dq_time)
    private void onTime(View view) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                String sMonth;
                // DatePicker months are zero-based, so month < 9 covers shown months 1 to 9: month
                // 8 becomes "09" and month 9 becomes "10".
                if (month < 9)
                    sMonth = "0" + (month + 1);
                else
                    sMonth = (month + 1) + "";
                String sDay;
                // Single-digit days get a leading zero, so 5 becomes "05", keeping a fixed
                // yyyy-MM-dd text.
                if (dayOfMonth < 10)
                    sDay = "0" + dayOfMonth;
                else
                    sDay = dayOfMonth + "";
                txt_dq_time.setText(year + "-" + sMonth + "-" + sDay);
            }
        };
        dialog1 = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    //发送验证码
    @Event(R.id.tv_yzm)
    private void onYzm(View view) {
        String strTel = tel.getText().toString().trim();
        if (StringUtils.isEmpty(strTel)) {
            showCustomToast("未获取到手机号码！");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("phone", strTel);
            HttpUtil.post(this, UrlConfig.USER_YZM, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    Log.i("log", str);
                    // Pending ticks are removed before the first one is sent, so only one
                    // countdown chain runs at a time.
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void complete(String str) {

                }
            });
        }

    }

    //选择图片
    private void addPic(String str) {
        FileUtil.showSelectDialog(this, str);
    }

    //返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 1 and non-null data are handled; any other result is
        // ignored.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            // The map result is recognised by an intent extra rather than the bundle's type, and
            // it shows as "longitude,latitude".
            if ("map_type".equals(data.getStringExtra("type"))) {
                data_jingdu = data.getStringExtra("data_longitude");
                data_weidu = data.getStringExtra("data_latitude");
                tv_maplocation.setText(data_jingdu + "," + data_weidu);
            }
            if (bundle != null) {
                if ("company_type".equals(bundle.getString("type"))) {
                    tv_company_type.setText(bundle.getString("name"));//企业类型
                    companyValue = bundle.getString("companyValue");
                    // Each type choice first puts the views back to the default layout and then
                    // lets the matching category change it; without this reset, views hidden or
                    // relabelled by an earlier choice would stay that way.
                    tvRegister.setText("工商注册号");
                    tvEndHao.setVisibility(View.GONE);
                    et_reg_number.setHint("请输入工商注册号");
                    card.setVisibility(View.VISIBLE);
                    yyzz.setVisibility(View.VISIBLE);
                    ll_sb.setVisibility(View.GONE);
                    card.setText("营业执照");//营业执照
                    rlRigister.setVisibility(View.VISIBLE);
                    add_ks_name.setText("单位法人");//企业法人或者负责人
                    if ("0E52D4AB60CC4CCCB116B93187BDD310".equals(companyValue))//爆破作业单位
                    {
                        // For this category the permit row appears; onCommit then requires the
                        // permit picture and a technician name.
                        ll_sb.setVisibility(View.VISIBLE);
                    } else if ("0E5C55F1F708451AB2A97115CB456A1F".equals(companyValue))//宗教场所
                    {
                        card.setText("宗教活动场所登记证");
                        tvRegister.setText("宗教证字皖");
                        tvEndHao.setVisibility(View.VISIBLE);
                        et_reg_number.setHint("请输入宗教证字");
                        add_ks_name.setText("负责人");
                    } else if ("96BA5038D5E64F7E8F6DE7715F457BFF".equals(companyValue))//不需要营业执照和注册号
                    {
                        // This category hides the licence picture and the registration row, and
                        // onCommit leaves regNum and licencePic out of the request.
                        card.setVisibility(View.GONE);
                        yyzz.setVisibility(View.GONE);
                        rlRigister.setVisibility(View.GONE);
                    }
                } else if ("area_select1".equals(bundle.getString("type"))) {
                    //身份证地址
                    sfzAreaId = bundle.getString("area_id");
                    sfzAreaName = bundle.getString("area");
                    txt_area.setText(sfzAreaName);
                } else if ("area_select".equals(bundle.getString("type"))) {
                    sArea = bundle.getString("area");
                    // A different area makes the chosen station invalid, because stations are
                    // listed per area; picking the same area again keeps the station.
                    if (!bundle.getString("area_id").equals(areaId)) {
                        tv_police.setText("");
                        police_id = "";
                    }
                    areaId = bundle.getString("area_id");
                    // The label shows the area path with the commas removed, while sArea keeps the
                    // raw value for submission.
                    tv_location.setText(spl(sArea));//所在地区
                } else if ("police_select".equals(bundle.getString("type"))) {
                    police_id = bundle.getString("id");
                    tv_police.setText(bundle.getString("name"));
                }
            }
        }
    }


    //上传照片
    private void upFile(File file) {

        // A file is refused once its size exceeds 2 MiB.
        long fileSize = file.length();
        // 2 × 1024 × 1024 = 2,097,152 bytes; a file of exactly that size is still uploaded.
        if (fileSize > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");//不压缩
            final int slot = position;
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    // The slot is taken when the upload starts, so tapping another picture before
                    // the response does not move the returned path.
                    switch (slot) {
                        case 1:
                            sfz_p = str;
                            ImageUtil.ShowIamge(sf_positive,
                                    UrlConfig.BASE_IMAGE_URL + str);
                            // Only the front side starts recognition, and it sends the uploaded
                            // server path, not the local file.
                            getORC(str);
                            break;
                        case 2:
                            sfz_b = str;
                            ImageUtil.ShowIamge(sf_impositive,
                                    UrlConfig.BASE_IMAGE_URL + str);
                            break;
                        case 3:
                            strYyzz = str;
                            ImageUtil.ShowIamge(yyzz,
                                    UrlConfig.BASE_IMAGE_URL + str);
                            break;
                        case 4:
                            strSb = str;
                            ImageUtil.ShowIamge(bpzyxkzPic,
                                    UrlConfig.BASE_IMAGE_URL + str);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void complete(String str) {

                }
            });

        }
    }


    //选择照片 返回
    @Override
    public void takeSuccess(String imagePath) {
        super.takeSuccess(imagePath);
        File file = new File(imagePath);
        // The photo chosen through the dialog is uploaded right away into the slot recorded when
        // the picture was tapped.
        upFile(file);
    }

    private String spl(String str) {
        // Joins the comma-separated parts with nothing between them, so "A,B,C" gives "ABC"; null
        // or empty input gives "".
        String ss = "";
        if (!StringUtils.isEmpty(str)) {
            String[] aa = str.split(",");
            for (int i = 0; i < aa.length; i++) {
                ss += aa[i];
            }
        }
        return ss;
    }

    //识别身份证
    private void getORC(String str) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("imgURL", str);
        para.addBodyParameter("appId", "YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.GET_ORC2, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject countryObj = JSON.parseObject(str);
                // A parse result of null counts as a failed recognition and asks the user to
                // upload again.
                if (countryObj != null) {
                    if (StringUtils.isEmpty(countryObj.getString("name")) || StringUtils.isEmpty(countryObj.getString("inCardNo")) ||
                            StringUtils.isEmpty(countryObj.getString("addressName")) || StringUtils.isEmpty(countryObj.getString("addressDetail"))) {
                        // Missing fields only trigger a warning; the returned values still
                        // overwrite the four form fields, and the user must finish them by hand.
                        showCustomToast("身份证信息获取不完全，请自行补全");
                    }

                    et_boss.setText(countryObj.getString("name"));
                    et_sfz.setText(countryObj.getString("inCardNo"));
                    txt_area.setText(countryObj.getString("addressName"));
                    et_sf_address.setText(countryObj.getString("addressDetail"));
                    // Recognition also sets the ID area from the card's address code.
                    sfzAreaName = countryObj.getString("addressName");
                    // Replaces any ID area picked earlier with the recognised code, so the last
                    // action wins.
                    sfzAreaId = countryObj.getString("addressCode");
                } else {
                    showCustomToast("识别失败，请重新上传！");
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    //提交
    @Event(R.id.btn_commit)
    private void onCommit(View view) {
        //法人
        if (StringUtils.isEmpty(sfz_p)) {
            showCustomToast("请上传法人正面身份证照片");
            return;
        }
        if (StringUtils.isEmpty(sfz_b)) {
            showCustomToast("请上传法人背面身份证照片");
            return;
        }
        // Checks run in form order, and each failed check shows a toast and returns, so one
        // message appears per tap and nothing is sent until every check passes.
        String strFr = et_boss.getText().toString().trim();
        if (StringUtils.isEmpty(strFr)) {
            showCustomToast("请输入单位法人！");
            return;
        }
        String strSfFr = et_sfz.getText().toString().trim();
        if (StringUtils.isEmpty(strSfFr)) {
            showCustomToast("请输入法人身份证号码！");
            return;
        } else {
            try {
                // IDCardUtils.isIDCard decides the format; if it throws, the exception is caught
                // and checking goes on to the address fields.
                if (!IDCardUtils.isIDCard(strSfFr)) {
                    showCustomToast("输入的法人身份证号格式不正确");
                    return;
                }
            } catch (Exception e) {
            }

        }

        String idaddress = txt_area.getText().toString().trim();
        if (StringUtils.isEmpty(idaddress)) {
            if (isSfz)
                showCustomToast("请选择身份证地址！");
            else
                showCustomToast("请选择居住地址！");
            return;
        }
        String detailAddress = et_sf_address.getText().toString().trim();
        if (StringUtils.isEmpty(detailAddress)) {
            showCustomToast("请输入详细地址！");
            return;
        } else {
            // The detail address may be up to 80 characters, and the company name further down up
            // to 50.
            if (detailAddress.length() > 80) {
                showCustomToast("详细地址不可超过80字符！");
                return;
            }
        }

        //基本信息
        String dqTime = txt_dq_time.getText().toString();//到期日期
        // An expiry date is needed only for short-term (isLongTime 2); long-term submissions skip
        // it and send no expireDate.
        if (isLongTime == 2 && StringUtils.isEmpty(dqTime)) {
            showCustomToast("请选择到期时间！");
            return;
        }
        String companyName = et_company.getText().toString().trim();
        if (StringUtils.isEmpty(companyName)) {
            showCustomToast("请输入单位名称！");
            return;
        } else {
            if (companyName.length() > 50) {
                showCustomToast("单位名称不可超过50字符！");
                return;
            }
        }
        // The registration number is not checked here; it is sent as typed unless the category
        // hides that row.
        String strRegNum = et_reg_number.getText().toString().trim();
        String strCompanyType = tv_company_type.getText().toString().trim();
        if (StringUtils.isEmpty(strCompanyType)) {
            showCustomToast("请选择单位类型！");
            return;
        }
        String bpzyJsryName = "";
        // Category-only rules: the permit picture and a technician name are required, and both are
        // sent only for this category.
        if ("0E52D4AB60CC4CCCB116B93187BDD310".equals(companyValue))//类型为爆破作业单位
        {
            if (StringUtils.isEmpty(strSb)) {
                showCustomToast("请上传爆破作业单位许可证");
                return;
            }

            bpzyJsryName = et_js.getText().toString().trim();
            if (StringUtils.isEmpty(bpzyJsryName)) {
                showCustomToast("请输入技术人员姓名");
                return;
            }
        }
        if (StringUtils.isEmpty(areaId)) {
            showCustomToast("请选择所在地区！");
            return;
        }
        String strAddress = et_address.getText().toString().trim();
        if (StringUtils.isEmpty(strAddress)) {
            showCustomToast("请输入详细地址！");
            return;
        } else {
            if (strAddress.length() > 80) {
                showCustomToast("详细地址不可超过80字符！");
                return;
            }
        }

        if (StringUtils.isEmpty(data_jingdu)) {
            showCustomToast("请选择经纬度");
            return;
        }
        if (StringUtils.isEmpty(data_weidu)) {
            showCustomToast("请选择经纬度");
            return;
        }
        if (StringUtils.isEmpty(police_id)) {
            showCustomToast("请选择派出所！");
            return;
        }
        // For this category the licence picture, relabelled in onActivityResult, must be uploaded;
        // other categories may submit without it.
        if ("0E5C55F1F708451AB2A97115CB456A1F".equals(companyValue)) {
            if (StringUtils.isEmpty(strYyzz)) {
                showCustomToast("请上传宗教活动场所登记证！");
                return;
            }
        }


        // The SMS code is checked last; when it is empty a toast shows and no request is made.
        String strYzm = et_yzm.getText().toString().trim();
        if (StringUtils.isEmpty(strYzm)) {
            showCustomToast("请输入验证码！");
        } else {
            // User id and mobile come from the stored user record rather than from the form.
            JSONObject userInfo = PreferencesUtil.getInstatnce(this).getUser(this);
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("userId", userInfo.getString("id"));
            para.addBodyParameter("realName", strFr);
            para.addBodyParameter("mobile", userInfo.getString("phone"));
            para.addBodyParameter("idCard", strSfFr);
            // Both ID photo paths travel in one field as "front,back".
            para.addBodyParameter("idPhotos", sfz_p + "," + sfz_b);
            JSONObject idAddress = new JSONObject();
            // The ID address uses the area from the ID area picker or recognition. The company address below
            // uses areaId and sArea from the location picker.
            idAddress.put("addressCode", sfzAreaId);
            idAddress.put("addressName", sfzAreaName);
            idAddress.put("addressDetail", detailAddress);
            para.addBodyParameter("idAddress", JSON.toJSONString(idAddress));
            // Sent as "1" for long-term or "2" for short-term.
            para.addBodyParameter("isLongTime", "" + isLongTime);
            if (isLongTime == 2)
                para.addBodyParameter("expireDate", dqTime);

            para.addBodyParameter("companyName", companyName);
            para.addBodyParameter("category", companyValue);
            AddressModel addressModel = new AddressModel();
            addressModel.setAddressCode(areaId);
            addressModel.setAddressName(sArea);
            addressModel.setAddressDetail(strAddress);
            addressModel.setStreet(road.getText().toString());
            para.addBodyParameter("companyAddress", JSON.toJSONString(addressModel));
            if ("0E52D4AB60CC4CCCB116B93187BDD310".equals(companyValue))//爆破作业单位
            {
                para.addBodyParameter("bpzyxkzPic", strSb);
                para.addBodyParameter("bpzyJsryName", bpzyJsryName);
            }
            // Registration number and licence path are sent for every category except the one
            // whose rows onActivityResult hides.
            if(!"96BA5038D5E64F7E8F6DE7715F457BFF".equals(companyValue)){
                para.addBodyParameter("regNum", strRegNum);
                para.addBodyParameter("licencePic", strYyzz);
            }

            para.addBodyParameter("longitude", data_jingdu);
            para.addBodyParameter("latitude", data_weidu);

            para.addBodyParameter("companyOrgRefId", police_id);
            para.addBodyParameter("msgCode", strYzm);
            HttpUtil.post(this, UrlConfig.COMPANY_AUTH_SB, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    showSuccess("提交成功，等待验证！");
                    // On success every open activity is closed and the main screen starts fresh,
                    // so the user cannot go back into the form.
                    AppManager.getAppManager().finishAllActivity();
                    startActivity(MainActivity.class, "首页");
                }

                @Override
                public void complete(String str) {

                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        // Pending countdown ticks are removed so the handler does not update views after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //验证码倒计时
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Starting from 120, the ticks show 120 down to 0, which is 121 ticks about
                    // one second apart; the next tick sees -1, puts the counter back to 120 and
                    // enables the button again.
                    if (time < 0) {
                        time = 120;
                        txt_yzm.setTextColor(Color.parseColor("#50a3ef"));
                        txt_yzm.setBackgroundResource(R.drawable.blue_stroke_bg);
                        txt_yzm.setText("发送验证码");
                        txt_yzm.setEnabled(true);
                    } else {
                        txt_yzm.setTextColor(Color.parseColor("#a9a9a9"));
                        txt_yzm.setBackgroundResource(R.drawable.grey_stroke_bg);
                        txt_yzm.setEnabled(false);
                        txt_yzm.setText(time + "s后重新获取");
                        time--;
                        // Each tick schedules the next one 1000 ms later, until the counter goes
                        // below zero.
                        sendEmptyMessageDelayed(1, 1000);
                    }
                    break;

            }
        }
    };
}
