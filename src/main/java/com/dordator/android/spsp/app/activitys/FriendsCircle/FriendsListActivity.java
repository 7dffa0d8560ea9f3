package com.dordator.android.spsp.app.activitys.FriendsCircle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

/**
 * 通讯录：用户添加的好友和加入的群
 */
@ContentView(R.layout.activity_friends_list)
public class FriendsListActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.uiTableView)
    private UITableView uiTableView;

    private JSONArray list;

    @Override
    protected void init() {
        list = new JSONArray();
        uiTableView.setTextViewMessage("暂无联系人");
        uiTableView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        uiTableView.setDataSource(list);
        uiTableView.setDelegate(this);
        uiTableView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public boolean isLoading() {
                return false;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从添加好友回来时刷新
        uiTableView.initLoad();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", PreferencesUtil.getInstatnce(this).getUser(this).getString("id"));
        HttpUtil.postNoProcess(this, UrlConfig.FRIEND_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                list.clear();
                JSONArray array = JSON.parseArray(s);
                if (array != null) {
                    list.addAll(array);
                }
                uiTableView.setDataSource(list);
            }

            @Override
            public void complete(String s) {
                uiTableView.setComplete();
            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_friend, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int position) {
        MyViewHolder holder = (MyViewHolder) baseViewHolder;
        JSONObject object = list.getJSONObject(position);
        holder.tv_name.setText(object.getString("name"));
        // type 2 为群，其余为好友
        holder.tv_type.setText("2".equals(object.getString("type")) ? "群" : "好友");
        String photo = object.getString("photo");
        if (!StringUtils.isEmpty(photo)) {
            ImageUtil.ShowHeader(holder.iv_head, UrlConfig.BASE_IMAGE_URL + photo);
        } else {
            holder.iv_head.setImageResource(R.drawable.log_oval);
        }
    }

    static class MyViewHolder extends BaseViewHolder {
        ImageView iv_head;
        TextView tv_name, tv_type;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
