/*
 * Records one daily guardian report for the person passed in as "paint_id", or shows an existing
 * report when an "id" extra is given. The form has two mutually exclusive modes: "at home", chosen
 * with two toggle pairs (medication and hospital treatment), and "away", chosen by typing a work
 * place. The text watcher and the four toggle handlers enforce that exclusivity from both sides.
 * onCommit validates whichever mode is in use and posts it. getData instead fills the form from
 * the server and locks every input read-only.
 */
package com.dordator.android.spsp.app.activitys.Psychiatry;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 监护人日常上报
 */
@ContentView(R.layout.activity_shangbao_add)
public class PaintShangBaoActivity extends BaseAppActivity {
    @ViewInject(R.id.no_eat)
    private TextView no_eat;
    @ViewInject(R.id.eat)
    private TextView eat;
    @ViewInject(R.id.ser_address)
    private EditText ser_address;
    @ViewInject(R.id.life)
    private EditText life;
    @ViewInject(R.id.treat)
    private EditText treat;
    @ViewInject(R.id.in_hospital)
    private TextView in_hospital;
    @ViewInject(R.id.out_hospital)
    private TextView out_hospital;
    @ViewInject(R.id.mark)
    private EditText mark;//备注

    @ViewInject(R.id.commit)
    private Button commit;

    /**
     * Person id used as patId when a new report is submitted.
     */
    private String paint_id;

