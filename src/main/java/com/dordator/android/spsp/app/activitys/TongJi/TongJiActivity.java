/*
 * Shows server-side usage counts for one statistics type over a period. init reads type, sTime and
 * eTime from the extras, shows the period and binds an empty list. getData then posts the three
 * values and refills the list with name and count rows. The list array is shared with the recycler
 * view and refilled in place, and tapping a row does nothing.
 */
package com.dordator.android.spsp.app.activitys.TongJi;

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
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

/**
 * 使用统计：统计类型 type 在 sTime 至 eTime 期间的各项数量（服务器统计）
 */
@ContentView(R.layout.activity_tong_ji)
public class TongJiActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Backing array, created in init and afterwards refilled in place but never replaced.
     */
    private JSONArray list;
    /**
     * The three request values come from the extras and stay null when there are none. The period
     * label passes "" as the Helper.value fallback, while the request sends the values unchanged.
     */
    private String type;
    private String sTime;
    private String eTime;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
            sTime = bundle.getString("sTime");
            eTime = bundle.getString("eTime");
        }
        // For example, sTime A and eTime B show "A 至 B".
        tv_time.setText(Helper.value(sTime, "") + " 至 " + Helper.value(eTime, ""));
        list = new JSONArray();
        recyclerView.setTextViewMessage("暂无统计数据");
        recyclerView.setDelegate(this);
        // Bound before fetching, so the empty message shows until data returns.
        recyclerView.setDataSource(list);
        getData();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("type", type);
        params.addBodyParameter("sTime", sTime);
        params.addBodyParameter("eTime", eTime);
        HttpUtil.post(this, UrlConfig.TONGJI, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // Cleared before adding, so a refetch replaces rows and a null parse leaves the
                // list empty.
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
        View view = LayoutInflater.from(this).inflate(R.layout.item_tong_ji, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        JSONObject object = list.getJSONObject(position);
        viewHolder.tv_name.setText(Helper.value(object.getString("name"), ""));
        // getIntValue gives 0 for a missing count. Adding "" makes the number text, because
        // setText with an int would treat it as a resource id.
        viewHolder.tv_count.setText(object.getIntValue("count") + "");
    }

    private class ViewHolder extends BaseViewHolder {

        private TextView tv_name;
        private TextView tv_count;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
        }

        /**
         * Rows are read-only, so a tap does nothing.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
