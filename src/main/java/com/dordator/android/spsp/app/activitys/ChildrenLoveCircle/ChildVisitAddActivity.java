/*
 * Records a home visit for one child: it loads the previous visit answers, tracks seven yes/no
 * switches as ints, takes the device location, and posts everything when the commit button is
 * pressed. init must run initEvent before getData so the listeners exist before the loaded values
 * set the switches. Each flag field is the value sent, 1 for on and 2 for off. The location
 * callback fills `address` whenever it arrives, and onCommit reads whatever value it holds at that
 * moment.
 */
package com.dordator.android.spsp.app.activitys.ChildrenLoveCircle;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.BDLocationOpr;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.widget.WiperSwitch;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 创建家访记录
 */
@ContentView(R.layout.activity_child_visit_add)
public class ChildVisitAddActivity extends BaseAppActivity {


    @ViewInject(R.id.switch_hasGuardian)
    private WiperSwitch switch_hasGuardian;
    @ViewInject(R.id.switch_hasGuardianship)
    private WiperSwitch switch_hasGuardianship;
    @ViewInject(R.id.switch_hasParentsVisit)
    private WiperSwitch switch_hasParentsVisit;
    @ViewInject(R.id.switch_hasEducation)
    private WiperSwitch switch_hasEducation;
    @ViewInject(R.id.switch_hasHousehold)
    private WiperSwitch switch_hasHousehold;
    @ViewInject(R.id.switch_hasHurt)
    private WiperSwitch switch_hasHurt;
    @ViewInject(R.id.et_unusualDepict)
    private EditText et_unusualDepict;
    @ViewInject(R.id.swicth_hasUnusual)
    private WiperSwitch swicth_hasUnusual;
    @ViewInject(R.id.parent_tel)
    private EditText parent_tel;
    @ViewInject(R.id.parent_address)
    private EditText parent_address;
    @ViewInject(R.id.rl_hasGuardianship)
    private RelativeLayout rl_hasGuardianship;

    /**
     * Flag encoding shared with the server: 1 means the switch is on, 2 means off; all start at 2
     * to match switches that start unchecked.
     */
    private int hasGuardian = 2;
    private int hasGuardianship = 2;
    private int hasParentsVisit = 2;
    private int hasEducation = 2;
    private int hasHousehold = 2;
    private int hasHurt = 2;
    private int hasUnusual = 2;

