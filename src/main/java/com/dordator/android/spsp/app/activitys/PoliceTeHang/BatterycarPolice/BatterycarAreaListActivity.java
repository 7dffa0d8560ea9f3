/*
 * Shows a list of areas, each row with an org name and a count, for electric-bike sale
 * (batterytype "1") or purchase ("2") records, loaded by a POST to UrlConfig.POLICE_AREA. init
 * reads the batterytype, enterpriseType, area code and optional date range from the launching
 * extras. With no area code it loads the top level with flag 1 and shows the date pickers; with a
 * code it loads that area's children with flag 2 and hides them. A valid date pick reloads through
 * getData, which replaces the shared array and rebinds the list. Tapping a row opens either this
 * activity one level down or the sale or buy record list for that area.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.BatterycarPolice;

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
public class BatterycarAreaListActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.tehang_recyclerView)
    private RecyclerView recyclerView;

    /**
     * Backing data for the list; onBindData reads rows from it by position, so each reload
     * replaces it and calls setDataSource again.
     */
    private JSONArray array;

    /**
     * Request mode for top-level loads and for reloads after a date pick; with 1, getData takes
     * the dates from the two labels.
     */
    private int flag=1;

    /**
     * Stays empty, so top-level loads send an empty orgid.
     */
    private String areaID = "";
    @ViewInject(R.id.txt_startime)
    private TextView txt_startime;
    @ViewInject(R.id.txt_endtime)
    private TextView txt_endtime;

    //时间选择开始
    private String startime;
    //时间选择结束
    private String endtime;


    @ViewInject(R.id.ll_endtime)
    private RelativeLayout ll_endime;
    @ViewInject(R.id.ll_startime)
    private RelativeLayout ll_startime;
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;
    /**
     * Captured once, so both pickers open on the date the activity was created, not on the date
     * already shown.
     */
    private Calendar calendar = Calendar.getInstance();
    private Dialog dialog1 = null;
    JSONObject user;
    private String batterytype;
    private String enterpriseType;

    @Override
    protected void init() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            batterytype = bundle.getString("batterytype");
            enterpriseType = bundle.getString("enterpriseType");

        }
        // A non-empty areid means this screen was opened by tapping a row that has sub-areas.
        final String code = bundle != null ? bundle.getString("areid") : null;
        //开始时间
        startime = bundle != null ? bundle.getString("startime") : null;

        //结束时间
        endtime = bundle != null ? bundle.getString("endtime") : null;
        // In drill-down mode the date row is hidden, so the pickers, which reload with flag 1 and
        // the empty areaID, cannot be reached; flag 2 sends the passed-in startime and endtime
        // unchanged.
        if (!StringUtils.isEmpty(code)){
            ll_time.setVisibility(View.GONE);
            getData(2,code);
        }else {
            getData(flag,areaID);
            ll_time.setVisibility(View.VISIBLE);
        }




        array = new JSONArray();

        // A grid with one column, so rows stack as a single vertical list.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,1));

        recyclerView.setDelegate(this);

        recyclerView.setDataSource(array);

        user = PreferencesUtil.getInstatnce(this).getUser(this);
    }





    /**
     * Refreshes both cached dates from the labels before the picker opens, because the callback
     * compares the new start against endtime.
     */
    @Event(R.id.ll_startime)
    private void setLl_startime(View v) {

        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();

        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            // 所选日期的回调方法，第一个参数为当前组件，第二、三、四个参数对应所选的年、月、日
            @Override
            public void onDateSet(DatePicker arg0, int year,
                                  int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so month index 2 becomes 3; parts are not
                // zero-padded, so day 5 stays "5".
                String time = year + "-"
                        + (monthOfYear + 1) + "-" + dayOfMonth;
                long start = TimerHelper.getStringToDatesed(time);
                long end = TimerHelper.getStringToDatesed(endtime);
                // With no end date yet, the start is only shown and nothing is loaded; loading
                // waits until the end date is picked.
                if (StringUtils.isEmpty(endtime)){
                    txt_startime.setText(time);
                    txt_startime.setTextColor(Color.parseColor("#333333"));
                    return;
                }
                // Equal dates pass this check, so a single-day range is allowed.
                if (start>end) {
                    showCustomToast("结束时间应该大于开始时间");
                    return;
                } else {
                    txt_startime.setText(time);
                    txt_startime.setTextColor(Color.parseColor("#333333"));
                    // getData with flag 1 reads both labels again, so the request carries the date
                    // just set.
                    getData(flag, areaID);
                }
            }
        };
        dialog1 = new DatePickerDialog(this, dateListener, calendar.get(calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DAY_OF_MONTH));
        dialog1.show();
    }


    /**
     * The end picker opens only after a start date is set, since its check compares against
     * startime.
     */
    @Event(R.id.ll_endtime)
    private void setLl_endtime(View v) {
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        if (StringUtils.isEmpty(startime)) {
            showCustomToast("请选择开始时间!");
        } else {
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

                // 所选日期的回调方法，第一个参数为当前组件，第二、三、四个参数对应所选的年、月、日
                @Override
                public void onDateSet(DatePicker arg0, int year,
                                      int monthOfYear, int dayOfMonth) {
                    String time = year + "-"
                            + (monthOfYear + 1) + "-" + dayOfMonth;

                    long start = TimerHelper.getStringToDatesed(startime);
                    long end = TimerHelper.getStringToDatesed(time);
                    if (start>end) {
                        showCustomToast("结束时间应该大于开始时间");
                        return;
                    } else {
                        txt_endtime.setText(time);
                        txt_endtime.setTextColor(Color.parseColor("#333333"));
                        getData(flag, areaID);
                    }
                }
            };
            dialog1 = new DatePickerDialog(this, dateListener, calendar.get(calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DAY_OF_MONTH));
            dialog1.show();
        }
    }

    /**
     * Builds the form body and posts it; on success the response is parsed as a JSON array, a null
     * parse becomes an empty array, and the list is rebound to it.
     */
    private void getData(int flag,String areaId){

        // Only flag 1 reads the labels; other flags send startime and endtime as they are, which
        // in drill-down mode come from the extras and may be null.
        if (flag == 1){
            startime = txt_startime.getText().toString();
            endtime = txt_endtime.getText().toString();
        }

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag",flag+"");
        para.addBodyParameter("orgid",areaId);
        para.addBodyParameter("enterpriseType",enterpriseType);
        para.addBodyParameter("sell_buy_Type",batterytype);
        para.addBodyParameter("startTime", startime);
        para.addBodyParameter("endTime", endtime);
        HttpUtil.post(this, UrlConfig.POLICE_AREA, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                array.clear();
                array = JSON.parseArray(response);
                if (array == null) {
                    array = new JSONArray();
                }
                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String response) {

            }
        });

    }


    /**
     * Inflates with no parent and attachToRoot false, so the row is returned detached for the
     * RecyclerView to add.
     */
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(this).inflate(R.layout.list_item_tehang_area,null,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        // Each row object is expected to carry orgName, num, flag and code.
        final JSONObject object = (JSONObject) array.get(position);
        MyViewHolder holder = (MyViewHolder) hoderView;

        holder.areaName.setText(object.getString("orgName"));
        holder.areaPeople.setText(object.getString("num"));


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A flag of "true" marks an area with sub-areas: the tap reopens this activity
                // with its code as areid, which switches the new screen to flag-2 loading. Any
                // other value, including a missing one, opens the record list instead.
                if ("true".equals(object.getString("flag"))){
                    Bundle bundle = new Bundle();
                    bundle.putString("areid",object.getString("code"));
                    bundle.putString("enterpriseType",enterpriseType);
                    bundle.putString("batterytype",batterytype);
                    // The range is passed down only when both ends are set, so a half-chosen range
                    // is dropped for the child screen.
                    if (!StringUtils.isEmpty(startime) && !StringUtils.isEmpty(endtime)) {
                        bundle.putString("startime", startime);
                        bundle.putString("endtime", endtime);
                    }
                    // Only batterytype "1" or "2" opens a screen; any other value makes the tap do
                    // nothing.
                    if (batterytype.equals("1")) {
                        startActivity(BatterycarAreaListActivity.class,"出售电瓶车",bundle);
                    }else if(batterytype.equals("2")){
                        startActivity(BatterycarAreaListActivity.class,"收购电瓶车",bundle);
                    }

                }else {
                    // The record list gets flag "2", the area code under the key areaID, and the
                    // dates even when they are empty.
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "2");
                    bundle.putString("areaID", object.getString("code"));  //区域id
                    bundle.putString("batterytype", batterytype);
                    bundle.putString("startime", startime);
                    bundle.putString("endtime", endtime);
                    bundle.putString("enterpriseType", enterpriseType);

                    if (batterytype.equals("1")) {
                        startActivity(BatterycarSaleList_policeActivity.class,"出售电瓶车",bundle);
                    }else if(batterytype.equals("2")){
                        startActivity(BatterycarBuyList_PoliceActivity.class,"收购电瓶车",bundle);
                    }

                }

            }
        });
    }



    /**
     * Holds the two row labels; its own click handlers do nothing, since row taps are set per item
     * in onBindData.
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
