/*
 * Second level of a visit statistics drill-down: shows the period, a patient count and a visit
 * count taken from the Intent extras, then lists per-patient rows fetched for mvId. init fills the
 * header, prepares the list and calls getData; the success callback in getData replaces the shared
 * array that onBindData reads. Tapping a row forwards that row's counts, its patID and the same
 * period to PoliceHfActivity5.
 */
package com.dordator.android.spsp.app.activitys.Psychiatry;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

/**
 * 网格警察回访工作统计二层
 *
 */
@ContentView(R.layout.activity_police_hf4)
public class PoliceHfActivity4 extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.paint_count)
    private TextView paint_count;//维护患者人数

    @ViewInject(R.id.hf)
    private TextView hf;//回访次数

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.date)
    private TextView date;//时间

    /**
     * Read from the mvId extra and sent as userId; null when the Intent carries no extras.
     */
    private String mvId;

    /**
     * 日期
     */
    private String startTime;
    private String endTime;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            startTime=bundle.getString("startTime");
            endTime=bundle.getString("endTime");
            // Empty startTime shows 至今; otherwise startTime, 至 and endTime are joined as given.
            if (StringUtils.isEmpty(startTime))
                date.setText("至今");
            else
                date.setText(startTime + "至" + endTime);
            String one = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + bundle.getString("s_patientNum") + "</font></u><font color=\"#888888\"> 人</font>";
            paint_count.setText(Html.fromHtml(one));
            // hf shows the sb_count extra, and a missing key renders as the text null.
            String szhf= "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + bundle.getString("sb_count") + "</font></u><font color=\"#888888\"> 次</font>";
            hf.setText(Html.fromHtml(szhf));
            mvId=bundle.getString("mvId");
        }
        // An empty array keeps the source used by onBindData non-null until the response of
        // getData arrives.
        array = new JSONArray();
        // One-column manager whose height callback resizes the list 50 ms later; the LayoutParams
        // cast needs a LinearLayout parent.
        FullyGridLayoutManager mannager = new FullyGridLayoutManager(this, 1, "recyclerView2", new FullyGridLayoutManager.getH() {
            @Override
            public void getH(final int h) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                        parms.height = h;
                        recyclerView.setLayoutParams(parms);
                    }
                }, 50);

            }
        });
        recyclerView.getRecyclerView().setLayoutManager(mannager);
        recyclerView.setDelegate(this);

        getData();
    }

    /**
     * 服务统计
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", mvId);
        // Dates are sent only when non-empty, so an open-ended period sends just userId.
        if (!StringUtils.isEmpty(startTime))
            para.addBodyParameter("startTime", startTime);
        if (!StringUtils.isEmpty(endTime))
            para.addBodyParameter("endTime", endTime);
        HttpUtil.post(this, UrlConfig.F_VNUMCOUNT, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // Unlike the summary screen, this response body is a bare JSON array of patient
                // rows, and array and the data source are set together.
                array = JSON.parseArray(str);
                recyclerView.setDataSource(array);

            }

            @Override
            public void complete(String str) {

            }
        });
    }

    private JSONArray array;

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_police_hf4, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {

        // Each row shows patName, s_visitNum in hf and s_accidentNum in zs.
        final JSONObject object = (JSONObject) array.get(position);
        ViewHolder holder = (ViewHolder) hoderView;
        holder.name.setText(object.getString("patName"));
        String zhf= "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_visitNum") + "</font></u><font color=\"#888888\"> 次</font>";
        holder.hf.setText(Html.fromHtml(zhf));
        String sszs= "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_accidentNum") + "</font></u><font color=\"#888888\"> 次</font>";
        holder.zs.setText(Html.fromHtml(sszs));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // Keys are shifted for PoliceHfActivity5, which shows s_monitorNum in hf and
                // s_visitNum in zs, so this row's visit count lands in hf and its accident count
                // in zs there.
                bundle.putString("s_monitorNum", object.getString("s_visitNum"));
                bundle.putString("s_visitNum", object.getString("s_accidentNum"));
                bundle.putString("patID", object.getString("patID"));
                // The period is passed on unchanged so the next screen queries the same range.
                bundle.putString("startTime", startTime);
                bundle.putString("endTime", endTime);
                startActivity(PoliceHfActivity5.class, object.getString("patName"), bundle);

            }
        });

    }

    /**
     * Holds the three row TextViews; clicks come from the listener set in onBindData, so onClick
     * is empty and onLongClick returns false.
     */
    private class ViewHolder extends BaseViewHolder {
        private TextView name;
        private TextView hf;
        private TextView zs;


        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            hf = (TextView) itemView.findViewById(R.id.hf);
            zs = (TextView) itemView.findViewById(R.id.zs);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
