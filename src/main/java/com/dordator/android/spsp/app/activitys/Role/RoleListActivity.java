/*
 * Lists the current user's role applications, and each row shows the role name, the joined area
 * names and a coloured review state. init binds one shared JSONArray to the recycler view.
 * onResume refetches the data each time the screen comes back, so changes made in
 * RoleApplyActivity show up without a manual refresh. The fetch clears and refills that same array
 * in place, and both row binding and row clicks index into it by adapter position. The apply
 * button opens RoleApplyActivity with no id, while a row click passes the row's id so that record
 * is edited and resubmitted.
 */
package com.dordator.android.spsp.app.activitys.Role;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

/**
 * 我的特权：本人申请的角色、区域和审核状态；可申请新角色，点开可修改后重新提交
 */
@ContentView(R.layout.activity_role_list)
public class RoleListActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Backing data for the list. The same instance is given to the recycler view and is refilled
     * in place rather than replaced, so a view position always indexes into it.
     */
    private JSONArray list;

    @Override
    protected void init() {
        // Created here, before the first onResume fetch, so the list has an empty source and shows
        // the empty message until data arrives.
        list = new JSONArray();
        recyclerView.setTextViewMessage("暂无特权，请点击下方申请");
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than init reloads the list after the user returns from
        // applying or editing.
        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        // Only the stored user's records are requested, keyed by that user's id.
        para.addBodyParameter("userId", PreferencesUtil.getInstatnce(this).getUser(this).getString("id"));
        HttpUtil.post(this, UrlConfig.VILLAGE_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // Cleared first so a refetch replaces the rows instead of appending to them. A
                // null parse result leaves the list empty, so the empty message shows.
                list.clear();
                JSONArray array = JSON.parseArray(str);
                if (array != null) {
                    list.addAll(array);
                }
                // Set again so the view redraws from the refilled array.
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Event(R.id.apply)
    private void onApply(View view) {
        startActivity(RoleApplyActivity.class, "特权申请");
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_role, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        JSONObject object = list.getJSONObject(position);
        h.role.setText(Helper.value(object.getString("villageTypeName"), ""));
        //区域：各行 addressName，逗号去掉后用顿号隔开
        String areas = "";
        // villageArea holds a JSON array string inside the record. For example, entries with
        // addressName A and B give "A、B", and an empty or missing value leaves the area blank.
        String villageArea = object.getString("villageArea");
        if (!StringUtils.isEmpty(villageArea)) {
            JSONArray arr = JSON.parseArray(villageArea);
            for (int i = 0; i < arr.size(); i++) {
                areas += (i == 0 ? "" : "、") + ValueUtils.getValue(arr.getJSONObject(i).getString("addressName"));
            }
        }
        h.area.setText(areas);
        // Missing or unknown state values fall to the default branch and clear the text.
        switch (Helper.value(object.getString("state"), "")) {
            case "1":
                h.state.setText("审核中");
                h.state.setTextColor(Color.parseColor("#50a3ef"));
                break;
            case "2":
                h.state.setText("已通过");
                h.state.setTextColor(Color.parseColor("#fea545"));
                break;
            case "3":
                h.state.setText("未通过");
                h.state.setTextColor(Color.RED);
                break;
            default:
                h.state.setText("");
                break;
        }
    }

    /**
     * Holds the three text views of an item_role row, looked up once when the row is inflated.
     */
    private class ViewHolder extends BaseViewHolder {

        private TextView role;
        private TextView area;
        private TextView state;

        public ViewHolder(View itemView) {
            super(itemView);
            role = (TextView) itemView.findViewById(R.id.role);
            area = (TextView) itemView.findViewById(R.id.area);
            state = (TextView) itemView.findViewById(R.id.state);
        }

        @Override
        public void onClick(View v) {
            //修改后重新提交
            Bundle bundle = new Bundle();
            // getAdapterPosition gives the row's current index into list. The record id sent with
            // it tells RoleApplyActivity which application is being changed, so it is not treated
            // as a new one.
            bundle.putString("id", list.getJSONObject(getAdapterPosition()).getString("id"));
            startActivity(RoleApplyActivity.class, "特权申请", bundle);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unhandled.
            return false;
        }
    }
}
