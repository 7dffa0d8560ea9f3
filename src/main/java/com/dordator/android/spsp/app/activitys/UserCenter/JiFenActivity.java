/*
 * Shows the logged-in user's reward records in a RecyclerView. init() makes this activity the list
 * delegate over one shared JSONArray and then starts the request. The HTTP callback refills that
 * same array, and onBindData() reads rows from it by position. Each row shows the task name, the
 * awarded amount with a plus sign, and the time to the minute.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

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
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

/**
 * 平安币记录：本人得到平安币的任务和时间
 */
@ContentView(R.layout.activity_ji_fen)
public class JiFenActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Backing list shared by the adapter and the request callback. It is created once and then
     * cleared and refilled in place, so the data source keeps pointing at the same object.
     */
    private JSONArray list;

    @Override
    protected void init() {
        list = new JSONArray();
        recyclerView.setTextViewMessage("暂无平安币记录");
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(list);
        getData();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        // With no stored user the request still goes out, just without a userId parameter.
        if (user != null) {
            params.addBodyParameter("userId", user.getString("id"));
        }
        HttpUtil.post(this, UrlConfig.JIFEN_LIST, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // Clearing before adding makes each response replace the earlier rows instead of
                // appending to them. If parsing yields null, the list stays empty and the empty
                // message shows.
                list.clear();
                JSONArray array = JSON.parseArray(response);
                if (array != null) {
                    list.addAll(array);
                }
                // Setting the data source again refreshes the list after the in-place change.
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_ji_fen, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        JSONObject object = list.getJSONObject(position);
        viewHolder.title.setText(Helper.value(object.getString("taskName"), ""));
        // getIntValue returns 0 for a missing field, so such a row reads "+0".
        viewHolder.integral.setText("+" + object.getIntValue("integral"));
        // createTime is read as epoch milliseconds and shown to the minute.
        viewHolder.time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", object.getLongValue("createTime")));
    }

    /**
     * Row holder whose click and long-click handlers do nothing, so the rows are display only.
     */
    private class ViewHolder extends BaseViewHolder {

        private TextView title;
        private TextView integral;
        private TextView time;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            integral = (TextView) itemView.findViewById(R.id.integral);
            time = (TextView) itemView.findViewById(R.id.time);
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
