/*
 * Shows one psychiatric patient's follow-up visit form. It either pre-fills a new entry from the
 * patient's latest earlier visit or loads an existing record read-only. init reads paint_id and an
 * optional record id from the intent extras and wires the text watchers and push switches. With an
 * id it calls getData; without one it calls getLocation and getMessage. Click handlers keep the
 * integer state fields in step with orange (chosen) or gray backgrounds, and onCommit checks those
 * fields, posts them and finishes. For a loaded record the fk button opens a dialog whose text
 * commitContent posts against that record id.
 */
package com.dordator.android.spsp.app.activitys.Psychiatry;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.view.WiperSwitch;
import com.dordator.android.spsp.app.utils.BDLocationOpr;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.widget.views.MyDatePickerDialog;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.util.Calendar;

/**
 * 精神病-访视记录
 */
@ContentView(R.layout.activity_huifang)
public class PaintHuiFangActivity extends BaseAppActivity {

    /**
     * 服药状态(0--未选，1--服药，2--不服药)
     * 入院治疗状态(0--未选，1--入院，2--不入院)
     */
    private int medState, inHosTreatState;

    /**
     * 推送开关(0--否，1--是)
     * 落实市区医疗(0--未选，1--是，2--否)
     * 与卫生部门互相推送(0--未选，1--是，2--否)
     */
    private int visitPush, treatPush, rescuePush, communityCareState, healthDeptPush;

    /**
     * 医保、低保临时措施、精神病救治措施(-1--未选，0--无，1--有)
     * 推送开关(0--否，1--是)
     */
    private int hasInsurance, hasRescue, hasSubsidy, accidentPush;

    /**
     * 备注推送开关(0--否，1--是)
     */
    private int remarkPush;

    /**
     * 推送对象选择状态(0--不选，1--选择)
     */
    private int iMZ,iWS,iJD,iCL;

    /**
     * 回访记录id和患者id
     */
    private String id, paint_id;
    /**
     * Free-text service place, the alternative to the at-home answers. The watcher set in init
     * clears it while medState or inHosTreatState is non-zero, and the four at-home handlers
     * refuse to act while it holds text. onCommit sends it as workPlace only when both at-home
     * states are 0.
     */
    @ViewInject(R.id.ser_address)
    private EditText ser_address;
    /**
     * Hospital name, the alternative to the daily-treatment answers. The watcher clears it while
     * communityCareState or healthDeptPush is non-zero, and the four treatment handlers refuse
     * while it holds text. onCommit sends it as hosName only when both of those states are 0.
     */
    @ViewInject(R.id.hospital_name)
    private EditText hospital_name;
    /**
     * Accident case type, sent as caseNature only when non-empty after trimming; getData fills it
     * from the first entry of accRecList.
     */
    @ViewInject(R.id.acc_type)
    private EditText acc_type;
    /**
     * Accident description, sent as description only when non-empty; filled by getData from the
     * first accRecList entry.
     */
    @ViewInject(R.id.acc_detail)
    private EditText acc_detail;
    /**
     * Accident handling result, sent as result only when non-empty; filled by getData from the
     * first accRecList entry.
     */
    @ViewInject(R.id.acc_dispose)
    private EditText acc_dispose;
    /**
     * Accident date. It is written only by the onTime dialog callback or by getData, is never
     * typed into, and is sent as happenTime when non-empty.
     */
    @ViewInject(R.id.acc_time)
    private TextView acc_time;
    /**
     * Visit push switch; its listener mirrors the checked state into visitPush as 1 or 0.
     */
    @ViewInject(R.id.switch_zf)
    private WiperSwitch switch_zf;
    /**
     * no_eat and eat form one choice backed by medState, where no_eat stands for 2 and eat for 1.
     */
    @ViewInject(R.id.no_eat)
    private TextView no_eat;
    @ViewInject(R.id.eat)
    private TextView eat;
    /**
     * in_hospital and out_hospital form one choice backed by inHosTreatState, where in_hospital
     * stands for 1 and out_hospital for 2.
     */
    @ViewInject(R.id.in_hospital)
    private TextView in_hospital;
    @ViewInject(R.id.out_hospital)
    private TextView out_hospital;
    /**
     * Treatment push switch; its listener mirrors the checked state into treatPush.
     */
    @ViewInject(R.id.switch_jz)
    private WiperSwitch switch_jz;
    /**
     * luoshi and no_luoshi form one choice backed by communityCareState, where luoshi stands for 1
     * and no_luoshi for 2.
     */
    @ViewInject(R.id.luoshi)
    private TextView luoshi;
    @ViewInject(R.id.no_luoshi)
    private TextView no_luoshi;
    /**
     * tuisong and no_tuisong form one choice backed by healthDeptPush, where tuisong stands for 1
     * and no_tuisong for 2.
     */
    @ViewInject(R.id.tuisong)
    private TextView tuisong;
    @ViewInject(R.id.no_tuisong)
    private TextView no_tuisong;
    /**
     * Rescue push switch; its listener mirrors the checked state into rescuePush.
     */
    @ViewInject(R.id.switch_jzhu)
    private WiperSwitch switch_jzhu;
    /**
     * yibao and no_yibao set hasInsurance to 1 or 0. Unlike the at-home pairs, a tap always
     * selects, so the field can never return to -1.
     */
    @ViewInject(R.id.yibao)
    private TextView yibao;
    @ViewInject(R.id.no_yibao)
    private TextView no_yibao;
    /**
     * dibao and no_dibao set hasRescue to 1 or 0 in the same select-only way.
     */
    @ViewInject(R.id.dibao)
    private TextView dibao;
    @ViewInject(R.id.no_dibao)
    private TextView no_dibao;
    /**
     * buzhu and no_buzhu set hasSubsidy to 1 or 0 in the same select-only way.
     */
    @ViewInject(R.id.buzhu)
    private TextView buzhu;
    @ViewInject(R.id.no_buzhu)
    private TextView no_buzhu;
    /**
     * Accident push switch; its listener mirrors the checked state into accidentPush.
     */
    @ViewInject(R.id.switch_zs)
    private WiperSwitch switch_zs;
    /**
     * Remark push switch; its listener mirrors the checked state into remarkPush.
     */
    @ViewInject(R.id.switch_mark)
    private WiperSwitch switch_mark;
    /**
     * Submit button. It is hidden when isHide is set and again after getData loads a record, so
     * only the new-record path can submit.
     */
    @ViewInject(R.id.commit)
    private Button commit;
    /**
     * Location helper, created only on the new-record path by getLocation.
     */
    private BDLocationOpr locationOpr;
    /**
     * Visit address string. It is written asynchronously by the location callback and stays null
     * until the first result arrives; onCommit sends whatever it holds at that moment as
     * visitAddress.
     */
    private String address;
    /**
     * Accident place, sent as happenAreaName only when non-empty.
     */
    @ViewInject(R.id.acc_address)
    private EditText acc_address;
    /**
     * Remarks text, sent as remarks only when non-empty.
     */
    @ViewInject(R.id.mark)
    private EditText mark;
    /**
     * mz, ws, cl and jd are push-target toggles whose flags iMZ, iWS, iCL and iJD add the codes 4,
     * 3, 5 and 6 to pushPerson on commit.
     */
    @ViewInject(R.id.mz)
    private TextView mz;
    @ViewInject(R.id.ws)
    private TextView ws;
    @ViewInject(R.id.cl)
    private TextView cl;
    @ViewInject(R.id.jd)
    private TextView jd;
    private Boolean isShow = false;
    /**
     * Set from the extras only when an id is present, so a new record always starts editable. When
     * true it hides commit and fk, and keeps getData from showing fk again.
     */
    private Boolean isHide = false;

