/*
 * Shows a one-column list of organizations, each row with its orgName and num, loaded from the
 * POLICE_AREA endpoint with the given enterprise type and an optional date range. On a screen
 * opened without an area code, a start/end date row is shown, and each accepted pick refetches
 * with flag 1 and the dates currently displayed. A row flagged "true" reopens this activity one
 * level down with the row's code; that screen hides the date row and sends flag 2 with the dates
 * it received. Every other row opens ConduitsLeaseListPoliceActivity for that code. The date
 * pickers, getData and the row click listener all share the startime and endtime fields, so the
 * last writer decides which dates travel onward.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.conduits;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.util.Calendar;

@ContentView(R.layout.compolicetehang_list)
public class ConduitsAreaListActivity extends BaseAppActivity implements UITableViewDelegate{

    @ViewInject(R.id.tehang_recyclerView)
    private RecyclerView recyclerView;

    //控制列表展示
    private int flag = 1;
    private String areaID = "";
    /**
     * Current rows, read by position in onBindData. A successful response replaces this array
     * entirely.
     */
    private JSONArray array;
    JSONObject user;
    /**
     * Passed unchanged into every request and every child screen.
     */
    private String enterpriseType;

    // 时间
    @ViewInject(R.id.txt_startime)
    private TextView txt_startime;
    @ViewInject(R.id.txt_endtime)
    private TextView txt_endtime;

    @ViewInject(R.id.ll_startime)
    private RelativeLayout ll_startime;
    @ViewInject(R.id.ll_endtime)
    private RelativeLayout ll_endime;
    /**
     * Container of both date pickers, hidden on any screen opened with an area code.
     */
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;

    /**
     * Built once when the activity is created and never updated, so the pickers always start at
     * the creation date rather than at the last chosen date.
     */
    private Calendar calendar = Calendar.getInstance();
    private Dialog dialog1 = null;

    /**
     * Dates sent as startTime and endTime. init loads them from the extras, and each picker click,
     * and getData with flag 1, reload them from the text views.
     */
    private String startime;
    private String endtime;
    @Override
    protected void init() {
        // When there are no extras, nothing is fetched and the list stays empty. A non-empty areid
        // marks a lower level: flag 2 keeps the dates from the extras because the date row is
        // hidden there.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            enterpriseType = bundle.getString("enterpriseType");
            String code = bundle.getString("areid");
            startime = bundle.getString("startime");
            endtime = bundle.getString("endtime");
            if (!StringUtils.isEmpty(code)){
                ll_time.setVisibility(View.GONE);
                getData(2,code);
            }else {
                getData(flag, areaID);
                ll_time.setVisibility(View.VISIBLE);
            }
        }
        // The request above is already on its way; its success callback replaces this empty array
        // with the parsed rows.
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);

        user = PreferencesUtil.getInstatnce(this).getUser(this);
    }

    @Event(value = R.id.ll_startime)
    private void setLl_startime(View v){
        // Both displayed dates are captured before the dialog opens; the listener checks against
        // this captured end date.
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Months from DatePicker start at 0, hence month+1. Day and month are not padded,
                // so picking 12 January 2024 yields "2024-1-12".
                String time = year + "-" + (month+1) +"-" + dayOfMonth;
                long start = TimerHelper.getStringToDatesed(time);
                long end = TimerHelper.getStringToDatesed(endtime);
                // Without an end date the new start is only displayed and nothing is fetched; a
                // fetch happens only when both dates are set and ordered.
                if (!StringUtils.isEmpty(endtime)){
                   // A start after the end is rejected with a toast and the text is left
                   // unchanged. A start equal to the end is allowed.
                   if (start > end){
                       showCustomToast("结束时间应该大于开始时间");
                   }else {
                       txt_startime.setText(time);
                       txt_startime.setTextColor(Color.parseColor("#333333"));
                       // With flag 1, getData re-reads both text views, so the date just written
                       // is included.
                       getData(flag, areaID);
                   }
                }else {
                    txt_startime.setText(time);
                    txt_startime.setTextColor(Color.parseColor("#333333"));
                }
            }
        };
        dialog1 = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    @Event(value = R.id.ll_endtime)
    private void setLl_endtime(View v){
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        // A start date is required before the end picker opens. The start captured here is the
        // value compared in the listener.
        if (StringUtils.isEmpty(startime)){
            showCustomToast("请选择开始时间!");
        }else {
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    String time = year + "-" + (month+1) +"-" + dayOfMonth;
                    long start = TimerHelper.getStringToDatesed(startime);
                    long end = TimerHelper.getStringToDatesed(time);
                    // An end before the start is rejected; an end on the same date as the start
                    // passes.
                    if (start > end){
                        showCustomToast("结束时间应该大于开始时间");
                    }else {
                        txt_endtime.setText(time);
                        txt_endtime.setTextColor(Color.parseColor("#333333"));
                        getData(flag, areaID);
                    }
                }
            };
            dialog1 = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog1.show();
        }
    }

    /**
     * 获取公安二级列表
     *
     * @param flag
     * @param areaID
     */
    private void getData(int flag, String areaID) {
        // Only flag 1 takes the dates from the text views. Flag 2 sends whatever came in the
        // extras, which is null when the parent did not pass dates.
        if(flag==1){
            startime = txt_startime.getText().toString();
            endtime = txt_endtime.getText().toString();
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag", flag + "");
        para.addBodyParameter("orgid", areaID);
        para.addBodyParameter("enterpriseType", enterpriseType);
        // Always empty from this screen.
        para.addBodyParameter("sell_buy_Type", "");
        para.addBodyParameter("startTime", startime);
        para.addBodyParameter("endTime", endtime);
        HttpUtil.post(this, UrlConfig.POLICE_AREA, para, new HttpUtil.Ok() {
            @Override
            public void complete(String result) {

            }

            @Override
            public void success(String result) {
                // The previous array is cleared, then the field is pointed at the parsed result.
                // Because the field is a new object, it is bound to the view again. A null parse
                // becomes an empty array.
                array.clear();
                array = JSON.parseArray(result);
                if (array == null) {
                    array = new JSONArray();
                }
                recyclerView.setDataSource(array);
            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // One row layout serves every viewType; it is inflated with no parent.
        View v = LayoutInflater.from(this).inflate(R.layout.list_item_tehang_area, null, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        // Row objects are expected to carry orgName, num, flag and code. Only the exact string
        // "true" in flag counts as true.
        final JSONObject object = (JSONObject) array.get(position);
        MyViewHolder holder = (MyViewHolder) hoderView;
        holder.areaName.setText(object.getString("orgName"));
        holder.areaPeople.setText(object.getString("num"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This branch opens the next level of this activity under the areid key, which
                // makes the child query with flag 2.
                if ("true".equals(object.getString("flag"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("areid", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType);
                    // Dates are forwarded only if both are non-empty; otherwise the child has none
                    // in its extras and sends null dates.
                    if (!StringUtils.isEmpty(startime)&&!StringUtils.isEmpty(endtime)){
                        bundle.putString("startime", startime);
                        bundle.putString("endtime", endtime);
                    }
                    startActivity(ConduitsAreaListActivity.class, "中介公司", bundle);
                } else {
                    // This branch opens the lease list under the areaID key (not areid), passing
                    // flag "2" and the current dates even when they are empty.
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "2");
                    bundle.putString("areaID", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType);
                    bundle.putString("startime", startime);
                    bundle.putString("endtime", endtime);
                    startActivity(ConduitsLeaseListPoliceActivity.class, "中介公司", bundle);
                }
            }
        });
    }

    /**
     * Holds the name and count views of one row. Row taps come from the listener set in
     * onBindData, not from this class's onClick.
     */
    private class MyViewHolder extends BaseViewHolder {
        private TextView areaName, areaPeople;

        public MyViewHolder(View itemView) {
            super(itemView);
            areaName = (TextView) itemView.findViewById(R.id.areaName);
            areaPeople = (TextView) itemView.findViewById(R.id.areaPeople);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            // A long press is reported as not handled.
            return false;
        }
    }
}
