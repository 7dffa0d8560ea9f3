/*
 * Collects and submits the basic-information form of a crime-scene survey record, either as a new
 * record or as an edit of an existing one. init reads an id and a state from the launching intent.
 * With an id, getData loads the record and upDataView fills every view; without one, Baidu
 * location starts and the person fields are prefilled from the current user's auth state. Date
 * pickers, bottom sheets and child activities write choices into the views and into fields such as
 * anjiantypeid, weatherid, windid, flipDegree and lightType, while checkbox and radio listeners
 * keep numeric flags in step. setcommit reads the views back, validates them in a fixed order,
 * posts to the save or modify endpoint, and doFinish then navigates to the history list.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.Briefurvey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.dordator.android.core.App;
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
import com.dordator.android.spsp.app.utils.BDLocationOpr;
import com.dordator.android.spsp.app.utils.DateUtils;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.widget.MyDatesPickerDialog;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.util.Calendar;

/**
 * init and every handler use the injected views directly, so they depend on the ContentView layout
 * holding every id named in the ViewInject annotations below.
 */
@ContentView(R.layout.briefrevy_basemessage_layout)
public class Briefurvey_baseMessageActivity extends BaseAppActivity {
    /**
     * Yes/no pair sent as isLifeCase; the listeners from initEvent write 1 or 0 into mingan, and
     * setcommit refuses to submit when neither button is checked.
     */
    @ViewInject(R.id.briefrevy_basemessage_ismingan)
    private RadioButton ismingan;
    @ViewInject(R.id.briefrevy_basemessage_nomingan)
    private RadioButton nomingan;
    /**
     * Yes/no pair sent as isCriminal; the listeners write 1 or 0 into xingan, and setcommit
     * requires one of the two to be checked.
     */
    @ViewInject(R.id.briefrevy_basemessage_isxingan)
    private RadioButton isxingan;
    @ViewInject(R.id.briefrevy_basemessage_noxingan)
    private RadioButton noxingan;
    /**
     * Shows the case-type name only; the id that is actually sent is held separately in
     * anjiantypeid.
     */
    @ViewInject(R.id.briefrevy_basemessage_anjiantype)
    private TextView anjiantype;
    /**
     * Holds the happen start time as picker text, which setcommit parses with TimerHelper to
     * compare against the end time.
     */
    @ViewInject(R.id.briefrevy_basemessage_anfastartime)
    private TextView anfastartime;
    /**
     * Happen address, overwritten with the address string of every location fix delivered to the
     * initBd callback.
     */
    @ViewInject(R.id.briefrevy_basemessage_anfalocation)
    private EditText anfalocation;
    /**
     * Server id of the chosen case type, set by onActivityResult for an anjian_type result or by
     * upDataView from caseType, and sent as caseType.
     */
    private String anjiantypeid;
    /**
     * 0 until a radio listener runs; a submitted value only reflects the user's choice because
     * setcommit requires one button of each pair to be checked.
     */
    private int xingan;
    private int mingan;
    /**
     * These string fields are scratch copies that setcommit fills from the views just before
     * validating each one, so they carry nothing between submissions.
     */
    private String anfa_start_time;
    private String HappenEndTime;
    private String HappenAddress;
    private String baogaodanweiType;
    private String RecvTime;
    private String RecvUser;
    private String HandleTime;
    private String InquestTime;
    private String InquestEndTime;
    private String InquestAddress;
    private String Longitude;
    private String Latitude;
    private String ProtectPersonStr;//保护人姓名
    private String ProtectOrg;//保护人单位
    private String ProtectTime;//保护时间
    private String DirectUserStr;//现场指挥领导
    private String AssistInquestUser;
    private String PrimaryInquestUser;
    /**
     * Code "1", "2" or "3" set by the flip-degree sheet; setcommit also derives it again from the
     * displayed text.
     */
    private String flipDegree;//翻动程度
    /**
     * Code "1", "2" or "3" set by the light sheet and derived again from the text in setcommit; it
     * stays null until one of those paths sets it.
     */
    private String lightType;//光照条件
    @ViewInject(R.id.briefrevy_basemessage_anfaendtime)
    private TextView anfaendtime;
    /**
     * Optional finish time; setcommit sends it only when the text is not empty, and the delete
     * button clears it.
     */
    @ViewInject(R.id.briefrevy_basemessage_poantime)
    private TextView poantime;
    /**
     * Reporting unit text; setcommit maps it to assignOrg "1" when it equals the 110 centre label
     * and to "2" otherwise.
     */
    @ViewInject(R.id.briefrevy_basemessage_baogaodanwei)
    private TextView baogaodanwei;

    @ViewInject(R.id.briefrevy_basemessage_jiekantime)
    private TextView jiekantime;
    @ViewInject(R.id.briefrevy_basemessage_jiekanendtime)
    private TextView jiekanendtime;
    /**
     * Assignment-mode text; the value "电话" is sent as assignMode 1 and any other text, including
     * empty, as 2.
     */
    @ViewInject(R.id.briefrevy_basemessage_zhipaitype)
    private TextView zhipaitype;
    /**
     * Receiving person; for a new record getAuthState may prefill it, and setcommit requires it to
     * be non-empty after trim.
     */
    @ViewInject(R.id.briefrevy_basemessage_jiekanperson)
    private EditText jiekanperson;
    @ViewInject(R.id.briefrevy_basemessage_chujingtime)
    private TextView chujingtime;
    @ViewInject(R.id.briefrevy_basemessage_kanyanstarttime)
    private TextView kanyanstarttime;
    @ViewInject(R.id.briefrevy_basemessage_kanyanendtime)
    private TextView kanyanendtime;
    /**
     * Inquest address, also overwritten by each location fix, so a typed address is lost if a fix
     * arrives after it was typed.
     */
    @ViewInject(R.id.briefrevy_basemessage_kanyanaddress)
    private EditText kanyanaddress;
    @ViewInject(R.id.briefrevy_basemessage_baohupersonname)
    private EditText baohupersonname;
    @ViewInject(R.id.briefrevy_basemessage_baohupersoncompany)
    private EditText baohupersoncompany;
    @ViewInject(R.id.briefrevy_basemessage_baohutime)
    private TextView baohutime;
    @ViewInject(R.id.briefrevy_basemessage_fandongchengdu)
    private TextView fandongchengdu;
    @ViewInject(R.id.briefrevy_basemessage_weather)
    private TextView weather;
    @ViewInject(R.id.briefrevy_basemessage_wind)
    private TextView wind;
    @ViewInject(R.id.briefrevy_basemessage_light1)
    private TextView light1;

    @ViewInject(R.id.briefrevy_basemessage_zhihuiperson)
    private EditText zhihuiperson;

