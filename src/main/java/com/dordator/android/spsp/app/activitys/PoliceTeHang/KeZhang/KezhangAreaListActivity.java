/*
 * Lists areas with a count each and lets the user drill down by area and date range. init reads
 * the extras: with an "areid" code it hides the date row and loads flag 2 for that code, and
 * otherwise it loads flag 1 for the top level and shows the date row. The two date pickers write
 * into the start and end text views, check their order and reload through getData. A tapped row
 * whose flag is "true" reopens this activity for the sub-area, and any other row opens
 * KezhangPoliceList with flag "2", carrying the area code and dates.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.KeZhang;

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
public class KezhangAreaListActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.tehang_recyclerView)
    private RecyclerView recyclerView;
    /**
     * Replaced by the parsed response on each successful load, and onBindData reads rows from it.
     */
    private JSONArray array;
    JSONObject user;
    /**
     * 1 means the top-level query, in which getData takes the dates from the text views.
     */
    private int flag = 1;
    /**
     * Empty at the top level. It is sent as orgid when flag is 1.
     */
    private String areaID = "";
    private String enterpriseType;
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;
    @ViewInject(R.id.ll_startime)
    private RelativeLayout ll_startime;
    @ViewInject(R.id.ll_endtime)
    private RelativeLayout ll_endime;
    @ViewInject(R.id.txt_startime)
    private TextView txt_startime;
    @ViewInject(R.id.txt_endtime)
    private TextView txt_endtime;
    /**
     * Created with the activity, so both pickers open at the current date.
     */
    private Calendar calendar = Calendar.getInstance();
    private Dialog dialog1 = null;
    private String startime;
    private String endtime;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, no request is made.
        if (bundle != null) {
            enterpriseType = bundle.getString("enterpriseType");
            String code = bundle.getString("areid");
            startime=bundle.getString("startime");
            endtime=bundle.getString("endtime");
            if (!StringUtils.isEmpty(code)) {
                ll_time.setVisibility(View.GONE);
                getData(2, code);
            } else {
                getData(flag, areaID);
                ll_time.setVisibility(View.VISIBLE);
            }
        }
        // The list starts empty. getData's callback later swaps in a new array and rebinds.
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);
        user = PreferencesUtil.getInstatnce(this).getUser(this);
    }

    @Event(R.id.ll_startime)
    private void setLl_startime(View view) {
        // Both texts are re-read so the listener compares against the end date currently shown.
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Builds year-month-day without zero padding. The month is shifted by one because
                // DatePicker months start at 0.
                String time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                long times = TimerHelper.getStringToDatesed(time);
                long endTime = TimerHelper.getStringToDatesed(endtime);
                // When an end date exists, a start after it is rejected with a toast, and a valid
                // start reloads the list. With no end date, the start is only displayed, and no
                // reload happens.
                if (!StringUtils.isEmpty(endtime)) {
                    if (times > endTime) {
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
        dialog1 = new DatePickerDialog(this, dateListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    @Event(R.id.ll_endtime)
    private void setLl_endtime(View view) {
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        // An end date can be chosen only after a start date is set.
        if (StringUtils.isEmpty(startime)) {
            showCustomToast("请选择开始时间!");
        } else {
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year,
                                      int monthOfYear, int dayOfMonth) {
                    String time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    long stTime = TimerHelper.getStringToDatesed(startime);
                    long times = TimerHelper.getStringToDatesed(time);

                    // Equal start and end dates are accepted. Only an end before the start is
                    // refused.
                    if (stTime > times) {
                        showCustomToast("结束时间应该大于开始时间");
                    } else {
                        txt_endtime.setText(time);
                        txt_endtime.setTextColor(Color.parseColor("#333333"));
                        getData(flag, areaID);
                    }
                }
            };
            dialog1 = new DatePickerDialog(this, dateListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dialog1.show();
        }
    }

    private void getData(int flag, String areid) {
        // For flag 2, the dates from the launching intent are posted instead of the text views.
        if (flag == 1) {
            startime = txt_startime.getText().toString();
            endtime = txt_endtime.getText().toString();
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag", flag + "");
        para.addBodyParameter("orgid", areid);
        // A fixed type code is posted. The enterpriseType extra is only forwarded to the next
        // screens.
        para.addBodyParameter("enterpriseType", "TH008");
        para.addBodyParameter("sell_buy_Type", "");
        para.addBodyParameter("startTime", startime);
        para.addBodyParameter("endTime", endtime);
        HttpUtil.post(KezhangAreaListActivity.this, UrlConfig.POLICE_AREA, para, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                // A null parse result becomes an empty array, so the list shows nothing instead of
                // binding a null source.
                array.clear();
                array = JSON.parseArray(data);
                if (array == null) {
                    array = new JSONArray();
                }
                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String data) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_tehang_area, null, false);
        return new MyViewHolder(view);
    }

    /**
     * Fills the area name and count from orgName and num. It then attaches the drill-down click
     * for the row.
     */
    @Override
    public void onBindData(BaseViewHolder hoderView, final int position) {
        final JSONObject object = (JSONObject) array.get(position);
        MyViewHolder holder = (MyViewHolder) hoderView;
        holder.areaName.setText(object.getString("orgName"));
        holder.areaPeople.setText(object.getString("num"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dates are forwarded to the sub-area screen only when both are non-empty. In
                // that case the child's getData, run with flag 2, posts them.
                if ("true".equals(object.getString("flag"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("areid", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType);
                    if(!StringUtils.isEmpty(startime)&&!StringUtils.isEmpty(endtime)){
                        bundle.putString("startime", startime);
                        bundle.putString("endtime", endtime);
                    }
                    startActivity(KezhangAreaListActivity.class, "印章刻字", bundle);
                } else {
                    // A leaf area opens the person list with flag "2" and the area code. Both
                    // dates are always passed, even when empty.
                    Bundle bundle = new Bundle();
                    bundle.putString("flag","2");
                    bundle.putString("areaID", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType);
                    bundle.putString("startime", startime);
                    bundle.putString("endtime", endtime);
                    startActivity(KezhangPoliceList.class, "印章刻字", bundle);
                }
            }
        });
    }

    /**
     * Holds the area name and count views. Its click overrides do nothing, because taps are
     * handled in onBindData.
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
            return false;
        }
    }
}
