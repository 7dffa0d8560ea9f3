/*
 * Shows one member's details for an organisation or a company, chosen by the "type" extra, and
 * lets the viewer change that member's role. init reads the extras and sets which section and
 * button show. getData then posts the record id to the matching detail endpoint and fills the
 * labels from the JSON reply, masking ID number and phone unless the viewer is the organisation's
 * legal person. The phone label opens a call dialog that checks the CALL_PHONE permission before
 * dialing the unmasked number. The change button opens a bottom sheet whose choice changeType
 * posts, after which the screen closes.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.activity_employee)
public class EmployeeActivity extends BaseAppActivity {
    /**
     * Record id from the intent extras; it is sent as "id" both when loading details and when
     * changing the role.
     */
    private String id;
    private String url;
    /**
     * "org" selects the organisation endpoint and reads photo and phone from the top level of the
     * reply instead of the nested user object; any other value, null included, takes the company
     * path.
     */
    private String type;
    @ViewInject(R.id.nickName)
    private TextView nickName;
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.realName)
    private TextView realName;
    @ViewInject(R.id.shenfen_ID)
    private TextView shenfen_ID;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.ruzhi_time)
    private TextView ruzhi_time;
    @ViewInject(R.id.lizhi_time)
    private TextView lizhi_time;
    @ViewInject(R.id.orgname)
    private TextView orgname;
    @ViewInject(R.id.orgwho)
    private TextView orgwho;
    @ViewInject(R.id.change)
    private Button change;
    /**
     * Unmasked number used for dialing, while telStrAddHide is what the label shows.
     */
    private String telStr = "";
    private String telStrAddHide;
    @ViewInject(R.id.ll_orgperson)
    private LinearLayout ll_orgperson;
    /**
     * Role of the displayed person as passed in; it defaults to 1 when the extra is absent, which
     * hides the role change button.
     */
    private int isowner;
    JSONObject objects;
    private boolean myIsOwner; //自己是不是组织机构法人

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            type = bundle.getString("type");
            isowner = bundle.getInt("isowner",1);
            myIsOwner = bundle.getBoolean("myIsOwner",false);
            // Only "org" forces the organisation section visible; for other types it keeps its
            // layout visibility.
            if ("org".equals(type)) {
                ll_orgperson.setVisibility(View.VISIBLE);
            }
            if(isowner == 1){//法人
                change.setVisibility(View.GONE);
            }else{
                change.setVisibility(View.VISIBLE);
            }
        }
        // Runs even when there are no extras; id and type then stay null, so the company detail
        // endpoint is used.
        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        if ("org".equals(type)) {
            url = UrlConfig.ORG_PERSONDETAIL;
        } else {
            url = UrlConfig.COMPANY_PERSON_DETAIL;
        }
        HttpUtil.post(this, url, para, new HttpUtil.Ok() {

            @Override
            public void success(String str) {
                // Personal details sit under "user", while join and leave times, organisation
                // name, role and, for "org", photo and mobile are read from the top level; without
                // "user" nothing is filled and the phone gets no click listener.
                JSONObject object = JSON.parseObject(str);
                JSONObject object1 = object.getJSONObject("user");
                if (object1 != null) {
                    if ("org".equals(type)) {
                        String photo = Helper.value(object.getString("userPhoto"), "");
                        if (!StringUtils.isEmpty(photo)) {
                            ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_URL + photo);

                        }
                    } else {
                        String photo = Helper.value(object1.getString("photo"), "");
                        if (!StringUtils.isEmpty(photo)) {
                            ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_URL + photo);
                        }
                    }
                    nickName.setText(Helper.value(object1.getString("nickName"), ""));
                    realName.setText(Helper.value(object1.getString("realName"), ""));
                    String idStr = Helper.value(object1.getString("idCard"), "");
                    // The ID number is masked only when it is non-empty and the viewer is not the
                    // organisation's legal person.
                    if(!TextUtils.isEmpty(idStr) && !myIsOwner ){
                        idStr = ValueUtils.addHideStr(idStr, "*", 6, 4);
                    }
                    shenfen_ID.setText(idStr);
                    if ("org".equals(type)) {
                        telStr = Helper.value(object.getString("userMobile"), "");
                    } else {
                        telStr = Helper.value(object1.getString("phone"), "");
                    }
                    // Only the label is masked for non-owners; telStr stays whole, so the call
                    // dialog dials the full number.
                    if(!myIsOwner){
                        telStrAddHide = ValueUtils.addHideStr(telStr, "*", 3, 4);
                    }else{
                        telStrAddHide = telStr;
                    }
                    phone.setText(telStrAddHide);
                    // fastjson's getLongValue yields 0 for a missing key, so 0 means no date and
                    // the label keeps its layout text.
                    long time = object.getLongValue("joinTime");
                    if (time != 0L) {
                        ruzhi_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd", time));
                    }
                    long times = object.getLongValue("leaveTime");
                    if (times != 0L) {
                        lizhi_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd", times));
                    }
                    orgname.setText(Helper.value(object.getString("baglOrgName")));
                    // The role code arrives as a string; "1", "2" and "3" map to legal person,
                    // ordinary employee and administrator, and any other value leaves the label
                    // unchanged.
                    String owner = object.getString("isowner");
                    if (!StringUtils.isEmpty(owner)) {
                        if ("1".equals(owner)) {
                            orgwho.setText("法人");
                        } else if ("2".equals(owner)) {
                            orgwho.setText("普通员工");
                        } else if ("3".equals(owner)) {
                            orgwho.setText("管理员");
                        }
                    }
                    // The listener is attached on each successful load, and every tap builds a
                    // fresh call dialog with its message option hidden.
                    phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final View popupWindow_view = LayoutInflater.from(EmployeeActivity.this).inflate(R.layout.dialog_call, null, false);
                            final Dialog dialog = new AlertDialog.Builder(EmployeeActivity.this).setView(popupWindow_view).show();
                            TextView cancle = (TextView) popupWindow_view.findViewById(R.id.cancel);
                            cancle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            TextView tv_tel = (TextView) popupWindow_view.findViewById(R.id.call);
                            tv_tel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without CALL_PHONE, if Android says to show a rationale the
                                    // user gets a toast and the app settings page; otherwise the
                                    // permission is requested with request code 1. The dialog
                                    // stays open in both cases, so dialing happens on a later tap
                                    // once the permission is granted.
                                    if (ContextCompat.checkSelfPermission(EmployeeActivity.this,
                                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(EmployeeActivity.this, Manifest.permission.CALL_PHONE)) {
                                            EmployeeActivity.this.showCustomToast("请授权！");
                                            //如果用户之前拒绝过此权限，再提示一次准备授权相关权限
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", EmployeeActivity.this.getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        } else {
                                            ActivityCompat.requestPermissions(EmployeeActivity.this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                                        }
                                    } else {
                                        PhoneUtils.call("" + telStr, EmployeeActivity.this);
                                        dialog.dismiss();
                                    }
                                }
                            });
                            TextView contact = (TextView) popupWindow_view.findViewById(R.id.msg);
                            contact.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Only reachable while the button is visible, that is when the displayed person's isowner is
     * not 1.
     */
    @Event(R.id.change)
    private void onChange(View view) {
        sexType();
    }

    private BottomSheetDialog mBottomSheetDialog;

    /**
     * Builds a new bottom sheet on each tap and replaces mBottomSheetDialog; each option sends a
     * role code and closes the sheet.
     */
    private void sexType() {
        mBottomSheetDialog = new BottomSheetDialog(EmployeeActivity.this,
                R.style.Material_App_BottomSheetDialog);
        final View v = LayoutInflater.from(EmployeeActivity.this).inflate(
                R.layout.list_item_popupwindow2,
                null);
        ViewUtil.setBackground(v,
                new ThemeDrawable(R.array.bg_window));
        TextView guanli = (TextView) v.findViewById(R.id.guanli);
        TextView putong = (TextView) v.findViewById(R.id.putong);
        guanli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 3 is the same code shown as administrator when the role is displayed.
                changeType(3);
                mBottomSheetDialog.dismiss();
            }
        });
        putong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 is the same code shown as ordinary employee.
                changeType(2);
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.contentView(v).show();
    }

    /**
     * Posts the chosen role code as a string for this record; on success it shows a message and
     * closes the screen.
     */
    private void changeType(int ismanager) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        para.addBodyParameter("ismanager", ismanager + "");
        HttpUtil.post(this, UrlConfig.MODIFY_EMPLOYEER_TYPE, para, new HttpUtil.Ok() {

            @Override
            public void success(String str) {
                showSuccess("修改用户角色成功");
                finish();
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Request code passed along with the CALL_PHONE permission request.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

}