    @ViewInject(R.id.briefrevy_basemessage_zhukan_person)
    private EditText zhukan_person;
    @ViewInject(R.id.briefrevy_basemessage_xiekan_person)
    private EditText xiekan_person;
    /**
     * Tapping this requests a fresh location fix, creating the location helper first if it does
     * not exist.
     */
    @ViewInject(R.id.img_location)
    private ImageView img_location;
    /**
     * Null until initBd runs; in edit mode initBd is not called from init, so the helper is only
     * created when the location button is tapped.
     */
    private BDLocationOpr locationOpr;
    /**
     * Longitude and latitude views are filled from a location fix or from the loaded record;
     * setcommit rejects the form when either is empty.
     */
    @ViewInject(R.id.briefrevy_basemessage_jingdu)
    private TextView jingdu;
    @ViewInject(R.id.briefrevy_basemessage_weidu)
    private TextView weidu;
    /**
     * Protection-measure checkboxes whose listeners store the codes "1", "2", "3" and "5"
     * respectively in ProtectMeasuresType1 to ProtectMeasuresType4.
     */
    @ViewInject(R.id.save_methed_checkbox1)
    private CheckBox save_methed_checkbox1;
    @ViewInject(R.id.save_methed_checkbox2)
    private CheckBox save_methed_checkbox2;
    @ViewInject(R.id.save_methed_checkbox3)
    private CheckBox save_methed_checkbox3;
    @ViewInject(R.id.save_methed_checkbox4)
    private CheckBox save_methed_checkbox4;

    /**
     * Record state from the intent: -1 when the extras lack "state", 0 when there are no extras at
     * all; the value 4 makes setcommit refuse to submit.
     */
    private int statu;
    /**
     * Id of an existing record; when non-null it selects the load path in init and the modify
     * endpoint with an id parameter in setcommit.
     */
    private String mInfo_id;
    /**
     * Comma-joined list of checked measure codes, rebuilt from the four per-box fields at each
     * commit; each per-box field is either its code or "".
     */
    private String ProtectMeasuresType="";
    private String ProtectMeasuresType1="";
    private String ProtectMeasuresType2="";
    private String ProtectMeasuresType3="";
    private String ProtectMeasuresType4="";

    @Override
    protected void init() {
        // Extras may be absent for a new record, in which case mInfo_id stays null and statu keeps
        // its default 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mInfo_id = bundle.getString("id");
            statu = bundle.getInt("state", -1);
        }

