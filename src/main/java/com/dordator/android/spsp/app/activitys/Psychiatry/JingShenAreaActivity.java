/*
 * Shows how many patients each sub-area of a given area holds and lets the user drill into one.
 * init reads areaID and type from the extras and binds an empty list to the view. It then posts
 * the area and the logged-in user's id to the area-count endpoint; on success the list is refilled
 * from the response and rebound. Each row reads areaName and count, and a tap forwards that row's
 * areaId and the unchanged type to JingShenCircleListActivity, titled with the area name. The same
 * JSONArray instance backs both the data source and the click lookup.
 */
package com.dordator.android.spsp.app.activitys.Psychiatry;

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
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

/**
 * 区域分布：区域（extras areaID，空为本人所在地区）下一级各地区的患者人数，点一个地区进入该地区的患者列表
 */
@ContentView(R.layout.activity_care_list)
public class JingShenAreaActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    private JSONArray list;
    private int type;

    @Override
    protected void init() {
        // areaID stays null and type stays 0 when the screen is started without extras.
        String areaID = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            areaID = bundle.getString("areaID");
            type = bundle.getInt("type");
        }
        // An empty list is bound before the request, so the view has a data source while the
        // response is pending.
        list = new JSONArray();
        recyclerView.setTextViewMessage("暂无区域");
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(list);
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("areaID", areaID);
        // Requires a stored user, since its id is read directly here.
        params.addBodyParameter("userID", PreferencesUtil.getInstatnce(this).getUser(this).getString("id"));
        HttpUtil.post(this, UrlConfig.PAINT_AREA_COUNT, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // Cleared first so each response replaces the rows rather than appending; a null
                // parse result leaves the list empty.
                list.clear();
                JSONArray array = JSON.parseArray(response);
                if (array != null) {
                    list.addAll(array);
                }
                // The same list object is passed again after it was changed in place.
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_care_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        JSONObject object = list.getJSONObject(position);
        viewHolder.tv_title.setText(object.getString("areaName"));
        // getIntValue reads a missing count as 0, so such a row reads 患者 0 人.
        viewHolder.tv_sub.setText("患者 " + object.getIntValue("count") + " 人");
    }

    private class ViewHolder extends BaseViewHolder {

        private TextView tv_title;
        private TextView tv_sub;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_sub = (TextView) itemView.findViewById(R.id.tv_sub);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition looks up the row at its current adapter position in the shared
            // list.
            JSONObject object = list.getJSONObject(getAdapterPosition());
            Bundle bundle = new Bundle();
            // Mind the key case: the row's areaId is read and handed on under areaID, the key the
            // patient list reads.
            bundle.putString("areaID", object.getString("areaId"));
            // type is passed on unchanged because the patient list derives its userType from it.
            bundle.putInt("type", type);
            startActivity(JingShenCircleListActivity.class, object.getString("areaName"), bundle);
        }

        @Override
        public boolean onLongClick(View v) {
            // Long presses are not consumed.
            return false;
        }
    }
}
