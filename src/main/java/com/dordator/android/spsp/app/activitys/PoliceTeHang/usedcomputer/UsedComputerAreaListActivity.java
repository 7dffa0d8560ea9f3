/*
 * Shows a drill-down list of areas, each with a count, for the used-computer trade. The list comes
 * from the police-area endpoint and can be filtered by a date range. init reads the intent extras:
 * when an area code is passed it hides the date row and queries with flag 2 for that code;
 * otherwise it queries with flag 1 and the dates shown in the two picker labels. Each date pick
 * that passes the start-before-end check runs getData again, which replaces the shared array and
 * hands it to the recycler view. Tapping a row either opens this same screen one level deeper or
 * opens the device list for that area.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.usedcomputer;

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

/**
 * 二手电脑管理区域列表
 */

@ContentView(R.layout.compolicetehang_list)
public class UsedComputerAreaListActivity extends BaseAppActivity implements UITableViewDelegate{

    @ViewInject(R.id.tehang_recyclerView)
    private RecyclerView recyclerView;
    private JSONArray array;
    JSONObject user;

    private String enterpriseType;
    private String startime;
    private String endtime;
    private String areaID = "";
    /**
     * Query mode used by the date pickers. It stays 1, so every query they trigger rereads the
     * date labels before posting.
     */
    private int flag =1;

    @ViewInject(R.id.ll_endtime)
    private RelativeLayout ll_endime;
    @ViewInject(R.id.ll_startime)
    private RelativeLayout ll_startime;
    @ViewInject(R.id.txt_startime)
    private TextView txt_startime;
    @ViewInject(R.id.txt_endtime)
    private TextView txt_endtime;
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;

    private Calendar calendar = Calendar.getInstance();
    private Dialog dialog1 = null;


    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            enterpriseType = bundle.getString("enterpriseType");
            String code = bundle.getString("areid");
            startime = bundle.getString("startime");
            endtime = bundle.getString("endtime");
            // A passed area code marks a drill-down level. The date row is hidden, and the query
            // uses flag 2 with the start and end times carried in the extras, which getData does
            // not overwrite for flag 2.
            if (!StringUtils.isEmpty(code)){
                ll_time.setVisibility(View.GONE);
                getData(2,code);
            }else{
                getData(flag,areaID);
                ll_time.setVisibility(View.VISIBLE);
            }
        }
        // The list binds to this array. getData's success callback later swaps in the parsed
        // response and sets the data source again.
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);
        user = PreferencesUtil.getInstatnce(this).getUser(this);
    }

    @Event(R.id.ll_startime)
    private void setLl_startime(View v) {
        // Both fields are refreshed from the labels so that the listener compares against the end
        // date currently shown.
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence the +1. For example, month index 2 and
                // day 5 give "year-3-5", with no zero padding.
                String time = year + "-" + (month + 1) + "-" + dayOfMonth;
                long start = TimerHelper.getStringToDatesed(time);
                long end = TimerHelper.getStringToDatesed(endtime);
                // With no end date chosen yet, the start is only displayed, not queried. A query
                // runs only once both ends are set.
                if (!StringUtils.isEmpty(endtime)){
                    // Equal dates pass. Only a start later than the end is rejected, and then the
                    // label stays unchanged.
                    if (start>end){
                        showCustomToast("结束时间应该大于开始时间");
                    }else{
                        txt_startime.setText(time);
                        txt_startime.setTextColor(Color.parseColor("#333333"));
                        getData(flag, areaID);
                    }
                }else{
                    txt_startime.setText(time);
                    txt_startime.setTextColor(Color.parseColor("#333333"));
                }
            }
        };
        // The dialog opens on the date captured when the activity was created, not on the
        // previously chosen date.
        dialog1 = new DatePickerDialog(this, dateListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    @Event(R.id.ll_endtime)
    private void setLl_endtime(View v) {
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        // An end date can't be picked before a start exists, so the comparison in the listener
        // always has a start date to parse.
        if (StringUtils.isEmpty(startime)){
            showCustomToast("请选择开始时间!");
        }else{
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                    String time = year + "-" + (month + 1) + "-" + dayOfMonth;
                    long start = TimerHelper.getStringToDatesed(startime);
                    long end = TimerHelper.getStringToDatesed(time);
                    if (start>end){
                        showCustomToast("结束时间应该大于开始时间");
                    }else{
                        txt_endtime.setText(time);
                        txt_endtime.setTextColor(Color.parseColor("#333333"));
                        getData(flag,areaID);
                    }
                }
            };
            dialog1 = new DatePickerDialog(this, dateListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dialog1.show();
        }
    }

    private void getData(int flag, String areaId) {
        // Only the flag-1 query reads the date labels. Flag 2 keeps the times taken from the
        // intent extras.
        if (flag==1){
            startime = txt_startime.getText().toString();
            endtime = txt_endtime.getText().toString();
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag",""+flag);
        para.addBodyParameter("orgid", areaId);
        para.addBodyParameter("enterpriseType",enterpriseType);
        para.addBodyParameter("sell_buy_Type","");
        para.addBodyParameter("startTime",startime);
        para.addBodyParameter("endTime",endtime);
        HttpUtil.post(this, UrlConfig.POLICE_AREA, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                array.clear();
                // The response is parsed as a JSON array of area rows. A null result becomes an
                // empty array, so the list shows nothing instead of holding null.
                array = JSON.parseArray(result);
                if (array == null) {
                    array = new JSONArray();
                }
                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_tehang_area, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, final int position) {
        // Each row supplies orgName and num for display, and flag and code for navigation.
        final JSONObject object =(JSONObject) array.get(position);
        MyViewHolder holder = (MyViewHolder) hoderView;
        holder.areaName.setText(object.getString("orgName"));
        holder.areaPeople.setText(object.getString("num"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A "true" flag reopens this screen for the row's code, carrying the dates only
                // when both are non-empty. Any other flag opens the device list with flag "2", the
                // code as areaID, and the dates as they are, possibly empty.
                if ("true".equals(object.getString("flag"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("areid", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType);
                    if (!StringUtils.isEmpty(startime) && !StringUtils.isEmpty(endtime)) {
                        bundle.putString("startime", startime);
                        bundle.putString("endtime", endtime);
                    }
                    startActivity(UsedComputerAreaListActivity.class, "二手电脑", bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "2");
                    bundle.putString("areaID", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType);
                    bundle.putString("startime", startime);
                    bundle.putString("endtime", endtime);
                    startActivity(PoliceErShouComputerListActivity.class, "二手电脑", bundle);
                }
            }
        });

    }

    /**
     * Caches the name and count views for a row. Its own click handlers do nothing, because clicks
     * are attached per row in onBindData.
     */
    private class MyViewHolder extends BaseViewHolder {

        private TextView areaName,areaPeople;
        public MyViewHolder(View itemView) {
            super(itemView);
            areaName = (TextView)itemView.findViewById(R.id.areaName);
            areaPeople = (TextView)itemView.findViewById(R.id.areaPeople);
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
