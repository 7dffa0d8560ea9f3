/*
 * Lists one patient's monitoring report records over a range handed in by the caller, and opens
 * the detail of a tapped record. init reads the extras (range, name, count, patId), fills the
 * header, sets up the list and calls getData. getData posts the patient id with type "monitor" and
 * any non-empty range ends, then replaces array with the parsed reply, which onBindData reads by
 * position. The header count comes from the extras, not from the reply.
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
 * Serves as its own list delegate for holder creation and row binding.
 */
@ContentView(R.layout.activity_police_sb4)
public class PoliceSbActivity4 extends BaseAppActivity implements UITableViewDelegate{

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.paint_name)
    private TextView paint_name;

    @ViewInject(R.id.sb)
    private TextView sb;

    @ViewInject(R.id.date)
    private TextView date;

    /**
     * Range from the extras; an empty start shows "至今" in the label, and each empty end is left
     * out of the request.
     */
    private String startTime;

    private String endTime;

    /**
     * Patient id, sent as PatID and forwarded to the detail screen as paint_id.
     */
    private String patId;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        // Header text and request filter come only from the extras; without a bundle, patId stays
        // null and the header keeps its layout text.
        if(bundle != null){
            startTime = bundle.getString("startTime");
            endTime = bundle.getString("endTime");
            if(StringUtils.isEmpty(startTime)){
                date.setText("至今");
            }else{
                date.setText(startTime + "至" + endTime);
            }
            paint_name.setText(bundle.getString("name"));
            // The count is the caller's sb_count extra, shown underlined in blue with a grey "次"
            // unit.
            String s = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + bundle.getString("sb_count") + "</font></u><font color=\"#888888\"> 次</font>";
            sb.setText(Html.fromHtml(s));
            patId = bundle.getString("patId");
        }
        // Placeholder until the first reply, which replaces this instance.
        array = new JSONArray();
        // One-column manager; a posted Runnable applies the reported height h to the list 50 ms
        // later.
        final FullyGridLayoutManager mannager = new FullyGridLayoutManager(this, 1, "recyclerView2", new FullyGridLayoutManager.getH() {
            @Override
            public void getH(int h) {
                new Handler().postDelayed(new Runnable(){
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


    private void getData(){
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("PatID", patId);
        para.addBodyParameter("type","monitor");
        if(!StringUtils.isEmpty(startTime))
            para.addBodyParameter("startTime",startTime);
        if(!StringUtils.isEmpty(endTime))
            para.addBodyParameter("endTime",endTime);
        HttpUtil.post(this, UrlConfig.F_MVCOUNT, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // The parsed array replaces the old one rather than being merged, so each reply
                // shows only its own rows.
                array = JSON.parseArray(str);
                recyclerView.setDataSource(array);
            }
            @Override
            public void complete(String str) {
            }
        });
    }


    /**
     * Caches the date and state views of one item_police_sb4 row; taps are wired in onBindData, so
     * its own handlers do nothing.
     */
    private class ViewHolder extends BaseViewHolder {

        private TextView time;

        private TextView state;

        public ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            state = (TextView) itemView.findViewById(R.id.state);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    private JSONArray array;

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(PoliceSbActivity4.this).inflate(R.layout.item_police_sb4, null ,false );
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        final JSONObject d = (JSONObject) array.get(position);
        // optTime is read as a long. Only a positive value is formatted as yyyy-MM-dd through
        // TimerHelper; zero or negative leaves the date blank.
        long time = d.getLongValue("optTime");
        if (time > 0) {
            holder.time.setText(TimerHelper.getFromatDate("yyyy-MM-dd", time));
        } else {
            holder.time.setText("");
        }
            holder.state.setText(d.getString("patientState"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the patient id and this record's mvId.
                Bundle bundle = new Bundle();
                bundle.putString("paint_id",patId);
                bundle.putString("id",d.getString("mvId"));
                startActivity(PaintShangBaoActivity.class,"日常监护上报详情",bundle);
            }
        });
    }
}
