/*
 * Shows the signed-in officer's site survey records in a RecyclerView and lets each row open one
 * of three forms. The activity is its own table delegate: init binds the shared JSONArray list,
 * onResume reloads it from the server, and onBindData and the ViewHolder both read rows from that
 * same list by position. Each form receives the record's id, state, case type name and inquest
 * address through one helper, so the three buttons differ only in target screen and title.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.Briefurvey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

/**
 * 现场勘查历史记录：本人的勘查记录，每条可进入基本信息、现场照片、现场分析（带 id、state）
 */
@ContentView(R.layout.activity_briefurvey_history_list)
public class Briefurvey_HistoryListActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * One array backs the view for its whole life. getData empties and refills it in place instead
     * of replacing it, so the reference handed to setDataSource stays the same.
     */
    private JSONArray list;

    @Override
    protected void init() {
        list = new JSONArray();
        recyclerView.setTextViewMessage("暂无勘查记录");
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从三个表单保存返回时重新加载
        getData();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        if (user != null) {
            // Without a stored user no optUser filter is sent, but the request still goes out.
            params.addBodyParameter("optUser", user.getString("id"));
        }
        HttpUtil.post(this, UrlConfig.tfJakkBaseInfo_list, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // The list is cleared only inside success, so a failed request keeps the rows
                // already shown.
                list.clear();
                JSONArray array = JSON.parseArray(response);
                // parseArray gives null for an empty body, and that case leaves the list empty.
                if (array != null) {
                    list.addAll(array);
                }
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /** 打开记录 object 的一个表单 */
    private void open(Class cls, String title, JSONObject object) {
        // The keys match those Briefurvey_MainActivity sends, including the capitalised
        // CaseTypeName, so each form reads the same bundle whichever screen opened it.
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        // A missing state reads as 0 through getIntValue.
        bundle.putInt("state", object.getIntValue("state"));
        bundle.putString("CaseTypeName", object.getString("caseTypeName"));
        bundle.putString("inquestAddress", object.getString("inquestAddress"));
        startActivity(cls, title, bundle);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false gives the row the parent's layout params without
        // attaching it yet; the RecyclerView attaches it later.
        View view = LayoutInflater.from(this).inflate(R.layout.item_briefurvey_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        JSONObject object = list.getJSONObject(position);
        viewHolder.tv_case_type.setText(Helper.value(object.getString("caseTypeName"), ""));
        viewHolder.tv_address.setText("案发地点：" + Helper.value(object.getString("happenAddress"), ""));
        viewHolder.tv_time.setText("案发时间：" + Helper.value(object.getString("happenTime"), ""));
        // Only state 4 counts as reviewed. Every other value, including 0 for a missing field,
        // shows as not reviewed.
        viewHolder.tv_state.setText(object.getIntValue("state") == 4 ? "已审核" : "未审核");
    }

    /**
     * Holds the four text views of a row and wires the three form buttons once per holder. As an
     * inner class it reads the activity's list and calls open directly.
     */
    private class ViewHolder extends BaseViewHolder {

        private TextView tv_case_type;
        private TextView tv_address;
        private TextView tv_time;
        private TextView tv_state;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_case_type = (TextView) itemView.findViewById(R.id.tv_case_type);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            itemView.findViewById(R.id.tv_base).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so a recycled holder opens the
                    // record it shows now, not the one it was created for.
                    open(Briefurvey_baseMessageActivity.class, "基本信息", list.getJSONObject(getAdapterPosition()));
                }
            });
            itemView.findViewById(R.id.tv_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(Briefurvey_picType_photoActivity.class, "现场照片", list.getJSONObject(getAdapterPosition()));
                }
            });
            itemView.findViewById(R.id.tv_analysis).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(Briefurvey_ScencAnalysisActivity.class, "现场分析", list.getJSONObject(getAdapterPosition()));
                }
            });
        }

        /**
         * Taps elsewhere on the row do nothing; navigation goes only through the three buttons.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves long presses unconsumed.
            return false;
        }
    }
}
