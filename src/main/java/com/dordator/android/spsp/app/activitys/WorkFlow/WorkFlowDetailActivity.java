/*
 * Shows the details of one workflow application and lets the user open an approval screen for it.
 * init reads wfid, workId, flag and wfName from the launching extras and sets up an attachment
 * list and an audit-record list, both bound to empty arrays. It then calls getData, which posts
 * the ids and the stored user's fields. On success, loadUI parses the reply, adds one label/value
 * row per applyInfo entry, and swaps new arrays into both lists. The two JSONArray fields are
 * shared between the adapters' onBindData and loadUI, so each must be reassigned together with its
 * setDataSource call.
 */
package com.dordator.android.spsp.app.activitys.WorkFlow;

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
public class WorkFlowDetailActivity extends BaseAppActivity {
    @ViewInject(R.id.apply_person)
    private TextView apply_person;
    @ViewInject(R.id.apply_time)
    private TextView apply_time;
    @ViewInject(R.id.apply_name)
    private TextView apply_name;
    @ViewInject(R.id.load_ui)
    private LinearLayout loadUi;
    @ViewInject(R.id.atta_recycleView)
    private RecyclerView atta_recycleView;
    @ViewInject(R.id.sp_recyclerView)
    private RecyclerView sp_recyclerView;
    @ViewInject(R.id.sp)
    private RelativeLayout sp;
    @ViewInject(R.id.commit)
    private Button commit;

