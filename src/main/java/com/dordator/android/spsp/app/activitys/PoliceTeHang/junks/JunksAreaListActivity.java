/*
 * Shows a one-column list of areas, each with a name and a count, loaded from the police area
 * endpoint, and lets the user drill down through them. init reads the launch extras. With an area
 * code it hides the date row and loads that area's children using the times passed in (flag 2).
 * Without one it shows the date row and loads the top level using the dates shown in the two text
 * views (flag 1). The two date pickers check the start against the end and reload through getData,
 * whose success callback replaces the shared array and rebinds the list. Tapping a row opens
 * either this activity again for a sub-area or the junk item list, passing along the code, type
 * and time range.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.junks;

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
 * 废旧物品区域列表页面
 */
@ContentView(R.layout.compolicetehang_list)
public class JunksAreaListActivity extends BaseAppActivity implements UITableViewDelegate {
    /**
     * List wrapper whose delegate is this activity; onBindData reads its rows from array by
     * position.
     */
    @ViewInject(R.id.tehang_recyclerView)
    private RecyclerView recyclerView;
    /**
     * Current rows; each successful request replaces the whole array rather than appending to it.
     */
    private JSONArray array;
    /**
     * Never assigned here, so top-level requests (flag 1) send an empty orgid.
     */
    private String areaID = "";
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;
    @ViewInject(R.id.txt_startime)
    private TextView txt_startime;
    @ViewInject(R.id.txt_endtime)
    private TextView txt_endtime;
    @ViewInject(R.id.ll_startime)
    private RelativeLayout ll_startime;
    @ViewInject(R.id.ll_endtime)
    private RelativeLayout ll_endime;
    JSONObject user;
    /**
     * Stays 1; the date pickers reload with it, so only the launch path with an area code sends 2.
     */
    private int flag=1;
    private String enterpriseType;
    /**
     * Time range shared by several steps: filled from extras in init, overwritten from the text
     * views by both pickers and by getData when flag is 1, and forwarded on row taps.
     */
    private String startime ;
    private String endtime ;
    /**
     * Taken once when the activity is built, so every picker opens on that day, not on the last
     * chosen date.
     */
    private Calendar calendar = Calendar.getInstance();
    private Dialog dialog1 = null;
    /**
     * Never changed, so every request sends it as an empty string.
     */
    private String sell_buy_Type="";
    @Override
    protected void init() {
        // If the activity was started with no extras at all, no request is made and the list stays
        // empty.
        Bundle bundle = getIntent().getExtras();
        if( bundle!=null){
            enterpriseType=bundle.getString("enterpriseType");
            String code=bundle.getString("areid");
            startime=bundle.getString("startime");
            endtime=bundle.getString("endtime");
            // A sub-area launch: the times came from the parent screen, so the date row is hidden
            // and the request uses flag 2 with the passed code.
            if(!StringUtils.isEmpty(code)){
                ll_time.setVisibility(View.GONE);
                getData(2,code);
            }else {
                getData(flag,areaID);
                ll_time.setVisibility(View.VISIBLE);
            }
        }
        array=new JSONArray();
        // A grid with one column, which gives a plain vertical list.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);
        user = PreferencesUtil.getInstatnce(this).getUser(this);
    }
    @Event(R.id.ll_startime)
    private void setLl_startime(View view) {
        // Both text views are copied first so the listener below compares against the end date
        // currently shown.
        startime=txt_startime.getText().toString();
        endtime=txt_endtime.getText().toString();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year,
                                  int month, int dayOfMonth) {
                // DatePicker months are 0-based, hence the +1; the parts are not zero padded, so
                // month index 0 with day 5 gives "-1-5" after the year.
                String time = year + "-" + (month+1) + "-" + dayOfMonth;
                long startdate = TimerHelper.getStringToDatesed(time);
                long enddate = TimerHelper.getStringToDatesed(endtime);
               // With no end date yet, the start is only stored and nothing reloads. With one, a
               // start later than the end is rejected with a toast, while the same day is accepted
               // and triggers getData, which reads both text views again.
               if(!StringUtils.isEmpty(endtime)){
                   if(startdate>enddate){
                       showCustomToast("结束时间应该大于开始时间");
                   }else {
                       txt_startime.setText(time);
                       txt_startime.setTextColor(Color.parseColor("#333333"));
                       getData(flag,areaID);
                   }
               }else {
                   txt_startime.setText(time);
                   txt_startime.setTextColor(Color.parseColor("#333333"));
               }
            }
        };
        // dialog1 holds only the newest picker; each tap builds a new one.
        dialog1 = new DatePickerDialog(this, dateListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();

    }

    @Event(R.id.ll_endtime)
    private void setLl_endtime(View view) {
        startime=txt_startime.getText().toString();
        endtime=txt_endtime.getText().toString();
        // The end can only be picked once a start exists, because the check below needs a start to
        // compare against.
        if(StringUtils.isEmpty(startime)){
            showCustomToast("请选择开始时间!");
        }else{
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year,
                                      int month, int dayOfMonth) {
                    String time = year + "-" + (month+1) + "-" + dayOfMonth;
                    // Uses the start copied when the dialog was opened.
                    long startdate = TimerHelper.getStringToDatesed(startime);
                    long enddate = TimerHelper.getStringToDatesed(time);
                    if(startdate>enddate){
                        showCustomToast("结束时间应该大于开始时间");
                    }else {
                        txt_endtime.setText(time);
                        txt_endtime.setTextColor(Color.parseColor("#333333"));
                        getData(flag,areaID);
                    }
                }
            };
            dialog1 = new DatePickerDialog(this, dateListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dialog1.show();
        }
    }

    /**
     * The parameters shadow the fields of the same name. For flag 1 the range is read fresh from
     * the text views; for flag 2 the values already in startime and endtime, taken from the
     * extras, are kept.
     */
    private void getData(int flag, String areaID) {
        if(flag==1){
            startime=txt_startime.getText().toString();
            endtime=txt_endtime.getText().toString();
        }

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag",""+flag);
        para.addBodyParameter("orgid",areaID);
        para.addBodyParameter("enterpriseType",enterpriseType);
        para.addBodyParameter("sell_buy_Type",sell_buy_Type);
        para.addBodyParameter("startTime",startime);
        para.addBodyParameter("endTime",endtime);
        // Posts all six values as body parameters; only success is handled, and complete does
        // nothing.
        HttpUtil.post(this, UrlConfig.POLICE_AREA, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                array.clear();
                array = JSON.parseArray(result);
                // A null parse result is replaced by an empty array so the list shows no rows
                // instead of binding null.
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
        // Inflated without a parent; with attachToRoot false, the list attaches it.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_tehang_area, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        // Each row is expected to be a JSON object with orgName, num, flag and code.
        final JSONObject object = (JSONObject) array.get(position);
        final MyViewHolder holder = (MyViewHolder) hoderView;
        holder.areaName.setText(object.getString("orgName"));
        holder.areaPeople.setText(object.getString("num"));

        // Row clicks are wired here on every bind, since MyViewHolder's own onClick is empty.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               //flag 为 true 时进入下一级区域列表，否则进入列表页面
                if("true".equals(object.getString("flag"))){
                    Bundle bundle = new Bundle();
                    bundle.putString("areid",object.getString("code"));
                    bundle.putString("enterpriseType",enterpriseType);
                    // The range goes to a sub-area only when both ends are set; the child then
                    // sends them with flag 2.
                    if(!StringUtils.isEmpty(startime)&&!StringUtils.isEmpty(endtime)){
                        bundle.putString("startime",startime);
                        bundle.putString("endtime",endtime);
                    }
                    startActivity(JunksAreaListActivity.class,"废旧物品",bundle);
                }else{
                    // Anything other than the string "true", including a missing flag, leads to
                    // the item list, which receives flag "2", the area code and the range even
                    // when it is empty or null.
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "2");
                     bundle.putString("areaID", object.getString("code"));
                     bundle.putString("startime",startime);
                     bundle.putString("endtime",endtime);
                     bundle.putString("enterpriseType",enterpriseType);
                     startActivity(JunksListPoliceActivity.class,"废旧物品",bundle);
                  }
            }
        });
    }



    /**
     * Holds a row's two text views; its click handler does nothing and long press returns false,
     * so the press is not consumed.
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
