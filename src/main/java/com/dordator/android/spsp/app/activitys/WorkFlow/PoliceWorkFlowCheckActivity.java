/*
 * Shows one workflow item's application details and lets the signed-in user approve or reject it.
 * init reads wfid and workId from the launching intent, then getData posts them to the workflow
 * detail endpoint. On success, loadUI turns the returned applyInfo array into label/value rows
 * inside loadUi. The agree and disagree buttons both call check, which posts an audit request with
 * the same two ids, the typed opinion and the user's role ids; on success it returns RESULT_OK and
 * closes.
 */
package com.dordator.android.spsp.app.activitys.WorkFlow;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
public class PoliceWorkFlowCheckActivity extends BaseAppActivity {

    @ViewInject(R.id.load_ui)
    private LinearLayout loadUi;
    @ViewInject(R.id.sp_idea)
    private EditText sp_idea;

    //流程id
    private String wfid;
    /**
     * Work item id; it is sent with wfid in both the detail request and the audit request.
     */
    private String workId;
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, wfid and workId stay null and both requests still send them.
        if (bundle != null) {
            wfid = bundle.getString("wfid");
            workId = bundle.getString("workId");
        }
        // The detail request starts as soon as the ids are read, so the rows fill in
        // asynchronously after the screen is shown.
        getData();
    }

    private void getData() {
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        EGRequestParams para = new EGRequestParams();
        // Each value comes from the user JSON stored by PreferencesUtil, not from the intent.
        para.addBodyParameter("orgId", user.getString("orgRefId"));
        para.addBodyParameter("userId", user.getString("accountRefId"));
        para.addBodyParameter("wfid", wfid);
        para.addBodyParameter("RoleId", user.getString(""));
        para.addBodyParameter("DeptId", user.getString(""));
        para.addBodyParameter("DutyId", user.getString(""));
        para.addBodyParameter("userRName", user.getString("realName"));
        para.addBodyParameter("workId", workId);
        para.addBodyParameter("flag", "2");
        HttpUtil.workflowPost(PoliceWorkFlowCheckActivity.this, UrlConfig.WORK_FLOW_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                // The raw response string goes straight to loadUI, which does the parsing.
                loadUI(data);
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Rows are only appended, never cleared, so each call adds another full set beneath any
     * existing rows.
     */
    private void loadUI(String data) {

        //获取要显示的内容
        JSONArray applyInfo = JSON.parseObject(data).getJSONArray("applyInfo");
        // If the response has no applyInfo key, nothing is added and the layout stays empty.
        if (applyInfo != null) {
            for (int i = 0; i < applyInfo.size(); i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setLayoutParams(lp);
                linearLayout.setMinimumHeight(100);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);

                // Each array element is cast to JSONObject, so every entry is expected to be an
                // object with fieldName and the value fields.
                JSONObject info = (JSONObject) applyInfo.get(i);
                TextView textView = new TextView(this);
                textView.setLayoutParams(textTitle());
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setTextSize(16);
                // Labels sit in a fixed-width column and are right-aligned, so their ends line up
                // next to the values.
                textView.setGravity(Gravity.END);
                textView.setText(info.getString("fieldName"));
                linearLayout.addView(textView);

                TextView text = new TextView(this);
                text.setLayoutParams(textCount());
                text.setTextColor(Color.parseColor("#333333"));
                text.setTextSize(16);
                // Only for this one fieldName is fieldDisPlayName shown; every other field shows
                // its raw fieldValue.
                if ("派出所".equals(info.getString("fieldName"))) {
                    text.setText(info.getString("fieldDisPlayName"));
                } else {
                    text.setText(info.getString("fieldValue"));
                }
                linearLayout.addView(text);
                loadUi.addView(linearLayout);

                // A thin coloured View after each row acts as the row divider.
                View view = new View(this);
                view.setLayoutParams(viewLp(1));
                view.setBackgroundColor(Color.parseColor("#f5f8fa"));
                loadUi.addView(view);
            }
        }
    }

    /**
     * The fixed 160 px width is what keeps all labels the same width, one column.
     */
    private LinearLayout.LayoutParams textTitle() {
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams
                (160, LinearLayout.LayoutParams.WRAP_CONTENT);
        return ll;
    }

    /**
     * The value fills the rest of the row, with 32 px of margin on its left and right.
     */
    private LinearLayout.LayoutParams textCount() {
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setMargins(32, 0, 32, 0);
        return ll;
    }

    /**
     * The height argument is doubled, so viewLp(1) gives a 2 px divider.
     */
    private LinearLayout.LayoutParams viewLp(int height) {
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, height * 2);
        return ll;
    }

    //同意
    @Event(R.id.call_phone_aggree)
    private void onAgree(View view){
        // Agree sends auditResult 1 with isNext 0.
        check(1,0);
    }

    //不同意
    @Event(R.id.call_phone_disagree)
    private void onDisagree(View view){
        // Disagree sends auditResult 2 with isNext 1.
        check(2,1);
    }

    /**
     * Both ints are sent as decimal strings; the same current user is sent as both userId and
     * auditId.
     */
    private void check(int auditResult ,int isNext){
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        EGRequestParams para = new EGRequestParams();
        JSONObject account = user.getJSONObject("account");
        // orgId is added only when account.user exists; otherwise the request carries no orgId at
        // all.
        if(account!=null){
            JSONObject jsonObject = account.getJSONObject("user");
            if(jsonObject!=null){
                para.addBodyParameter("orgId", jsonObject.getString("orgid"));
            }
        }

        para.addBodyParameter("userId", user.getString("accountRefId"));
        para.addBodyParameter("wfid", wfid);
        para.addBodyParameter("userRName", user.getString("realName"));
        para.addBodyParameter("workId", workId);
        para.addBodyParameter("auditId", user.getString("accountRefId"));
        para.addBodyParameter("auditResult", auditResult+"");
        // The opinion is sent exactly as typed and may be empty.
        para.addBodyParameter("auditOpinion", sp_idea.getText().toString());
        para.addBodyParameter("attachmentIds","");
        para.addBodyParameter("isNext", isNext+"");
        para.addBodyParameter("nextAuditor","");
        para.addBodyParameter("nextAuditorName","");
        para.addBodyParameter("sendMail", "false");
        para.addBodyParameter("sendMsg","false");
        para.addBodyParameter("DeptId","");
        String roleId = "";
        JSONArray roleList = user.getJSONArray("roleList");
        // Role ids are joined with commas: ids "a", "b" and "c" give "a,b,c". An empty or missing
        // roleList sends an empty RoleId.
        if(roleList!=null&&roleList.size()>0){
            for(int i=0;i<roleList.size();i++){
                JSONObject jsonObject = (JSONObject) roleList.get(i);
                if(StringUtils.isEmpty(roleId)){
                    roleId +=jsonObject.getString("id");
                }else{
                    roleId +=(","+jsonObject.getString("id"));
                }
            }
        }
        para.addBodyParameter("RoleId", roleId);
        para.addBodyParameter("DutyId","");
        para.addBodyParameter("editColumns","");
        para.addBodyParameter("CurrentStep","");
        HttpUtil.workflowPost(PoliceWorkFlowCheckActivity.this, UrlConfig.WORK_FLOW_CHECK, para, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                showCustomToast("审批成功");
                // RESULT_OK tells the launching screen the audit went through; it is set before
                // finish so the caller receives it.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void complete(String result) {

            }
        });

    }
}
