/*
 * Shows a list of areas with counts of entertainment venues for a chosen date range, and lets the
 * user drill down through them. init puts a default one-year range in the two date labels and,
 * depending on whether an area code arrived in the extras, requests data in one of two modes
 * through getData. The month, six-month and year buttons and the two date pickers rewrite the
 * labels and request again. getData posts the range and replaces the shared array, which
 * onBindData reads by position. Tapping a row either reopens this activity for the child area or
 * opens EntertainmentList for it.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.entertainment;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Also acts as its own list delegate: the recycler view calls getItemViewHolder and onBindData,
 * and both work off the array field.
 */
@ContentView(R.layout.compolicetehang_list)
public class EntertainmentAreaListActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.tehang_recyclerView)
    private RecyclerView recyclerView;
    /**
     * Rows from the last successful response; getData replaces this reference and hands the new
     * one to the list, so onBindData indexes the array last passed to setDataSource.
     */
    private JSONArray array;
    /**
     * code holds the extras key "areid"; when it is non-empty the screen runs in mode 2 with the
     * time bar hidden.
     */
    private String code, enterpriseType;
    @ViewInject(R.id.areaName)
    private TextView areaName;
    @ViewInject(R.id.areanum)
    private TextView areanum;

    JSONObject user;
    /**
     * Never reassigned in this class, so every call that passes it uses mode 1, which reads the
     * dates from the labels.
     */
    private int flag = 1;
    /**
     * Also never reassigned here, so mode 1 requests send an empty orgid.
     */
    private String areaID = "";
    /**
     * Captured once when the activity is created and used only as the date the pickers open on, so
     * they start at that day rather than at a label's current value.
     */
    private Calendar calendar = Calendar.getInstance();//获取日期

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
    @ViewInject(R.id.common_police_area_month)
    private TextView common_police_area_month;//按月查看
    @ViewInject(R.id.common_police_area_quarter)
    private TextView common_police_area_quarter;//按季度查看
    @ViewInject(R.id.common_police_area_year)
    private TextView common_police_area_year;//按年查看
    @ViewInject(R.id.rl_zuzhi)
    private RelativeLayout rl_zuzhi;

    private SimpleDateFormat format; //时间格式化
    /**
     * time is today in yyyy-MM-dd, set once in init and reused as the end of every preset range;
     * startime and endtime are what getData sends, and in mode 2 they keep the values from the
     * extras.
     */
    private String time, startime,endtime;
    private Calendar c;
    /**
     * Moment captured in init; the presets subtract from it, so all ranges are measured from when
     * the screen opened.
     */
    private Date date;

    private Dialog dialog1 = null;
    /**
     * Toggle state for the month, six-month and year buttons: 1 means not selected, 0 means
     * selected; selecting one sets the other two back to 1.
     */
    private int flags1 = 1;
    private int flags2 = 1;
    private int flags3 = 1;

    @Override
    protected void init() {
        recyclerView.setTextViewMessage("暂无娱乐场所信息！");
        Bundle bundle = getIntent().getExtras();
        date = new Date();
        format = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        c = Calendar.getInstance();
        time = format.format(date);
        // The year button is drawn as selected to match the default range below, but flags3 stays
        // 1, so the first tap on it takes its select branch again instead of clearing.
        common_police_area_year.setBackgroundResource(R.drawable.select_orange_bg);
        common_police_area_year.setTextColor(0xFFFF812C);
        txt_endtime.setText(time);
        c.setTime(date);
        // Default range: the end is today, the start is the same day one year earlier.
        c.add(Calendar.YEAR, -1);
        Date m = c.getTime();
        String ye = format.format(m);
        txt_startime.setText(ye);
        // Without extras no request is made.
        if (bundle != null) {
            enterpriseType = bundle.getString("enterpriseType");
            code = bundle.getString("areid");
            startime = bundle.getString("startime");
            endtime = bundle.getString("endtime");
            // Null dates become empty strings so they can still be sent as body parameters.
            if (startime == null) {
                startime = "";
            }
            endtime = bundle.getString("endtime");
            if (endtime == null) {
                endtime = "";
            }
            // With a code, mode 2 sends it as orgid together with the dates from the extras,
            // because getData reads the labels only in mode 1; the time bar is hidden since its
            // labels would not be used.
            if (!StringUtils.isEmpty(code)) {
                ll_time.setVisibility(View.GONE);
                getData(2, code);
            } else {
                // For authLevel "3" the time bar keeps whatever visibility the layout gives it.
                if (!PreferencesUtil.getInstatnce(this).getString("authLevel").equals("3")) {
                    ll_time.setVisibility(View.VISIBLE);
                }
                getData(flag, areaID);
            }
        }


        // This fresh array is the list's data source until the first successful response replaces
        // it.
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);
        user = PreferencesUtil.getInstatnce(this).getUser(this);
    }

    @Event(R.id.common_police_area_month)
    private void month_select(View view) {
        // Selecting sets the start one month before the captured date. Calendar.add clamps the
        // day, so from the 31st the start lands on the last day of a shorter previous month.
        // Deselecting clears both labels, so the next request sends empty times.
        if (flags1 == 1) {
            common_police_area_month.setBackgroundResource(R.drawable.select_orange_bg);
            common_police_area_month.setTextColor(0xFFFF812C);
            common_police_area_quarter.setTextColor(0xFF50A2EE);
            common_police_area_year.setTextColor(0xFF50A2EE);
            common_police_area_year.setBackgroundResource(R.drawable.gray_rect_bg);
            common_police_area_quarter.setBackgroundResource(R.drawable.gray_rect_bg);
            flags1 = 0;
            flags2 = 1;
            flags3 = 1;
            txt_endtime.setText(time);
            format = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.MONTH, -1);
            Date m = c.getTime();
            String me = format.format(m);
            txt_startime.setText(me);
        }else {
            common_police_area_month.setBackgroundResource(R.drawable.gray_rect_bg);
            common_police_area_month.setTextColor(0xFF50A2EE);
            flags1 = 1;
            txt_startime.setText("");
            txt_endtime.setText("");
        }
        // Reloads in the mode chosen at init; in mode 2 the new labels do not change the request.
        if (!StringUtils.isEmpty(code)) {
            getData(2, code);
        } else {
            getData(flag, areaID);
        }
    }

    @Event(R.id.common_police_area_quarter)
    private void quarter_select(View view) {
        if (flags2 == 1) {
            common_police_area_quarter.setBackgroundResource(R.drawable.select_orange_bg);
            common_police_area_quarter.setTextColor(0xFFFF812C);
            common_police_area_month.setTextColor(0xFF50A2EE);
            common_police_area_year.setTextColor(0xFF50A2EE);
            common_police_area_month.setBackgroundResource(R.drawable.gray_rect_bg);
            common_police_area_year.setBackgroundResource(R.drawable.gray_rect_bg);
            flags2 = 0;
            flags1 = 1;
            flags3 = 1;
            txt_endtime.setText(time);
            format = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            c = Calendar.getInstance();
            c.setTime(date);
            // The range set here reaches six months back from the captured date.
            c.add(Calendar.MONTH, -6);
            Date m = c.getTime();
            String mex = format.format(m);
            txt_startime.setText(mex);
        } else {
            common_police_area_quarter.setBackgroundResource(R.drawable.gray_rect_bg);
            common_police_area_quarter.setTextColor(0xFF50A2EE);
            flags2 = 1;
            txt_endtime.setText("");
            txt_startime.setText("");
        }
        if (!StringUtils.isEmpty(code)) {
            getData(2, code);
        } else {
            getData(flag, areaID);
        }
    }

    @Event(R.id.common_police_area_year)
    private void year_select(View view) {
        // Same toggle as the month button but with a one-year range; the select branch rebuilds
        // the default range from init.
        if (flags3 == 1) {
            common_police_area_year.setBackgroundResource(R.drawable.select_orange_bg);
            common_police_area_year.setTextColor(0xFFFF812C);
            common_police_area_month.setTextColor(0xFF50A2EE);
            common_police_area_quarter.setTextColor(0xFF50A2EE);
            common_police_area_month.setBackgroundResource(R.drawable.gray_rect_bg);
            common_police_area_quarter.setBackgroundResource(R.drawable.gray_rect_bg);
            flags3 = 0;
            flags1 = 1;
            flags2 = 1;
            txt_endtime.setText(time);
            format = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.YEAR, -1);
            Date m = c.getTime();
            String ye = format.format(m);
            txt_startime.setText(ye);
        } else {
            common_police_area_year.setBackgroundResource(R.drawable.gray_rect_bg);
            common_police_area_year.setTextColor(0xFF50A2EE);
            flags3 = 1;
            txt_startime.setText("");
            txt_endtime.setText("");
        }
        if (!StringUtils.isEmpty(code)) {
            getData(2, code);
        } else {
            getData(flag, areaID);
        }
    }

    @Event(R.id.ll_startime)
    private void setLl_startime(View view) {
        // Snapshots the labels now; the listener compares against this endtime, not against the
        // label at the moment a date is picked.
        startime =txt_startime.getText().toString();
        endtime =txt_endtime.getText().toString();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int Year, int month, int day) {
                // DatePicker months are zero-based, hence month + 1. Parts are not zero-padded, so
                // the fifth of March becomes Y-3-5 rather than the yyyy-MM-dd form the presets
                // use.
                String times = Year + "-" + (month + 1) + "-" + day;
                long st = TimerHelper.getStringToDatesed(times);
                long et = TimerHelper.getStringToDatesed(endtime);
                // With no end time the start is just written and no request is sent; otherwise a
                // start later than the end is rejected with a toast, and an equal one is accepted.
                if(!StringUtils.isEmpty(endtime)){
                    if(st > et){
                        showCustomToast("结束时间应该大于开始时间");
                    }else{
                        txt_startime.setText(times);
                        txt_startime.setTextColor(Color.parseColor("#333333"));
                        // Always reloads in mode 1 with areaID, not with code.
                        getData(flag, areaID);
                    }
                }else{
                    txt_startime.setText(times);
                    txt_startime.setTextColor(Color.parseColor("#333333"));
                }
            }
        };
        // The dialog opens on the activity's creation date, not on the label's date.
        dialog1 = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    @Event(R.id.ll_endtime)
    private void setLl_endtime(View view) {
        startime =txt_startime.getText().toString();
        endtime =txt_endtime.getText().toString();
        // An end date can be chosen only once a start exists, because the comparison below needs
        // it.
        if(StringUtils.isEmpty(startime)){
            showCustomToast("请选择开始时间!");
        }else{
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int Year, int month, int day) {
                    String timej = Year+ "-" + (month + 1) + "-" + day;
                    long st = TimerHelper.getStringToDatesed(startime);
                    long et = TimerHelper.getStringToDatesed(timej);
                    // Only a strictly earlier end is rejected; the same day as the start is
                    // allowed.
                    if(st >et){
                        showCustomToast("结束时间应该大于开始时间");
                    }else{
                        txt_endtime.setText(timej);
                        txt_endtime.setTextColor(Color.parseColor("#333333"));
                        getData(flag,areaID);
                    }
                }
            };
            dialog1 = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog1.show();
        }

    }

    private void getData(int flag, String areid) {
        // Only mode 1 refreshes the fields from the labels; mode 2 sends whatever startime and
        // endtime already hold, such as the dates from the extras.
        if (flag == 1) {
            startime =txt_startime.getText().toString();
            endtime = txt_endtime.getText().toString();
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag", flag + "");
        para.addBodyParameter("orgid", areid);
        para.addBodyParameter("enterpriseType", enterpriseType);
        // Sent empty on every request.
        para.addBodyParameter("sell_buy_Type", "");
        para.addBodyParameter("startTime", startime);
        para.addBodyParameter("endTime", endtime);
        HttpUtil.post(this, UrlConfig.POLICE_YULEAREA, para, new HttpUtil.Ok() {
            @Override
            public void complete(String result) {
            }

            @Override
            public void success(String result) {
                // Clearing first empties the array the list still holds, so stale rows go away
                // even though the reference is then replaced.
                if (array != null) {
                    array.clear();
                }
                array = JSON.parseArray(result);
                // A null or empty result is still handed to the list, and rl_zuzhi is hidden;
                // nothing in this class makes it visible again.
                if (array != null && array.size() > 0) {
                    recyclerView.setDataSource(array);
                } else {
                    recyclerView.setDataSource(array);
                    rl_zuzhi.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout parameters on the item layout's root are
        // ignored.
        View itemView = LayoutInflater.from(this).inflate(R.layout.list_item_tehang_area, null, false);
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {

        // Reads from the array field, so it must be the array last given to setDataSource or
        // positions would not match.
        final JSONObject object = (JSONObject) array.get(position);
        MyViewHolder holder = (MyViewHolder) hoderView;
        holder.areaName.setText(object.getString("orgName"));
        holder.areaPeople.setText(object.getString("num"));
        object.getString("flag");
        // The listener reads startime and endtime at tap time, so a row passes the range from the
        // latest request or picker snapshot, not the one current at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //flag=true:下级为组织机构,否则下级为具体场所
                if ("true".equals(object.getString("flag"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("areid", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType);
                    // A child list gets the dates only if both are set; otherwise it receives
                    // none, turns them into empty strings and requests in mode 2 with no range.
                    if(StringUtils.isEmpty(startime)  ||StringUtils.isEmpty(endtime) ){
                    }else{
                        bundle.putString("startime", startime);
                        bundle.putString("endtime", endtime);
                    }
                    // Passing the row's code as areid makes the new instance start in mode 2, one
                    // level further down.
                    startActivity(EntertainmentAreaListActivity.class, "娱乐场所", bundle);
                } else {
                    Bundle bundle = new Bundle();
                    // The venue list gets the dates even when they are empty, along with flag "2"
                    // and the area code.
                    bundle.putString("flag", "2");
                    bundle.putString("areaID", object.getString("code"));
                    bundle.putString("startime", startime);
                    bundle.putString("endtime",endtime);
                    bundle.putString("enterpriseType", enterpriseType);
                    startActivity(EntertainmentList.class, "娱乐场所", bundle);
                }
            }
        });
    }


    private class MyViewHolder extends BaseViewHolder {

        private TextView areaName, areaPeople;

        /**
         * Looks up the two labels once per holder, so onBindData only sets text.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            areaName = (TextView) itemView.findViewById(R.id.areaName);
            areaPeople = (TextView) itemView.findViewById(R.id.areaPeople);
        }

        /**
         * Row taps are handled by the listener set in onBindData, so this does nothing;
         * onLongClick returns false, leaving long presses unconsumed.
         */
        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
