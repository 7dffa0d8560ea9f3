/*
 * Lists the current user's company authentication requests with name, category and status,
 * reloading on every resume. getData posts the user id to COMPANY_AUTH_LIST and refills the shared
 * list, and the adapter callbacks give each status its own text and colour. A tap opens
 * CompanyAuthSbActivity with the record's id, its status, and whether its category equals
 * SB_CATEGORY. The add button opens CompanyAuthActivity to start a new request.
 */
package com.dordator.android.spsp.app.activitys.CompanyAuth;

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
 * 我的单位认证：列出本人提交的单位认证及状态，可新增；点开看认证状态
 */
@ContentView(R.layout.activity_company_auth_list)
public class CompanyAuthListActivity extends BaseAppActivity implements UITableViewDelegate {

    /** 爆破作业单位（涉爆单位）的类型值 */
    private static final String SB_CATEGORY = "0E52D4AB60CC4CCCB116B93187BDD310";

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Shared by getData, row binding and clicks. The same instance is refilled on each load.
     */
    private JSONArray list;

    @Override
    protected void init() {
        list = new JSONArray();
        recyclerView.setTextViewMessage("暂无单位认证，请点击下方添加");
        recyclerView.setDelegate(this);
        // Loading happens in onResume, not here, so the list also refreshes when returning from
        // the add or detail screens.
        recyclerView.setDataSource(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        // The id field of the saved login user is sent as userId.
        para.addBodyParameter("userId", PreferencesUtil.getInstatnce(this).getUser(this).getString("id"));
        HttpUtil.post(this, UrlConfig.COMPANY_AUTH_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // The list is cleared before adding so each resume replaces the rows instead of
                // appending. A response that parses to null leaves the list empty.
                list.clear();
                JSONArray array = JSON.parseArray(str);
                if (array != null) {
                    list.addAll(array);
                }
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Event(R.id.add)
    private void onAdd(View view) {
        startActivity(CompanyAuthActivity.class, "单位认证");
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_company_auth, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        JSONObject object = list.getJSONObject(position);
        h.name.setText(Helper.value(object.getString("name"), ""));
        h.type.setText(Helper.value(object.getString("categoryName"), ""));
        // getIntValue gives 0 for a missing authState. That case, and any value other than 2, 3 or
        // 4, falls to default and shows as not authenticated in grey.
        switch (object.getIntValue("authState")) {
            case 2:
                h.state.setText("认证中");
                h.state.setTextColor(Color.parseColor("#50a3ef"));
                break;
            case 3:
                h.state.setText("认证成功");
                h.state.setTextColor(Color.parseColor("#fea545"));
                break;
            case 4:
                h.state.setText("认证失败");
                h.state.setTextColor(Color.RED);
                break;
            default:
                h.state.setText("未认证");
                h.state.setTextColor(Color.GRAY);
                break;
        }
    }

    private class ViewHolder extends BaseViewHolder {

        private TextView name;
        private TextView type;
        private TextView state;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            type = (TextView) itemView.findViewById(R.id.type);
            state = (TextView) itemView.findViewById(R.id.state);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current index into list.
            JSONObject object = list.getJSONObject(getAdapterPosition());
            Bundle bundle = new Bundle();
            bundle.putString("id", object.getString("id"));
            bundle.putInt("state", object.getIntValue("authState"));
            // isSB is true only when category equals SB_CATEGORY exactly. A missing category gives
            // false.
            bundle.putBoolean("isSB", SB_CATEGORY.equals(object.getString("category")));
            startActivity(CompanyAuthSbActivity.class, "单位认证", bundle);
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
