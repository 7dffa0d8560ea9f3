/*
 * Shows a list of areas, each with a name and a count, fetched from UrlConfig.POLICE_AREA, with an
 * optional start and end date filter. On entry, init reads the intent extras; an "areid" code
 * means a drill-down, so the date row is hidden and a flag-2 request is sent for that code.
 * Without it, a flag-1 request is sent and the date row is shown. Picking a valid date updates its
 * text view and repeats the flag-1 request, and the shared startime and endtime fields are later
 * read when a row is tapped. A tapped row opens either another instance of this screen for the
 * row's code or GasstationsListPoliceActivity.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.gasstations;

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
 * 描    述：加油站街道+社区列表
 */
@ContentView(R.layout.compolicetehang_list)
public class GasstationAreaListActivity extends BaseAppActivity implements UITableViewDelegate {


    @ViewInject(R.id.tehang_recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.ll_startime)
    private RelativeLayout ll_startime;
    @ViewInject(R.id.ll_endtime)
    private RelativeLayout ll_endime;
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;
    @ViewInject(R.id.txt_startime)
    private TextView txt_startime;
    @ViewInject(R.id.txt_endtime)
    private TextView txt_endtime;
    JSONObject user;
    private JSONArray array;
    private String enterpriseType;
    private String startime;
    private String endtime;
    /**
     * The request mode used by the date pickers. It is only assigned here, so a date change always
     * re-requests in flag-1 mode with the dates shown on screen.
     */
    private int flag = 1;
    /**
     * This value is sent unchanged as orgid by the flag-1 requests and is never reassigned in this
     * class.
     */
    private String areaID = "";
    /**
     * Captured once, so every picker opens on the day the activity was created, not on the date
     * picked before.
     */
    private Calendar calendar = Calendar.getInstance();
    private Dialog dialog1 = null;
    @Override
    protected void init() {
        // Nothing is requested when the intent has no extras.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            enterpriseType = bundle.getString("enterpriseType");
            String code = bundle.getString("areid");
            startime = bundle.getString("startime");
            endtime = bundle.getString("endtime");
            // In the drill-down case, startime and endtime keep the values from the bundle,
            // because getData reads the hidden text views only for flag 1.
            if (!StringUtils.isEmpty(code)){
                ll_time.setVisibility(View.GONE);
                getData(2,code);
            }else{
                getData( flag,areaID);
                ll_time.setVisibility(View.VISIBLE);
            }

        }