        // An existing record brings its own coordinates and person names, so GPS and the
        // auth-state prefill run only for a new record.
        if (mInfo_id != null) {
            getData();
        } else {
            initBd();
            getAuthState();
        }
        // Default reporting unit for a new form; upDataView replaces it with assignOrgStr when a
        // loaded record is applied.
        baogaodanwei.setText("110指挥中心");
        initEvent();
    }

    /**
     * Registers the listeners that copy widget state into the fields read by setcommit; without
     * them mingan, xingan, isAssign, isReport and the four measure codes would keep their
     * defaults.
     */
    private void initEvent() {
        save_methed_checkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The code is cleared to "" on uncheck, because setcommit treats an empty per-box
                // field as "not selected".
                if (isChecked){
                    ProtectMeasuresType1="1";
                }else{
                    ProtectMeasuresType1="";
                }
            }
        });
        save_methed_checkbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    ProtectMeasuresType2="2";
                }else{
                    ProtectMeasuresType2="";
                }
            }
        });
        save_methed_checkbox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    ProtectMeasuresType3="3";
                }else{
                    ProtectMeasuresType3="";
                }
            }
        });
        save_methed_checkbox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // The fourth box uses code "5" and toggles the free-text other-measures field,
                    // clearing its text on every change so text from an earlier toggle is not
                    // carried over.
                    ProtectMeasuresType4="5";
                    baohucuoshi_other.setVisibility(View.VISIBLE);
                    baohucuoshi_other.setText("");
                }else{
                    ProtectMeasuresType4="";
                    baohucuoshi_other.setText("");
                    baohucuoshi_other.setVisibility(View.GONE);
                }
            }
        });
        ismingan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checked transition writes a value, so mingan is set by whichever button
                // of the pair becomes checked and the partner's uncheck callback does nothing.
                if (isChecked){
                    mingan=1;
                }
            }
        });
        nomingan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mingan=0;
                }
            }
        });
        // Same pattern for the isCriminal pair: the button that becomes checked decides xingan.
        isxingan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    xingan=1;
                }
            }
        });
        noxingan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    xingan=0;
                }
            }
        });
        // Independent checkbox: rbbaogao drives isAssign, 1 when checked and 0 when unchecked.
        rbbaogao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isAssign=1;
                }else{
                    isAssign=0;
                }
            }
        });
        // Independent checkbox: rbzhipai drives isReport, 1 when checked and 0 when unchecked.
        rbzhipai.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isReport=1;
                }else{
                    isReport=0;
                }
            }
        });
        img_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initBd both builds the helper and calls startGPS, so the first tap in edit mode
                // also starts updates that onDestroy later stops.
                if (locationOpr == null) {
                    initBd();
                }
                // The fix requested here is delivered to the onOk callback set up in initBd, which
                // rewrites both addresses and both coordinates.
                locationOpr.getmLocationClient().requestLocation();
            }
        });
    }

    /**
     * Posts an empty body to PERSON_QUERY and uses data.authState from the response to decide
     * whether realName prefills the receiving, directing and primary-survey person fields.
     */
    private void getAuthState() {
        EGRequestParams para = new EGRequestParams();
        HttpUtil.post(Briefurvey_baseMessageActivity.this, UrlConfig.PERSON_QUERY,
                para, new HttpUtil.Ok() {
                    @Override
                    public void success(String str) {
                        JSONObject object = JSON.parseObject(str);
                        JSONObject data = object.getJSONObject("data");
                        int state = data.getIntValue("authState");
                        // The three fields are cleared first, so for authState 1, 2 or 4 they end
                        // up empty rather than keeping earlier text.
                        jiekanperson.setText("");
                        zhihuiperson.setText("");
                        zhukan_person.setText("");
                        if (state == 1 || state == 2 || state == 4) {
                            // these states leave the person fields empty
                        } else if (state == 3) {
                            // State 3 and every value outside 1, 2 and 4 fill all three fields
                            // with realName.
                            jiekanperson.setText(Helper.value(data.getString("realName"), ""));
                            zhihuiperson.setText(Helper.value(data.getString("realName"), ""));
                            zhukan_person.setText(Helper.value(data.getString("realName"), ""));
                        } else {
                            jiekanperson.setText(Helper.value(data.getString("realName"), ""));
                            zhihuiperson.setText(Helper.value(data.getString("realName"), ""));
                            zhukan_person.setText(Helper.value(data.getString("realName"), ""));
                        }
                    }

                    // Nothing is done on completion; only success changes the views.
                    @Override
                    public void complete(String str) {

                    }
                });
    }

    /**
     * Posts the record id and hands the parsed response root straight to upDataView, so record
     * fields are read from the top level rather than from a data member as in getAuthState.
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", mInfo_id);
        HttpUtil.post(Briefurvey_baseMessageActivity.this, UrlConfig.tfJakkBaseInfo_query,
                para, new HttpUtil.Ok() {
                    @Override
                    public void success(String str) {
                        JSONObject object = JSON.parseObject(str);
                        upDataView(object);
                    }

                    @Override
                    public void complete(String str) {

                    }
                });

    }

    /**
     * Builds the location helper with a callback that writes the address string to both the happen
     * and inquest address fields and the coordinates to jingdu and weidu, then starts GPS.
     */
    private void initBd() {
        locationOpr = new BDLocationOpr(new BDLocationOpr.OnLocationResult() {
            @Override
            public void onOk(BDLocation location) {
                anfalocation.setText(location.getAddrStr());
                kanyanaddress.setText(location.getAddrStr());
                // Concatenating with "" turns the double coordinate into its decimal text, for
                // example 116.4 becomes "116.4".
                jingdu.setText("" + location.getLongitude());
                weidu.setText("" + location.getLatitude());
            }
        }, Briefurvey_baseMessageActivity.this);
        locationOpr.startGPS();
    }

    /**
     * locationOpr exists only once initBd has run, hence the null check before stopping GPS.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationOpr != null) {
            locationOpr.stopGPS();
        }
    }

    /**
     * Opens the case-type chooser; onActivityResult applies a returned result whose type extra is
     * "anjian_type".
     */
    @Event(R.id.briefrevy_basemessage_anjiantype)
    private void setAnjiantype(View v) {
        startActivityForResult(Briefurvey_baseMessage_AnjianType.class, "案件类型", null);
    }

    @Event(R.id.briefrevy_basemessage_anfastartime)
    private void setanfastartime(View view) {
        // Each date handler follows the same steps: open the picker at the current clock time,
        // then write the chosen value as "year-month-day HH:mm" into its own view.
        MyDatesPickerDialog mDialog = new MyDatesPickerDialog(Briefurvey_baseMessageActivity.this, true);
        String dateString = anfastartime.getText().toString();
        Calendar mCalendar = Calendar.getInstance();
        int y = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so adding 1 gives the month as 1–12.
        int m = mCalendar.get(Calendar.MONTH) + 1;
        final int d = mCalendar.get(Calendar.DAY_OF_MONTH);
        int h = mCalendar.get(Calendar.HOUR_OF_DAY);
        int mm = mCalendar.get(Calendar.MINUTE);
        // The picker always starts at the current moment, whatever time the field already shows.
        mDialog.setDate(y, m, d, h, mm);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatesPickerDialog.OnBirthListener() {

            @Override
            public void onClick(String year, String month, String day,
                                String hour, String min) {

                // The picker's strings are parsed so that hour and minute can be zero-padded;
                // Integer.parseInt throws NumberFormatException on text that is not a number.
                int _y = Integer.parseInt(year);
                int _m = Integer.parseInt(month);
                int _d = Integer.parseInt(day);
                int _h = Integer.parseInt(hour);
                int _mm = Integer.parseInt(min);

                String str_h;
                // Example: a picked hour of "9" parses to 9, which is below 10, so it becomes
                // "09"; a minute of "5" likewise becomes "05".
                if (_h < 10) {
                    str_h = "0" + _h;
                } else {
                    str_h = "" + _h;
                }
                String str_m;
                if (_mm < 10) {
                    str_m = "0" + _mm;
                } else {
                    str_m = "" + _mm;
                }
                // Year, month and day are joined exactly as the picker returned them, with no
                // padding here; only hour and minute are padded, giving for example "… 09:05".
                anfastartime.setText(year + "-" + month
                        + "-" + day + " " + str_h + ":" + str_m);
            }
        });
    }

    /**
     * Same picker flow, writing the happen end time that setcommit requires and checks is not
     * earlier than the start.
     */
    @Event(R.id.briefrevy_basemessage_anfaendtime)
    private void setanfaendtime(View view) {
        MyDatesPickerDialog mDialog = new MyDatesPickerDialog(Briefurvey_baseMessageActivity.this, true);
        String dateString = anfaendtime.getText().toString();
        Calendar mCalendar = Calendar.getInstance();
        int y = mCalendar.get(Calendar.YEAR);
        int m = mCalendar.get(Calendar.MONTH) + 1;
        final int d = mCalendar.get(Calendar.DAY_OF_MONTH);
        int h = mCalendar.get(Calendar.HOUR_OF_DAY);
        int mm = mCalendar.get(Calendar.MINUTE);
        mDialog.setDate(y, m, d, h, mm);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatesPickerDialog.OnBirthListener() {

            @Override
            public void onClick(String year, String month, String day,
                                String hour, String min) {
                int _y = Integer.parseInt(year);
                int _m = Integer.parseInt(month);
                int _d = Integer.parseInt(day);
                int _h = Integer.parseInt(hour);
                int _mm = Integer.parseInt(min);

                String str_h;
                if (_h < 10) {
                    str_h = "0" + _h;
                } else {
                    str_h = "" + _h;
                }
                String str_m;
                if (_mm < 10) {
                    str_m = "0" + _mm;
                } else {
                    str_m = "" + _mm;
                }
                anfaendtime.setText(year + "-" + month
                        + "-" + day + " " + str_h + ":" + str_m);
            }
        });
    }

    /**
     * Same picker flow for the optional finish time, which is sent only when the text is not
     * empty.
     */
    @Event(R.id.briefrevy_basemessage_poantime)
    private void setpoantime(View view) {
        MyDatesPickerDialog mDialog = new MyDatesPickerDialog(Briefurvey_baseMessageActivity.this, true);
        String dateString = poantime.getText().toString();
        Calendar mCalendar = Calendar.getInstance();
        int y = mCalendar.get(Calendar.YEAR);
        int m = mCalendar.get(Calendar.MONTH) + 1;
        final int d = mCalendar.get(Calendar.DAY_OF_MONTH);
        int h = mCalendar.get(Calendar.HOUR_OF_DAY);
        int mm = mCalendar.get(Calendar.MINUTE);
        mDialog.setDate(y, m, d, h, mm);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatesPickerDialog.OnBirthListener() {

            @Override
            public void onClick(String year, String month, String day,
                                String hour, String min) {

                int _y = Integer.parseInt(year);
                int _m = Integer.parseInt(month);
                int _d = Integer.parseInt(day);
                int _h = Integer.parseInt(hour);
                int _mm = Integer.parseInt(min);

                String str_h;
                if (_h < 10) {
                    str_h = "0" + _h;
                } else {
                    str_h = "" + _h;
                }
                String str_m;
                if (_mm < 10) {
                    str_m = "0" + _mm;
                } else {
                    str_m = "" + _mm;
                }

                poantime.setText(year + "-" + month
                        + "-" + day + " " + str_h + ":" + str_m);
            }
        });
    }

    /**
     * One dialog field is shared by the reporting-unit sheet and the assignment-mode sheet; each
     * sheet's click handlers dismiss whichever dialog was created most recently.
     */
    private BottomSheetDialog zhipaitypemBottomSheetDialog;
    /**
     * 0 unless the rbzhipai listener or a loaded record sets it to 1.
     */
    private int isReport = 0;

    /**
     * Clearing the text is how the finish time is removed, because setcommit omits finishTime when
     * the view is empty.
     */
    @Event(R.id.briefrevy_basemessage_delete_poan)
    private void setPoantime(View view) {
        poantime.setText("");
    }

    /**
     * Reuses the assignment-mode layout and relabels its first option as the 110 centre; the
     * chosen text is what setcommit maps to assignOrg.
     */
    @Event(R.id.briefrevy_basemessage_baogaodanwei)
    private void setbaogaodanwei(View view) {
        zhipaitypemBottomSheetDialog = new BottomSheetDialog(Briefurvey_baseMessageActivity.this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(Briefurvey_baseMessageActivity.this).inflate(R.layout.list_item_zhipaitype, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        TextView zhipai_phone = (TextView) v.findViewById(R.id.zhipai_phone);
        TextView zhipai_others = (TextView) v.findViewById(R.id.zhipai_others);
        zhipai_phone.setText("110指挥中心");
        zhipai_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baogaodanwei.setText("110指挥中心");
                zhipaitypemBottomSheetDialog.dismiss();
            }
        });
        zhipai_others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baogaodanwei.setText("其他");
                zhipaitypemBottomSheetDialog.dismiss();

            }
        });
        zhipaitypemBottomSheetDialog.contentView(v).show();
    }

    /**
     * Same picker flow for the receive time, which setcommit requires.
     */
    @Event(R.id.briefrevy_basemessage_jiekantime)
    private void setjiekantime(View view) {
        MyDatesPickerDialog mDialog = new MyDatesPickerDialog(Briefurvey_baseMessageActivity.this, true);
        String dateString = jiekantime.getText().toString();
        Calendar mCalendar = Calendar.getInstance();
        int y = mCalendar.get(Calendar.YEAR);
        int m = mCalendar.get(Calendar.MONTH) + 1;
        final int d = mCalendar.get(Calendar.DAY_OF_MONTH);
        int h = mCalendar.get(Calendar.HOUR_OF_DAY);
        int mm = mCalendar.get(Calendar.MINUTE);
        mDialog.setDate(y, m, d, h, mm);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatesPickerDialog.OnBirthListener() {

            @Override
            public void onClick(String year, String month, String day,
                                String hour, String min) {

                int _y = Integer.parseInt(year);
                int _m = Integer.parseInt(month);
                int _d = Integer.parseInt(day);
                int _h = Integer.parseInt(hour);
                int _mm = Integer.parseInt(min);

                String str_h;
                if (_h < 10) {
                    str_h = "0" + _h;
                } else {
                    str_h = "" + _h;
                }
                String str_m;
                if (_mm < 10) {
                    str_m = "0" + _mm;
                } else {
                    str_m = "" + _mm;
                }
                jiekantime.setText(year + "-" + month
                        + "-" + day + " " + str_h + ":" + str_m);
            }
        });
    }

    /**
     * Same picker flow, writing jiekanendtime.
     */
    @Event(R.id.briefrevy_basemessage_jiekanendtime)
    private void setjiekanendtime(View view) {
        MyDatesPickerDialog mDialog = new MyDatesPickerDialog(Briefurvey_baseMessageActivity.this, true);
        String dateString = jiekanendtime.getText().toString();
        Calendar mCalendar = Calendar.getInstance();
        int y = mCalendar.get(Calendar.YEAR);
        int m = mCalendar.get(Calendar.MONTH) + 1;
        final int d = mCalendar.get(Calendar.DAY_OF_MONTH);
        int h = mCalendar.get(Calendar.HOUR_OF_DAY);
        int mm = mCalendar.get(Calendar.MINUTE);
        mDialog.setDate(y, m, d, h, mm);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatesPickerDialog.OnBirthListener() {

            @Override
            public void onClick(String year, String month, String day,
                                String hour, String min) {

                int _y = Integer.parseInt(year);
                int _m = Integer.parseInt(month);
                int _d = Integer.parseInt(day);
                int _h = Integer.parseInt(hour);
                int _mm = Integer.parseInt(min);

                String str_h;
                if (_h < 10) {
                    str_h = "0" + _h;
                } else {
                    str_h = "" + _h;
                }
                String str_m;
                if (_mm < 10) {
                    str_m = "0" + _mm;
                } else {
                    str_m = "" + _mm;
                }
                jiekanendtime.setText(year + "-" + month
                        + "-" + day + " " + str_h + ":" + str_m);
            }
        });
    }

    /**
     * The first option writes "电话", which setcommit sends as assignMode 1; the other option writes
     * text that is sent as 2.
     */
    @Event(R.id.briefrevy_basemessage_zhipaitype)
    private void setzhipaitype(View view) {
        zhipaitypemBottomSheetDialog = new BottomSheetDialog(Briefurvey_baseMessageActivity.this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(Briefurvey_baseMessageActivity.this).inflate(R.layout.list_item_zhipaitype, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        TextView zhipai_phone = (TextView) v.findViewById(R.id.zhipai_phone);
        TextView zhipai_others = (TextView) v.findViewById(R.id.zhipai_others);
        zhipai_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhipaitype.setText("电话");
                zhipaitypemBottomSheetDialog.dismiss();
            }
        });
        zhipai_others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhipaitype.setText("其他");
                zhipaitypemBottomSheetDialog.dismiss();

            }
        });
        zhipaitypemBottomSheetDialog.contentView(v).show();
    }

    /**
     * Same picker flow for the handle time, which setcommit requires.
     */
    @Event(R.id.briefrevy_basemessage_chujingtime)
    private void setchujingtime(View view) {
        MyDatesPickerDialog mDialog = new MyDatesPickerDialog(Briefurvey_baseMessageActivity.this, true);
        String dateString = chujingtime.getText().toString();
        Calendar mCalendar = Calendar.getInstance();
        int y = mCalendar.get(Calendar.YEAR);
        int m = mCalendar.get(Calendar.MONTH) + 1;
        final int d = mCalendar.get(Calendar.DAY_OF_MONTH);
        int h = mCalendar.get(Calendar.HOUR_OF_DAY);
        int mm = mCalendar.get(Calendar.MINUTE);
        mDialog.setDate(y, m, d, h, mm);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatesPickerDialog.OnBirthListener() {

            @Override
            public void onClick(String year, String month, String day,
                                String hour, String min) {

                int _y = Integer.parseInt(year);
                int _m = Integer.parseInt(month);
                int _d = Integer.parseInt(day);
                int _h = Integer.parseInt(hour);
                int _mm = Integer.parseInt(min);

                String str_h;
                if (_h < 10) {
                    str_h = "0" + _h;
                } else {
                    str_h = "" + _h;
                }
                String str_m;
                if (_mm < 10) {
                    str_m = "0" + _mm;
                } else {
                    str_m = "" + _mm;
                }
                chujingtime.setText(year + "-" + month
                        + "-" + day + " " + str_h + ":" + str_m);
            }
        });
    }

    /**
     * Same picker flow for the inquest start time, which is compared against the inquest end time.
     */
    @Event(R.id.briefrevy_basemessage_kanyanstarttime)
    private void setkanyanstarttime(View view) {
        MyDatesPickerDialog mDialog = new MyDatesPickerDialog(Briefurvey_baseMessageActivity.this, true);
        String dateString = kanyanstarttime.getText().toString();
        Calendar mCalendar = Calendar.getInstance();
        int y = mCalendar.get(Calendar.YEAR);
        int m = mCalendar.get(Calendar.MONTH) + 1;
        final int d = mCalendar.get(Calendar.DAY_OF_MONTH);
        int h = mCalendar.get(Calendar.HOUR_OF_DAY);
        int mm = mCalendar.get(Calendar.MINUTE);
        mDialog.setDate(y, m, d, h, mm);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatesPickerDialog.OnBirthListener() {

            @Override
            public void onClick(String year, String month, String day,
                                String hour, String min) {

                int _y = Integer.parseInt(year);
                int _m = Integer.parseInt(month);
                int _d = Integer.parseInt(day);
                int _h = Integer.parseInt(hour);
                int _mm = Integer.parseInt(min);

                String str_h;
                if (_h < 10) {
                    str_h = "0" + _h;
                } else {
                    str_h = "" + _h;
                }
                String str_m;
                if (_mm < 10) {
                    str_m = "0" + _mm;
                } else {
                    str_m = "" + _mm;
                }
                kanyanstarttime.setText(year + "-" + month
                        + "-" + day + " " + str_h + ":" + str_m);
            }
        });
    }

    /**
     * Same picker flow for the inquest end time; setcommit rejects a start that parses to a later
     * value.
     */
    @Event(R.id.briefrevy_basemessage_kanyanendtime)
    private void setkanyanendtime(View view) {
        MyDatesPickerDialog mDialog = new MyDatesPickerDialog(Briefurvey_baseMessageActivity.this, true);
        String dateString = kanyanendtime.getText().toString();
        Calendar mCalendar = Calendar.getInstance();
        int y = mCalendar.get(Calendar.YEAR);
        int m = mCalendar.get(Calendar.MONTH) + 1;
        final int d = mCalendar.get(Calendar.DAY_OF_MONTH);
        int h = mCalendar.get(Calendar.HOUR_OF_DAY);
        int mm = mCalendar.get(Calendar.MINUTE);
        mDialog.setDate(y, m, d, h, mm);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatesPickerDialog.OnBirthListener() {

            @Override
            public void onClick(String year, String month, String day,
                                String hour, String min) {

                int _y = Integer.parseInt(year);
                int _m = Integer.parseInt(month);
                int _d = Integer.parseInt(day);
                int _h = Integer.parseInt(hour);
                int _mm = Integer.parseInt(min);

                String str_h;
                if (_h < 10) {
                    str_h = "0" + _h;
                } else {
                    str_h = "" + _h;
                }
                String str_m;
                if (_mm < 10) {
                    str_m = "0" + _mm;
                } else {
                    str_m = "" + _mm;
                }
                kanyanendtime.setText(year + "-" + month
                        + "-" + day + " " + str_h + ":" + str_m);
            }
        });
    }

    /**
     * Same picker flow for the protection time, which setcommit requires.
     */
    @Event(R.id.briefrevy_basemessage_baohutime)
    private void setbaohutime(View view) {
        MyDatesPickerDialog mDialog = new MyDatesPickerDialog(Briefurvey_baseMessageActivity.this, true);
        String dateString = baohutime.getText().toString();
        Calendar mCalendar = Calendar.getInstance();
        int y = mCalendar.get(Calendar.YEAR);
        int m = mCalendar.get(Calendar.MONTH) + 1;
        final int d = mCalendar.get(Calendar.DAY_OF_MONTH);
        int h = mCalendar.get(Calendar.HOUR_OF_DAY);
        int mm = mCalendar.get(Calendar.MINUTE);
        mDialog.setDate(y, m, d, h, mm);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatesPickerDialog.OnBirthListener() {

            @Override
            public void onClick(String year, String month, String day,
                                String hour, String min) {

                int _y = Integer.parseInt(year);
                int _m = Integer.parseInt(month);
                int _d = Integer.parseInt(day);
                int _h = Integer.parseInt(hour);
                int _mm = Integer.parseInt(min);

                String str_h;
                if (_h < 10) {
                    str_h = "0" + _h;
                } else {
                    str_h = "" + _h;
                }
                String str_m;
                if (_mm < 10) {
                    str_m = "0" + _mm;
                } else {
                    str_m = "" + _mm;
                }
                baohutime.setText(year + "-" + month
                        + "-" + day + " " + str_h + ":" + str_m);
            }
        });
    }


    private BottomSheetDialog fandongchengdudialog;

    /**
     * Each option sets both the displayed text and the matching flipDegree code, from "1" for the
     * first option to "3" for the last.
     */
    @Event(R.id.briefrevy_basemessage_fandongchengdu)
    private void setfandongchengdu(View view) {
        fandongchengdudialog = new BottomSheetDialog(Briefurvey_baseMessageActivity.this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(Briefurvey_baseMessageActivity.this).inflate(R.layout.list_item_fandongchengdu, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        TextView chengdu_litter = (TextView) v.findViewById(R.id.chengdu_litter);
        TextView chengdu_just = (TextView) v.findViewById(R.id.chengdu_just);
        TextView chengdu_most = (TextView) v.findViewById(R.id.chengdu_most);
        chengdu_litter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fandongchengdu.setText("轻微");
                fandongchengdudialog.dismiss();
                flipDegree = "1";
            }
        });
        chengdu_just.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fandongchengdu.setText("一般");
                fandongchengdudialog.dismiss();
                flipDegree = "2";
            }
        });
        chengdu_most.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fandongchengdu.setText("严重");
                fandongchengdudialog.dismiss();
                flipDegree = "3";
            }
        });
        fandongchengdudialog.contentView(v).show();
    }

    /**
     * Opens the weather chooser; onActivityResult applies a "weather" result, storing the name in
     * the view and the int value in weatherid.
     */
    @Event(R.id.briefrevy_basemessage_weather)
    private void setweather(View view) {
        startActivityForResult(Briefurvey_baseMessage_Weather.class, "天气类型", null);
    }

    /**
     * Opens the wind chooser; onActivityResult applies a "wind" result, storing the name in the
     * view and the int value in windid.
     */
    @Event(R.id.briefrevy_basemessage_wind)
    private void setwind(View view) {
        startActivityForResult(Briefurvey_baseMessage_Wind.class, "风向类型", null);
    }

    private BottomSheetDialog lightdiglog;

    /**
     * Each option sets the displayed light text and the matching lightType code, from "1" to "3".
     */
    @Event(R.id.briefrevy_basemessage_light1)
    private void setlight1(View view) {
        lightdiglog = new BottomSheetDialog(Briefurvey_baseMessageActivity.this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(Briefurvey_baseMessageActivity.this).inflate(R.layout.list_item_light, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        TextView light_nature = (TextView) v.findViewById(R.id.light_nature);
        TextView light_poae = (TextView) v.findViewById(R.id.light_poae);
        TextView light_tezhong = (TextView) v.findViewById(R.id.light_tezhong);
        light_nature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                light1.setText("自然光");
                lightdiglog.dismiss();
                lightType = "1";
            }
        });
        light_poae.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                light1.setText("灯光");
                lightdiglog.dismiss();
                lightType = "2";
            }
        });
        light_tezhong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                light1.setText("特种光");
                lightdiglog.dismiss();
                lightType = "3";
            }
        });
        lightdiglog.contentView(v).show();
    }

    /**
     * Free-text case description; it is optional and is sent as "" when empty.
     */
    @ViewInject(R.id.briefrevy_basemessage_basemessage)
    private EditText basemessage;
    /**
     * Other protection measures; shown only while the fourth measure box is checked, and required
     * by setcommit in that case.
     */
    @ViewInject(R.id.briefrevy_basemessage_baohucuoshi_other)
    private EditText baohucuoshi_other;
    @ViewInject(R.id.tv_id)
    private TextView tv_id;

    /**
     * Copies a loaded record into the form; time fields are read as strings, turned into longs and
     * formatted by DateUtils.ParseLongDate11.
     */
    private void upDataView(JSONObject object) {
        String ajtype = object.getString("caseTypeName");
        anjiantypeid = object.getString("caseType");
        anjiantype.setText("" + ajtype);
        int tempInt = object.getInteger("isLifeCase");
        int tempInt2 = object.getInteger("isCriminal");
        // Any isLifeCase value other than 1 checks the "no" button; checking goes through the
        // pair's listener if it is already attached, so mingan follows the record.
        if (tempInt == 1) {
            ismingan.setChecked(true);
        } else {
            nomingan.setChecked(true);
        }
        if (tempInt2 == 1) {
            isxingan.setChecked(true);
        } else {
            noxingan.setChecked(true);
        }
        anfastartime.setText("" + DateUtils.ParseLongDate11(Long.valueOf(object.getString("happenTime"))));
        anfaendtime.setText("" + DateUtils.ParseLongDate11(Long.valueOf(object.getString("happenEndTime"))));
        anfalocation.setText("" + object.getString("happenAddress"));
        // isAssign and isReport only check their boxes when the value is 1; any other value leaves
        // the box as it was.
        int isassign = object.getInteger("isAssign");
        if (isassign == 1) {
            rbbaogao.setChecked(true);
        }
        int isreport = object.getInteger("isReport");
        if (isreport == 1) {
            rbzhipai.setChecked(true);
        }
        baogaodanwei.setText("" + object.getString("assignOrgStr"));
        // Both receive-time views are filled from the same recvTime value.
        jiekantime.setText("" + DateUtils.ParseLongDate11(Long.valueOf(object.getString("recvTime"))));
        jiekanendtime.setText("" + DateUtils.ParseLongDate11(Long.valueOf(object.getString("recvTime"))));
        jiekanperson.setText("" + object.getString("recvUser"));
        chujingtime.setText("" + DateUtils.ParseLongDate11(Long.valueOf(object.getString("handleTime"))));
        kanyanstarttime.setText("" + DateUtils.ParseLongDate11(Long.valueOf(object.getString("inquestTime"))));
        kanyanendtime.setText("" + DateUtils.ParseLongDate11(Long.valueOf(object.getString("inquestEndTime"))));
        kanyanaddress.setText("" + object.getString("inquestAddress"));
        jingdu.setText("" + object.getString("longitude"));
        weidu.setText("" + object.getString("latitude"));
        baohupersonname.setText("" + object.getString("protectPerson"));
        baohupersoncompany.setText("" + object.getString("protectOrg"));
        // Codes are matched with contains; for example "2,5" checks the second and fourth boxes,
        // and through their listeners restores ProtectMeasuresType2 and ProtectMeasuresType4 if
        // the listeners are already attached.
        String method = object.getString("protectMeasures");
        if (!TextUtils.isEmpty(method)) {
            if (method.contains("1")) {
                save_methed_checkbox1.setChecked(true);
            }
            if (method.contains("2")) {
                save_methed_checkbox2.setChecked(true);
            }
            if (method.contains("3")) {
                save_methed_checkbox3.setChecked(true);
            }
            if (method.contains("5")) {
                save_methed_checkbox4.setChecked(true);
            }
        }
        // Formats protectTime the same way as the other time fields.
        baohutime.setText("" + DateUtils.ParseLongDate11(Long.valueOf(object.getString("protectTime"))));
        // Only the flip-degree text is restored here; setcommit derives flipDegree from this text
        // when it matches one of the three labels.
        fandongchengdu.setText("" + object.getString("flipDegreeStr"));
        weather.setText("" + object.getString("weatherStateName"));
        // The weather and wind ids are restored so that a resubmit without reopening the choosers
        // sends the stored values.
        weatherid = object.getInteger("weatherState");
        wind.setText("" + object.getString("windDirectionName"));
        windid = object.getInteger("windDirection");
        light1.setText("" + object.getString("sunshineConditionName"));
        zhihuiperson.setText("" + object.getString("directUser"));
        zhukan_person.setText("" + object.getString("primaryInquestUser"));
        xiekan_person.setText("" + object.getString("assistInquestUser"));
        // This is set after the fourth box is checked, because that box's listener clears the text
        // when it becomes checked.
        baohucuoshi_other.setText("" + object.getString("otherProtectMeasures"));
        basemessage.setText("" + object.getString("caseDesc"));
        // finishTime is optional: an empty value leaves the view blank, otherwise the value is
        // parsed and formatted like the other times.
        if (TextUtils.isEmpty(object.getString("finishTime"))) {
            poantime.setText("");
        } else {
            poantime.setText("" + DateUtils.ParseLongDate11(Long.valueOf(object.getString("finishTime"))));
        }
        // The assignment-mode text is restored; setcommit turns "电话" back into assignMode 1.
        zhipaitype.setText("" + object.getString("assignModeStr"));
    }

    /**
     * Id of the logged-in user, read from the user JSON stored by PreferencesUtil at each commit.
     */
    private String optUser;
    @ViewInject(R.id.briefrevy_basemessage_rbbaogao)
    private CheckBox rbbaogao;
    private int isAssign = 0;
    /**
     * Ids from the weather and wind choosers or the loaded record; they stay 0 until one of those
     * sets them.
     */
    private int weatherid;
    @ViewInject(R.id.briefrevy_basemessage_rbzhipai)
    private CheckBox rbzhipai;

    private int windid;

    /**
     * Refuses records whose state is 4; otherwise validates in display order, stopping with a
     * toast at the first problem, then posts the form.
     */
    @Event(R.id.briefrevy_basemessage_commit)
    private void setcommit(View view) {
        if (statu == 4) {
            showCustomToast("已审核状态不可以修改");
        } else {
            // 准备所有数据参数
            String ajtype = anjiantype.getText().toString().trim();
            // Each check returns early, so one submit shows at most one toast and sends no request
            // until every check passes.
            if (StringUtils.isEmpty(ajtype)) {
                showCustomToast("请选择案件类型！");
                return;
            }
            if (!ismingan.isChecked() && !nomingan.isChecked()) {
                showCustomToast("请选择是否命案！");
                return;
            }
            if (!isxingan.isChecked() && !noxingan.isChecked()) {
                showCustomToast("请选择是否刑案！");
                return;
            }
            anfa_start_time = anfastartime.getText().toString().trim();
            if (StringUtils.isEmpty(anfa_start_time)) {
                showCustomToast("请选择案发时间！");
                return;
            }


            HappenEndTime = anfaendtime.getText().toString();
            if (StringUtils.isEmpty(HappenEndTime)) {
                showCustomToast("请选择案发结束时间！");
                return;
            }
            // Both texts are parsed by TimerHelper and only a start strictly later than the end is
            // rejected; equal times pass.
            if (TimerHelper.getStringToDate(anfa_start_time) > TimerHelper.getStringToDate(HappenEndTime)){
                showCustomToast("案发开始时间不能大于结束时间！");
                return;
            }
            HappenAddress = anfalocation.getText().toString().trim();
            if (StringUtils.isEmpty(HappenAddress)) {
                showCustomToast("请输入案发地点！");
                return;
            }
            String baogaodanweiStr = baogaodanwei.getText().toString();
            if (TextUtils.isEmpty(baogaodanweiStr)) {
                showCustomToast("请选择报告单位！");
                return;
            }
            // The text is compared exactly: the 110 centre label maps to "1", and "其他" or any
            // other text maps to "2".
            if ("110指挥中心".equals(baogaodanweiStr)) {
                baogaodanweiType = "1";
            } else {
                baogaodanweiType = "2";
            }
            String finishtime = poantime.getText().toString();

            // RecvTime must be non-empty and is then sent as recvTime without a trim.
            RecvTime = jiekantime.getText().toString();
            if (StringUtils.isEmpty(RecvTime)) {
                showCustomToast("请选择接勘时间！");
                return;
            }
            RecvUser = jiekanperson.getText().toString().trim();
            if (StringUtils.isEmpty(RecvUser)) {
                showCustomToast("请输入接勘人");
                return;
            }

            HandleTime = chujingtime.getText().toString();
            if (StringUtils.isEmpty(HandleTime)) {
                showCustomToast("请选择出警时间！");
                return;
            }
            InquestTime = kanyanstarttime.getText().toString();
            if (StringUtils.isEmpty(InquestTime)) {
                showCustomToast("请选择勘验时间！");
                return;
            }
            InquestEndTime = kanyanendtime.getText().toString();
            if (StringUtils.isEmpty(InquestEndTime)) {
                showCustomToast("请选择勘验结束时间！");
                return;
            }
            if (TimerHelper.getStringToDate(InquestTime) > TimerHelper.getStringToDate(InquestEndTime)){
                showCustomToast("勘验开始时间不能大于结束时间");
                return;
            }

            InquestAddress = kanyanaddress.getText().toString().trim();
            if (StringUtils.isEmpty(InquestAddress)) {
                showCustomToast("请输入勘验地点！");
                return;
            }
            Longitude = jingdu.getText().toString();
            Latitude = weidu.getText().toString();
            // Coordinates come only from a location fix or a loaded record, so an empty value
            // means no fix has been taken since the form opened.
            if (StringUtils.isEmpty(Longitude) || StringUtils.isEmpty(Latitude)) {
                showCustomToast("定位失败，请重新定位！");
                return;
            }
            ProtectPersonStr = baohupersonname.getText().toString().trim();
            if (StringUtils.isEmpty(ProtectPersonStr)) {
                showCustomToast("请输入保护人姓名！");
                return;
            }
            ProtectOrg = baohupersoncompany.getText().toString().trim();
            if (StringUtils.isEmpty(ProtectOrg)) {
                showCustomToast("请输入保护人单位！");
                return;
            }
            // Reset before rebuilding so that repeated submit taps do not append codes onto an
            // earlier result.
            ProtectMeasuresType = "";
            // Example: boxes one and three checked give "1" then ",3", producing "1,3"; only box
            // four checked gives ",5".
            if (!TextUtils.isEmpty(ProtectMeasuresType1)) {
                ProtectMeasuresType = ProtectMeasuresType + ProtectMeasuresType1;
            }
            if (!TextUtils.isEmpty(ProtectMeasuresType2)) {
                ProtectMeasuresType = ProtectMeasuresType + "," + ProtectMeasuresType2;
            }
            if (!TextUtils.isEmpty(ProtectMeasuresType3)) {
                ProtectMeasuresType = ProtectMeasuresType + "," + ProtectMeasuresType3;
            }
            if (!TextUtils.isEmpty(ProtectMeasuresType4)) {
                ProtectMeasuresType = ProtectMeasuresType + "," + ProtectMeasuresType4;
            }
            // An empty result means no box is checked.
            if (TextUtils.isEmpty(ProtectMeasuresType)) {
                showCustomToast("请选择保护措施！");
                return;
            }

            // The other-measures text is required only while the fourth box is checked, which is
            // when ProtectMeasuresType4 holds "5".
            if ("5".equals(ProtectMeasuresType4)) {
                String temp4 = baohucuoshi_other.getText().toString().trim();
                if (TextUtils.isEmpty(temp4)) {
                    showCustomToast("请输入其他措施！");
                    return;
                }
            }
            // drop the leading comma left when the first measure is not checked
            String tempDot = String.valueOf(ProtectMeasuresType.charAt(0));
            // Example: ",2,5" becomes "2,5". charAt(0) has a character to read because an empty
            // list returned earlier.
            if(",".equals(tempDot)){
                ProtectMeasuresType = ProtectMeasuresType.substring(1,ProtectMeasuresType.length());
            }
            ProtectTime = baohutime.getText().toString();
            if (StringUtils.isEmpty(ProtectTime)) {
                showCustomToast("请选择保护时间！");
                return;
            }
            String fandong = fandongchengdu.getText().toString().trim();
            if (StringUtils.isEmpty(fandong)) {
                showCustomToast("请选择现场物品翻动程度！");
                return;
            }
            // The code is derived again from the displayed text so that a loaded record, which
            // restores only the text, still sends a code; text matching none of the three labels
            // keeps the previous flipDegree.
            if ("轻微".equals(fandong)) {
                flipDegree = "1";
            }
            if ("一般".equals(fandong)) {
                flipDegree = "2";
            }
            if ("严重".equals(fandong)) {
                flipDegree = "3";
            }
            String wea = weather.getText().toString().trim();
            if (StringUtils.isEmpty(wea)) {
                showCustomToast("请选择天气状况！");
                return;
            }
            String win = wind.getText().toString().trim();
            if (StringUtils.isEmpty(win)) {
                showCustomToast("请选择风向！");
                return;
            }
            String lightStr = light1.getText().toString().trim();
            // Same derivation for light; if the text matches no label and no sheet choice was
            // made, lightType stays unset and reaches the check below.
            if ("自然光".equals(lightStr)) {
                lightType = "1";
            }
            if ("灯光".equals(lightStr)) {
                lightType = "2";
            }
            if ("特种光".equals(lightStr)) {
                lightType = "3";
            }
            if (StringUtils.isEmpty(lightType)) {
                showCustomToast("请选择光照条件！");
                return;
            }
            DirectUserStr = zhihuiperson.getText().toString().trim();
            if (StringUtils.isEmpty(DirectUserStr)) {
                showCustomToast("请输入现场指挥人员！");
                return;
            }
            PrimaryInquestUser = zhukan_person.getText().toString().trim();
            if (StringUtils.isEmpty(PrimaryInquestUser)) {
                showCustomToast("请输入主勘人员！");
                return;
            }
            AssistInquestUser = xiekan_person.getText().toString().trim();
            if (StringUtils.isEmpty(AssistInquestUser)) {
                showCustomToast("请输入协勘人员！");
                return;
            }

            EGRequestParams params = new EGRequestParams();
            String url = "";
            // A new record goes to the save endpoint with no id; an existing record goes to the
            // modify endpoint and carries its id.
            if (StringUtils.isEmpty(mInfo_id)) {
                url = UrlConfig.tfJakkBaseInfo_save;
            } else {
                url = UrlConfig.tfJakkBaseInfo_modify;
                params.addBodyParameter("id",mInfo_id);
            }
            params.addBodyParameter("caseType", "" + anjiantypeid);//案件类型
            params.addBodyParameter("isLifeCase", "" + mingan);//是否命案
            params.addBodyParameter("isCriminal", "" + xingan);//是否刑案
            params.addBodyParameter("happenTime", "" + anfa_start_time);//案发开始时间
            params.addBodyParameter("happenEndTime", "" + HappenEndTime);//案发结束时间
            params.addBodyParameter("happenAddress", "" + HappenAddress);//案发地点
            String temp = poantime.getText().toString();
            // finishTime is left out of the body entirely when the view is blank, rather than
            // being sent as empty.
            if (!TextUtils.isEmpty(temp)) {
                params.addBodyParameter("finishTime", temp);//破案时间
            }
            params.addBodyParameter("assignOrg", "" + baogaodanweiType);//报告单位
            params.addBodyParameter("recvTime", RecvTime);//接勘时间
            params.addBodyParameter("recvUser", RecvUser);//接勘人
            // Any text other than "电话", including an empty view, is sent as mode 2.
            String temp2 = zhipaitype.getText().toString();
            if ("电话".equals(temp2)) {
                params.addBodyParameter("assignMode", "1");//派单方式
            } else {
                params.addBodyParameter("assignMode", "2");//派单方式
            }
            // isAssign and isReport are sent as "0" or "1" from the checkbox listeners or the
            // loaded record.
            params.addBodyParameter("isAssign", "" + isAssign);
            params.addBodyParameter("isReport", "" + isReport);
            params.addBodyParameter("handleTime", HandleTime);//出警时间
            params.addBodyParameter("inquestTime", "" + InquestTime);//勘验开始时间
            params.addBodyParameter("inquestEndTime", InquestEndTime);//勘验结束时间
            params.addBodyParameter("inquestAddress", "" + InquestAddress);//勘验地点
            params.addBodyParameter("longitude", Longitude);//经度
            params.addBodyParameter("latitude", "" + Latitude);//纬度
            params.addBodyParameter("protectPerson", ProtectPersonStr);//保护人姓名
            params.addBodyParameter("protectOrg", "" + ProtectOrg);//保护人单位
            params.addBodyParameter("protectMeasures", ProtectMeasuresType);//保护措施
            params.addBodyParameter("protectTime", "" + ProtectTime);//保护时间
            String temp4 = baohucuoshi_other.getText().toString();
            params.addBodyParameter("otherProtectMeasures", temp4);//其他保护措施
            params.addBodyParameter("flipDegree", "" + flipDegree);//翻动程度
            // The weather and wind ints are sent as decimal text, for example an id of 3 is sent
            // as "3".
            params.addBodyParameter("weatherState", "" + weatherid);//天气状态
            params.addBodyParameter("windDirection", "" + windid);//风向
            params.addBodyParameter("sunshineCondition", lightType);//光照条件
            params.addBodyParameter("directUser", "" + DirectUserStr);//现场指挥人员
            params.addBodyParameter("primaryInquestUser", PrimaryInquestUser);//主勘
            params.addBodyParameter("assistInquestUser", "" + AssistInquestUser);//协勘
            String temp3 = basemessage.getText().toString();
            // caseDesc is always present in the body, as "" when the description is empty.
            if(!TextUtils.isEmpty(temp3)){
                params.addBodyParameter("caseDesc",temp3);
            }else{
                params.addBodyParameter("caseDesc","");
            }
            // The operating user is read from stored preferences at submit time, so it is the user
            // who is logged in now.
            JSONObject object = PreferencesUtil.getInstatnce(this).getUser(this);
            optUser = object.getString("id");
            params.addBodyParameter("optUser", "" + optUser);//操作用户
            // Every submission from this form is sent with state "0".
            params.addBodyParameter("state", "0");//保存状态
            // On success the raw response string is shown as a toast before the app navigates
            // away.
            HttpUtil.post(Briefurvey_baseMessageActivity.this, url, params, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    showCustomToast(str);
                    doFinish();
                }

                @Override
                public void complete(String str) {

                }
            });
        }

    }

    /**
     * If the history list is already in the activity stack, finishes back to it; otherwise
     * finishes back to the survey main screen and opens a new history list.
     */
    private void doFinish() {
        boolean b = App.app().getAppManager().isHaveActivity("Briefurvey_HistoryListActivity");
        if (b) {
            App.app().getAppManager().finishToActivity("Briefurvey_HistoryListActivity");

        } else {
            App.app().getAppManager().finishToActivity("Briefurvey_MainActivity");
            startActivity(Briefurvey_HistoryListActivity.class, "历史记录");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results with no data or no extras, are ignored, leaving the form
        // unchanged.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        Bundle bundld = data.getExtras();
        if (bundld == null)
            return;
        // Results are dispatched on the "type" extra; the case type returns its value as a String,
        // while the other types return an int.
        if ("anjian_type".equals(bundld.getString("type"))) {
            String anjiantypename = bundld.getString("name");
            anjiantype.setText(Helper.value(anjiantypename, ""));
            anjiantypeid = bundld.getString("value");
        } else if ("baogaodanwei_type".equals(bundld.getString("type"))) {
            String baogaotypename = bundld.getString("name");
            baogaodanwei.setText(Helper.value(baogaotypename, ""));
            baogaoid = bundld.getInt("value");
        } else if ("baohucuoshi".equals(bundld.getString("type"))) {
            // A protection-measure result whose name is "其他" reveals the other-measures field; its
            // int value is kept in baohucuoshiid.
            if (bundld.getString("name").equals("其他"))
                baohucuoshi_other.setVisibility(View.VISIBLE);
            baohucuoshiid = bundld.getInt("value");
        } else if ("weather".equals(bundld.getString("type"))) {
            String weathername = bundld.getString("name");
            weather.setText(Helper.value(weathername, ""));
            // The weather id stored here is what setcommit sends as weatherState.
            weatherid = bundld.getInt("value");
        } else if ("wind".equals(bundld.getString("type"))) {
            String windname = bundld.getString("name");
            wind.setText(Helper.value(windname, ""));
            // The wind id stored here is what setcommit sends as windDirection.
            windid = bundld.getInt("value");
        }
    }

    private int baogaoid;
    private int baohucuoshiid;
}
