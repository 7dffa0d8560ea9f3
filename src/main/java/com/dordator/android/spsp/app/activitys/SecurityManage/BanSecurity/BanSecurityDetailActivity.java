/*
 * Shows one workflow record read-only: its applicant, its creation time, a label/value row for
 * each applied field, an attachment list and the audit history, and lets the user move on to the
 * approval screen. init reads wfid, workId, flag and the title from the launching intent, wires
 * both lists to the jsonArrayAtta and jsonArraySp fields, then calls getData. getData posts to the
 * workflow-detail endpoint, and its reply reaches loadUI, which builds the field rows, replaces
 * both arrays and decides whether the commit button appears. onCommit opens
 * PoliceBanSecurityCheckActivity, and a RESULT_OK from it closes this screen with RESULT_OK too.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage.BanSecurity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dordator.android.spsp.app.utils.OpenFile.AttachmentUtils;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

@ContentView(R.layout.activity_work_flow_detail)
public class BanSecurityDetailActivity extends BaseAppActivity {


    @ViewInject(R.id.apply_name)
    private TextView apply_name;
    @ViewInject(R.id.apply_person)
    private TextView apply_person;
    @ViewInject(R.id.apply_time)
    private TextView apply_time;
    @ViewInject(R.id.load_ui)
    private LinearLayout loadUi;
    @ViewInject(R.id.atta_recycleView)
    private RecyclerView atta_recycleView;
    @ViewInject(R.id.sp)
    private RelativeLayout sp;
    @ViewInject(R.id.sp_recyclerView)
    private RecyclerView sp_recyclerView;
    @ViewInject(R.id.commit)
    private Button commit;

    /**
     * Attachment entries, each an object whose "path" is both the shown name and the download
     * suffix. loadUI replaces this array after the reply arrives, and the list delegate reads the
     * field on every bind, so it always sees the newest array.
     */
    private JSONArray jsonArrayAtta = new JSONArray();
    /**
     * Audit history entries bound by the second list delegate; loadUI replaces this array the same
     * way as jsonArrayAtta.
     */
    private JSONArray jsonArraySp = new JSONArray();
    private String workId;
    private String wfid;
    /**
     * Parsed detail reply, stored as a field but read only inside loadUI.
     */
    private JSONObject object;
    /**
     * Taken from the intent and sent to the server unchanged. The value "2" makes getData send the
     * user's role ids and, together with canAduit "1" in the reply, lets loadUI show the commit
     * button.
     */
    private String flag;
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, all ids stay null and the title keeps its layout text; getData still
        // runs and posts null wfid and workId.
        if (bundle != null){
            wfid = bundle.getString("wfid");
            workId = bundle.getString("workId");
            flag = bundle.getString("flag");
            apply_name.setText(bundle.getString("wfName"));
        }

        jsonArrayAtta = new JSONArray();
        // When the layout manager reports a content height h, the list's own height is set to h
        // 500 ms later through a Handler created on the main thread.
        atta_recycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1, "recyclerView1", new FullyGridLayoutManager.getH() {
            @Override
            public void getH(int h) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The cast holds only while the list's parent is a LinearLayout; any other
                        // parent type throws ClassCastException here.
                        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) atta_recycleView.getLayoutParams();
                        parms.height = h;
                        atta_recycleView.setLayoutParams(parms);
                    }
                }, 500);

            }
        }));
        atta_recycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(BanSecurityDetailActivity.this).inflate(R.layout.item_atta, null, false);
                ViewHolder viewHolder = new ViewHolder(view);
                return viewHolder;
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, int position) {
                ViewHolder holder = (ViewHolder) hoderView;
                // Reads the field at bind time, so once loadUI swaps in the reply's array, the new
                // entries are the ones bound.
                final JSONObject object = (JSONObject) jsonArrayAtta.get(position);
                final String filename = object.getString("path");
                holder.file_name.setText(filename);
                holder.file_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extension is the text after the last dot: "docs/report.pdf" gives
                        // "pdf". With no dot, lastIndexOf returns -1 and the whole name becomes
                        // the extension.
                        int index = filename.lastIndexOf(".");
                        String format = filename.substring(index + 1, filename.length());
                        // The download URL is the fixed prefix plus the stored path, and the local
                        // file name is the current time in milliseconds followed by "." and the
                        // extension.
                        AttachmentUtils.show(BanSecurityDetailActivity.this, BanSecurityDetailActivity.this, UrlConfig.DOWN_LOAD_ATTA + object.getString("path"), format, "" + System.currentTimeMillis() + "." + format);
                    }
                });
                // The shared item layout has a delete icon, and it is hidden on every attachment
                // row here.
                holder.delete.setVisibility(View.GONE);
            }
        });
        // Binds the still-empty array first; the list is filled only when loadUI sets the reply's
        // array.
        atta_recycleView.setDataSource(jsonArrayAtta);

        //审批信息
        sp_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1, "recyclerView1", new FullyGridLayoutManager.getH() {
            @Override
            public void getH(int h) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) sp_recyclerView.getLayoutParams();
                        parms.height = h;
                        sp_recyclerView.setLayoutParams(parms);
                    }
                }, 500);

            }
        }));
        sp_recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(BanSecurityDetailActivity.this).inflate(R.layout.item_history_check, null, false);
                MyViewHolder myViewHolder = new MyViewHolder(view);
                return myViewHolder;
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, int position) {
                JSONObject jsonObject = (JSONObject) jsonArraySp.get(position);
                MyViewHolder holder = (MyViewHolder) hoderView;
                // The stage name is stacked one character per line, so "ABC" becomes "A\nB\nC". A
                // one-character stage loops zero times and keeps just that character, and a null
                // or empty stage clears the text.
                String auditStage = jsonObject.getString("auditStage");
                if (!StringUtils.isEmpty(auditStage)){
                    String str = "";
                    for (int i = 0; i < auditStage.length() - 1; i++){
                        str += auditStage.substring(i, i+1) + "\n";
                    }
                    str += auditStage.substring(auditStage.length() - 1, auditStage.length());
                    holder.sp_section.setText(str);
                } else {
                    holder.sp_section.setText("");
                }
                holder.sp_person.setText("审批人：" + jsonObject.getString("auditor"));
                holder.sp_date.setText("审查时间：" + jsonObject.getString("auditDate"));
                // An empty or missing opinion shows the label alone instead of the label followed
                // by "null" from string concatenation.
                if (StringUtils.isEmpty(jsonObject.getString("auditOpinion"))){
                    holder.sp_idea.setText("审查意见：");
                } else {
                    holder.sp_idea.setText("审查意见：" + jsonObject.getString("auditOpinion"));
                }
                // Only the exact result text "通过" (passed) gets the success icon and background.
                // Any other value, null included, takes the fail styling, and the raw result text
                // is shown in both cases.
                if ("通过".equals(jsonObject.getString("auditResult"))){

                    holder.tv_state.setText(jsonObject.getString("auditResult"));
                    holder.iv_state.setImageResource(R.drawable.civil_success_icon);
                    holder.rl_main.setBackgroundResource(R.drawable.check_success);
                } else {

                    holder.tv_state.setText(jsonObject.getString("auditResult"));
                    holder.iv_state.setImageResource(R.drawable.civil_fail_icon);
                    holder.rl_main.setBackgroundResource(R.drawable.check_fail);
                }
            }
        });
        sp_recyclerView.setDataSource(jsonArraySp);

        getData();
    }

    /**
     * Posts the user's org and account ids, the record ids and flag to the workflow-detail
     * endpoint. Only the success callback acts, handing the raw body to loadUI.
     */
    private void getData() {
        // Expects a stored user; a null user would throw on the first getString below.
        final JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        EGRequestParams para = new EGRequestParams();
        String roleId = "";
        // Role ids are joined with commas only when flag is "2", so ids 3 and 7 give "3,7". Any
        // other flag, or a user with no roles, sends an empty string.
        if ("2".equals(flag)) {
            JSONArray roleList = user.getJSONArray("roleList");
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
        }
        para.addBodyParameter("orgId", user.getString("orgRefId"));
        para.addBodyParameter("userId", user.getString("accountRefId"));
        para.addBodyParameter("wfid", wfid);
        para.addBodyParameter("RoleId", roleId);
        para.addBodyParameter("DeptId", user.getString(""));
        para.addBodyParameter("DutyId", user.getString(""));
        para.addBodyParameter("userRName", user.getString("realName"));
        para.addBodyParameter("workId", workId);
        para.addBodyParameter("flag", flag);
        HttpUtil.workflowPost(BanSecurityDetailActivity.this, UrlConfig.WORK_FLOW_DETAIL, para, new HttpUtil.Ok() {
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
     * Appends rows to loadUi without clearing it, so each call adds another full set of field
     * rows.
     */
    private void loadUI(String data) {
        object = JSON.parseObject(data);
        apply_person.setText(object.getString("CreateUserRName"));
        apply_time.setText(object.getString("CreateTime"));
        JSONArray applyInfo = object.getJSONArray("applyInfo");
        // Attachments, audit history and the commit button are updated only when applyInfo is
        // present; without it, they keep their initial state.
        if (applyInfo != null){
            for (int i = 0; i < applyInfo.size(); i++){
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setLayoutParams(lp);
                // Each field is a horizontal row with a 200-px right-aligned name, then the value
                // filling the rest with 32-px side margins, followed by a 2-px divider from
                // viewLp(1).
                linearLayout.setMinimumHeight(100);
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
                // The display name is shown instead of the raw value whenever it is non-empty.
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
            // The attachment and audit fields are parsed separately from the reply's text. A
            // missing field parses to null and, like an empty array, hides that list.
            jsonArrayAtta = JSON.parseArray(object.getString("attachment"));
            if (jsonArrayAtta != null && jsonArrayAtta.size() > 0){
                atta_recycleView.setDataSource(jsonArrayAtta);
                atta_recycleView.setVisibility(View.VISIBLE);
            } else {
                atta_recycleView.setVisibility(View.GONE);
            }

            // With no audit entries, both the section header sp and its list are hidden.
            jsonArraySp = JSON.parseArray(object.getString("auditInfo"));
            if (jsonArraySp != null && jsonArraySp.size() > 0) {
                sp_recyclerView.setDataSource(jsonArraySp);
            } else {
                sp.setVisibility(View.GONE);
                sp_recyclerView.setVisibility(View.GONE);
            }

            // The button shows only for flag "2" together with canAduit "1" in the reply; every
            // other combination hides it.
            if ("2".equals(flag) && "1".equals(object.getString("canAduit"))) {
                commit.setVisibility(View.VISIBLE);
            } else {
                commit.setVisibility(View.GONE);
            }
        }
    }

    private LinearLayout.LayoutParams textTitle() {
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(200,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        return ll;
    }

    private LinearLayout.LayoutParams textTitle2() {
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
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
     * The height is twice the argument in pixels, so viewLp(1) gives a 2-px line.
     */
    private LinearLayout.LayoutParams viewLp(int height){
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height * 2);
        return ll;
    }

    private LinearLayout.LayoutParams viewBp(int height){
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(4,
                height * 2);
        ll.setMargins(32, 0, 20, 0);
        return ll;
    }

    private LinearLayout.LayoutParams radioLp(){
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setMargins(32, 0, 0, 0);
        return ll;
    }

    /**
     * Holder for one audit history row; its click handlers do nothing.
     */
    private class MyViewHolder extends BaseViewHolder {

        RelativeLayout rl_main;
        TextView sp_section;
        ImageView iv_state;
        TextView tv_state;
        TextView sp_person;
        TextView sp_date;
        TextView sp_idea;

        public MyViewHolder(View itemView) {
            super(itemView);
            rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
            sp_section = (TextView) itemView.findViewById(R.id.sp_section);
            iv_state = (ImageView) itemView.findViewById(R.id.iv_state);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            sp_person = (TextView) itemView.findViewById(R.id.sp_person);
            sp_date = (TextView) itemView.findViewById(R.id.sp_date);
            sp_idea = (TextView) itemView.findViewById(R.id.sp_idea);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    /**
     * Holder for one attachment row, holding the file name and its delete icon.
     */
    private class ViewHolder extends BaseViewHolder {

        private ImageView delete;
        private TextView file_name;

        public ViewHolder(View itemView) {
            super(itemView);
            delete = (ImageView) itemView.findViewById(R.id.delete);
            file_name = (TextView) itemView.findViewById(R.id.file_name);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    /**
     * Passes the same wfid and workId on to the approval screen, which is started for a result so
     * that onActivityResult can react.
     */
    @Event(R.id.commit)
    private void onCommit(View view){
        Bundle bundle = new Bundle();
        bundle.putString("wfid", wfid);
        bundle.putString("workId",workId);
        startActivityForResult(PoliceBanSecurityCheckActivity.class, "审批", bundle);
    }

    /**
     * A RESULT_OK from the approval screen is passed on to this screen's caller and this screen
     * closes; any other result leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

}
