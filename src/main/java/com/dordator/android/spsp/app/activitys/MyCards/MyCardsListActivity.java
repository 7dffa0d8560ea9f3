package com.dordator.android.spsp.app.activitys.MyCards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
 * 我的证卡：添加进入 MyCardsAddActivity，点一张证卡带 id 进入 MyCardsDetailActivity
 */
@ContentView(R.layout.activity_my_cards_list)
public class MyCardsListActivity extends BaseAppActivity implements UITableViewDelegate {

    /** 证卡类型 category 1-4，与 MyCardsAddActivity 相同 */
    private static final String[] CATEGORIES = {"", "身份证", "营业执照", "驾驶证", "行驶证"};
    /** 核验状态 authState 1-3，与 MyCardsDetailActivity 相同 */
    private static final String[] STATES = {"", "待核验", "已核验", "未通过"};

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    private JSONArray list;

    @Override
    protected void init() {
        list = new JSONArray();
        recyclerView.setTextViewMessage("暂无证卡信息");
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从添加、修改返回时重新加载
        getData();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        if (user != null) {
            params.addBodyParameter("userId", user.getString("id"));
        }
        HttpUtil.post(this, UrlConfig.MYCARDS_LIST, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                list.clear();
                list.addAll(JSON.parseArray(response));
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mToolbarManager.createMenu(R.menu.menu_add);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tb_add) {
            startActivity(MyCardsAddActivity.class, "添加证卡");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_my_cards, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        JSONObject object = list.getJSONObject(position);
        int category = object.getIntValue("category");
        int state = object.getIntValue("authState");
        viewHolder.tv_type.setText(category > 0 && category < CATEGORIES.length ? CATEGORIES[category] : "");
        viewHolder.tv_num.setText(Helper.value(object.getString("cardNum"), ""));
        // 身份证不需核验，不显示状态
        viewHolder.tv_state.setText(category != 1 && state > 0 && state < STATES.length ? STATES[state] : "");
    }

    private class ViewHolder extends BaseViewHolder {

        private TextView tv_type;
        private TextView tv_num;
        private TextView tv_state;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("id", list.getJSONObject(getAdapterPosition()).getString("id"));
            startActivity(MyCardsDetailActivity.class, "证卡详情", bundle);
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
