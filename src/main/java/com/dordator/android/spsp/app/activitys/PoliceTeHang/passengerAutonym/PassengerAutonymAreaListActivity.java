/*
 * Lists areas with a passenger count for each and lets the user drill down by area. init picks the
 * mode: with an areid extra it requests that area's rows with flag 2 and hides the date row.
 * Otherwise it requests with flag 1, using the dates shown in the two date fields, which the date
 * pickers update before reloading. getData replaces the shared array that onBindData reads by
 * position. Tapping a row whose flag is "true" opens another instance of this activity for that
 * area; any other row opens GaPassengerAutonymMainActivity with the area and dates.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.passengerAutonym;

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

@ContentView(R.layout.activity_passenger_autonym_area_list)
public class PassengerAutonymAreaListActivity extends BaseAppActivity implements UITableViewDelegate {


    @ViewInject(R.id.tehang_recyclerView)
    private RecyclerView recyclerView;
    /**
     * Rows from the last successful request; onBindData reads items from it by position, so it
     * must be the same array handed to the RecyclerView.
     */
    private JSONArray array;
    private String enterpriseType;
    /**
     * Request mode used by the date pickers; it stays 1, and under that mode getData reads the
     * dates from the text views.
     */
    private int flag = 1;
    private String areaID = "";
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;
    private String enterprisename;
    @ViewInject(R.id.ll_startime)
    private RelativeLayout ll_startime;
    @ViewInject(R.id.ll_endtime)
    private RelativeLayout ll_endime;
    @ViewInject(R.id.txt_startime)
    private TextView txt_startime;
    @ViewInject(R.id.txt_endtime)
    private TextView txt_endtime;
    private String startime;
    private String endtime;
    /**
     * Captured once when the activity is created, so both date pickers open on this day rather
     * than on the previously chosen date.
     */
    private Calendar calendar = Calendar.getInstance();
    JSONObject user ;

    private Dialog dialog1 = null;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            enterpriseType = bundle.getString("enterpriseType");
            enterprisename = bundle.getString("name");
            String code = bundle.getString("areid");
            startime = bundle.getString("startime");
            endtime = bundle.getString("endtime");
            // A non-empty areid means dates come from the extras and the date row is hidden.
            // Without extras neither branch runs and no request is sent.
            if (!StringUtils.isEmpty(code)) {
                ll_time.setVisibility(View.GONE);
                getData(2, code);
            } else {
                getData(flag, areaID);
                ll_time.setVisibility(View.VISIBLE);
            }

        }
        // The empty array is attached here; rows appear once getData's success callback swaps in
        // the parsed data.
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);
        user = PreferencesUtil.getInstatnce(this).getUser(this);


    }


    /**
     * 开始时间
     */
    @Event(R.id.ll_startime)
    private void setLl_startime(View view) {
        // Both fields are refreshed from the text views so the listener compares against what is
        // currently shown.
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence the +1. The parts are not zero-padded,
                // so a single-digit month or day stays one digit.
                String time = year + "-" + (month + 1) + "-" + dayOfMonth;
                long start = TimerHelper.getStringToDatesed(time);
                long end = TimerHelper.getStringToDatesed(endtime);
                // With no end date yet, the start is only displayed and no request is made. With
                // an end date, a start later than the end is rejected with a toast, while an equal
                // date is accepted and triggers a reload.
                if (!StringUtils.isEmpty(endtime)) {
                    if (start > end) {
                        showCustomToast("结束时间应该大于开始时间");
                    } else {
                        txt_startime.setText(time);
                        txt_startime.setTextColor(Color.parseColor("#333333"));
                        getData(flag, areaID);
                    }
                } else {
                    txt_startime.setText(time);
                    txt_startime.setTextColor(Color.parseColor("#333333"));
                }

            }
        };
        dialog1 = new DatePickerDialog(PassengerAutonymAreaListActivity.this, dateListener, calendar.get(calendar.YEAR)
                , calendar.get(calendar.MONTH), calendar.get(calendar.DAY_OF_MONTH));
        dialog1.show();
    }


    /**
     * 结束时间
     */
    @Event(R.id.ll_endtime)
    private void setLl_endtime(View view) {
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        // An end date can be picked only after a start date, because the comparison below needs
        // one.
        if (StringUtils.isEmpty(startime)) {
            showCustomToast("请选择开始时间!");
        } else {
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    String time = year + "-" + (month + 1) + "-" + dayOfMonth;
                    long start = TimerHelper.getStringToDatesed(startime);
                    long end = TimerHelper.getStringToDatesed(time);
                    // Same rule as the start picker: only a start strictly after the end is
                    // rejected, and on acceptance the end text is set and the list reloaded.
                    if (start > end) {
                        showCustomToast("结束时间应该大于开始时间");
                    } else {
                        txt_endtime.setText(time);
                        txt_endtime.setTextColor(Color.parseColor("#333333"));
                        getData(flag, areaID);
                    }

                }
            };
            dialog1 = new DatePickerDialog(PassengerAutonymAreaListActivity.this, dateListener, calendar.get(calendar.YEAR)
                    , calendar.get(calendar.MONTH), calendar.get(calendar.DAY_OF_MONTH));
            dialog1.show();
        }
    }

    private void getData(int flag, String areaId) {
        // In flag 1 mode the dates are re-read from the text views, overriding the fields; in flag
        // 2 mode the values from the extras are sent as they are.
        if (flag == 1) {
            startime = txt_startime.getText().toString();
            endtime = txt_endtime.getText().toString();
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag", flag + "");
        para.addBodyParameter("orgid", areaId);
        para.addBodyParameter("enterpriseType", enterpriseType);
        para.addBodyParameter("sell_buy_Type", "");
        para.addBodyParameter("startTime", startime);
        para.addBodyParameter("endTime", endtime);
        HttpUtil.post(this, UrlConfig.POLICE_AREA, para, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                array.clear();
                // The parsed list replaces the array and a null result becomes an empty array.
                // setDataSource is called again because the field now points to a new array
                // object.
                array = JSON.parseArray(data);
                if (array == null) {
                    array = new JSONArray();
                }
                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String res) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_tehang_area, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        final JSONObject object = (JSONObject) array.get(position);
        MyViewHolder holder = (MyViewHolder) hoderView;
        holder.areaName.setText(object.getString("orgName"));
        holder.areaPeople.setText(object.getString("num"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string "true" in a row's flag selects a deeper area list; any other value,
                // including a missing one, goes to the passenger menu with flag "2".
                if ("true".equals(object.getString("flag"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("areid", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType);
                    // Dates are forwarded only when both are set, so the child list receives
                    // either a full range or none.
                    if (!StringUtils.isEmpty(startime) && !StringUtils.isEmpty(endtime))
                    {
                        bundle.putString("startime", startime);
                        bundle.putString("endtime", endtime);
                    }
                    startActivity(PassengerAutonymAreaListActivity.class, "乘客实名", bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "2");
                    bundle.putString("areaID", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType);
                    // Start and end are forwarded even when empty; the menu activity falls back to
                    // empty strings for empty values.
                    bundle.putString("startime", startime);
                    bundle.putString("endtime", endtime);
                    startActivity(GaPassengerAutonymMainActivity.class, enterprisename, bundle);
                }
            }
        });
    }

    private class MyViewHolder extends BaseViewHolder {
        private TextView areaName;
        private TextView areaPeople;

        /**
         * Views are looked up once per holder, and onBindData fills them for each row.
         */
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
            return false;
        }
    }
}
