/*
 * Lists organisations with a count each for second-hand phone records, loaded from the police-area
 * endpoint, and lets the user go down the area tree. init chooses between a flag 2 request for an
 * area code handed over by a parent row and a flag 1 request for the top level using the chosen
 * date range. Picking a start or end date checks it against the other bound and reloads. getData
 * swaps the array that onBindData reads. A row click either opens this activity again for a
 * sub-area or opens usedphonepoliceList with the range and enterprise type.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.usedPhonePolice;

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
 * Uses the list layout with the date bar and the list, and acts as the UITableViewDelegate that
 * supplies holders and binds rows.
 */
@ContentView(R.layout.compolicetehang_list)
public class usedPhoneAreaListActivity extends BaseAppActivity implements UITableViewDelegate {
    @ViewInject(R.id.tehang_recyclerView)
    private RecyclerView recyclerView;
    /**
     * The current rows. Successful responses assign a new array here, so the click and bind code
     * always reads it through this field.
     */
    private JSONArray array;
    private int flag = 1;
    /**
     * Empty at the top level and sent as orgid together with the field flag of 1.
     */
    private String areaID = "";
    private String enterpriseType;

    @ViewInject(R.id.ll_startime)
    private RelativeLayout ll_startime;
    @ViewInject(R.id.ll_endtime)
    private RelativeLayout ll_endime;
    @ViewInject(R.id.txt_startime)
    private TextView txt_startime;
    @ViewInject(R.id.txt_endtime)
    private TextView txt_endtime;

    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;
    /**
     * Range bounds in "year-month-day" form. They come from the extras at first, are refreshed
     * from the text views for flag 1, and are passed on to child screens.
     */
    private String startime;
    private String endtime;
    /**
     * Created once with the activity, so every picker opens on that day, not on a previously
     * picked date.
     */
    private Calendar calendar = Calendar.getInstance();
    private Dialog dialog1 = null;
    JSONObject user;
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();

        // No extras means init sends no request and only sets up an empty list.
        if(bundle != null){
            enterpriseType = bundle.getString("enterpriseType");
            String code= bundle.getString("areid");
            startime = bundle.getString("startime");
            endtime = bundle.getString("endtime");
            // A code from the parent row hides the date bar and asks for that area's children with
            // flag 2 and the parent's dates.
            if(!StringUtils.isEmpty(code)){
                ll_time.setVisibility(View.GONE);
                getData(2,code);
            }else {
                getData(flag, areaID);
                ll_time.setVisibility(View.VISIBLE);
            }
        }
        // Starts as an empty array, so the list has no rows until the response arrives.
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);

        user = PreferencesUtil.getInstatnce(this).getUser(this);
    }


    @Event({R.id.ll_startime})
    private void setLl_startime(View view){
        // Reads the shown bounds now; the listener uses this end date to check the new start.
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();

        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Adds 1 to the zero-based month and builds the string without padding, so day 9
                // of month 11 in year Y becomes "Y-12-9".
                String time = year + "-" + (month + 1) + "-" + dayOfMonth;
                long start = TimerHelper.getStringToDatesed(time);
                long end = TimerHelper.getStringToDatesed(endtime);
                // Without an end date the start is only displayed, and the list is reloaded once
                // an end is picked.
                if(!StringUtils.isEmpty(endtime)){
                    // A start later than the end is refused with a toast and the old start stays.
                    // An equal day is accepted and triggers a reload.
                    if(start > end){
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
        dialog1 = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        dialog1.show();

    }

    @Event({R.id.ll_endtime})
    private void setLl_endtime(View view){
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        // The end picker only opens once a start date is shown, so the comparison below always has
        // a start.
        if(StringUtils.isEmpty(startime)){
            showCustomToast("请选择开始时间!");
        }else{
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    String time = year + "-" + (month + 1) + "-" + dayOfMonth;
                    long start = TimerHelper.getStringToDatesed(startime);
                    long end = TimerHelper.getStringToDatesed(time) ;
                    // Rejects an end before the start. A same-day range passes and reloads the
                    // list.
                    if(start > end){
                        showCustomToast("结束时间应该大于开始时间");
                    }else{
                        txt_endtime.setText(time);
                        txt_endtime.setTextColor(Color.parseColor("#333333"));
                        getData(flag, areaID);
                    }
                }

            };

            dialog1 = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            dialog1.show();
        }

    }


    /**
     * 请求入口
     */
    private void getData(int flag, String areaId) {
        // For flag 1 the range comes from the date bar. For flag 2 the values from the extras are
        // kept, since the bar is hidden and its text is not used.
        if(flag== 1){
            startime = txt_startime.getText().toString();
            endtime = txt_endtime.getText().toString();
        }

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag", flag + "");
        para.addBodyParameter("orgid", areaId);
        para.addBodyParameter("enterpriseType", enterpriseType);
        // Every parameter is a POST body field, and sell_buy_Type is always blank.
        para.addBodyParameter("sell_buy_Type", "");
        para.addBodyParameter("startTime",startime);
        para.addBodyParameter("endTime",endtime);
        // The rows change only in success; complete has an empty body.
        HttpUtil.post(this, UrlConfig.POLICE_AREA, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                array.clear();
                array = JSON.parseArray(response);
                // Keeps the field non-null when parsing yields null, so binding and the next clear
                // always have an array.
                if (array == null) {
                    array = new JSONArray();
                }
                // Gives the widget the new array, so its rows and this field are the same object
                // that onBindData reads by position.
                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String response) {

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
        // The final row object is captured by the click listener, so a click uses the data the row
        // was bound with.
        final JSONObject object = (JSONObject) array.get(position);
        MyViewHolder holder = (MyViewHolder) hoderView;
        holder.areaName.setText(object.getString("orgName"));
        holder.areaPeople.setText(object.getString("num"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows whose flag is not exactly "true", including rows without one, go to the
                // record list instead of another level.
                if ("true".equals(object.getString("flag"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("areid", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType);
                    // Dates go to the child level only when both are filled; otherwise the child
                    // receives none and its init reads null.
                    if (!StringUtils.isEmpty(startime) && !StringUtils.isEmpty(endtime)) {
                        bundle.putString("startime", startime);
                        bundle.putString("endtime", endtime);
                    }
                    // Opens this activity again for the clicked area's code, showing the next
                    // level down.
                    startActivity(usedPhoneAreaListActivity.class, "二手手机", bundle);
                } else {
                    // The record list gets flag "2", the code as areaID and both dates, which are
                    // passed even when empty.
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "2");
                    bundle.putString("areaID", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType);
                    bundle.putString("startime", startime);
                    bundle.putString("endtime", endtime);
                    startActivity(usedphonepoliceList.class, "二手手机", bundle);
                }
            }
        });
    }

    /**
     * Binds the area name and count. Clicks are attached to itemView in onBindData, so onClick and
     * onLongClick here do nothing.
     */
    private class MyViewHolder extends BaseViewHolder {
        private TextView areaName;
        private TextView areaPeople;
        public MyViewHolder(View itemView) {
            super(itemView);
            this.areaName = (TextView) itemView.findViewById(R.id.areaName);
            this.areaPeople = (TextView) itemView.findViewById(R.id.areaPeople);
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
