/*
 * Shows a period summary for the id passed in the Intent extras, with a per-patient list below it.
 * init reads the period and the header counts from the extras, sets up the list, then calls
 * getData. getData posts the id and any non-empty dates and, on success, fills one more count and
 * hands the returned list to the RecyclerView. The field array is shared between getData and
 * onBindData, so each bound row is read from the list last given to the RecyclerView. Tapping a
 * row opens PaintDetailActivity for that row's patID.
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
 * 精防医生端
 *
 */
@ContentView(R.layout.activity_paint_today_state3)
public class PaintTodayStateActivity4 extends BaseAppActivity implements UITableViewDelegate {


    @ViewInject(R.id.ll_state)
    private LinearLayout ll_state;//头部汇总

    @ViewInject(R.id.paint_count)
    private TextView paint_count;//维护患者人数

    @ViewInject(R.id.in_home)
    private TextView in_home;//居家人数

    @ViewInject(R.id.out_work)
    private TextView out_work;//外出务工人数

    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;//期间信息

    @ViewInject(R.id.in_hospital)
    private TextView in_hospital;//住院治疗人数

    @ViewInject(R.id.hf)
    private TextView hf;//本期回访

    @ViewInject(R.id.sb)
    private TextView sb;//本期视频监控

    @ViewInject(R.id.zs)
    private TextView zs;//本期有自杀事件

    @ViewInject(R.id.xz)
    private TextView xz;//本期新增服务人数

