/*
 * Shows one record loaded from the server by the id in the launching intent, and lets the user
 * sign it and then accept it. init reads the id and type, hides the action button for type 2, and
 * calls getData. The response fills the text views, sets the button's visibility and label from
 * isShowButton, and stores the server's id in detailID. The history links, signing and accepting
 * all send detailID rather than the launch id, so they rely on getData having succeeded. Signing
 * relabels the button so the next tap opens the accept dialog, and a successful acceptance hides
 * the button.
 */
package com.dordator.android.spsp.app.activitys.FollowMovable;

import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.material.drawable.ThemeDrawable;
import com.dordator.android.material.util.ViewUtil;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.activity_follow_movable_detail)
public class FollowMovableDetailActivity extends BaseAppActivity {
    @ViewInject(R.id.detail_follow_movable_name)
    private TextView detail_follow_movable_name;
    @ViewInject(R.id.detail_follow_movable_ID)
    private TextView detail_follow_movable_ID;
    @ViewInject(R.id.detail_follow_movable_chepaihao)
    private TextView detail_follow_movable_chepaihao;
    @ViewInject(R.id.detail_follow_movable_banche_xianlu)
    private TextView detail_follow_movable_banche_xianlu;
    @ViewInject(R.id.detail_follow_movable_start_time)
    private TextView detail_follow_movable_start_time;
    @ViewInject(R.id.detail_follow_movable_start_address)
    private TextView detail_follow_movable_start_address;
    @ViewInject(R.id.detail_follow_movable_xiache_address)
    private TextView detail_follow_movable_xiache_address;
    @ViewInject(R.id.detail_follow_movable_shoupiao_time)
    private TextView detail_follow_movable_shoupiao_time;
    @ViewInject(R.id.detail_follow_movable_jianpiaokou)
    private TextView detail_follow_movable_jianpiaokou;
    @ViewInject(R.id.detail_follow_movable_create_time)
    private TextView detail_follow_movable_create_time;
    @ViewInject(R.id.detail_follow_movable_huji_address)
    private TextView detail_follow_movable_huji_address;
    @ViewInject(R.id.detail_follow_movable_changzhu_address)
    private TextView detail_follow_movable_changzhu_address;
    @ViewInject(R.id.detail_follow_movable_guankong_police)
    private TextView detail_follow_movable_guankong_police;
    @ViewInject(R.id.detail_follow_movable_guankong_police_name)
    private TextView detail_follow_movable_guankong_police_name;
    @ViewInject(R.id.detail_follow_movable_guankong_police_phone)
    private TextView detail_follow_movable_guankong_police_phone;
    @ViewInject(R.id.detail_follow_movable_guankong_remark)
    private TextView detail_follow_movable_guankong_remark;
    @ViewInject(R.id.btn_sign)
    private TextView btn_sign;

    /**
     * Id taken from the intent; it is sent only with the detail request.
     */
    private String mID;
    /**
     * Stays 0 when the intent has no extras. Value 2 hides the button before loading, and it is
     * forwarded to the handle-record screen.
     */
    private int type;
    /**
     * Record id copied from the detail response as its last step; it stays null until that
     * response succeeds.
     */
    private String detailID;
    /**
     * The dialog and its two views are rebuilt each time the accept dialog opens, so these fields
     * always point at the latest one.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private Button handle_btn_commit;
    private EditText handle_opinion;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mID = bundle.getString("id");
            type = bundle.getInt("type");
        }
        // This runs before the request, and the response can show the button again when
        // isShowButton is 2 or 3.
        if(type == 2){
            btn_sign.setVisibility(View.GONE);
        }
        getData(mID);
    }

    /**
     * Opens the sign history for the loaded record, passing detailID under "id".
     */
    @Event(R.id.detail_follow_movable_sign_record)
    private void signHistoryRecord(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("id", detailID);
        startActivity(FollowMovableSignHistoryRecordActivity.class, "签收记录", bundle);
    }

    /**
     * Same as the sign history, but also forwards the launch type.
     */
    @Event(R.id.detail_follow_movable_handle_record)
    private void handleHistoryRecord(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("id", detailID);
        bundle.putInt("type",type);
        startActivity(FollowMovableHandleHistoryRecordActivity.class, "办理记录", bundle);
    }