        // The list starts empty; the success callback in getData replaces this array with the
        // server's rows.
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);

        user = PreferencesUtil.getInstatnce(this).getUser(this);

    }

    @Event(R.id.ll_startime)
    private void setLl_startime(View v){
        // Snapshots the current text so the listener compares against the end date shown when the
        // dialog opened.
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        //创建弹出式日历对象
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            //点击OK按钮时调用该方法，year、monthOfYear和dayOfMonth为选择的年月日
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                //讲选择的日期显示到界面上
                String time = year + "-"+(monthOfYear+1)+"-"+dayOfMonth;
                // DatePicker months are zero-based, so January 9 becomes "<year>-1-9", with no
                // zero padding.
                long t = TimerHelper.getStringToDatesed(time);
                long t2 = TimerHelper.getStringToDatesed(endtime);
                // With no end date set, the start date is accepted without a comparison and no
                // request is sent; only a complete range triggers getData.
                if(StringUtils.isEmpty(endtime)){
                    txt_startime.setText(time);
                    txt_startime.setTextColor(Color.parseColor("#333333"));
                }else{
                    // Equal dates pass, so a single-day range is allowed.
                    if(t>t2){
                        showCustomToast("结束时间应该大于开始时间");
                    }else{
                        txt_startime.setText(time);
                        txt_startime.setTextColor(Color.parseColor("#333333"));
                        getData( flag,areaID);
                    }
                }
            }
        };
        dialog1 = new DatePickerDialog(this,dateListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    @Event(R.id.ll_endtime)
    private void setLl_endtime(View v){
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        // An end date cannot be picked before a start date exists, since the comparison below
        // needs it.
        if(StringUtils.isEmpty(startime)){
            showCustomToast("请选择开始时间!");
        }else{
            //创建弹出式日历对象
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                //点击OK按钮时调用该方法，year、monthOfYear和dayOfMonth为选择的年月日
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    //讲选择的日期显示到界面上
                    String time = year + "-"+(monthOfYear+1)+"-"+dayOfMonth;
                    // startime is the snapshot taken when the dialog opened, which is the start
                    // date currently displayed.
                    long t = TimerHelper.getStringToDatesed(startime);
                    long t2 = TimerHelper.getStringToDatesed(time);
                    if(t>t2){
                        showCustomToast("结束时间应该大于开始时间");
                    }else{
                        txt_endtime.setText(time);
                        txt_endtime.setTextColor(Color.parseColor("#333333"));
                        getData( flag,areaID);
                    }
                }
            };
            dialog1 = new DatePickerDialog(this,dateListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
            dialog1.show();
        }

    }

    /**
     * For flag 1 the range is re-read from the text views; for flag 2 the fields keep what init
     * loaded from the intent.
     */
    private void getData(final int flag, String areaid){
        if (flag == 1 ){
             startime = txt_startime.getText().toString();
             endtime = txt_endtime.getText().toString();
        }

        EGRequestParams par = new EGRequestParams();
        par.addBodyParameter("flag", flag+"");
        par.addBodyParameter("orgid",areaid);
        par.addBodyParameter("enterpriseType",enterpriseType);
        par.addBodyParameter("sell_buy_Type","");
        par.addBodyParameter("startTime",startime);
        par.addBodyParameter("endTime",endtime);
        HttpUtil.post(this, UrlConfig.POLICE_AREA, par, new HttpUtil.Ok() {

            @Override
            public void success(String str) {

                // A null parse result becomes an empty array, so the list is always handed a
                // non-null source.
                array.clear();
                array = JSON.parseArray(str);
                if (array == null) {
                    array = new JSONArray();
                }
                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_tehang_area, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, final int i) {
        // Each row is expected to be a JSON object with orgName, num, flag and code.
        final JSONObject object = (JSONObject)array.get(i);
        MyViewHolder holder = (MyViewHolder) hoderView;
        holder.areaName.setText(object.getString("orgName"));
        holder.areaPeople.setText(object.getString("num"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text "true" opens a deeper level of this same screen; any other value,
                // including a missing flag, opens the station list.
                if("true".equals(object.getString("flag"))){
                    Bundle bundle = new Bundle();
                    bundle.putString("areid",object.getString("code"));
                    bundle.putString("enterpriseType",enterpriseType);
                    // The dates are forwarded only when both are set; the child then sends them in
                    // its flag-2 request.
                    if(!StringUtils.isEmpty(startime) && !StringUtils.isEmpty(endtime)){
                        bundle.putString("startime",startime);
                        bundle.putString("endtime",endtime);
                    }
                    startActivity(GasstationAreaListActivity.class,"加油站",bundle);
                }else{
                    Bundle bundle = new Bundle();
                    // The station list receives the code under "areaID" together with flag "2",
                    // unlike the "areid" key this screen reads.
                    bundle.putString("flag","2");
                    bundle.putString("areaID",object.getString("code"));
                    bundle.putString("enterpriseType",enterpriseType);
                    bundle.putString("startime",startime);
                    bundle.putString("endtime",endtime);
                    startActivity(GasstationsListPoliceActivity.class,"加油站",bundle);
                }

            }
        });
    }

    /**
     * Its own click handlers do nothing; the row click is attached per item in onBindData.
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
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves long presses unconsumed.
            return false;
        }
    }

}