    /**
     * Kept as a field so the location helper stays referenced after getLocation returns.
     */
    private BDLocationOpr locationOpr;
    /**
     * Null until the first location result; onCommit submits it as is, so an early commit sends no
     * place.
     */
    private String address;
    /**
     * Child key from the intent; used both to load the last visit and to tag the new one.
     */
    private String id;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }

        initEvent();
        getData();

        getLocation();

    }

    /**
     * Each listener maps the switch state to 1 or 2 and then sets the switch to the reported
     * state, so the stored flag and the visible state change together.
     */
    private void initEvent() {
        switch_hasGuardian.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                // Turning this on reveals the guardianship row. Turning it off hides the row, but
                // hasGuardianship keeps its last value and is still sent on commit.
                if (checkState) {
                    hasGuardian = 1;
                    rl_hasGuardianship.setVisibility(View.VISIBLE);
                } else {
                    hasGuardian = 2;
                    rl_hasGuardianship.setVisibility(View.GONE);
                }


                wiperSwitch.setChecked(checkState);
            }
        });

        switch_hasGuardianship.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                if (checkState) {
                    hasGuardianship = 1;
                } else {
                    hasGuardianship = 2;
                }
                wiperSwitch.setChecked(checkState);
            }
        });

        switch_hasParentsVisit.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                if (checkState) {
                    hasParentsVisit = 1;
                } else {
                    hasParentsVisit = 2;
                }
                wiperSwitch.setChecked(checkState);
            }
        });

        switch_hasEducation.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                if (checkState) {
                    hasEducation = 1;
                } else {
                    hasEducation = 2;
                }
                wiperSwitch.setChecked(checkState);
            }
        });

        switch_hasHousehold.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                if (checkState) {
                    hasHousehold = 1;
                } else {
                    hasHousehold = 2;
                }
                wiperSwitch.setChecked(checkState);
            }
        });
        switch_hasHurt.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                if (checkState) {
                    hasHurt = 1;
                } else {
                    hasHurt = 2;
                }
                wiperSwitch.setChecked(checkState);
            }
        });

        swicth_hasUnusual.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                // The description box is shown only while this is on; onCommit requires text in it
                // only in that case.
                if (checkState) {
                    hasUnusual = 1;
                    et_unusualDepict.setVisibility(View.VISIBLE);
                } else {
                    hasUnusual = 2;
                    et_unusualDepict.setVisibility(View.GONE);
                }
                wiperSwitch.setChecked(checkState);
            }
        });


    }

    /**
     * Prefills the form from the server using "childrenId". An empty response leaves every field
     * at its default of 2 with the switches off.
     */
    private void getData() {

        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("childrenId", id);
        HttpUtil.post(this, UrlConfig.CHILD_VISIT_MSG, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                if (!StringUtils.isEmpty(str)) {

                    JSONObject data = JSON.parseObject(str);
                    parent_tel.setText(data.getString("parentsTel"));
                    parent_address.setText(data.getString("parentsWorkplace"));

                    // fastjson's getIntValue gives 0 for a missing key, so a flag can become 0
                    // here. Only the value 1 changes a switch; 0 or 2 leaves it unchecked, and the
                    // raw value is what gets submitted.
                    hasGuardian = data.getIntValue("hasGuardian");
                    // The guardianship flag is read only when there is a guardian; otherwise it
                    // keeps its default 2. Visibility is set here directly rather than relying on
                    // the switch listener.
                    if (hasGuardian == 1) {
                        switch_hasGuardian.setChecked(true);
                        rl_hasGuardianship.setVisibility(View.VISIBLE);
                        hasGuardianship = data.getIntValue("hasGuardianship");
                        if (hasGuardianship == 1) {
                            switch_hasGuardianship.setChecked(true);
                        }
                    }

                    hasParentsVisit = data.getIntValue("hasParentsVisit");
                    if (hasParentsVisit == 1) {
                        switch_hasParentsVisit.setChecked(true);
                    }

                    hasEducation = data.getIntValue("hasEducation");
                    if (hasEducation == 1) {
                        switch_hasEducation.setChecked(true);
                    }

                    hasHousehold = data.getIntValue("hasHousehold");
                    if (hasHousehold == 1) {
                        switch_hasHousehold.setChecked(true);
                    }

                    hasHurt = data.getIntValue("hasHurt");
                    if (hasHurt == 1) {
                        switch_hasHurt.setChecked(true);
                    }

                    hasUnusual = data.getIntValue("hasUnusual");
                    if (hasUnusual == 1) {
                        swicth_hasUnusual.setChecked(true);
                        et_unusualDepict.setVisibility(View.VISIBLE);
                        // The saved description is loaded only when the unusual flag is 1,
                        // matching when the box is visible.
                        et_unusualDepict.setText(data.getString("unusualDepict"));
                    }


                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * The callback fires whenever the location helper reports a fix; only the readable address
     * string is kept.
     */
    private void getLocation() {
        locationOpr = new BDLocationOpr(new BDLocationOpr.OnLocationResult() {
            @Override
            public void onOk(BDLocation location) {
                address = location.getAddrStr();
            }
        }, this);
        locationOpr.startGPS();

    }


    //提交家访登记
    @Event(R.id.commit)
    private void onCommit(View v) {
        // Checks run in order (phone present, phone format, workplace, description when flagged),
        // and the first failure shows a toast and stops the submit.
        String tel = parent_tel.getText().toString().trim();
        if (StringUtils.isEmpty(tel)) {
            showCustomToast("请输入父母联系方式");
            return;
        }
        if (!PhoneUtils.isPhone2(tel)) {
            showCustomToast("父母联系方式格式不正确");
            return;
        }
        String parent_workplace = parent_address.getText().toString().trim();
        if (StringUtils.isEmpty(parent_workplace)) {
            showCustomToast("请输入父母务工地点");
            return;
        }
        // Read even when the box is hidden, so any text already in it, such as a loaded
        // description, is still sent.
        String unusualDepict = et_unusualDepict.getText().toString().trim();

        if (hasUnusual == 1 && StringUtils.isEmpty(unusualDepict)) {
            showCustomToast("请输入异常情况");
            return;
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("childrenId", id);
        params.addBodyParameter("parentsTel", tel);
        params.addBodyParameter("parentsWorkplace", parent_workplace);
        params.addBodyParameter("localtionPlace", address);
        // Flags go as decimal strings, for example 1 becomes "1".
        params.addBodyParameter("hasGuardian", hasGuardian + "");
        params.addBodyParameter("hasGuardianship", hasGuardianship + "");
        params.addBodyParameter("hasParentsVisit", hasParentsVisit + "");
        params.addBodyParameter("hasEducation", hasEducation + "");
        params.addBodyParameter("hasHousehold", hasHousehold + "");
        params.addBodyParameter("hasHurt", hasHurt + "");
        params.addBodyParameter("hasUnusual", hasUnusual + "");
        params.addBodyParameter("unusualDepict", unusualDepict);
        // A fixed value sent with every submit from this screen.
        params.addBodyParameter("saveUserType", "back");

        HttpUtil.post(this, UrlConfig.CHILD_VISIT_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // The screen closes only on success; when the request fails the form stays open
                // with its input.
                showCustomToast("添加成功");
                finish();
            }

            @Override
            public void complete(String str) {

            }
        });


    }
}
