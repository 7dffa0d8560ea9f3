/*
 * Shows a one-column list of auction-trade areas with a count for each, fetched from the police
 * area endpoint and filtered by an optional start and end date. init reads the launch extras. When
 * an area code is passed, the date row is hidden and that code is loaded with flag 2. Otherwise
 * flag 1 is loaded with the empty areaID. Picking a valid date in either dialog reloads through
 * getData, whose callback replaces the array that onBindData reads by position. Tapping a row
 * either reopens this screen with the row's code or opens PaimaiListPoliceActivity, passing along
 * the type, name and dates.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.PaiMai;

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
 * 公安-特行-拍卖-地区列表页面
 */
@ContentView(R.layout.compolicetehang_list)
public class PaimaiAreaListActivity extends BaseAppActivity implements UITableViewDelegate {

    /**
     * Rows from the last successful response; reassigned in getData's callback and indexed by
     * onBindData, so it is kept non-null there.
     */
    private JSONArray array;
    @ViewInject(R.id.tehang_recyclerView)
    private RecyclerView recyclerView;
    JSONObject user;
    private String enterpriseType; //经营类型
    @ViewInject(R.id.ll_startime)
    private RelativeLayout ll_startime;
    @ViewInject(R.id.ll_endtime)
    private RelativeLayout ll_endime;
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;
    private String startime;
    private String endtime;
    @ViewInject(R.id.txt_startime)
    private TextView txt_startime;
    @ViewInject(R.id.txt_endtime)
    private TextView txt_endtime;
    private String enterprisename;
    private String type;
    private String[] typearry;
    /**
     * Sent as "flag"; stays 1 for every request made from this screen's own dates, while 2 is
     * passed directly only for a drill-down.
     */
    private int flag = 1;
    /**
     * Never reassigned here, so it is sent as the empty orgid on every flag-1 request and on every
     * reload after picking a date.
     */
    private String areaID = "";
    private int ispaimai ;
    /**
     * Only seeds both pickers with the current date; a selection never updates it.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Holds whichever date dialog was created last.
     */
    private Dialog dialog1 = null;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            enterpriseType = bundle.getString("enterpriseType");
            enterprisename = bundle.getString("name");
            String code = bundle.getString("areid");
            startime = bundle.getString("startime");
            endtime = bundle.getString("endtime");
            // A non-empty code means a parent row opened this screen. The dates from the extras
            // are kept because getData re-reads the text views only for flag 1.
            if (!StringUtils.isEmpty(code)){
                ll_time.setVisibility(View.GONE);
                getData(2,code);
            }else{
                getData(flag, areaID);
                ll_time.setVisibility(View.VISIBLE);
            }
        }
        // The adapter binds to this array until the success callback swaps in the parsed response
        // and sets it as the data source again.
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);

        user= PreferencesUtil.getInstatnce(this).getUser(this);
    }

    @Event(R.id.ll_startime)
    private  void setLl_startime(View view){
        // Both texts are read first so the listener compares against the end date already on
        // screen.
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1; nothing is zero-padded, so month index
                // 0 and day 9 give "<year>-1-9".
                String time = year + "-" + (monthOfYear+1) + "-" + dayOfMonth ;
                long start = TimerHelper.getStringToDatesed(time);
                long end = TimerHelper.getStringToDatesed(endtime);
                // With no end date yet, the start is only shown and no reload happens. With one, a
                // later start is refused, and an equal or earlier start is shown and the list is
                // reloaded.
                if (!StringUtils.isEmpty(endtime)) {
                    if (start > end) {
                        showCustomToast("结束时间应该大于开始时间");
                    } else {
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
        // The picker opens on the calendar's date, not on the date currently shown in the text.
        dialog1 = new DatePickerDialog(this ,dateListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH) );
        dialog1.show();
    }
    @Event(R.id.ll_endtime)
    private  void setLl_endtime(View view){
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        // An end date can be picked only after a start date, because the listener compares against
        // startime.
        if(StringUtils.isEmpty(startime)){
            showCustomToast("请选择开始时间!");
        }else {
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    String time = year + "-" + (monthOfYear+1) + "-" + dayOfMonth ;
                    long start = TimerHelper.getStringToDatesed(startime);
                    long end = TimerHelper.getStringToDatesed(time);

                    // Only a strictly earlier end is refused, so a same-day range is accepted,
                    // shown and reloaded with flag 1.
                    if(start>end){
                        showCustomToast("结束时间应该大于开始时间");
                    }else{
                        txt_endtime.setText(time);
                        txt_endtime.setTextColor(Color.parseColor("#333333"));
                        getData(flag, areaID);
                    }
                }
            };
            dialog1 = new DatePickerDialog(this ,dateListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH) );
            dialog1.show();
        }
    }

    private void getData(final int flag ,String areaId) {
        // Only flag 1 takes the dates from the text views; for flag 2, the values set from the
        // launch extras are sent unchanged.
        if(flag == 1){
            startime = txt_startime.getText().toString();
            endtime = txt_endtime.getText().toString();
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag", "" + flag);
        para.addBodyParameter("orgid", areaId);
        para.addBodyParameter("enterpriseType", enterpriseType);
        // Always sent as an empty string.
        para.addBodyParameter("sell_buy_Type", "");
        para.addBodyParameter("startTime", startime);
        para.addBodyParameter("endTime", endtime);
        // Only the success callback changes state; complete does nothing.
        HttpUtil.post(this, UrlConfig.POLICE_AREA, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                array.clear();
                // parseArray can return null, for example on an empty body, so the fallback keeps
                // onBindData working on an empty list.
                array = JSON.parseArray(result);
                if (array == null) {
                    array = new JSONArray();
                }
                // Set again because the old reference was replaced, so the list must be pointed at
                // the new array object.
                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewtype) {
        // Inflated with no parent, so the item root's layout_ attributes are not applied.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_tehang_area, null, false);
        return new PaimaiAreaListActivity.MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holderView, int position) {
        // Each row is read for orgName, num, flag and code.
        final JSONObject object = (JSONObject) array.get(position);
        MyViewHolder holder = (MyViewHolder) holderView;
        holder.areaName.setText(object.getString("orgName"));
        holder.areaPeople.setText(object.getString("num"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A flag string of "true" reopens this activity with the row's code as areid,
                // which hides the date row and loads with flag 2. Any other value opens the
                // auction record list for that area.
                if ("true".equals(object.getString("flag"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("areid", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType); //经营类型
                    bundle.putString("name", enterprisename);
                    // Dates are forwarded only when both are set; otherwise the child's startime
                    // and endtime are not filled from the extras.
                    if(!StringUtils.isEmpty(startime)&&!StringUtils.isEmpty(endtime)){
                        bundle.putString("startime",startime);
                        bundle.putString("endtime", endtime);
                    }
                    startActivity(PaimaiAreaListActivity.class, enterprisename , bundle);
                }else{
                    Bundle bundle = new Bundle();
                    // The record list always gets flag "2", the row code as areaID, and both dates
                    // even when they are empty.
                    bundle.putString("flag","2");
                    bundle.putString("areaID",object.getString("code"));
                    bundle.putString("enterpriseType",enterpriseType);
                    bundle.putString("startime",startime);
                    bundle.putString("endtime", endtime);
                    startActivity(PaimaiListPoliceActivity.class, enterprisename , bundle);
                }
            }
        });
    }


    /**
     * Holds the two text views of list_item_tehang_area. Row clicks are wired in onBindData, so
     * its own click and long-click methods do nothing.
     */
    private class MyViewHolder extends BaseViewHolder {

        private TextView areaName;
        private TextView areaPeople;

        public MyViewHolder(View itemView) {
            super(itemView);
            areaName = (TextView) itemView.findViewById(R.id.areaName);
            areaPeople = (TextView) itemView.findViewById(R.id.areaPeople);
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
