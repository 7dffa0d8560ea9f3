/*
 * Approval screen for one workflow record. init reads wfid and workId, getData fetches the same
 * detail endpoint with flag fixed at "2", and loadUI draws a label/value row for each applied
 * field. The agree and disagree buttons both call check, which posts the decision, the typed
 * opinion and the user's comma-joined role ids to the workflow-check endpoint. On success, check
 * sets RESULT_OK and finishes, which lets the detail screen that opened this one close as well.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage.BanSecurity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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

@ContentView(R.layout.activity_police_work_flow_check)
public class PoliceBanSecurityCheckActivity extends BaseAppActivity {

    @ViewInject(R.id.load_ui)
    private LinearLayout loadUi;
    @ViewInject(R.id.sp_idea)
    private EditText sp_idea;

    private String wfid;
    private String workId;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        // Missing extras leave wfid and workId null, and they are still posted.
        if (bundle != null){
            wfid = bundle.getString("wfid");
            workId = bundle.getString("workId");
        }
        getData();
    }

    /**
     * Unlike check, this takes orgId from account.user.orgid and leaves it out entirely when
     * either nested object is missing.
     */
    private void getData() {
        final JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        EGRequestParams para = new EGRequestParams();
        JSONObject account = user.getJSONObject("account");
        if (account != null){
            JSONObject jsonObject = account.getJSONObject("user");
            if (jsonObject != null){
                para.addBodyParameter("orgId", jsonObject.getString("orgid"));
            }
        }
        para.addBodyParameter("userId", user.getString("accountRefId"));
        para.addBodyParameter("wfid", wfid);
        para.addBodyParameter("RoleId", user.getString(""));
        para.addBodyParameter("DeptId", user.getString(""));
        para.addBodyParameter("DutyId", user.getString(""));
        para.addBodyParameter("userRName", user.getString("realName"));
        para.addBodyParameter("workId", workId);
        // The flag is always "2" here, unlike the detail screen, which passes on its own intent
        // value.
        para.addBodyParameter("flag", "2");
        HttpUtil.workflowPost(PoliceBanSecurityCheckActivity.this, UrlConfig.WORK_FLOW_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                loadUI(str);
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Builds only the field rows, the same way as the detail screen apart from a 90-px minimum row
     * height; attachments and history are not drawn on this screen.
     */
    private void loadUI(String data) {
        JSONObject object = JSON.parseObject(data);
        JSONArray applyInfo = object.getJSONArray("applyInfo");
        if (applyInfo != null){
            for (int i = 0; i < applyInfo.size(); i++){
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setLayoutParams(lp);
                linearLayout.setMinimumHeight(90);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                JSONObject info = (JSONObject) applyInfo.get(i);
                final TextView textView = new TextView(this);
                textView.setLayoutParams(textTitle());
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setTextSize(16);
                textView.setGravity(Gravity.END);
                textView.setText(info.getString("fieldName"));
                linearLayout.addView(textView);

                TextView text = new TextView(this);
                text.setLayoutParams(textCount());
                text.setTextColor(Color.parseColor("#333333"));
                text.setTextSize(16);
                // A non-empty display name is shown instead of the raw value.
                if (!StringUtils.isEmpty(info.getString("fieldDisPlayName"))) {
                    text.setText(info.getString("fieldDisPlayName"));
                } else {
                    text.setText(info.getString("fieldValue"));
                }
                linearLayout.addView(text);
                loadUi.addView(linearLayout);

                View view = new View(this);
                view.setLayoutParams(viewLp(1));
                view.setBackgroundColor(Color.parseColor("#f5f8fa"));
                loadUi.addView(view);
            }

        }
    }

    private LinearLayout.LayoutParams textTitle() {
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(200,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        return ll;
    }


    private LinearLayout.LayoutParams textCount() {
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setMargins(32, 0, 32, 0);
        return ll;
    }


    /**
     * The height is twice the argument, so viewLp(1) is a 2-px divider.
     */
    private LinearLayout.LayoutParams viewLp(int height){
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height * 2);
        return ll;
    }

    /**
     * Agree sends auditResult 1 with isNext 0.
     */
    @Event(R.id.agree)
    private void onAgree(View view){
        check(1,0);
    }

    /**
     * Disagree sends auditResult 2 with isNext 1.
     */
    @Event(R.id.disagree)
    private void onDisagree(View view){
        check(2, 1);
    }

    /**
     * Sends both numbers as strings, so check(2, 1) posts auditResult "2" and isNext "1", along
     * with the opinion text and the current user as both sender and auditId. The attachment,
     * next-auditor, duty and step fields go out empty, and the mail and message flags go out as
     * "false".
     */
    private void check(int auditResult, int isNext) {
        final JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orgId", user.getString("orgRefId"));
        para.addBodyParameter("userId", user.getString("accountRefId"));
        para.addBodyParameter("wfid", wfid);
        para.addBodyParameter("userRName", user.getString("realName"));
        para.addBodyParameter("workId", workId);
        para.addBodyParameter("auditId", user.getString("accountRefId"));
        para.addBodyParameter("auditResult", "" + auditResult);
        para.addBodyParameter("auditOpinion", sp_idea.getText().toString());
        para.addBodyParameter("attachmentIds", "");
        para.addBodyParameter("isNext", "" + isNext);
        para.addBodyParameter("nextAuditor", "");
        para.addBodyParameter("nextAuditorName", "");
        para.addBodyParameter("sendMail", "false");
        para.addBodyParameter("sendMsg", "false");
        para.addBodyParameter("DeptId", "");
        JSONArray roleList = user.getJSONArray("roleList");
        String roleId = "";
        // Role ids are comma-joined in list order, so ids 3 and 7 give "3,7"; a user with no roles
        // sends an empty string.
        if (roleList != null && roleList.size() > 0) {
            for (int i = 0; i < roleList.size(); i++) {
                JSONObject jsonObject = (JSONObject) roleList.get(i);
                if (StringUtils.isEmpty(roleId)){
                    roleId = roleId + jsonObject.getString("id");
                } else {
                    roleId = roleId + "," + jsonObject.getString("id");
                }
            }
        }
        para.addBodyParameter("RoleId", roleId);
        para.addBodyParameter("DutyId", "");
        para.addBodyParameter("editColumns", "");
        para.addBodyParameter("CurrentStep", "");
        // Only success acts here: it shows the "审批成功" (approval succeeded) toast, and RESULT_OK
        // makes the detail screen close too. complete does nothing, so without a success this
        // screen stays open.
        HttpUtil.workflowPost(PoliceBanSecurityCheckActivity.this, UrlConfig.WORK_FLOW_CHECK, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                showCustomToast("审批成功");
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void complete(String str) {

            }
        });
    }
}
