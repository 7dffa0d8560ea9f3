/*
 * Shows a one-column list of organizations, each row with its orgName and num, loaded from the
 * POLICE_AREA endpoint and filtered by enterprise type and a date range. On a screen opened
 * without an area code, the start and end date pickers are shown, and each accepted pick reloads
 * the list with flag 1 and the dates read back from the text views. Tapping a row whose flag is
 * "true" opens this activity again for that row's code; that screen hides the date row and queries
 * with flag 2 and the inherited dates. Tapping any other row opens GaUsedCarListActivity. The
 * fields startime and endtime are written by init, the pickers and getData, and read by the row
 * click handler, so whichever ran last decides the dates passed onward.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.UsedCar;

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
public class usedCarAreaListActivity extends BaseAppActivity implements UITableViewDelegate{

    @ViewInject(R.id.tehang_recyclerView)
    private RecyclerView recyclerView;

    //控制列表展示
    private int flag = 1;
    private String areaID = "";
    /**
     * Holds the current rows. onBindData reads rows from it by position, and each successful
     * response replaces the whole array instead of appending to it.
     */
    private JSONArray array;
    JSONObject user;
    private String enterpriseType;

    /**
     * Sent as startTime and endTime. They are set from the extras in init, re-read from the text
     * views on each picker click and in getData with flag 1, and handed to the next screen when a
     * row is tapped.
     */
    private String startime;
    private String endtime;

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
     * Wraps both date pickers. It is hidden when the screen was opened with an area code.
     */
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;
    /**
     * Created once with the activity and never changed, so both pickers always open on the date
     * this screen was created, not on the last date picked.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Only the most recently opened picker dialog is kept here.
     */
    private Dialog dialog1 = null;

    @Override
    protected void init() {
        // Without extras, no request is sent and the list stays empty. With a non-empty areid this
        // is a drilled-down level, and flag 2 makes getData send the dates from the extras instead
        // of reading the hidden text views.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            enterpriseType = bundle.getString("enterpriseType");
            String code = bundle.getString("areid");
            startime = bundle.getString("startime");
            endtime = bundle.getString("endtime");
            if (!StringUtils.isEmpty(code)) {
                ll_time.setVisibility(View.GONE);
                getData(2, code);
            } else {
                getData(flag, areaID);
                ll_time.setVisibility(View.VISIBLE);
            }
        }

        // The list is bound empty here; the success callback in getData swaps in the parsed array
        // and binds it again.
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);

        user = PreferencesUtil.getInstatnce(this).getUser(this);
    }

    @Event(R.id.ll_startime)
    private void setLl_startime(View v){
        // Both text views are copied into the fields first, so the listener below compares against
        // the end date that was shown when the picker opened.
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence month+1. Values are not zero-padded, so
                // year 2023, month 2, day 5 becomes "2023-3-5".
                String time = year + "-" + (month+1) +"-" + dayOfMonth;
                long start = TimerHelper.getStringToDatesed(time);
                long end = TimerHelper.getStringToDatesed(endtime);
                // If no end date has been chosen yet, the start date is only displayed and no
                // request is sent. The list reloads only once both bounds pass the check.
                if (!StringUtils.isEmpty(endtime)){
                    // Only a start later than the end is refused; equal values are accepted.
                    if (start > end){
                        showCustomToast("结束时间应该大于开始时间");
                    }else {
                        txt_startime.setText(time);
                        txt_startime.setTextColor(Color.parseColor("#333333"));
                        // Because flag is 1, getData reads both dates back from the text views,
                        // including the one just set.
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

    @Event(R.id.ll_endtime)
    private void setLl_endtime(View v){
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        // An end date can be picked only after a start date is shown. The start copied here is the
        // value the listener compares against.
        if (StringUtils.isEmpty(startime)){
            showCustomToast("请选择开始时间!");
        }else {
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    String time = year + "-" + (month+1) +"-" + dayOfMonth;
                    long start = TimerHelper.getStringToDatesed(startime);
                    long end = TimerHelper.getStringToDatesed(time);
                    // The same rule as for the start picker applies: an end earlier than the start
                    // is refused, and an equal end is accepted.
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
        // Only flag 1 reloads the dates from the text views. With flag 2 the values taken from the
        // extras are sent unchanged, and they are null when the parent screen put none.
        if(flag==1){
            startime = txt_startime.getText().toString();
            endtime = txt_endtime.getText().toString();
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag", flag + "");
        para.addBodyParameter("orgid", areaID);
        para.addBodyParameter("enterpriseType", enterpriseType);
        // This screen always sends sell_buy_Type empty.
        para.addBodyParameter("sell_buy_Type", "");
        para.addBodyParameter("startTime", startime);
        para.addBodyParameter("endTime", endtime);
        HttpUtil.post(this, UrlConfig.POLICE_AREA, para, new HttpUtil.Ok() {
            @Override
            public void complete(String result) {

            }

            @Override
            public void success(String result) {
                // The old array is emptied and the field then points to a newly parsed one, so it
                // has to be passed to setDataSource again. A null parse result becomes an empty
                // list.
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
        // Every viewType gets the same row layout, inflated without a parent.
        View v = LayoutInflater.from(this).inflate(R.layout.list_item_tehang_area, null, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        // Each row object is read for orgName, num, flag and code. Its flag is compared as the
        // string "true", so a missing flag counts as false.
        final JSONObject object = (JSONObject) array.get(position);
        MyViewHolder holder = (MyViewHolder) hoderView;
        holder.areaName.setText(object.getString("orgName"));
        holder.areaPeople.setText(object.getString("num"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A "true" row opens another level of this activity keyed by areid, so the child's
                // init takes the flag-2 path and hides its date row.
                if ("true".equals(object.getString("flag"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("areid", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType);
                    // The dates are passed on only when both are set; otherwise the child reads
                    // null dates from its extras and sends them as they are.
                    if (!StringUtils.isEmpty(startime)&&!StringUtils.isEmpty(endtime)){
                        bundle.putString("startime", startime);
                        bundle.putString("endtime", endtime);
                    }
                    startActivity(usedCarAreaListActivity.class, "二手车", bundle);
                } else {
                    // Any other row opens the detail list keyed by areaID (not areid) with flag
                    // "2" and the current dates, even if they are empty.
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "2");
                    bundle.putString("areaID", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType);
                    bundle.putString("startime", startime);
                    bundle.putString("endtime", endtime);
                    startActivity(GaUsedCarListActivity.class, "二手车", bundle);
                }
            }
        });
    }

    /**
     * Row holder for one area. Taps are handled by the listener attached in onBindData, not by the
     * holder's own onClick.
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
            // Long presses are reported as not handled.
            return false;
        }
    }
}