    /**
     * Medication toggle state: 0 means nothing chosen, 1 means the eat option is selected, 2 means
     * the no-eat option is selected. The selected option's background is orange and an unselected
     * one is gray.
     */
    private int medState;
    /**
     * Hospital toggle state: 0 means nothing chosen, 1 means in_hospital is selected, 2 means
     * out_hospital is selected.
     */
    private int inHosTreatState;
    /**
     * Id of an existing report; when it is present the screen becomes a read-only viewer.
     */
    private String id;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            paint_id = bundle.getString("paint_id");
            id = bundle.getString("id");
        }

        // Both toggles start at 0, which is the only state in which typing a work place is
        // allowed.
        medState = 0;
        inHosTreatState = 0;

        ser_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Once either toggle is non-zero, any typed text is cleared. Clearing fires this
                // callback again with empty text, which stops the loop. For example, with medState
                // 1, typing "a" shows the toast and empties the field.
                if (medState != 0 || inHosTreatState != 0) {
                    if (!StringUtils.isEmpty(ser_address.getText().toString())) {
                        showCustomToast("已选择在家的状态,服务处所不可编辑");
                        ser_address.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Without an id the form stays editable for a new report, and no request is made.
        if (!StringUtils.isEmpty(id)) {
            getData();
        }

    }

    //不服药
    @Event(R.id.no_eat)
    private void onNoEat(View view){
        // Any non-blank work place blocks the at-home toggles, which mirrors the text watcher.
        String tsa = ser_address.getText().toString().trim();
        if (!StringUtils.isEmpty(tsa)) {
            showCustomToast("已填写服务处所，在家状态不可编辑");
            return;
        } else {
            // Three-way toggle. From 0 it selects no_eat (state 2). From 1 it switches the
            // selection from eat to no_eat. From 2 it clears back to 0, so a second tap deselects.
            // Only one of the two options is ever orange.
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

    @Event(R.id.eat)
    private void onEat(View view){
        String tsa = ser_address.getText().toString().trim();
        if (!StringUtils.isEmpty(tsa)) {
            showCustomToast("已填写服务处所，在家状态不可编辑");
            return;
        } else {
            // Mirror of onNoEat for the eat option. For example, state 2 → tap → eat becomes
            // orange, no_eat becomes gray, and the state becomes 1. Tapping again returns it to 0.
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

    @Event(R.id.out_hospital)
    private void outHospital(View view){
        String tsa = ser_address.getText().toString().trim();
        if (!StringUtils.isEmpty(tsa)) {
            showCustomToast("已填写服务处所，在家状态不可编辑");
            return;
        } else {
            // Same three-way toggle as the medication pair: 0→2 selects out_hospital, 1→2 moves
            // the selection, and 2→0 clears it.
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

    @Event(R.id.in_hospital)
    private void inHospital(View view){
        String tsa = ser_address.getText().toString().trim();
        if (!StringUtils.isEmpty(tsa)) {
            showCustomToast("已填写服务处所，在家状态不可编辑");
            return;
        } else {
            // 0→1 selects in_hospital, 1→0 clears it, and 2→1 moves the selection from
            // out_hospital.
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

    @Event(R.id.commit)
    private void onCommit(View view){
        String workPlace = ser_address.getText().toString().trim();

        // Both toggles at 0 means "away" mode, so a work place is required. Otherwise both toggles
        // must be set. For example, medState 1 with inHosTreatState 0 stops at the
        // hospital-treatment toast.
        if (medState == 0 && inHosTreatState == 0) {
            if (StringUtils.isEmpty(workPlace)) {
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

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("patId", paint_id);
        // Sends exactly one mode: workPlace, or the two states as decimal strings, for example "1"
        // and "2". Because the watcher and the toggle guards keep the modes exclusive, the work
        // place is not sent alongside the states.
        if (medState == 0 && inHosTreatState == 0) {
            para.addBodyParameter("workPlace", workPlace);
        } else {
            para.addBodyParameter("medState", "" + medState);
            para.addBodyParameter("inHosTreatState", "" + inHosTreatState);
        }

        // The optional text fields are added only when non-blank after trimming, so an empty field
        // adds no parameter.
        String mlife=life.getText().toString().trim();
        if(!StringUtils.isEmpty(mlife)) {
            para.addBodyParameter("livingSituation", mlife);
        }
        String mtreat = treat.getText().toString().trim();
        if(!StringUtils.isEmpty(mtreat)) {
            para.addBodyParameter("treatSituation", mtreat);
        }
        String mmark=mark.getText().toString().trim();
        if(!StringUtils.isEmpty(mmark)) {
            para.addBodyParameter("remarks", mmark);
        }
        // optUser is the "id" of the user object kept in preferences.
        para.addBodyParameter("optUser", PreferencesUtil.getInstatnce(this).getUser(this).getString("id"));
        HttpUtil.post(PaintShangBaoActivity.this, UrlConfig.PAINT_SHANGBAO_ADD, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showCustomToast("添加成功");
                // The screen closes only on the success callback, so a failed post leaves the
                // entered data in place.
                finish();
            }

            @Override
            public void complete(String result) {

            }
        });


    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpUtil.post(PaintShangBaoActivity.this, UrlConfig.PAINT_SHANGBAO_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {

                JSONObject object = JSON.parseObject(result);
                // The toggle states and their highlights are restored only when isInHome is 1. Any
                // other value leaves both states at 0.
                int isInHome = object.getIntValue("isInHome");
                if (isInHome == 1) {
                    medState = object.getIntValue("medState");
                    if (medState == 1) {
                        eat.setBackgroundResource(R.drawable.select_orange_bg);
                    } else if (medState == 2) {
                        no_eat.setBackgroundResource(R.drawable.select_orange_bg);
                    }
                    inHosTreatState = object.getIntValue("inHosTreatState");
                    if (inHosTreatState == 1) {
                        in_hospital.setBackgroundResource(R.drawable.select_orange_bg);
                    } else if (inHosTreatState == 2) {
                        out_hospital.setBackgroundResource(R.drawable.select_orange_bg);
                    }

                }

                String sc = object.getString("workPlace");
                // An empty value clears the hint instead of setting text, so a read-only field
                // shows neither placeholder nor data.
                if (!StringUtils.isEmpty(sc)) {
                    ser_address.setText(sc);
                } else {
                    ser_address.setHint("");
                }

                String zl = object.getString("livingSituation");
                if (StringUtils.isEmpty(zl)) {
                    life.setHint("");
                } else {
                    life.setText(zl);
                }

                String zh = object.getString("treatSituation");
                if (StringUtils.isEmpty(zh)) {
                    treat.setHint("");
                } else {
                    treat.setText(zh);
                }

                String remarks = object.getString("remarks");
                if (StringUtils.isEmpty(remarks)) {
                    mark.setHint("");
                } else {
                    mark.setText(remarks);
                }

                // Disabled views do not deliver clicks, so the toggle handlers and onCommit cannot
                // run after loading. Hiding commit also removes the submit path.
                eat.setEnabled(false);
                no_eat.setEnabled(false);
                in_hospital.setEnabled(false);
                out_hospital.setEnabled(false);
                ser_address.setEnabled(false);
                life.setEnabled(false);
                treat.setEnabled(false);
                mark.setEnabled(false);
                commit.setVisibility(View.GONE);

            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * 提交反馈内容
     *
     * @param content
     */
    private void commitContent(String content) {

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("content", content);
        para.addBodyParameter("visitRefId", id);
        // feedBackType "2" tags feedback from this screen, and visitRefId carries the report id
        // rather than the person id.
        para.addBodyParameter("feedBackType", "2");
        HttpUtil.post(this, UrlConfig.REBACK, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showCustomToast("反馈成功");
            }

            @Override
            public void complete(String result) {

            }
        });
    }
}
