/*
 * Lists areas with a count per area for one enterprise type, optionally filtered by a start and
 * end date, and drills down on tap. init reads the extras. When an area code is present it hides
 * the date row and requests flag 2 for that code; otherwise it requests flag 1 with an empty area
 * id and shows the date pickers. The two date handlers check that start is not after end before
 * refetching. getData posts to the area URL and replaces the array field that onBindData reads. A
 * row whose flag is "true" opens another instance of this screen for the child code; any other row
 * opens GaTenantListActivity.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.tenant;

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
public class TenantAreaListActivity extends BaseAppActivity implements UITableViewDelegate {
    @ViewInject(R.id.tehang_recyclerView)
    private RecyclerView recyclerView;
    /**
     * Data source read by onBindData; replaced on each successful response and never left null.
     */
    private JSONArray array;
    JSONObject user;
    /**
     * Stays 1 in the shown code; getData's parameter of the same name shadows it.
     */
    private int flag=1;
    /**
     * Always the empty string here, so the flag-1 requests send an empty orgid.
     */
    private String areaID= "";
    @ViewInject(R.id.ll_startime)
    private RelativeLayout ll_startime;
    @ViewInject(R.id.txt_startime)
    private TextView txt_startime;

    @ViewInject(R.id.ll_endtime)
    private RelativeLayout ll_endime;
    @ViewInject(R.id.txt_endtime)
    private TextView txt_endtime;
    /**
     * The dates are shared by the date pickers, getData and the drill-down bundles. Under flag 1
     * they are refreshed from the on-screen text before every request.
     */
    private String startime;
    private String endtime;
    /**
     * Captured once, so each picker opens on the date the activity was created.
     */
    private Calendar calendar = Calendar.getInstance();
    private Dialog dialog1 =null;
    private String enterpriseType;

    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time ;

    @Override
    protected void init() {

        Bundle bundle = getIntent().getExtras();
        // Without extras, no request is made and the date row keeps its layout default.
        if (bundle!=null){
            enterpriseType = bundle.getString("enterpriseType");
            String code =bundle.getString("areid");
            startime =bundle.getString("startime");
            endtime =bundle.getString("endtime");
            if (!StringUtils.isEmpty(code)){
                ll_time.setVisibility(View.GONE);
                // A drilled-down area sends flag 2 with its code and the start/end strings taken
                // from the extras as they are.
                getData(2,code);
            }else{
                getData(flag,areaID);
                ll_time.setVisibility(View.VISIBLE);
            }
        }

        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);
        user= PreferencesUtil.getInstatnce(this).getUser(this);

    }
    @Event(value = R.id.ll_startime)
    private void  setLl_startime(View view){
        // Both dates are read from the screen before the picker opens, so the listener compares
        // against the end date currently shown.
        startime =  txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener()
        {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
            {
                // DatePicker months are 0-based, hence month+1. Month and day are not zero-padded,
                // so a single-digit month is written as one digit.
                String time =year+"-"+(month+1)+"-"+dayOfMonth;
                long st = TimerHelper.getStringToDatesed(time);
                long et = TimerHelper.getStringToDatesed(endtime);

                // With no end date chosen yet, the start is only displayed and nothing is fetched;
                // a request happens once both dates exist.
                if (!StringUtils.isEmpty(endtime)){
                    if (st>et){
                        showCustomToast("结束时间应该大于开始时间");
                    }else{
                        txt_startime.setText(time);
                        txt_startime.setTextColor(Color.parseColor("#333333"));
                        getData(flag,areaID);
                    }
                }else{
                    txt_startime.setText(time);
                    txt_startime.setTextColor(Color.parseColor("#333333"));
                }
            }
        };
        dialog1 = new DatePickerDialog(this,dateListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }
    @Event(value = R.id.ll_endtime)
    private void  setLl_endtime(View view){
        startime =  txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        // An end date can be picked only after a start date, so both comparisons always have a
        // start value.
        if (StringUtils.isEmpty(startime)){
            showCustomToast("请选择开始时间!");
        }else{
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener()
            {

                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
                {
                    String time =year+"-"+(month+1)+"-"+dayOfMonth;
                    long st = TimerHelper.getStringToDatesed(startime);
                    long et = TimerHelper.getStringToDatesed(time);

                    // Only a start strictly later than the end is rejected, so equal start and end
                    // days are accepted and fetched.
                    if (st>et){
                        showCustomToast("结束时间应该大于开始时间");
                    }else{
                        txt_endtime.setText(time);
                        txt_endtime.setTextColor(Color.parseColor("#333333"));
                        getData(flag,areaID);
                    }
                }
            };
            dialog1 = new DatePickerDialog(this,dateListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
            dialog1.show();
        }
    }

    private void getData(int flag, String areaId) {
        // Flag 1 re-reads the dates from the text views so the request matches the screen. Flag 2
        // keeps the values passed in from the parent list.
        if(flag==1){
            startime =  txt_startime.getText().toString();
            endtime = txt_endtime.getText().toString();
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag",""+flag);
        para.addBodyParameter("orgid",areaId);
        para.addBodyParameter("enterpriseType",enterpriseType);
        // Always sent as an empty value.
        para.addBodyParameter("sell_buy_Type","");
        para.addBodyParameter("startTime",startime);
        para.addBodyParameter("endTime",endtime);
        HttpUtil.post(this, UrlConfig.POLICE_AREA, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                array.clear();
                // A response that parses to null becomes an empty array, so onBindData and later
                // clear calls never see null.
                array =JSON.parseArray(response);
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

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_tehang_area, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, final int i) {
        final JSONObject object = (JSONObject) array.get(i);
        MyViewHolder holder = (MyViewHolder) hoderView;
        holder.areaName.setText(object.getString("orgName"));
        holder.areaPeople.setText(object.getString("num"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server's "flag" string decides the target: "true" opens a deeper area list,
                // and anything else, including a missing key, opens the tenant list for that code.
                if ("true".equals(object.getString("flag"))){
                    Bundle bundle = new Bundle();
                    bundle.putString("areid", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType);
                    // Dates are forwarded to the child area list only when both are non-empty. The
                    // tenant-list branch below forwards them even when they are empty.
                    if (!(StringUtils.isEmpty(startime) || StringUtils.isEmpty(endtime))) {
                        bundle.putString("startime", startime);
                        bundle.putString("endtime", endtime);
                    }
                    startActivity(TenantAreaListActivity.class, "入住审核", bundle);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("flag","2");
                    bundle.putString("areaID",object.getString("code"));
                    bundle.putString("enterpriseType",enterpriseType);
                    bundle.putString("startime",startime);
                    bundle.putString("endtime",endtime);
                    startActivity(GaTenantListActivity.class,"入住审核",bundle);
                }
            }
        });
    }

    /**
     * Holds the area name and count views; its own click handlers do nothing, because row taps are
     * wired in onBindData.
     */
    private class MyViewHolder extends BaseViewHolder{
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
