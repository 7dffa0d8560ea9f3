/*
 * Shows a one-column list of areas, each row with an org name and a count, fetched by posting
 * flag, org id, enterprise type and a date range to UrlConfig.POLICE_AREA. init reads the intent
 * extras and picks the first request: flag 2 for the passed area code, or flag 1 with an empty
 * area id and the on-screen dates. The two date pickers share the startime and endtime fields with
 * getData and the row click handler, and each valid pick refetches with flag 1. Tapping a row
 * opens either another instance of this activity one level down or GaEnterpriseList, passing the
 * same filters along.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.enterprisemployment;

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
 * 企业录用员工按区域分组列表
 */
@ContentView(R.layout.compolicetehang_list)
public class EnterpriseAreaListActivity extends BaseAppActivity implements UITableViewDelegate {
    @ViewInject(R.id.tehang_recyclerView)
    private RecyclerView recyclerView;

    /**
     * Holds the rows bound to the list; getData's success callback replaces it with a new parsed
     * array, and onBindData reads it by position.
     */
    private JSONArray array;
    /**
     * startime and endtime are shared: the pickers and flag-1 requests refresh them from the text
     * views, drill-down requests keep the bundle values, and row clicks forward them.
     */
    private String type, enterprisename, enterpriseType, startime, endtime, conditionType;
    private String[] contype, typearry;
    @ViewInject(R.id.txt_startime)
    private TextView txt_startime;
    @ViewInject(R.id.txt_endtime)
    private TextView txt_endtime;
    @ViewInject(R.id.ll_endtime)
    private RelativeLayout ll_endime;
    @ViewInject(R.id.ll_startime)
    private RelativeLayout ll_startime;
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;
    JSONObject user;
    /**
     * Only initialized here and never reassigned in this class, so requests started from the
     * pickers always use flag 1 with the empty areaID.
     */
    private int flag = 1;
    private String areaID = "";
    /**
     * Taken once when the activity is created, so both pickers open on that day, not on the last
     * date chosen.
     */
    private Calendar calendar = Calendar.getInstance();
    private Dialog dialog1 = null;


    @Override
    protected void init() {
        //获取页面传值
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            type = b.getString("type1");
            if (!StringUtils.isEmpty(type)) {
                typearry = type.split("=");
            }
            conditionType = b.getString("conditionType");
            if (!StringUtils.isEmpty(conditionType)) {
                contype = conditionType.split("=");
            }
            enterpriseType = b.getString("enterpriseType");
            enterprisename = b.getString("name");
            String code = b.getString("areid");
            startime = b.getString("startime");
            endtime = b.getString("endtime");
            // An area code in the extras means this screen was opened by a row tap, so the date
            // filter is hidden and the inherited dates are sent with flag 2.
            if (!StringUtils.isEmpty(code)) {
                ll_time.setVisibility(View.GONE);
                getData(2, code);
            } else {
                getData(flag, areaID);
                ll_time.setVisibility(View.VISIBLE);
            }
        }

