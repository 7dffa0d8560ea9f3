/*
 * Last level of the visit drill-down: lists the visit records of one patient in a period. init
 * shows the two counts passed by PoliceHfActivity4, stores patID and the dates, prepares the list
 * and calls getData. The response array of getData becomes both the shared array and the list's
 * data source. Each row shows a record's date, isInHome, isAccident and address, and tapping it
 * opens PaintHuiFangActivity for that record.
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
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

/**
 * 网格警察回访工作统计
 *
 */
@ContentView(R.layout.activity_police_hf5)
public class PoliceHfActivity5 extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.hf)
    private TextView hf;//回访次数

    @ViewInject(R.id.zs)
    private TextView zs;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.date)
    private TextView date;//时间

    /**
     * Read from the patID extra and sent as PatID, with a capital P, in getData.
     */
    private String patId;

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
            // Empty startTime shows 至今; otherwise the label joins startTime, 至 and endTime
            // unformatted.
            if (StringUtils.isEmpty(startTime))
                date.setText("至今");
            else
                date.setText(startTime + "至" + endTime);
            // The extras arrive under renamed keys from PoliceHfActivity4, so s_monitorNum carries
            // that row's visit count and s_visitNum its accident count.
            String szhf= "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + bundle.getString("s_monitorNum") + "</font></u><font color=\"#888888\"> 次</font>";
            hf.setText(Html.fromHtml(szhf));

            String sszs= "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + bundle.getString("s_visitNum") + "</font></u><font color=\"#888888\"> 次</font>";
            zs.setText(Html.fromHtml(sszs));
            patId=bundle.getString("patID");
        }
        // Start empty so array is non-null before the response arrives.
        array = new JSONArray();
        // The height callback resizes the list 50 ms later; the LayoutParams cast requires a
        // LinearLayout parent.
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
        para.addBodyParameter("PatID", patId);
        // type is fixed to visit; the dates are added only when non-empty.
        para.addBodyParameter("type", "visit");
        if (!StringUtils.isEmpty(startTime))
            para.addBodyParameter("startTime", startTime);
        if (!StringUtils.isEmpty(endTime))
            para.addBodyParameter("endTime", endTime);
        HttpUtil.post(this, UrlConfig.F_MVCOUNT, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // The body is parsed as a bare JSON array of records; array and the data source
                // are set together so positions match.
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
        View view = LayoutInflater.from(this).inflate(R.layout.item_police_hf5, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        final JSONObject object = (JSONObject) array.get(position);
        // getLongValue yields 0 for a missing optTime, so a record without a time shows an empty
        // string; positive values are formatted with the pattern yyyy-MM-dd.
        long time = object.getLongValue("optTime");
        if (time > 0)
            holder.time.setText(TimerHelper.getFromatDate("yyyy-MM-dd", time));
        else holder.time.setText("");
        // isInHome, isAccident and address are shown as the server sends them, with no mapping.
        holder.state.setText(object.getString("isInHome"));
        holder.zs.setText(object.getString("isAccident"));
        holder.hf_address.setText(object.getString("address"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets the patient id as paint_id, the record's mvId as id and
                // isHide true, with the fixed text 回访登记详情 as the second argument.
                Bundle bundle = new Bundle();
                bundle.putString("paint_id", patId);
                bundle.putString("id",object.getString("mvId"));
                bundle.putBoolean("isHide", true);
                startActivity(PaintHuiFangActivity.class, "回访登记详情", bundle);
            }
        });

    }

    /**
     * Holds the row's four TextViews; clicks come from the listener set in onBindData, so onClick
     * is empty and onLongClick returns false.
     */
    private class ViewHolder extends BaseViewHolder {
        private TextView time;
        private TextView state;
        private TextView zs;
        private TextView hf_address;


        public ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            state = (TextView) itemView.findViewById(R.id.state);
            zs = (TextView) itemView.findViewById(R.id.zs);
            hf_address = (TextView) itemView.findViewById(R.id.hf_address);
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