    /**
     * Branches on the button's current label, which getData and signData set; an empty label or
     * any other text does nothing.
     */
    @Event(R.id.btn_sign)
    private void btn(View view) {
        String sign = btn_sign.getText().toString().trim();
        if(!StringUtils.isEmpty(sign)){
            if("签收".equals(sign)){
                signData(detailID);
            }else if("受理".equals(sign)){
                // A new dialog is built on every tap and replaces the field references, so the
                // commit handler and the later dismiss act on the newest dialog.
                mBottomSheetDialog = new BottomSheetDialog(this,R.style.Material_App_BottomSheetDialog);
                View v = LayoutInflater.from(this).inflate(R.layout.item_follow_movable_edit_handle,null);
                ViewUtil.setBackground(v,new ThemeDrawable(R.array.bg_window));
                handle_opinion = (EditText) v.findViewById(R.id.handle_opinion);
                handle_btn_commit = (Button) v.findViewById(R.id.handle_btn_commit);
                handle_btn_commit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The opinion is read when commit is tapped, not when the dialog opens.
                        acceptance(detailID);
                    }
                });
                mBottomSheetDialog.contentView(v).show();
            }
        }
    }

    /**
     * Posts the launch id and parses the success body as one JSON object, which fills every view.
     */
    private void getData(String id) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.FOLLOW_MOVABLE_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                // Text fields fall back to a single space; the three time fields below pass an
                // empty string instead.
                detail_follow_movable_name.setText(Helper.value(object.getString("realName"), " "));
                detail_follow_movable_ID.setText(Helper.value(object.getString("cardNum"), " "));
                detail_follow_movable_chepaihao.setText(Helper.value(object.getString("licenseTagNO"), " "));
                detail_follow_movable_banche_xianlu.setText(Helper.value(object.getString("routeName"), " "));
                detail_follow_movable_start_time.setText(Helper.value(object.getString("busTime"), ""));
                detail_follow_movable_start_address.setText(Helper.value(object.getString("startStationName"), " "));
                detail_follow_movable_xiache_address.setText(Helper.value(object.getString("endStationName"), " "));
                detail_follow_movable_shoupiao_time.setText(Helper.value(object.getString("sellTime"), ""));
                detail_follow_movable_jianpiaokou.setText(Helper.value(object.getString("checkGate"), " "));
                detail_follow_movable_create_time.setText(Helper.value(object.getString("maketime"), ""));
                detail_follow_movable_huji_address.setText(Helper.value(object.getString("HJD"), " "));
                detail_follow_movable_changzhu_address.setText(Helper.value(object.getString("CZD"), " "));
                detail_follow_movable_guankong_police.setText(Helper.value(object.getString("GKPCS"), " "));
                detail_follow_movable_guankong_police_name.setText(Helper.value(object.getString("GKMJ"), " "));
                detail_follow_movable_guankong_police_phone.setText(Helper.value(object.getString("GKMJSJHM"), " "));
                detail_follow_movable_guankong_remark.setText(Helper.value(object.getString("BZ"), " "));
                // getIntValue yields 0 for a missing key. 1 hides the button, 2 shows the sign
                // label and 3 shows the accept label; any other value, 0 included, leaves the
                // button as it was.
                int flag = object.getIntValue("isShowButton");
                if(flag == 1){
                    btn_sign.setVisibility(View.GONE);
                }else if(flag == 2){
                    btn_sign.setVisibility(View.VISIBLE);
                    btn_sign.setText("签收");
                }else if(flag == 3){
                    btn_sign.setVisibility(View.VISIBLE);
                    btn_sign.setText("受理");
                }
                detailID = object.getString("id");
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Sends the record id as "recordId" and ignores the response body. On success the button is
     * relabelled locally, so the next tap takes the accept branch without reloading.
     */
    private void signData(String id) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("recordId", id);
        HttpUtil.post(this, UrlConfig.FOLLOW_MOVABLE_SIGN, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showCustomToast("签收成功");
                btn_sign.setText("受理");
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * A blank or whitespace-only opinion only shows a prompt; nothing is sent and the dialog stays
     * open.
     */
    private void acceptance(String id) {
        EGRequestParams params = new EGRequestParams();
        String opinion = handle_opinion.getText().toString().trim();
        if(StringUtils.isEmpty(opinion)){
            showCustomToast("请输入受理内容");
        }else{
            params.addBodyParameter("transcatRemark", opinion);
            params.addBodyParameter("recordId", id);
            HttpUtil.post(this, UrlConfig.FOLLOW_MOVABLE_ACCEPTANCE, params, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    showCustomToast("受理成功");
                    // The dialog is dismissed and the button hidden, so no further action is
                    // offered on this screen.
                    mBottomSheetDialog.dismiss();
                    btn_sign.setVisibility(View.GONE);
                }

                @Override
                public void complete(String result) {

                }
            });
        }

    }
}
