/*
 * Shows one passenger real-name record and lets the user approve or reject it. init takes the
 * record id from the intent, and getData posts it to the detail endpoint. getData fills every text
 * view from the returned JSON and uses the state and hasIdCard values to decide whether the review
 * result block or the review button is visible. The review button opens a bottom sheet whose radio
 * buttons write into the shared shenhe field. The sheet's confirm button passes that choice to
 * shenheCommitMessage, which validates it, posts the review and, on success, closes the sheet,
 * reloads the record through getData and sends a refresh message.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.passengerAutonym;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.activity_ga_passenger_autonym_detail)
public class GaPassengerAutonymDetailActivity extends BaseAppActivity {

    @ViewInject(R.id.ga_passenger_name_detail)
    private TextView ga_passenger_name_detail;

    @ViewInject(R.id.ga_passenger_ID_detail)
    private TextView ga_passenger_ID_detail;

    @ViewInject(R.id.ga_passenger_phone_detail)
    private TextView ga_passenger_phone_detail;

    @ViewInject(R.id.ga_passenger_carpai_detail)
    private TextView ga_passenger_carpai_detail;

    @ViewInject(R.id.ga_passenger_shangche_address_detail)
    private TextView ga_passenger_shangche_address_detail;

    @ViewInject(R.id.ga_passenger_shangche_time_detail)
    private TextView ga_passenger_shangche_time_detail;

    @ViewInject(R.id.ga_passenger_xiache_address_detail)
    private TextView ga_passenger_xiache_address_detail;

    @ViewInject(R.id.ga_passenger_check_result_detail)
    private TextView ga_passenger_check_result_detail;

    @ViewInject(R.id.ga_passenger_check_name_detail)
    private TextView ga_passenger_check_name_detail;

    @ViewInject(R.id.ga_passenger_check_time_detail)
    private TextView ga_passenger_check_time_detail;

    @ViewInject(R.id.ga_passenger_check_opinion_detail)
    private TextView ga_passenger_check_opinion_detail;

    @ViewInject(R.id.ga_passenger_caiji_danwei_detail)
    private TextView ga_passenger_caiji_danwei_detail;

    @ViewInject(R.id.ga_passenger_caiji_person_detail)
    private TextView ga_passenger_caiji_person_detail;

    @ViewInject(R.id.ga_passenger_caiji_time_detail)
    private TextView ga_passenger_caiji_time_detail;

    @ViewInject(R.id.ga_passenger_remark_detail)
    private TextView ga_passenger_remark_detail;

    @ViewInject(R.id.layout_check)
    private LinearLayout layout_check;

    @ViewInject(R.id.passenger_check_modify)
    private TextView passenger_check_modify;

    /**
     * Record id from the launching intent, sent by both the detail request and the review
     * submission; it stays null when the intent has no extras.
     */
    private String mID;
    /**
     * Kept as a field so the submission success callback can cancel the sheet that check opened.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private int state;
    /**
     * Review decision sent as state: 2 for pass, 3 for reject. check resets it to 2 each time the
     * sheet opens, so confirming without touching the radio buttons submits a pass.
     */
    private int shenhe = 2;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mID = bundle.getString("id");
        }
        // Loading starts here even when no id was supplied.
        getData(mID);
    }


    /**
     * 获取网络数据
     *
     * @param id
     */
    private void getData(String id) {
        EGRequestParams eg = new EGRequestParams();
        eg.addBodyParameter("id", id);
        // Views are written only in success; complete does nothing here, so any other outcome
        // leaves the screen as it was.
        HttpUtil.post(this, UrlConfig.GA_PASSENGER_AUTONYM_DETAIL, eg, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                JSONObject object = JSON.parseObject(data);
                // Each string goes through Helper.value with an empty-string second argument
                // before it is shown.
                ga_passenger_name_detail.setText(Helper.value(object.getString("name"), ""));
                ga_passenger_ID_detail.setText(Helper.value(object.getString("idCard"), ""));
                ga_passenger_phone_detail.setText(Helper.value(object.getString("phone"), ""));
                ga_passenger_carpai_detail.setText(Helper.value(object.getString("carNum"), ""));
                ga_passenger_shangche_address_detail.setText(Helper.value(object.getString("startAddress"), ""));
                // fastjson's getIntValue yields 0 for a missing key, so an absent state or
                // hasIdCard matches none of the branches below.
                int state = object.getIntValue("state");
                int yorNo = object.getIntValue("hasIdCard");
                // State 1 hides the result block and shows the review button. Otherwise the result
                // block appears only when hasIdCard is 2; for any other combination both views
                // keep their layout-defined visibility.
                if (state == 1) {
                    //审核中
                    layout_check.setVisibility(View.GONE);
                    passenger_check_modify.setVisibility(View.VISIBLE);
                } else if (yorNo == 2) {
                    layout_check.setVisibility(View.VISIBLE);
                    passenger_check_modify.setVisibility(View.GONE);
                    // Only states 2 and 3 map to a result text; any other state leaves the result
                    // view unchanged.
                    if (state == 2) {
                        ga_passenger_check_result_detail.setText("通过");
                    } else if (state == 3) {
                        ga_passenger_check_result_detail.setText("不通过");
                    }
                    ga_passenger_check_name_detail.setText(Helper.value(object.getString("optUserName"), ""));
                    long time = object.getLongValue("optTime");
                    // A zero timestamp, which includes a missing key, leaves the view untouched
                    // instead of formatting epoch zero.
                    if (time > 0) {
                        ga_passenger_check_time_detail.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", time));
                    }
                    ga_passenger_check_opinion_detail.setText(Helper.value(object.getString("opinion"), ""));
                }
                // Pickup time is shown to the minute, while the review and collection times
                // include seconds.
                long time = object.getLongValue("startDate");
                if (time > 0) {
                    ga_passenger_shangche_time_detail.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", time));
                }
                ga_passenger_xiache_address_detail.setText(Helper.value(object.getString("endAddress"), ""));
                ga_passenger_caiji_danwei_detail.setText(Helper.value(object.getString("enterpriseName"), ""));
                ga_passenger_caiji_person_detail.setText(Helper.value(object.getString("realName"), ""));
                long time1 = object.getLongValue("createTime");
                if (time1 > 0) {
                    ga_passenger_caiji_time_detail.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", time1));
                }
                ga_passenger_remark_detail.setText(Helper.value(object.getString("remarks"), ""));
            }

            @Override
            public void complete(String res) {

            }
        });
    }

    /**
     * 通过/不通过
     *
     * @param view
     */
    @Event(R.id.passenger_check_modify)
    private void check(View view) {
        // Reset before the sheet is built so that a reject chosen in an earlier sheet does not
        // carry over into a new review.
        shenhe = 2;
        mBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.elctronicresidence_check_shenhe_item, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        final EditText check_residence_no = (EditText) v.findViewById(R.id.check_residence_no);
        final EditText check_opinion = (EditText) v.findViewById(R.id.check_opinion);
        RadioButton check_yes = (RadioButton) v.findViewById(R.id.check_yes);
        RadioButton check_no = (RadioButton) v.findViewById(R.id.check_no);
        Button check_sure = (Button) v.findViewById(R.id.check_sure);
        check_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shenhe = 2;
            }
        });
        check_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shenhe = 3;
            }
        });
        check_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with an empty string turns the editable text into a String; both
                // values are trimmed before validation.
                String opinions = (check_opinion.getText() + "").trim();
                String num = check_residence_no.getText().toString().trim();
                // The sheet stays open here and is closed only by the success callback in
                // shenheCommitMessage, so after a validation toast the user can correct the input.
                shenheCommitMessage(shenhe, opinions, num);
            }
        });

        mBottomSheetDialog.contentView(v).show();
    }

    /**
     * 审核提交到服务器
     *
     * @param type
     * @param opinion
     * @param number
     */
    private void shenheCommitMessage(int type, String opinion, String number) {
        EGRequestParams refSendEg = new EGRequestParams();
        // Opinion checks apply only to a reject: the opinion must be non-empty, at most 100
        // characters after trimming and free of emoji. A pass is submitted with whatever opinion
        // was typed, including an empty one. For example, a 101-character reject opinion shows the
        // length toast and nothing is sent.
        if (type == 3) {
            if (StringUtils.isEmpty(opinion)) {
                showCustomToast("请输入审核意见");
                return;
            }

            if (opinion.length() > 100) {
                showCustomToast("请输入100字以内的审核意见");
                return;
            }

            if (EmojiUtils.containsEmoji(opinion)) {
                showCustomToast("审核意见不能输入表情");
                return;
            }
        }
        refSendEg.addBodyParameter("id", mID);
        refSendEg.addBodyParameter("state", "" + type);
        refSendEg.addBodyParameter("opinion", opinion);
        HttpUtil.post(this, UrlConfig.GA_PASSENGER_AUTONYM_CHECK, refSendEg, new HttpUtil.Ok() {
            @Override
            public void success(String res) {
                // Order: close the sheet, reload this record so the result block replaces the
                // review button, then send a JSON message whose type is shenhe through
                // RefreshSender.
                mBottomSheetDialog.cancel();
                getData(mID);
                JSONObject object = new JSONObject();
                object.put("type", "shenhe");
                RefreshSender.getInstances().sendMessage(object.toJSONString());
            }

            @Override
            public void complete(String data) {

            }
        });
    }
}
