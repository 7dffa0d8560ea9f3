package com.dordator.android.spsp.app.activitys.BaseActivitys;

import android.app.Activity;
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
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

/**
 * 记录列表的共同部分：按 url() 和查询条件取记录，每行为标题、摘要、单位（有时）和登记时间；
 * 点一行 open()，有添加界面（addScreen() 不为 null）时右上角加号打开它；从添加、详情返回时重新加载
 */
@ContentView(R.layout.activity_record_list)
public abstract class RecordListActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    protected RecyclerView recyclerView;

    protected JSONArray list;
    /** 上一级传来的参数 */
    protected Bundle extras;
    /** 已加载过一次 */
    private boolean loaded;

    @Override
    protected void init() {
        extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        list = new JSONArray();
        recyclerView.setTextViewMessage(emptyText());
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!loaded || reloadOnResume()) {
            getData();
        }
        loaded = true;
    }

    /** 从别的界面返回时是否重新加载，默认是；只在打开时加载一次的列表回答 false */
    protected boolean reloadOnResume() {
        return true;
    }

    protected void getData() {
        EGRequestParams params = new EGRequestParams();
        addParams(params);
        HttpUtil.post(this, url(), params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                list.clear();
                JSONArray array = JSON.parseArray(response);
                if (array != null) {
                    list.addAll(filter(array));
                }
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /** 列表的接口 */
    protected abstract String url();

    /** 查询条件 */
    protected void addParams(EGRequestParams params) {
    }

    /** 本人的记录：查询条件带上登录用户的 id（userId），未登录时不带 */
    protected void addUserId(EGRequestParams params) {
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        if (user != null) {
            params.addBodyParameter("userId", user.getString("id"));
        }
    }

    /** 服务器回答的记录里要显示的，默认全部 */
    protected JSONArray filter(JSONArray records) {
        return records;
    }

    /** 没有记录时的提示 */
    protected String emptyText() {
        return "暂无" + getTitle() + "信息";
    }

    /** 一行的标题 */
    protected abstract String title(JSONObject object);

    /** 一行的摘要 */
    protected abstract String summary(JSONObject object);

    /** 一行的时间，默认为登记时间 */
    protected String time(JSONObject object) {
        return TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", object.getLongValue("createTime"));
    }

    /** 点一行，默认不做什么 */
    protected void open(JSONObject object, int index) {
    }

    /** 一行右下角的链接文字（如“修改”），没有时为 null，不显示链接 */
    protected String linkText(JSONObject object) {
        return null;
    }

    /** 点一行的链接，默认不做什么 */
    protected void openLink(JSONObject object, int index) {
    }

    /** 添加界面，没有时为 null */
    protected Class<? extends Activity> addScreen() {
        return null;
    }

    /** 添加界面的标题 */
    protected String addTitle() {
        return "添加";
    }

    /** 带给添加界面的参数 */
    protected Bundle addExtras() {
        return new Bundle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (addScreen() != null) {
            mToolbarManager.createMenu(R.menu.menu_add);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tb_add && addScreen() != null) {
            startActivity(addScreen(), addTitle(), addExtras());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        JSONObject object = list.getJSONObject(position);
        viewHolder.tv_title.setText(Helper.value(title(object), ""));
        viewHolder.tv_summary.setText(Helper.value(summary(object), ""));
        // 登记单位（特行记录才有）
        String company = Helper.value(object.getString("enterpriseName"), "");
        viewHolder.tv_company.setText(company);
        viewHolder.tv_company.setVisibility(company.isEmpty() ? View.GONE : View.VISIBLE);
        viewHolder.tv_time.setText(Helper.value(time(object), ""));
        // 链接（有的列表才有）
        String link = linkText(object);
        viewHolder.tv_link.setText(Helper.value(link, ""));
        viewHolder.tv_link.setVisibility(link == null ? View.GONE : View.VISIBLE);
    }

    private class ViewHolder extends BaseViewHolder {

        private TextView tv_title;
        private TextView tv_summary;
        private TextView tv_company;
        private TextView tv_time;
        private TextView tv_link;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_summary = (TextView) itemView.findViewById(R.id.tv_summary);
            tv_company = (TextView) itemView.findViewById(R.id.tv_company);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_link = (TextView) itemView.findViewById(R.id.tv_link);
            tv_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(list.getJSONObject(getAdapterPosition()), getAdapterPosition());
                }
            });
        }

        @Override
        public void onClick(View v) {
            open(list.getJSONObject(getAdapterPosition()), getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