        // The request above is asynchronous; its callback assigns a fresh array and rebinds it, so
        // it does not depend on this one.
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);
        user = PreferencesUtil.getInstatnce(this).getUser(this);
    }

    //选择开始时间
    @Event(R.id.ll_startime)
    private void setLl_startime(View view) {
        // Both dates are re-read from the views because getData may have changed the fields while
        // this screen was open.
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so March arrives as 2 and becomes "3"; nothing
                // is zero-padded, so the fifth day stays "5".
                String time = i + "-" + (month + 1) + "-" + dayOfMonth;
                long startimes = TimerHelper.getStringToDatesed(time);
                long endtimes = TimerHelper.getStringToDatesed(endtime);
                // With no end date yet, the start date is only shown and no request is sent; the
                // list is reloaded once the end date is chosen.
                if (!StringUtils.isEmpty(endtime)) {
                    if (startimes > endtimes) {
                        showCustomToast("结束时间应该大于开始时间");
                    } else {
                        txt_startime.setText(time);
                        txt_startime.setTextColor(Color.parseColor("#333333"));
                        // A flag-1 request reads both dates back from the text views, so the view
                        // must be updated before this call.
                        getData(flag,areaID);
                    }
                } else {
                    txt_startime.setText(time);
                    txt_startime.setTextColor(Color.parseColor("#333333"));
                }
            }
        };
        // The listener captures this method's view reads, so the check compares against the end
        // date shown when the dialog was opened.
        dialog1 = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    //选择结束时间
    @Event(R.id.ll_endtime)
    private void setLl_endtime(View view) {
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        // An end date needs a start date to compare against, so the picker is refused until one is
        // set.
        if (StringUtils.isEmpty(startime)) {
            showCustomToast("请选择开始时间!");
        } else {
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int i, int month, int dayOfMonth) {
                    String time = i + "-" + (month + 1) + "-" + dayOfMonth;
                    long startimes = TimerHelper.getStringToDatesed(startime);
                    long endtimes = TimerHelper.getStringToDatesed(time);
                    // Equal dates pass, giving a single-day range; only a start date later than
                    // the end date is rejected.
                    if (startimes > endtimes) {
                        showCustomToast("结束时间应该大于开始时间");
                    } else {
                        txt_endtime.setText(time);
                        txt_endtime.setTextColor(Color.parseColor("#333333"));
                        getData(flag,areaID);
                    }
                }
            };
            dialog1 = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog1.show();
        }
    }

    /**
     * flag selects the query level sent to the server and areid its org id; with flag 1 the date
     * range comes from the views, otherwise from the fields as set by init.
     */
    private void getData(int flag, String areid) {
        if (flag == 1) {
            startime = txt_startime.getText().toString();
            endtime = txt_endtime.getText().toString();
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag", flag + "");
        para.addBodyParameter("orgid", areid);
        para.addBodyParameter("enterpriseType", enterpriseType);
        para.addBodyParameter("sell_buy_Type", "");
        para.addBodyParameter("startTime", startime);
        para.addBodyParameter("endTime", endtime);
        HttpUtil.post(this, UrlConfig.POLICE_AREA, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // The old array is cleared and replaced by the parsed one; a null parse result
                // becomes an empty array so the list is emptied rather than left stale.
                array.clear();
                array = JSON.parseArray(result);
                if (array == null) {
                    array = new JSONArray();
                }
                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String s) {
            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int ViewType) {
        // Each row is inflated from list_item_tehang_area; the cast in onBindData depends on this
        // holder type.
        View v = LayoutInflater.from(this).inflate(R.layout.list_item_tehang_area, null, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        // Each row object is expected to carry orgName, num, code and flag; code identifies the
        // area for the next screen.
        final JSONObject object = (JSONObject) array.get(position);
        MyViewHolder holder = (MyViewHolder) hoderView;
        holder.areaName.setText(object.getString("orgName"));
        holder.areaPeople.setText(object.getString("num"));
        //设置该条 数据的点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A string "true" in the row's flag opens this activity again for that area code;
                // any other value, including a missing one, opens GaEnterpriseList.
                if ("true".equals(object.getString("flag"))) {
                    Bundle bl = new Bundle();
                    bl.putString("areid", object.getString("code"));
                    bl.putString("enterpriseType", enterpriseType);
                    bl.putString("name", enterprisename);
                    bl.putString("type1", type);
                    bl.putString("conditionType", conditionType);
                    // Dates are forwarded only as a complete pair, so the child's flag-2 request
                    // gets either both or neither.
                    if (!StringUtils.isEmpty(startime) && !StringUtils.isEmpty(endtime)) {
                        bl.putString("startime", startime);
                        bl.putString("endtime", endtime);
                    }
                    startActivity(EnterpriseAreaListActivity.class, enterprisename, bl);
                } else {
                    Bundle bl = new Bundle();
                    // GaEnterpriseList gets flag "2" and the area code under "areaID", with the
                    // dates passed even when empty.
                    bl.putString("flag", "2");
                    bl.putString("areaID", object.getString("code"));
                    bl.putString("enterpriseType", enterpriseType);
                    bl.putString("startime", startime);
                    bl.putString("endtime", endtime);
                    bl.putString("type1", type);
                    bl.putString("conditionType", conditionType);
                    startActivity(GaEnterpriseList.class, enterprisename, bl);
                }
            }
        });
    }

    /**
     * Looks up the two text views once per inflated row so binding only sets text.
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
         * Clicks are handled by the listener set in onBindData, not here.
         */
        @Override
        public void onClick(View v) {


        }

        /**
         * Returning false leaves long presses unhandled.
         */
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
