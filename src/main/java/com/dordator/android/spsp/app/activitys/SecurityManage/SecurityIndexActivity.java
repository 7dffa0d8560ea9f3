/*
 * Lists the workflow definitions of kind security, fetched once in init, and opens
 * SecurityWelcomeActivity for the one tapped. The JSONArray is bound to the recycler view before
 * the request and refilled in place on success, so the empty message shows until data arrives and
 * rows index into the same array. A tap passes the workflow id, its content text and the row
 * position, and uses the workflow name as the next screen's title.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage;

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
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

/**
 * 保安业务：列出保安公司可办理的业务流程，点一项先看业务协议（SecurityWelcomeActivity）
 */
@ContentView(R.layout.activity_dict_select)
public class SecurityIndexActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Shared data source for row binding and row clicks.
     */
    private JSONArray list;

    @Override
    protected void init() {
        list = new JSONArray();
        recyclerView.setTextViewMessage("暂无可办理的业务");
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(list);
        EGRequestParams params = new EGRequestParams();
        // Only definitions of the security kind are requested. BanSecurityListActivity uses the
        // same kind value for its police-side filter.
        params.addBodyParameter("kind", "security");
        HttpUtil.post(this, UrlConfig.WORK_FLOW_DEF_LIST, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // Cleared before adding, so a null parse leaves an empty list and the empty
                // message shows.
                list.clear();
                JSONArray array = JSON.parseArray(response);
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

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_dict_name, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ((ViewHolder) holder).name.setText(list.getJSONObject(position).getString("wfName"));
    }

    private class ViewHolder extends BaseViewHolder {

        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        public void onClick(View v) {
            // The adapter position maps directly into list, because each row matches one array
            // entry.
            int position = getAdapterPosition();
            JSONObject object = list.getJSONObject(position);
            Bundle bundle = new Bundle();
            // wfid carries the definition's id, under the same key name that
            // BanSecurityListActivity reads from its extras.
            bundle.putString("wfid", object.getString("id"));
            bundle.putInt("position", position);
            bundle.putString("content", object.getString("content"));
            startActivity(SecurityWelcomeActivity.class, object.getString("wfName"), bundle);
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
