/*
 * Shows a drill-down list of areas, each with a number from the server, filtered by enterprise
 * type and an optional start/end date range. init reads the intent extras and either queries the
 * top level with flag 1 and visible date pickers, or, when a parent area code arrives, queries
 * that area's sub-areas with flag 2 and hides the range. getData posts the filter to the area
 * endpoint, and its success callback replaces the shared array that the RecyclerView delegate
 * methods read. Tapping a row either reopens this screen one level down or opens the consignment
 * list for a leaf area, passing the filter along.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.consignmentPolice;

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
public class ConsignmentAreaListActivity extends BaseAppActivity implements UITableViewDelegate {


    @ViewInject(R.id.tehang_recyclerView)
    private RecyclerView recyclerView;
    /**
     * 开始时间
     */
    @ViewInject(R.id.ll_startime)
    private RelativeLayout ll_startime;
    /**
     * 结束时间
     */
    @ViewInject(R.id.ll_endtime)
    private RelativeLayout ll_endime;
    @ViewInject(R.id.txt_startime)
    private TextView txt_startime;
    @ViewInject(R.id.txt_endtime)
    private TextView txt_endtime;

    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;


    /**
     * Rows shown by the list; replaced wholesale by each successful getData response and read by
     * position in onBindData, so it must stay in step with the data source handed to recyclerView.
     */
    private JSONArray array;

    /**
     * Stays 1 in this class, so the date pickers always re-query at the top level.
     */
    private int flag = 1;

    /**
     * Never reassigned here, so top-level queries send an empty orgid.
     */
    private String areaID = "";

    /**
     * Range sent with each query; with flag 1 it is refreshed from the text views, with flag 2 it
     * keeps the values from the intent.
     */
    private String startime;
    private String endtime;

    private String enterpriseType;
    JSONObject user;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        String code = null;
        if (bundle != null) {
            enterpriseType = bundle.getString("enterpriseType");
            code = bundle.getString("areid");
            startime = bundle.getString("startime");
            endtime = bundle.getString("endtime");
        }
        // A parent area code means this screen was opened from a row of another instance, so the
        // range is fixed by that parent.
        if (!StringUtils.isEmpty(code)) {
            //如果有上级的区域id那么旧不显示时间段修改
            ll_time.setVisibility(View.GONE);
            getData(2, code);//如果有ID，那么flag为2，获取下级区划数据
        } else {
            getData(flag, areaID);
            ll_time.setVisibility(View.VISIBLE);
        }
        // The list gets an empty array before any response; getData's success callback later swaps
        // in the parsed rows.
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);//接口
        recyclerView.setDataSource(array);
        user = PreferencesUtil.getInstatnce(this).getUser(this);
    }

    /**
     * 设置开始时间
     *
     * @param obj
     */
    @Event(R.id.ll_startime)
    private void setLl_startime(View obj) {
        // Snapshot the current texts so the listener compares against the end date that was shown
        // when the picker opened.
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                // Month from the picker is zero-based and nothing is zero-padded, so month index 8
                // with day 2 yields "-9-2" after the year.
                String time = year + "-" + (month + 1) + "-" + dayOfMonth;
                long startTime = TimerHelper.getStringToDatesed(time);
                long endTime = TimerHelper.getStringToDatesed(endtime);
                //如果结束时间没有添加，那么就可以开始时间不受限
                if (!StringUtils.isEmpty(endtime)) {
                    //如果开始时间大于结束时间，那么重新选择; 9-2 > 8-1
                    if (startTime > endTime) {
                        showCustomToast("结束时间应该大于开始时间");
                    } else {
                        txt_startime.setText(time);
                        txt_startime.setTextColor(Color.parseColor("#333333"));
                        // getData with flag 1 re-reads both text views, so the date just set is
                        // what gets sent.
                        getData(flag, areaID);//当开始时间重新设置那么重新执行查询
                    }
                } else {
                    txt_startime.setText(time);
                    txt_startime.setTextColor(Color.parseColor("#333333"));
                }

            }
        };
        // The picker opens on the date the activity was created, taken from the calendar field,
        // not on the date already shown.
        dialog1 = new DatePickerDialog(this, listener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));


        dialog1.show();
    }

    /**
     * 设置结束时间
     *
     * @param obj
     */
    @Event(R.id.ll_endtime)
    private void setLl_endtime(View obj) {
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        //如果开始时间是空，那么不能设置结束时间
        if (StringUtils.isEmpty(startime)) {
            showCustomToast("请选择开始时间!");
        } else {//有开始时间
            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    String time = year + "-" + (month + 1) + "-" + dayOfMonth;
                    long startTime = TimerHelper.getStringToDatesed(startime);
                    long endTime = TimerHelper.getStringToDatesed(time);
                    //如果结束时间小于开始时间，那么提示
                    if (startTime > endTime) {
                        showCustomToast("结束时间应该大于开始时间");
                    } else {
                        txt_endtime.setText(time);
                        txt_endtime.setTextColor(Color.parseColor("#333333"));
                        getData(flag, areaID);//当结束时间重新设置那么重新执行查询
                    }
                }
            };
            dialog1 = new DatePickerDialog(this, listener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dialog1.show();
        }
    }


    /**
     * 获取数据
     *
     * @param flag 1为获取区划的flag 2 为获取下级区划的flag
     */
    private void getData(int flag, String areaID) {
        //获取最新的时间
        if (flag == 1) {//如果是获取区划那么更新时间
            // Only top-level queries take the range from the screen; sub-area queries keep the
            // range passed in by the parent.
            startime = txt_startime.getText().toString();
            endtime = txt_endtime.getText().toString();
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag", flag + "");
        para.addBodyParameter("orgid", areaID);
        para.addBodyParameter("enterpriseType", enterpriseType);
        // Sent as an empty value on every request.
        para.addBodyParameter("sell_buy_Type", "");
        para.addBodyParameter("startTime", startime);
        para.addBodyParameter("endTime", endtime);
        HttpUtil.post(this, UrlConfig.POLICE_AREA, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {

                array.clear();
                // A null parse result is replaced by an empty array so onBindData and later clear
                // calls have a non-null list.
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
        // Inflated without a parent, so the row layout's own layout parameters are not applied
        // against the list.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_tehang_area, null, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {

        // The row object is final so the click listener below uses the row it was bound with.
        final JSONObject object = (JSONObject) array.get(position);
        MyViewHolder holder = (MyViewHolder) hoderView;
        holder.areaName.setText(object.getString("orgName"));

        holder.areaPeople.setText(object.getString("num"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server marks rows with children by the string "true" in flag; any other
                // value, including absent, is treated as a leaf.
                if ("true".equals(object.getString("flag"))) {//拥有下级
                    Bundle bundle = new Bundle();
                    // Passing areid makes the new instance hide the date pickers and query with
                    // flag 2.
                    bundle.putString("areid", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType);
                    //是否有时间
                    if(!StringUtils.isEmpty(startime) && !StringUtils.isEmpty(endtime)) {
                        bundle.putString("startime", startime);
                        bundle.putString("endtime", endtime);
                    }
                    startActivity(ConsignmentAreaListActivity.class, "寄卖品", bundle);
                } else {//没有下级,跳转列表,传递id
                    Bundle bundle = new Bundle();
                    // The leaf list screen receives flag "2" and the range even when either end is
                    // empty or null.
                    bundle.putString("flag", "2");
                    bundle.putString("areaID", object.getString("code"));
                    //这里要传递一个时间段过去
                    bundle.putString("startime", startime);
                    bundle.putString("endtime", endtime);
                    bundle.putString("enterpriseType", enterpriseType);
                    startActivity(ConsignmentListPoliceActivity.class, "寄卖品", bundle);
                }
            }
        });
    }

    /**
     * Holds the two text views of one area row; clicks are wired in onBindData rather than in this
     * holder.
     */
    private class MyViewHolder extends BaseViewHolder {
        private TextView areaName;

        private TextView areaPeople;


        public MyViewHolder(View itemView) {
            super(itemView);
            areaName = (TextView) itemView.findViewById(R.id.areaName);
            areaPeople = (TextView) itemView.findViewById(R.id.areaPeople);
        }

        /**
         * Left empty because the row listener installed in onBindData handles taps.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves long presses unconsumed.
            return false;
        }
    }

    /**
     * Created once with the activity, so every picker opens on the same initial date.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Reassigned each time a picker is opened.
     */
    private Dialog dialog1 = null;

}
