package com.dordator.android.spsp.app.activitys.MyCar;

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
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

/**
 * 我的车辆：添加进入 MyCarAddActivity，点一辆车带 id 进入 MyCarAddActivity 修改
 */
@ContentView(R.layout.activity_my_car_list)
public class MyCarListActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    private JSONArray list;

    @Override
    protected void init() {
        list = new JSONArray();
        recyclerView.setTextViewMessage("暂无车辆信息");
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
        HttpUtil.post(this, UrlConfig.CAR_LIST, params, new HttpUtil.Ok() {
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
            startActivity(MyCarAddActivity.class, "添加车辆");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_my_car, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        JSONObject object = list.getJSONObject(position);
        viewHolder.tv_car_num.setText(Helper.value(object.getString("carNum"), ""));
        viewHolder.tv_car_code.setText("车架号：" + Helper.value(object.getString("carCode"), ""));
        viewHolder.tv_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd", object.getLongValue("createTime")));
    }

    private class ViewHolder extends BaseViewHolder {

        private TextView tv_car_num;
        private TextView tv_car_code;
        private TextView tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_car_num = (TextView) itemView.findViewById(R.id.tv_car_num);
            tv_car_code = (TextView) itemView.findViewById(R.id.tv_car_code);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("id", list.getJSONObject(getAdapterPosition()).getString("id"));
            startActivity(MyCarAddActivity.class, "修改车辆", bundle);
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