    @ViewInject(R.id.fx)
    private TextView fx;//本期复发人数

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.date)
    private TextView date;//时间

    /**
     * 日期
     */
    private String startTime;
    /**
     * Both dates come from the extras; when empty they are left out of the request and the date
     * label reads 至今.
     */
    private String endTime;

    /**
     * Sent as userId in getData; stays null if the Intent carried no extras.
     */
    private String id;

    @Override
    protected void init() {
        // Both summary blocks start hidden, but the counts below are still written into their
        // TextViews, so showing the blocks again needs no extra binding.
        ll_state.setVisibility(View.GONE);
        ll_time.setVisibility(View.GONE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            startTime=bundle.getString("startTime");
            endTime=bundle.getString("endTime");
            id=bundle.getString("id");
            // An empty startTime shows the fixed label; otherwise the label joins startTime, 至 and
            // endTime exactly as given, without reformatting.
            if (StringUtils.isEmpty(startTime))
                date.setText("至今");
            else
                date.setText(startTime + "至" + endTime);
            // Each count is an underlined blue number followed by a gray unit, and Html.fromHtml
            // turns the markup into styled text. A missing extra makes getString return null,
            // which string concatenation renders as the text null.
            String one = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + bundle.getString("s_patientNum") + "</font></u><font color=\"#888888\"> 人</font>";
            paint_count.setText(Html.fromHtml(one));
            String two= "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + bundle.getString("s_patientInHomeNum") + "</font></u><font color=\"#888888\"> 人</font>";
            in_home.setText(Html.fromHtml(two));
            String three= "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + bundle.getString("t_patientOutHomeNum") + "</font></u><font color=\"#888888\"> 人</font>";
            out_work.setText(Html.fromHtml(three));
            String szhf= "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + bundle.getString("s_visitNum") + "</font></u><font color=\"#888888\"> 次</font>";
            hf.setText(Html.fromHtml(szhf));
            String sbjk= "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + bundle.getString("s_monitorNum") + "</font></u><font color=\"#888888\"> 次</font>";
            sb.setText(Html.fromHtml(sbjk));
            String zssj= "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + bundle.getString("s_accidentNum") + "</font></u><font color=\"#888888\"> 次</font>";
            zs.setText(Html.fromHtml(zssj));
            String zyzl= "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + bundle.getString("s_patientCureNum") + "</font></u><font color=\"#888888\"> 人</font>";
            in_hospital.setText(Html.fromHtml(zyzl));
            String fxrs= "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + bundle.getString("s_patientServeNum") + "</font></u><font color=\"#888888\"> 人</font>";
            fx.setText(Html.fromHtml(fxrs));

        }
        // Start with an empty array so array is never null before the first response replaces it.
        array = new JSONArray();
        // The manager is built with one column; its callback reports a height h, which is applied
        // to the list 50 ms later through a Handler post rather than inside the callback itself.
        FullyGridLayoutManager mannager = new FullyGridLayoutManager(this, 1, "recyclerView2", new FullyGridLayoutManager.getH() {
            @Override
            public void getH(final int h) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The cast requires the list's parent in the layout to be a LinearLayout,
                        // otherwise it throws ClassCastException.
                        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                        parms.height = h;
                        recyclerView.setLayoutParams(parms);
                    }
                }, 50);

            }
        });
        recyclerView.getRecyclerView().setLayoutManager(mannager);
        // Registering this activity as delegate routes item creation to getItemViewHolder and
        // binding to onBindData.
        recyclerView.setDelegate(this);

        getData();
    }

    /**
     * 服务统计
     */
    private void getData() {

        // userId is always added; startTime and endTime are added only when non-empty, so an
        // open-ended period omits them.
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", id);
        if (!StringUtils.isEmpty(startTime))
            para.addBodyParameter("startTime", startTime);
        if (!StringUtils.isEmpty(endTime))
            para.addBodyParameter("endTime", endTime);

        HttpUtil.post(this, UrlConfig.F_MVPATIENTNUMCOUNT, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // The response is an object: mvaList holds a summary whose first entry supplies
                // xz, and list holds the per-patient rows. An absent or empty mvaList leaves xz
                // unchanged while the rows are still shown.
                JSONObject object = JSON.parseObject(str);
                JSONArray arr = object.getJSONArray("mvaList");
                if (arr != null && arr.size() > 0) {
                    JSONObject obj = (JSONObject) arr.get(0);

                    String xzrs = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("n_patientNum") + "</font></u><font color=\"#888888\"> 人</font>";
                    xz.setText(Html.fromHtml(xzrs));

                }
                // array and the data source are replaced together so the position in onBindData
                // indexes the same rows the list displays.
                array = object.getJSONArray("list");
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
        // Inflating with a null parent means the layout_ attributes on the item's root are not
        // applied.
        View view = LayoutInflater.from(this).inflate(R.layout.item_paint_today_state4, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        // Each row shows patName and three counts from its own keys, formatted like the header
        // counts.
        final JSONObject object = (JSONObject) array.get(position);
        holder.name.setText(object.getString("patName"));
        String zssx = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_accidentNum") + "</font></u><font color=\"#888888\"> 次</font>";
        holder.zs.setText(Html.fromHtml(zssx));
        String sbjk = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_monitorNum") + "</font></u><font color=\"#888888\"> 次</font>";
        holder.sb.setText(Html.fromHtml(sbjk));
        String zhs = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_visitNum") + "</font></u><font color=\"#888888\"> 次</font>";
        holder.hf.setText(Html.fromHtml(zhs));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives patID under the key id, the fixed userType 001 and
                // isHide true, with patName as the second argument to startActivity.
                Bundle bundle = new Bundle();
                bundle.putString("id", object.getString("patID"));
                bundle.putString("userType", "001");
                bundle.putBoolean("isHide", true);
                startActivity(PaintDetailActivity.class, object.getString("patName"), bundle);
            }
        });

    }

    /**
     * Holds the four row TextViews, looked up once per inflated item; clicks are handled by the
     * listener set in onBindData, so onClick does nothing and onLongClick returns false.
     */
    private class ViewHolder extends BaseViewHolder {
        private TextView name;
        private TextView zs;
        private TextView sb;
        private TextView hf;


        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            zs = (TextView) itemView.findViewById(R.id.zs);
            sb = (TextView) itemView.findViewById(R.id.sb);
            hf = (TextView) itemView.findViewById(R.id.hf);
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