    /**
     * Steps run in a fixed order: extras first (isHide decides what is hidden), then state
     * defaults, then listeners, and last the load. Loading last means any text that getMessage or
     * getData writes reaches the watchers with the states already defined.
     */
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            paint_id = bundle.getString("paint_id");
            // Only an existing record carries an id, and only then is the read-only flag read.
            if (bundle.containsKey("id")) {
                id = bundle.getString("id");
                isHide = bundle.getBoolean("isHide");
            }
            bundle.getString("type");
        }
        if (isHide) {
            commit.setVisibility(View.GONE);
            fk.setVisibility(View.GONE);
        }
        // Choice states start at 0, meaning unselected. The three yes/no fields start at -1 so
        // onCommit can tell an unchosen answer from an explicit "no" (0).
        medState = 0;
        inHosTreatState = 0;
        visitPush = 0;
        treatPush = 0;
        communityCareState = 0;
        healthDeptPush = 0;
        hasInsurance = -1;
        hasRescue = -1;
        hasSubsidy = -1;
        accidentPush = 0;
        remarkPush = 0;
        iMZ = 0;
        iWS = 0;
        iJD = 0;
        iCL = 0;
        // Keeps the service place and the at-home answers mutually exclusive. Once a medication or
        // admission choice exists, any typed character is rejected and wiped.
        ser_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: medState = 1 and the user types "a", so the toast shows and setText("")
                // fires this callback again. The text is now empty, so the condition fails and the
                // callback does not recurse further.
                if ((medState != 0 || inHosTreatState != 0) && !StringUtils.isEmpty(ser_address.getText().toString())) {
                    PaintHuiFangActivity.this.showCustomToast("已选择在家的状态,服务处所不可编辑");
                    ser_address.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The same exclusivity rule for the hospital name against the two daily-treatment answers;
        // here the text is trimmed before the emptiness test.
        hospital_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty name is rejected while either treatment state is non-zero; clearing
                // it re-enters this callback with empty text, which ends the loop.
                if ((communityCareState != 0 || healthDeptPush != 0) && !StringUtils.isEmpty(hospital_name.getText().toString().trim())) {
                    PaintHuiFangActivity.this.showCustomToast("已选择日常治疗的状态,医院名称不可编辑");
                    hospital_name.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Each push switch listener copies the new checked state into its 0/1 field and passes the
        // same state back to the switch.
        switch_zf.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                if (checkState) {
                    switch_zf.setChecked(checkState);
                    visitPush = 1;
                } else {
                    switch_zf.setChecked(checkState);
                    visitPush = 0;
                }
            }
        });
        switch_jz.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                if (checkState) {
                    switch_jz.setChecked(checkState);
                    treatPush = 1;
                } else {
                    switch_jz.setChecked(checkState);
                    treatPush = 0;
                }
            }
        });
        switch_jzhu.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                if (checkState) {
                    switch_jzhu.setChecked(checkState);
                    rescuePush = 1;
                } else {
                    switch_jzhu.setChecked(checkState);
                    rescuePush = 0;
                }
            }
        });
        // Here the flag is set first and setChecked follows for both branches; the effect is the
        // same as in the three switches above.
        switch_zs.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                if (checkState) {
                    accidentPush = 1;
                } else {
                    accidentPush = 0;
                }
                switch_zs.setChecked(checkState);
            }
        });
        switch_mark.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                if (checkState) {
                    remarkPush = 1;
                } else {
                    remarkPush = 0;
                }
                switch_mark.setChecked(checkState);
            }
        });
        // The presence of an id picks the mode: view an existing record, or start a new one that
        // needs the current location and the previous visit as defaults.
        if (!StringUtils.isEmpty(id)) {
            getData();
        } else {
            getLocation();
            getMessage();
        }
    }

    /**
     * 获取最新上一次回访信息
     */
    private void getMessage() {
        // Loads the most recent earlier visit for this patient and copies its answers into both
        // the state fields and the button backgrounds. The user then starts from last time's
        // values and can still change them.
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("PatID", paint_id);
        HttpUtil.post(this, UrlConfig.PAINT_HUIFANG_NEWDETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // An empty response leaves the defaults from init in place, so every choice starts
                // unselected.
                if (!StringUtils.isEmpty(str)) {
                    JSONObject object = JSON.parseObject(str);
                    visitPush = object.getIntValue("visitPush");
                    if (visitPush == 1) {
                        switch_zf.setChecked(true);
                    }
                    // isInHome == 1 picks the at-home branch. medState 1 highlights eat and any
                    // other value highlights no_eat; the admission answer is handled the same way.
                    // Otherwise only workPlace is shown, and because medState and inHosTreatState
                    // stay 0 in that branch, the ser_address watcher accepts the text.
                    int isInHome = object.getIntValue("isInHome");
                    if (isInHome == 1) {
                        medState = object.getIntValue("medState");
                        if (medState == 1) {
                            eat.setBackgroundResource(R.drawable.select_orange_bg);
                        } else {
                            no_eat.setBackgroundResource(R.drawable.select_orange_bg);
                        }
                        inHosTreatState = object.getIntValue("inHosTreatState");
                        if (inHosTreatState == 1) {
                            in_hospital.setBackgroundResource(R.drawable.select_orange_bg);
                        } else {
                            out_hospital.setBackgroundResource(R.drawable.select_orange_bg);
                        }
                    } else {
                        ser_address.setText(object.getString("workPlace"));
                    }
                    treatPush = object.getIntValue("treatPush");
                    if (treatPush == 1) {
                        switch_jz.setChecked(true);
                    }
                    // The same split for treatment: isInHomeTreat == 1 restores the two treatment
                    // answers, otherwise only hosName is written into hospital_name, which its
                    // watcher allows because both states are still 0.
                    int isInHomeTreat = object.getIntValue("isInHomeTreat");
                    if (isInHomeTreat == 1) {
                        communityCareState = object.getIntValue("communityCareState");
                        if (communityCareState == 1) {
                            luoshi.setBackgroundResource(R.drawable.select_orange_bg);
                        } else {
                            no_luoshi.setBackgroundResource(R.drawable.select_orange_bg);
                        }
                        healthDeptPush = object.getIntValue("healthDeptPush");
                        if (healthDeptPush == 1) {
                            tuisong.setBackgroundResource(R.drawable.select_orange_bg);
                        } else {
                            no_tuisong.setBackgroundResource(R.drawable.select_orange_bg);
                        }
                    } else {
                        hospital_name.setText(object.getString("hosName"));
                    }
                    rescuePush = object.getIntValue("rescuePush");
                    if (rescuePush == 1) {
                        switch_jzhu.setChecked(true);
                    }
                    // getIntValue yields 0 for a missing key. An absent field therefore counts as
                    // "no", highlights the no-button, and gets past the -1 check in onCommit.
                    hasInsurance = object.getIntValue("hasInsurance");
                    if (hasInsurance == 1) {
                        yibao.setBackgroundResource(R.drawable.select_orange_bg);
                    } else {
                        no_yibao.setBackgroundResource(R.drawable.select_orange_bg);
                    }

                    hasRescue = object.getIntValue("hasRescue");
                    if (hasRescue == 1) {
                        dibao.setBackgroundResource(R.drawable.select_orange_bg);
                    } else {
                        no_dibao.setBackgroundResource(R.drawable.select_orange_bg);
                    }
                    hasSubsidy = object.getIntValue("hasSubsidy");
                    if (hasSubsidy == 1) {
                        buzhu.setBackgroundResource(R.drawable.select_orange_bg);
                    } else {
                        no_buzhu.setBackgroundResource(R.drawable.select_orange_bg);
                    }
                    accidentPush = object.getIntValue("accidentPush");
                    if (accidentPush == 1) {
                        switch_zs.setChecked(true);
                    }
                    remarkPush = object.getIntValue("remarkPush");
                    if (remarkPush == 1) {
                        switch_mark.setChecked(true);
                    }
                    String remarks = object.getString("remarks");
                    if (!StringUtils.isEmpty(remarks)) {
                        mark.setText(remarks);
                    } else {
                        mark.setHint("");
                    }
                    // pushPerson is a comma-separated list of codes. Each known code highlights
                    // its toggle and sets its flag, so a later commit sends it again: "3" maps to
                    // ws, "4" to mz, "5" to cl and "6" to jd, and other codes are ignored.
                    // Example: "4,6" selects mz and jd and leaves iWS and iCL at 0.
                    String[] arr = object.getString("pushPerson").split(",");
                    if (arr != null && arr.length > 0) {
                        for (int i = 0; i < arr.length; i++) {
                            switch (arr[i]) {
                                case "3":
                                    ws.setBackgroundResource(R.drawable.select_orange_bg);
                                    iWS = 1;
                                    break;
                                case "4":
                                    mz.setBackgroundResource(R.drawable.select_orange_bg);
                                    iMZ = 1;
                                    break;
                                case "5":
                                    cl.setBackgroundResource(R.drawable.select_orange_bg);
                                    iCL = 1;
                                    break;
                                case "6":
                                    jd.setBackgroundResource(R.drawable.select_orange_bg);
                                    iJD = 1;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * 获取当前位置-访视地址
     */
    private void getLocation() {
        // Starts a location request whose callback stores only the address string; the result
        // arrives later, so address may still be null when the user commits.
        locationOpr = new BDLocationOpr(new BDLocationOpr.OnLocationResult() {
            @Override
            public void onOk(BDLocation location) {
                address = location.getAddrStr();
            }
        }, this);
        locationOpr.startGPS();
    }

    /**
     * 在家-不服药
     */
    @Event(R.id.no_eat)
    private void onNoEat(View view) {
        // No choice is possible while a service place is entered. Transitions: 0 becomes 2; 1
        // becomes 2 and grays eat; 2 becomes 0 and grays itself. Tapping the chosen option again
        // therefore clears the choice.
        String str = ser_address.getText().toString().trim();
        if (!StringUtils.isEmpty(str)) {
            showCustomToast("已填写服务处所，在家状态不可选择");
        } else {
            if (medState == 0) {
                no_eat.setBackgroundResource(R.drawable.select_orange_bg);
                medState = 2;
            } else if (medState == 1) {
                eat.setBackgroundResource(R.drawable.gray_rect_bg);
                no_eat.setBackgroundResource(R.drawable.select_orange_bg);
                medState = 2;
            } else if (medState == 2) {
                no_eat.setBackgroundResource(R.drawable.gray_rect_bg);
                medState = 0;
            }
        }
    }

    /**
     * 在家-服药
     */
    @Event(R.id.eat)
    private void onEat(View view) {
        // Mirror of onNoEat. Transitions: 0 becomes 1; 1 becomes 0; 2 becomes 1 and grays no_eat.
        String str = ser_address.getText().toString().trim();
        if (!StringUtils.isEmpty(str)) {
            showCustomToast("已填写服务处所，在家状态不可选择");
        } else {
            if (medState == 0) {
                eat.setBackgroundResource(R.drawable.select_orange_bg);
                medState = 1;
            } else if (medState == 1) {
                eat.setBackgroundResource(R.drawable.gray_rect_bg);
                medState = 0;
            } else if (medState == 2) {
                eat.setBackgroundResource(R.drawable.select_orange_bg);
                no_eat.setBackgroundResource(R.drawable.gray_rect_bg);
                medState = 1;
            }
        }
    }

    /**
     * 在家-不入院
     */
    @Event(R.id.out_hospital)
    private void outHospital(View view) {
        // The same three-way toggle for admission. Transitions: 0 becomes 2; 1 becomes 2 and grays
        // in_hospital; 2 becomes 0.
        String str = ser_address.getText().toString().trim();
        if (!StringUtils.isEmpty(str)) {
            showCustomToast("已填写服务处所，在家状态不可选择");
        } else {
            if (inHosTreatState == 0) {
                inHosTreatState = 2;
                out_hospital.setBackgroundResource(R.drawable.select_orange_bg);
            } else if (inHosTreatState == 1) {
                inHosTreatState = 2;
                in_hospital.setBackgroundResource(R.drawable.gray_rect_bg);
                out_hospital.setBackgroundResource(R.drawable.select_orange_bg);
            } else if (inHosTreatState == 2) {
                inHosTreatState = 0;
                out_hospital.setBackgroundResource(R.drawable.gray_rect_bg);
            }
        }
    }

    /**
     * 在家-入院
     */
    @Event(R.id.in_hospital)
    private void inHospital(View view) {
        // Mirror of outHospital. Transitions: 0 becomes 1; 1 becomes 0; 2 becomes 1 and grays
        // out_hospital.
        String str = ser_address.getText().toString().trim();
        if (!StringUtils.isEmpty(str)) {
            showCustomToast("已填写服务处所，在家状态不可选择");
        } else {
            if (inHosTreatState == 0) {
                inHosTreatState = 1;
                in_hospital.setBackgroundResource(R.drawable.select_orange_bg);
            } else if (inHosTreatState == 1) {
                inHosTreatState = 0;
                in_hospital.setBackgroundResource(R.drawable.gray_rect_bg);
            } else if (inHosTreatState == 2) {
                inHosTreatState = 1;
                in_hospital.setBackgroundResource(R.drawable.select_orange_bg);
                out_hospital.setBackgroundResource(R.drawable.gray_rect_bg);
            }
        }
    }

    /**
     * 日常治疗-落实市区医疗
     */
    @Event(R.id.luoshi)
    private void onLuoshi(View view) {
        // Blocked while a hospital name is entered. Transitions for communityCareState: 0 becomes
        // 1; 1 becomes 0; 2 becomes 1 and grays no_luoshi.
        String str = hospital_name.getText().toString().trim();
        if (!StringUtils.isEmpty(str)) {
            showCustomToast("已填写医院名称，日常治疗状态不可选择");
        } else {
            if (communityCareState == 0) {
                luoshi.setBackgroundResource(R.drawable.select_orange_bg);
                communityCareState = 1;
            } else if (communityCareState == 1) {
                luoshi.setBackgroundResource(R.drawable.gray_rect_bg);
                communityCareState = 0;
            } else if (communityCareState == 2) {
                no_luoshi.setBackgroundResource(R.drawable.gray_rect_bg);
                luoshi.setBackgroundResource(R.drawable.select_orange_bg);
                communityCareState = 1;
            }
        }
    }

    /**
     * 日常治疗-未落实市区医疗
     */
    @Event(R.id.no_luoshi)
    private void onNoLuoshi(View view) {
        // Blocked while a hospital name is entered. Transitions: 0 becomes 2; 1 becomes 2 and
        // grays luoshi; 2 becomes 0.
        String str = hospital_name.getText().toString().trim();
        if (!StringUtils.isEmpty(str)) {
            showCustomToast("已填写医院名称，日常治疗状态不可选择");
        } else {
            if (communityCareState == 0) {
                no_luoshi.setBackgroundResource(R.drawable.select_orange_bg);
                communityCareState = 2;
            } else if (communityCareState == 1) {
                luoshi.setBackgroundResource(R.drawable.gray_rect_bg);
                no_luoshi.setBackgroundResource(R.drawable.select_orange_bg);
                communityCareState = 2;
            } else if (communityCareState == 2) {
                no_luoshi.setBackgroundResource(R.drawable.gray_rect_bg);
                communityCareState = 0;
            }
        }
    }

    /**
     * 日常治疗-与卫生部门互相推送
     */
    @Event(R.id.tuisong)
    private void onTuisong(View view) {
        // Blocked while a hospital name is entered. Transitions for healthDeptPush: 0 becomes 1; 1
        // becomes 0; 2 becomes 1 and grays no_tuisong.
        String str = hospital_name.getText().toString().trim();
        if (!StringUtils.isEmpty(str)) {
            showCustomToast("已填写医院名称，日常治疗状态不可选择");
        } else {
            if (healthDeptPush == 0) {
                tuisong.setBackgroundResource(R.drawable.select_orange_bg);
                healthDeptPush = 1;
            } else if (healthDeptPush == 1) {
                tuisong.setBackgroundResource(R.drawable.gray_rect_bg);
                healthDeptPush = 0;
            } else if (healthDeptPush == 2) {
                tuisong.setBackgroundResource(R.drawable.select_orange_bg);
                no_tuisong.setBackgroundResource(R.drawable.gray_rect_bg);
                healthDeptPush = 1;
            }
        }
    }

    /**
     * 日常治疗-不推送
     */
    @Event(R.id.no_tuisong)
    private void onNoTuisong(View view) {
        // Blocked while a hospital name is entered. Transitions: 0 becomes 2; 1 becomes 2 and
        // grays tuisong; 2 becomes 0.
        String str = hospital_name.getText().toString().trim();
        if (!StringUtils.isEmpty(str)) {
            showCustomToast("已填写医院名称，日常治疗状态不可选择");
        } else {
            if (healthDeptPush == 0) {
                no_tuisong.setBackgroundResource(R.drawable.select_orange_bg);
                healthDeptPush = 2;
            } else if (healthDeptPush == 1) {
                tuisong.setBackgroundResource(R.drawable.gray_rect_bg);
                no_tuisong.setBackgroundResource(R.drawable.select_orange_bg);
                healthDeptPush = 2;
            } else if (healthDeptPush == 2) {
                no_tuisong.setBackgroundResource(R.drawable.gray_rect_bg);
                healthDeptPush = 0;
            }
        }
    }

    /**
     * 医保-有
     */
    @Event(R.id.yibao)
    private void onYibao(View view) {
        // Always selects "has", with no toggle back, and repaints both buttons so exactly one
        // looks chosen.
        hasInsurance = 1;
        yibao.setBackgroundResource(R.drawable.select_orange_bg);
        no_yibao.setBackgroundResource(R.drawable.gray_rect_bg);
    }

    /**
     * 医保-没有（选中）
     */
    @Event(R.id.no_yibao)
    private void onNoYibao(View view) {
        // Always selects "has none" (0), which onCommit counts as answered, unlike the initial -1.
        hasInsurance = 0;
        yibao.setBackgroundResource(R.drawable.gray_rect_bg);
        no_yibao.setBackgroundResource(R.drawable.select_orange_bg);
    }

    /**
     * 低保-有
     */
    @Event(R.id.dibao)
    private void onDibao(View view) {
        // Always selects 1 for hasRescue and grays the opposite button.
        hasRescue = 1;
        dibao.setBackgroundResource(R.drawable.select_orange_bg);
        no_dibao.setBackgroundResource(R.drawable.gray_rect_bg);
    }

    /**
     * 低保-没有（选中）
     */
    @Event(R.id.no_dibao)
    private void onNoDibao(View view) {
        // Always selects 0 for hasRescue and grays the opposite button.
        hasRescue = 0;
        no_dibao.setBackgroundResource(R.drawable.select_orange_bg);
        dibao.setBackgroundResource(R.drawable.gray_rect_bg);
    }

    /**
     * 补助-有
     */
    @Event(R.id.buzhu)
    private void onBuzhu(View view) {
        // Always selects 1 for hasSubsidy and grays the opposite button.
        hasSubsidy = 1;
        buzhu.setBackgroundResource(R.drawable.select_orange_bg);
        no_buzhu.setBackgroundResource(R.drawable.gray_rect_bg);
    }

    /**
     * 补助-没有（选中）
     */
    @Event(R.id.no_buzhu)
    private void onNoBuzhu(View view) {
        // Always selects 0 for hasSubsidy and grays the opposite button.
        hasSubsidy = 0;
        no_buzhu.setBackgroundResource(R.drawable.select_orange_bg);
        buzhu.setBackgroundResource(R.drawable.gray_rect_bg);
    }

    /**
     * The last date picked in onTime, kept so that reopening the dialog starts from it; the month
     * is 1-based.
     */
    private int accYear;
    private int accMonth;
    private int accDay;

    @Event(R.id.acc_time)
    private void onTime(View view) {
        // Opens the date dialog. When acc_time is still empty it starts at today; otherwise it
        // reuses the stored fields from the previous pick.
        final MyDatePickerDialog mDialog = new MyDatePickerDialog(this, true);
        String sTime = acc_time.getText().toString();
        if (StringUtils.isEmpty(sTime)) {
            Calendar mCalendar = Calendar.getInstance();
            accYear = mCalendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to keep accMonth 1-based like the
            // dialog's values.
            accMonth = mCalendar.get(Calendar.MONTH) + 1;
            accDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        }
        mDialog.setDate(accYear, accMonth, accDay);
        mDialog.show();
        // The listener is attached after show(), so it only fires on a later user confirmation.
        mDialog.setBirthdayListener(new MyDatePickerDialog.OnBirthListener() {

            @Override
            public void onClick(String year, String month, String day) {
                // The dialog returns strings. They are parsed back into the stored fields for the
                // next opening, and the label joins them with "-" exactly as given, with no
                // padding added here.
                accYear = Integer.parseInt(year);
                accMonth = Integer.parseInt(month);
                accDay = Integer.parseInt(day);
                acc_time.setText(year + "-" + month + "-" + day);
            }
        });
    }

    @Event(R.id.mz)
    private void onMZ(View view) {
        // Flips iMZ between 0 and 1 together with the orange or gray background; onCommit turns a
        // 1 into code 4.
        if (iMZ == 0) {
            mz.setBackgroundResource(R.drawable.select_orange_bg);
            iMZ = 1;
        } else if (iMZ == 1) {
            mz.setBackgroundResource(R.drawable.gray_rect_bg);
            iMZ = 0;
        }
    }

    @Event(R.id.ws)
    private void onWS(View view) {
        // Flips iWS between 0 and 1; a 1 contributes code 3 to pushPerson.
        if (iWS == 0) {
            ws.setBackgroundResource(R.drawable.select_orange_bg);
            iWS = 1;
        } else {
            ws.setBackgroundResource(R.drawable.gray_rect_bg);
            iWS = 0;
        }
    }

    @Event(R.id.jd)
    private void onJD(View view) {
        // Flips iJD between 0 and 1; a 1 contributes code 6 to pushPerson.
        if (iJD == 0) {
            jd.setBackgroundResource(R.drawable.select_orange_bg);
            iJD = 1;
        } else {
            jd.setBackgroundResource(R.drawable.gray_rect_bg);
            iJD = 0;
        }
    }

    @Event(R.id.cl)
    private void onCL(View view) {
        // Flips iCL between 0 and 1; a 1 contributes code 5 to pushPerson.
        if (iCL == 0) {
            cl.setBackgroundResource(R.drawable.select_orange_bg);
            iCL = 1;
        } else {
            cl.setBackgroundResource(R.drawable.gray_rect_bg);
            iCL = 0;
        }
    }

    @Event(R.id.commit)
    private void onCommit(View view) {
        // Checks run in order and stop at the first failure. At home needs both medState and
        // inHosTreatState; with neither set, a service place is required instead. Example:
        // medState 1 and inHosTreatState 0 ask for the admission choice.
        String work_place = ser_address.getText().toString().trim();
        if (medState == 0 && inHosTreatState == 0) {
            if (StringUtils.isEmpty(work_place)) {
                showCustomToast("请选择在家或外出务工其中一种情况");
                return;
            }
        } else {
            if (medState == 0) {
                showCustomToast("请选择服药情况");
                return;
            } else if (inHosTreatState == 0) {
                showCustomToast("请选择是否需要入院治疗");
                return;
            }
        }
        // The same rule for treatment: both communityCareState and healthDeptPush, or neither plus
        // a hospital name. Example: both 0 and an empty name asks the user to pick one case.
        String hos_name = hospital_name.getText().toString().trim();
        if (communityCareState == 0 && healthDeptPush == 0) {
            if (StringUtils.isEmpty(hos_name)) {
                showCustomToast("请选择日常治疗或入院治疗其中一种情况");
                return;
            }
        } else {
            if (communityCareState == 0) {
                showCustomToast("请选择是否落实市区医疗");
                return;
            } else if (healthDeptPush == 0) {
                showCustomToast("请选择是否与卫生部门互相推送");
                return;
            }
        }
        // -1 means never chosen. The request is built only in the final else, so an unanswered
        // yes/no pair blocks submission even though these branches do not return.
        if (hasInsurance < 0) {
            showCustomToast("请选择有无医保");
        } else if (hasRescue < 0) {
            showCustomToast("请选择有无低保临时措施");
        } else if (hasSubsidy < 0) {
            showCustomToast("请选择有无精神病救治措施");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("patID", paint_id);
            para.addBodyParameter("visitPush", visitPush + "");
            // Only chosen states are sent. workPlace goes out only in the away case, so a cleared
            // field cannot override an at-home answer.
            if (medState > 0) {
                para.addBodyParameter("medState", medState + "");
            }
            if (inHosTreatState > 0) {
                para.addBodyParameter("inHosTreatState", inHosTreatState + "");
            }
            if (medState == 0 && inHosTreatState == 0) {
                para.addBodyParameter("workPlace", work_place);
            }
            para.addBodyParameter("treatPush", treatPush + "");
            // The treatment fields follow the same rule: states only when non-zero, hosName only
            // when both are 0.
            if (communityCareState > 0) {
                para.addBodyParameter("communityCareState", communityCareState + "");
            }
            if (healthDeptPush > 0) {
                para.addBodyParameter("healthDeptPush", healthDeptPush + "");
            }
            if (communityCareState == 0 && healthDeptPush == 0) {
                para.addBodyParameter("hosName", hos_name);
            }
            para.addBodyParameter("rescuePush", rescuePush + "");
            para.addBodyParameter("hasInsurance", hasInsurance + "");
            para.addBodyParameter("hasRescue", hasRescue + "");
            para.addBodyParameter("hasSubsidy", hasSubsidy + "");
            // address comes from the location callback and is still null if no result has arrived
            // yet.
            para.addBodyParameter("visitAddress", address);//访视地址
            para.addBodyParameter("accidentPush", accidentPush + "");
            // Each accident detail is optional and is added only when its trimmed text is
            // non-empty.
            String caseNature = acc_type.getText().toString().trim();
            if (!StringUtils.isEmpty(caseNature)) {
                para.addBodyParameter("caseNature", caseNature);
            }
            String happenTime = acc_time.getText().toString().trim();
            if (!StringUtils.isEmpty(happenTime)) {
                para.addBodyParameter("happenTime", happenTime);
            }
            String happenAreaName = acc_address.getText().toString().trim();
            if (!StringUtils.isEmpty(happenAreaName)) {
                para.addBodyParameter("happenAreaName", happenAreaName);
            }
            String description = acc_detail.getText().toString().trim();
            if (!StringUtils.isEmpty(description)) {
                para.addBodyParameter("description", description);
            }
            String result = acc_dispose.getText().toString().trim();
            if (!StringUtils.isEmpty(result)) {
                para.addBodyParameter("result", result);
            }
            para.addBodyParameter("remarkPush", remarkPush + "");
            String remarks = mark.getText().toString().trim();
            if (!StringUtils.isEmpty(remarks)) {
                para.addBodyParameter("remarks", remarks);
            }
            // The operating user is the stored user's "id" value.
            para.addBodyParameter("optUser", PreferencesUtil.getInstatnce(this).getUser(this).getString("id"));
            // Codes are appended in a fixed order, 4, 3, 6, 5, whatever the tap order, with commas
            // only between entries. Example: iWS = 1 and iCL = 1 give "3,5"; no selection sends an
            // empty string.
            String pushPerson = "";
            if (iMZ > 0) {
                if (StringUtils.isEmpty(pushPerson)) {
                    pushPerson = pushPerson + "4";
                } else {
                    pushPerson = pushPerson + "," + "4";
                }
            }
            if (iWS > 0) {
                if (StringUtils.isEmpty(pushPerson)) {
                    pushPerson = pushPerson + "3";
                } else {
                    pushPerson = pushPerson + "," + "3";
                }
            }
            if (iJD > 0) {
                if (StringUtils.isEmpty(pushPerson)) {
                    pushPerson = pushPerson + "6";
                } else {
                    pushPerson = pushPerson + "," + "6";
                }
            }
            if (iCL > 0) {
                if (StringUtils.isEmpty(pushPerson)) {
                    pushPerson = pushPerson + "5";
                } else {
                    pushPerson = pushPerson + "," + "5";
                }
            }
            para.addBodyParameter("pushPerson", pushPerson);
            // On success the screen shows a toast and closes; complete does nothing.
            HttpUtil.post(this, UrlConfig.PAINT_HUIFANG_ADD, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    PaintHuiFangActivity.this.showCustomToast("添加成功");
                    PaintHuiFangActivity.this.finish();
                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }

    private void getData() {
        // Loads one existing record by id and patient id, fills every control the way getMessage
        // does, then locks the form read-only.
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        para.addBodyParameter("patID", paint_id);
        HttpUtil.post(this, UrlConfig.PAINT_HUIFANG_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // The parsed response is kept in the object field because onFk later reads
                // roleFlag from it.
                object = JSON.parseObject(str);
                visitPush = object.getIntValue("visitPush");
                if (visitPush == 1) {
                    switch_zf.setChecked(true);
                }
                int isInHome = object.getIntValue("isInHome");
                if (isInHome == 1) {
                    medState = object.getIntValue("medState");
                    if (medState == 1) {
                        eat.setBackgroundResource(R.drawable.select_orange_bg);
                    } else {
                        no_eat.setBackgroundResource(R.drawable.select_orange_bg);
                    }
                    inHosTreatState = object.getIntValue("inHosTreatState");
                    if (inHosTreatState == 1) {
                        in_hospital.setBackgroundResource(R.drawable.select_orange_bg);
                    } else {
                        out_hospital.setBackgroundResource(R.drawable.select_orange_bg);
                    }
                } else {
                    ser_address.setText(object.getString("workPlace"));
                }
                treatPush = object.getIntValue("treatPush");
                if (treatPush == 1) {
                    switch_jz.setChecked(true);
                }
                int isInHomeTreat = object.getIntValue("isInHomeTreat");
                if (isInHomeTreat == 1) {
                    communityCareState = object.getIntValue("communityCareState");
                    if (communityCareState == 1) {
                        luoshi.setBackgroundResource(R.drawable.select_orange_bg);
                    } else {
                        no_luoshi.setBackgroundResource(R.drawable.select_orange_bg);
                    }
                    healthDeptPush = object.getIntValue("healthDeptPush");
                    if (healthDeptPush == 1) {
                        tuisong.setBackgroundResource(R.drawable.select_orange_bg);
                    } else {
                        no_tuisong.setBackgroundResource(R.drawable.select_orange_bg);
                    }
                } else {
                    hospital_name.setText(object.getString("hosName"));
                }
                rescuePush = object.getIntValue("rescuePush");
                if (rescuePush == 1) {
                    switch_jzhu.setChecked(true);
                }
                hasInsurance = object.getIntValue("hasInsurance");
                if (hasInsurance == 1) {
                    yibao.setBackgroundResource(R.drawable.select_orange_bg);
                } else {
                    no_yibao.setBackgroundResource(R.drawable.select_orange_bg);
                }

                hasRescue = object.getIntValue("hasRescue");
                if (hasRescue == 1) {
                    dibao.setBackgroundResource(R.drawable.select_orange_bg);
                } else {
                    no_dibao.setBackgroundResource(R.drawable.select_orange_bg);
                }
                hasSubsidy = object.getIntValue("hasSubsidy");
                if (hasSubsidy == 1) {
                    buzhu.setBackgroundResource(R.drawable.select_orange_bg);
                } else {
                    no_buzhu.setBackgroundResource(R.drawable.select_orange_bg);
                }
                accidentPush = object.getIntValue("accidentPush");
                if (accidentPush == 1) {
                    switch_zs.setChecked(true);
                }
                JSONArray accArr = object.getJSONArray("accRecList");
                // Only the first accident record is shown. With no list an empty JSONObject stands
                // in, so the getters below return null or 0 and each field falls to its blank-hint
                // branch.
                JSONObject accRecList = (accArr != null && !accArr.isEmpty()) ? (JSONObject) accArr.get(0) : new JSONObject();
                String caseNature = accRecList.getString("caseNature");
                if (!StringUtils.isEmpty(caseNature)) {
                    acc_type.setText(caseNature);
                } else {
                    acc_type.setHint("");
                }
                // happenTime is a millisecond timestamp formatted as yyyy-MM-dd; 0 or a missing
                // value clears the hint instead.
                long happenTime = accRecList.getLongValue("happenTime");
                if (happenTime > 0) {
                    acc_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd", happenTime));
                } else {
                    acc_time.setHint("");
                }
                String happenAreaName = accRecList.getString("happenAreaName");
                if (!StringUtils.isEmpty(happenAreaName)) {
                    acc_address.setText(happenAreaName);
                } else {
                    acc_address.setHint("");
                }
                String description = accRecList.getString("description");
                if (!StringUtils.isEmpty(description)) {
                    acc_detail.setText(description);
                } else {
                    acc_detail.setHint("");
                }
                String result = accRecList.getString("result");
                if (!StringUtils.isEmpty(result)) {
                    acc_dispose.setText(result);
                } else {
                    acc_dispose.setHint("");
                }
                remarkPush = object.getIntValue("remarkPush");
                if (remarkPush == 1) {
                    switch_mark.setChecked(true);
                }
                String remarks = object.getString("remarks");
                if (!StringUtils.isEmpty(remarks)) {
                    mark.setText(remarks);
                } else {
                    mark.setHint("");
                }
                // Same code mapping as in getMessage: "3" maps to ws, "4" to mz, "5" to cl and "6"
                // to jd, and other codes are skipped.
                String[] arr = object.getString("pushPerson").split(",");
                if (arr != null && arr.length > 0) {
                    for (int i = 0; i < arr.length; i++) {
                        switch (arr[i]) {
                            case "3":
                                ws.setBackgroundResource(R.drawable.select_orange_bg);
                                break;
                            case "4":
                                mz.setBackgroundResource(R.drawable.select_orange_bg);
                                break;
                            case "5":
                                cl.setBackgroundResource(R.drawable.select_orange_bg);
                                break;
                            case "6":
                                jd.setBackgroundResource(R.drawable.select_orange_bg);
                                break;
                            default:
                                break;
                        }
                    }
                }
                array = object.getJSONArray("visitTextList");

                // Every input and switch is disabled and the submit button hidden, so the loaded
                // record cannot be changed from this screen.
                commit.setVisibility(View.GONE);
                switch_zf.setEnabled(false);
                no_eat.setEnabled(false);
                eat.setEnabled(false);
                out_hospital.setEnabled(false);
                in_hospital.setEnabled(false);
                ser_address.setEnabled(false);
                switch_jz.setEnabled(false);
                luoshi.setEnabled(false);
                no_luoshi.setEnabled(false);
                tuisong.setEnabled(false);
                no_tuisong.setEnabled(false);
                hospital_name.setEnabled(false);
                switch_jzhu.setEnabled(false);
                yibao.setEnabled(false);
                no_yibao.setEnabled(false);
                dibao.setEnabled(false);
                no_dibao.setEnabled(false);
                buzhu.setEnabled(false);
                no_buzhu.setEnabled(false);
                switch_zs.setEnabled(false);
                acc_type.setEnabled(false);
                acc_time.setEnabled(false);
                acc_address.setEnabled(false);
                acc_detail.setEnabled(false);
                acc_dispose.setEnabled(false);
                switch_mark.setEnabled(false);
                mark.setEnabled(false);
                mz.setEnabled(false);
                ws.setEnabled(false);
                jd.setEnabled(false);
                cl.setEnabled(false);
                // The feedback button appears only when the record has no feedback yet and the
                // caller did not ask to hide actions.
                boolean isFeedBack = object.getBoolean("isFeedBack");
                if (!isFeedBack && !isHide) {
                    fk.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Feedback button, hidden in init when isHide is set and again after a successful feedback
     * post.
     */
    @ViewInject(R.id.fk)
    private Button fk;
    private JSONArray array;
    /**
     * The last record parsed by getData; onFk reads roleFlag from it, and getData fills it before
     * the code there shows fk.
     */
    JSONObject object;

    @Event(R.id.fk)
    private void onFk(final View v) {
        // Builds a non-cancelable dialog, so only the cancel or ok views close it. Ok refuses
        // empty text with a toast and keeps the dialog open.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_paint, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
        dialog.setCancelable(false);
        final EditText et = (EditText) view.findViewById(R.id.et);
        TextView cancle = (TextView) view.findViewById(R.id.cancle);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    PaintHuiFangActivity.this.showCustomToast("请填写反馈内容");
                } else {
                    dialog.dismiss();
                    // The record's roleFlag is passed through as the feedback type together with
                    // the trimmed text.
                    commitContent(content,object.getString("roleFlag"));
                }
            }
        });

    }

    /**
     * Posts the feedback linked to the current record id. On success it hides fk so the same
     * screen cannot send a second feedback.
     */
    private void commitContent(String content, String feedBackType) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("content", content);
        para.addBodyParameter("visitRefId", id);
        para.addBodyParameter("feedBackType", feedBackType);
        HttpUtil.post(this, UrlConfig.REBACK, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                PaintHuiFangActivity.this.showCustomToast("反馈成功");
                PaintHuiFangActivity.this.fk.setVisibility(View.GONE);
            }

            @Override
            public void complete(String str) {

            }
        });
    }
}