    /**
     * Backing data for the attachment adapter; onBindData reads this field by position rather than
     * a captured copy.
     */
    private JSONArray jsonArrayAtta = new JSONArray();
    private   JSONArray jsonArraySp = new JSONArray();
    /**
     * wfid, workId and flag are taken from the extras, sent in the request, and wfid and workId
     * are passed to the approval screen; all three stay null when there are no extras.
     */
    private  String wfid;
    private  String workId;
    private  String flag;
    /**
     * Holds the last parsed response after loadUI runs.
     */
    private JSONObject object;
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            wfid=bundle.getString("wfid");
            workId=bundle.getString("workId");
            flag=bundle.getString("flag");
            apply_name.setText(bundle.getString("wfName"));
            // Writing "2".equals(flag) keeps a null flag from throwing; any value other than "2",
            // null included, hides the commit button.
            if("2".equals(flag)){
                commit.setVisibility(View.VISIBLE);
            }else{
                commit.setVisibility(View.GONE);
            }

        }


        jsonArrayAtta=new JSONArray();
        // One-column manager whose getH callback gives a height h; after a 500 ms delay that h
        // becomes the list's LayoutParams height. The cast needs the list's parent to be a
        // LinearLayout, or it throws ClassCastException.
        atta_recycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,
                1, "recyclerView1", new FullyGridLayoutManager.getH() {
            @Override
            public void getH(int h) {
                //根据这个h必须设置帧布局的宽和高
                Handler handler= new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) atta_recycleView.getLayoutParams();
                        parms.height=h;
                        atta_recycleView.setLayoutParams(parms);
                    }
                }, 500);
            }
        }));
        atta_recycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(WorkFlowDetailActivity.this).inflate(R.layout.item_atta, null, false);
                WorkFlowDetailActivity.ViewHolder   viewHolder = new  ViewHolder(view);
                return viewHolder;
            }

            @Override
            public void onBindData(BaseViewHolder itemhoderView, int position) {
                ViewHolder holder = (ViewHolder) itemhoderView;

                final JSONObject object = (JSONObject) jsonArrayAtta.get(position);
                // The same "path" value is both the shown file name and the part appended to
                // DOWN_LOAD_ATTA to build the download URL.
                final String filename = object.getString("path");
                holder.file_name.setText(filename);
                holder.file_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For "report.final.pdf" the last dot is used, so format is "pdf" and the
                        // saved name is the current millis plus ".pdf"; a name with no dot gives
                        // index -1, so format becomes the whole name.
                        int index = filename.lastIndexOf(".");
                        String format = filename.substring(index + 1, filename.length());
                        AttachmentUtils.show(WorkFlowDetailActivity.this, WorkFlowDetailActivity.this, UrlConfig.DOWN_LOAD_ATTA + object.getString("path"), format, System.currentTimeMillis() + "." + format);
                    }
                });
                // The delete icon is hidden because attachments here are read-only.
                holder.delete.setVisibility(View.GONE);
            }
        });
        // Binds the empty array for now; loadUI replaces it once the reply arrives.
        atta_recycleView.setDataSource(jsonArrayAtta);

         //审批记录
        sp_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,
                1, "recyclerView1", new FullyGridLayoutManager.getH() {
            @Override
            public void getH(int h) {
                //根据这个h必须设置帧布局的宽和高
                Handler handler= new Handler();
                // Same delayed resize as the attachment list, here for the audit-record list.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) sp_recyclerView.getLayoutParams();
                        parms.height=h;
                        sp_recyclerView.setLayoutParams(parms);
                    }
                }, 500);
            }
        }));
        sp_recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(WorkFlowDetailActivity.this).inflate(R.layout.item_history_check, null, false);
                WorkFlowDetailActivity.MyViewHolder   viewHolder = new WorkFlowDetailActivity.MyViewHolder(view);
                return viewHolder;
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, int position) {
                // Reads the jsonArraySp field on each bind, so it always reflects the array last
                // set by loadUI.
                final JSONObject jsonObject = (JSONObject) jsonArraySp.get(position);
                MyViewHolder holder = (MyViewHolder) hoderView;
                String auditStage = jsonObject.getString("auditStage");
                if(!StringUtils.isEmpty(auditStage)) {
                    String str="";
                    // Splits auditStage into one character per line so it reads vertically. For
                    // example "ABC" becomes "A\nB\nC". A one-character stage skips the loop and
                    // shows just that character. An empty or null stage clears sp_section.
                    for (int i = 0; i < auditStage.length()-1; i++) {
                        str= str+auditStage.substring(i,i+1)+"\n";
                    }
                    str=str+auditStage.substring(auditStage.length()-1,auditStage.length());
                    holder.sp_section.setText(str);
                }else{
                    holder.sp_section.setText("");
                }
                // A null auditor or auditDate is shown as the text "null", since string
                // concatenation turns null into that word.
                holder.sp_person.setText("审批人：" + jsonObject.getString("auditor"));
                holder.sp_date.setText("审查时间：" + jsonObject.getString("auditDate"));
                // An empty or missing opinion shows just the label.
                if(StringUtils.isEmpty(jsonObject.getString("auditOpinion"))){
                    holder.sp_idea.setText("审查意见：");
                }else{
                    holder.sp_idea.setText("审查意见：" + jsonObject.getString("auditOpinion"));
                }

                // Only an exact "通过" result gets the success icon and background; every other
                // value, null included, gets the fail styling, while the result text is shown in
                // both cases.
                if("通过".equals(jsonObject.getString("auditResult"))){
                    holder.tv_state.setText(jsonObject.getString("auditResult"));
                    holder.iv_state.setImageResource(R.drawable.civil_success_icon);
                    holder.rl_main.setBackgroundResource(R.drawable.check_success);
                }else{
                    holder.tv_state.setText(jsonObject.getString("auditResult"));
                    holder.iv_state.setImageResource(R.drawable.civil_fail_icon);
                    holder.rl_main.setBackgroundResource(R.drawable.check_fail);
                }
            }
        });
        sp_recyclerView.setDataSource(jsonArraySp);
        getData();
    }

    private void getData() {
        // The stored user supplies orgRefId, accountRefId and realName for the request body.
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orgId", user.getString("orgRefId"));
        para.addBodyParameter("userId", user.getString("accountRefId"));
        para.addBodyParameter("wfid" , wfid); //流程id
        para.addBodyParameter("RoleId", user.getString("")); //角色id
        para.addBodyParameter("DeptId", user.getString(""));//部门id
        para.addBodyParameter("DutyId", user.getString(""));//职别id
        para.addBodyParameter("userRName", user.getString("realName"));
        para.addBodyParameter("workId", workId);
        para.addBodyParameter("flag", flag);

        // The success reply string goes straight to loadUI; complete does nothing, so a failed
        // request leaves the screen with its empty lists.
        HttpUtil.workflowPost(WorkFlowDetailActivity.this, UrlConfig.WORK_FLOW_DETAIL, para, new HttpUtil.Ok() {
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
     *  加载 ui
     * @param loadUI
     */
    private void loadUI( String loadUI) {
        // The reply is expected to be a JSON object with CreateUserRName, CreateTime, applyInfo,
        // attachment and auditInfo keys.
        object =JSON.parseObject(loadUI);
        apply_person.setText(object.getString("CreateUserRName"));
        apply_time.setText(object.getString("CreateTime"));

        JSONArray applyInfo = object.getJSONArray("applyInfo");
        // Each entry becomes a horizontal row: a right-aligned 160 px fieldName label and its
        // value, then a 2 px divider. Rows are appended to loadUi without clearing it, and a
        // missing applyInfo adds nothing.
        if( applyInfo!=null){
            for( int i=0;i<applyInfo.size();i++){
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout linearLayout=new LinearLayout(this);
                linearLayout.setLayoutParams(lp);
                linearLayout.setMinimumHeight(100);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);

                final   JSONObject info = (JSONObject) applyInfo.get(i);

                TextView textView=new TextView(this);
                textView.setLayoutParams(textTitle());
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setTextSize(16);
                textView.setGravity(Gravity.END);
                textView.setText(info.getString("fieldName"));
                linearLayout.addView(textView);

                TextView text=new TextView(this);
                text.setLayoutParams(textCount());
                text.setTextColor(Color.parseColor("#333333"));
                text.setTextSize(16);
                 // For the fieldName "派出所" the row shows fieldDisPlayName instead of fieldValue.
                 if("派出所".equals(info.getString("fieldName"))){
                     text.setText(info.getString("fieldDisPlayName"));
                 }else {
                     text.setText(info.getString("fieldValue"));
                 }
                linearLayout.addView(text);
                loadUi.addView(linearLayout);

                View view=new View(this);
                view.setLayoutParams(viewLp(1));
                view.setBackgroundColor(Color.parseColor("#f5f8fa"));
                loadUi.addView(view);
            }
        }

            // Attachments and audit records are read whether or not applyInfo is present.
            jsonArrayAtta=JSON.parseArray(object.getString("attachment"));
            // attachment is a string holding a JSON array. Reassigning the field before
            // setDataSource keeps onBindData reading the same array. A null or empty result hides
            // only the list.
            if(jsonArrayAtta != null && jsonArrayAtta.size()>0) {
                atta_recycleView.setDataSource(jsonArrayAtta);
                atta_recycleView.setVisibility(View.VISIBLE);
            }else{
                atta_recycleView.setVisibility(View.GONE);
            }
              jsonArraySp = JSON.parseArray(object.getString("auditInfo"));
              // When there are no audit records, both the sp section and its list are hidden.
              if(jsonArraySp!=null && jsonArraySp.size()>0){
                  sp_recyclerView.setDataSource(jsonArraySp);
              }else{
                  sp.setVisibility(View.GONE);
                  sp_recyclerView.setVisibility(View.GONE);
              }

    }

    /**
     * A fixed label width lines up the values across rows.
     */
    private LinearLayout.LayoutParams   textTitle(){
        LinearLayout.LayoutParams  ll=new LinearLayout.LayoutParams(160, LinearLayout.LayoutParams.WRAP_CONTENT);
        return  ll;
    }
    /**
     * The value fills the rest of the row with 32 px margins on each side.
     */
    private LinearLayout.LayoutParams   textCount(){
        LinearLayout.LayoutParams  ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setMargins(32,0,32,0);
        return  ll;
    }
    /**
     * The height is doubled, so viewLp(1) gives a 2 px divider.
     */
    private LinearLayout.LayoutParams viewLp(int height){
        LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height*2);
        return ll;
    }

    /**
     * Holds the file name and delete views of an attachment row; taps are handled by the listener
     * set in onBindData, not by these overrides.
     */
    private class ViewHolder extends BaseViewHolder {
        private TextView file_name;
        private ImageView delete;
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
     * Holds the views of one audit-record row, filled in the sp_recyclerView delegate.
     */
    private class  MyViewHolder extends BaseViewHolder {
        RelativeLayout rl_main;
        TextView sp_section;
        ImageView iv_state;
        TextView tv_state;
        TextView sp_person;
        TextView sp_date;
        TextView sp_idea;
        public MyViewHolder(View itemView) {
            super(itemView);
            rl_main = (RelativeLayout)itemView.findViewById(R.id.rl_main);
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
     * Runs when commit is tapped, which is visible only when flag is "2"; it passes wfid and
     * workId but not flag.
     */
    @Event(R.id.commit)
    private  void onCommit(View view){
        Bundle  bundle = new Bundle();
        bundle.putString("wfid", wfid);
        bundle.putString("workId", workId);
        startActivityForResult(PoliceWorkFlowCheckActivity.class, "审批", bundle);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        // The requestCode is ignored; a RESULT_OK from the started screen is passed back to this
        // screen's caller and this screen closes, while any other result leaves it open.
        if ( resultCode == RESULT_OK ){
            setResult(RESULT_OK);
            finish();
        }
    }
}
