/*
 * Shows summary counts of patients, visits and related events for a date range, plus a
 * per-organization list, all loaded from one server request. init fixes the launch date, sets up
 * the list and an optional range from the intent, then calls getData. The today, month and year
 * buttons and the two date pickers only change the state field and the two date texts before
 * calling getData again. getData reads those same texts and state to build the request and to
 * label the result. Tapping a list row opens PaintTodayStateActivity2 for that row's orgCode with
 * the range in effect at the time of the tap.
 */
package com.dordator.android.spsp.app.activitys.Psychiatry;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.util.Calendar;

/**
 * 精神病患者现状
 */
@ContentView(R.layout.activity_paint_today_state)
public class PaintTodayStateActivity extends BaseAppActivity implements UITableViewDelegate{

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.today)
    private TextView today;
    @ViewInject(R.id.to_month)
    private TextView to_month;
    @ViewInject(R.id.to_year)
    private TextView to_year;

    @ViewInject(R.id.paint_count)
    private TextView paint_count;
    @ViewInject(R.id.zs)
    private TextView zs;
    @ViewInject(R.id.sb)
    private TextView sb;
    @ViewInject(R.id.hf)
    private TextView hf;//访视次数
    @ViewInject(R.id.in_home)
    private TextView in_home;//院内服务人数
    @ViewInject(R.id.out_work)
    private TextView out_work;//院外服务人数
    @ViewInject(R.id.in_hospital)
    private TextView in_hospital;//住院人数
    @ViewInject(R.id.fx)
    private TextView fx;
    @ViewInject(R.id.xz)
    private TextView xz;//新增患者

    @ViewInject(R.id.date)
    private TextView date;//日期
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.start_time)
    private TextView start_time;
    @ViewInject(R.id.end_time)
    private TextView end_time;

    /**
     * Rows of the current per-organization list. onBindData reads from it by position, so getData
     * replaces it together with the list's data source.
     */
    private JSONArray array;

    private Calendar calendar;
    /**
     * Launch date, set only in init and never refreshed. The range buttons and the pickers'
     * initial date all use it, so an activity left open past midnight keeps the old day.
     */
    private int year,month,day;

    /**
     * Range mode: 1 is today, 2 this month, 3 this year, -1 a custom range from the pickers or the
     * intent, and 0 no range at all. In mode 0, getData sends no dates and the label shows 至今.
     */
    private int state = 1;

    @Override
    protected void init() {
        array = new JSONArray();
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);//0-11，实际月份为下标加1
        day = calendar.get(Calendar.DATE);

        // Dates are written without zero padding, e.g. month index 2 and day 5 give year-3-5. The
        // same strings are sent as startTime and endTime and parsed back in the pickers, so any
        // format change must suit both.
        start_time.setText(year+"-"+(month+1)+"-"+day);
        end_time.setText(year+"-"+(month+1)+"-"+day);

        // A one-column manager whose callback reports a height h; the list's height is then set to
        // h after a 50 ms delay. The cast below needs the list's parent to be a LinearLayout,
        // otherwise it throws.
        final FullyGridLayoutManager mannager = new FullyGridLayoutManager(this,1,"recyclerView2", new FullyGridLayoutManager.getH() {
            @Override
            public void getH(final int h) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                        parms.height = h;
                        recyclerView.setLayoutParams(parms);
                    }
                },50);

            }
        });
        recyclerView.getRecyclerView().setLayoutManager(mannager);
        recyclerView.setDelegate(this);

        // A caller may pass a range as sTime and eTime. A non-empty sTime switches to custom mode
        // (-1) and greys the today button. eTime is used as given, without a check.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
            String sTime = bundle.getString("sTime");
            if(!StringUtils.isEmpty(sTime)){
                start_time.setText(sTime);
                end_time.setText(bundle.getString("eTime"));
                state = -1;
                today.setTextColor(Color.parseColor("#333333"));
                today.setBackgroundResource(R.drawable.gray_silde);
            }
        }
        //获取数据
        getData();
    }

    /**
     * Tapping today while it is already active turns it off to mode 0, dropping the date range.
     * Tapping it from any other mode selects today only and greys the other two buttons. Both
     * paths refetch.
     */
    @Event(value = R.id.today)
    private void onToday(View view){
        if(state != 1){
            state = 1;
            start_time.setText(year+"-"+(month+1)+"-"+day);
            end_time.setText(year+"-"+(month+1)+"-"+day);
            today.setTextColor(Color.parseColor("#ffffff"));
            today.setBackgroundResource(R.drawable.blue_silde);
            to_month.setTextColor(Color.parseColor("#333333"));
            to_month.setBackgroundResource(R.drawable.gray_silde);
            to_year.setTextColor(Color.parseColor("#333333"));
            to_year.setBackgroundResource(R.drawable.gray_silde);
        }else{
            today.setTextColor(Color.parseColor("#333333"));
            today.setBackgroundResource(R.drawable.gray_silde);
            // The date texts keep their old values here, but getData ignores them while state is
            // 0.
            state = 0;
            date.setText("至今");
        }
        getData();

    }

    @Event(value = R.id.to_month)
    private void onToMonth(View view){
        // This month runs from day 1 to the launch day, e.g. month index 2 and day 5 give year-3-1
        // to year-3-5. Tapping again while it is active clears the range, as in onToday.
        if(state != 2){
            state = 2;
            start_time.setText(year+"-"+(month+1)+"-1");
            end_time.setText(year+"-"+(month+1)+"-"+day);
            to_month.setTextColor(Color.parseColor("#ffffff"));
            to_month.setBackgroundResource(R.drawable.blue_silde);
            today.setTextColor(Color.parseColor("#333333"));
            today.setBackgroundResource(R.drawable.gray_silde);
            to_year.setTextColor(Color.parseColor("#333333"));
            to_year.setBackgroundResource(R.drawable.gray_silde);
        }else{
            to_month.setTextColor(Color.parseColor("#333333"));
            to_month.setBackgroundResource(R.drawable.gray_silde);
            state = 0;
            date.setText("至今");
        }
        getData();

    }

    @Event(value = R.id.to_year)
    private void onToYear(View view){
        // This year runs from year-1-1 to the launch day. A second tap while it is active drops
        // the range.
        if(state != 3){
            state = 3;
            start_time.setText(year+"-1-1");
            end_time.setText(year+"-"+(month+1)+"-"+day);
            today.setTextColor(Color.parseColor("#333333"));
            today.setBackgroundResource(R.drawable.gray_silde);
            to_month.setTextColor(Color.parseColor("#333333"));
            to_month.setBackgroundResource(R.drawable.gray_silde);
            to_year.setTextColor(Color.parseColor("#ffffff"));
            to_year.setBackgroundResource(R.drawable.blue_silde);
        }else{
            to_year.setTextColor(Color.parseColor("#333333"));
            to_year.setBackgroundResource(R.drawable.gray_silde);
            date.setText("至今");
            state = 0;
        }
        getData();
    }

    @Event(value = R.id.start_time)
    private void onStartTime(View view){
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                if (start_time.getText().equals(year + "-" + (month + 1) + "-" + dayOfMonth)) {
                } else {
                    // Both dates go through the same TimerHelper conversion and are compared as
                    // longs. A start later than the current end is refused with a toast and
                    // nothing changes, while an equal start is accepted.
                    long start = TimerHelper.getStringToDatesed(year + "-" + (month + 1) + "-" + dayOfMonth);
                    long end = TimerHelper.getStringToDatesed(end_time.getText().toString());
                    if (start > end) {
                        showCustomToast("开始时间不能大于结束时间");
                    } else {
                        start_time.setText(year + "-" + (month + 1) + "-" + dayOfMonth);

                        // A picked date is a custom range, so all three preset buttons are greyed
                        // and the mode becomes -1 before refetching.
                        today.setTextColor(Color.parseColor("#333333"));
                        today.setBackgroundResource(R.drawable.gray_silde);
                        to_month.setTextColor(Color.parseColor("#333333"));
                        to_month.setBackgroundResource(R.drawable.gray_silde);
                        to_year.setTextColor(Color.parseColor("#333333"));
                        to_year.setBackgroundResource(R.drawable.gray_silde);

                        state = -1;
                        getData();
                    }
                }
            }
        };

        // The dialog opens on the launch date, not on the date currently shown in start_time.
        Dialog dialog = new DatePickerDialog(this, dateListener, year, month, day);
        dialog.show();
    }

    @Event(value = R.id.end_time)
    private void onEndTime(View view){
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Picking the date already shown leaves everything as is and makes no request.
                if (end_time.getText().toString().equals(year + "-" + (month + 1) + "-" + dayOfMonth)) {
                } else {
                    // Mirrors the start picker: an end earlier than the current start is refused
                    // with a toast.
                    long start = TimerHelper.getStringToDatesed(start_time.getText().toString());
                    long end = TimerHelper.getStringToDatesed(year + "-" + (month + 1) + "-" + dayOfMonth);
                    if (start > end) {
                        showCustomToast("结束时间不能小于开始时间");
                    } else {
                        end_time.setText(year + "-" + (month + 1) + "-" + dayOfMonth);

                        today.setTextColor(Color.parseColor("#333333"));
                        today.setBackgroundResource(R.drawable.gray_silde);
                        to_month.setTextColor(Color.parseColor("#333333"));
                        to_month.setBackgroundResource(R.drawable.gray_silde);
                        to_year.setTextColor(Color.parseColor("#333333"));
                        to_year.setBackgroundResource(R.drawable.gray_silde);
                        state = -1;
                        getData();
                    }
                }

            }
        };

        // Like the start picker, this opens on the launch date rather than on the shown end date.
        Dialog dialog = new DatePickerDialog(this, dateListener, year, month, day);
        dialog.show();
    }

    /**
     * Posts flag 1 to MVA_CONUT, adding startTime and endTime from the two date texts unless state
     * is 0. The complete callback has an empty body; all screen updates happen in success.
     */
    private void getData(){
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag","1");
        if(state != 0){
            para.addBodyParameter("startTime",start_time.getText().toString());
            para.addBodyParameter("endTime",end_time.getText().toString());

        }
        HttpUtil.post(this, UrlConfig.MVA_CONUT, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // The figures, the range label and the list are updated only when the response has
                // an mvaList; without it the screen keeps the previous results.
                JSONObject object = JSON.parseObject(response);
                JSONArray mavList = object.getJSONArray("mvaList");
                if(mavList != null){
                    // Each entry's monitor value picks which summary field receives its mvCount;
                    // entries with any other monitor value are skipped. People counts carry the
                    // unit 人, event counts 次.
                    for (int i = 0;i<mavList.size();i++){
                        JSONObject jsonObject = (JSONObject) mavList.get(i);
                        if(jsonObject.getString("monitor").equals("patientNum")){
                            // The count is shown underlined in blue, followed by a grey unit.
                            // Html.fromHtml turns this markup into styled text, and mvCount is
                            // inserted as received.
                            String str = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">"+jsonObject.getString("mvCount")+"</font></u>" +
                                    "<font color=\"#888888\"> 人</font>";
                            paint_count.setText(Html.fromHtml(str));
                        }else if(jsonObject.getString("monitor").equals("visit")){
                            String str = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">"+jsonObject.getString("mvCount")+"</font></u>" +
                                    "<font color=\"#888888\"> 次</font>";
                            hf.setText(Html.fromHtml(str));
                        }else if(jsonObject.getString("monitor").equals("accident")){
                            String str = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">"+jsonObject.getString("mvCount")+"</font></u>" +
                                    "<font color=\"#888888\"> 次</font>";
                            zs.setText(Html.fromHtml(str));
                        }else if(jsonObject.getString("monitor").equals("newPatientNum")){
                            String str = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">"+jsonObject.getString("mvCount")+"</font></u>" +
                                    "<font color=\"#888888\"> 人</font>";
                            xz.setText(Html.fromHtml(str));
                        }else if(jsonObject.getString("monitor").equals("inHome")){
                            String str = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">"+jsonObject.getString("mvCount")+"</font></u>" +
                                    "<font color=\"#888888\"> 人</font>";
                            in_home.setText(Html.fromHtml(str));
                        }else if(jsonObject.getString("monitor").equals("outHome")){
                            String str = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">"+jsonObject.getString("mvCount")+"</font></u>" +
                                    "<font color=\"#888888\"> 人</font>";
                            out_work.setText(Html.fromHtml(str));
                        }else if(jsonObject.getString("monitor").equals("monitor")){
                            String str = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">"+jsonObject.getString("mvCount")+"</font></u>" +
                                    "<font color=\"#888888\"> 次</font>";
                            sb.setText(Html.fromHtml(str));
                        }else if(jsonObject.getString("monitor").equals("cure")){
                            String str = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">"+jsonObject.getString("mvCount")+"</font></u>" +
                                    "<font color=\"#888888\"> 人</font>";
                            in_hospital.setText(Html.fromHtml(str));
                        }else if(jsonObject.getString("monitor").equals("server")){
                            String str = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">"+jsonObject.getString("mvCount")+"</font></u>" +
                                    "<font color=\"#888888\"> 人</font>";
                            fx.setText(Html.fromHtml(str));
                        }
                    }

                    // The label reflects the state at the time the response arrives, e.g.
                    // year-3-1至year-3-5 for this month, or 至今 when no range was sent.
                    if(state != 0){
                        date.setText(start_time.getText().toString()+"至"+end_time.getText().toString());
                    }else{
                        date.setText("至今");
                    }

                    // The array field is swapped before setDataSource so onBindData indexes the
                    // same rows the list was given.
                    array = object.getJSONArray("mvaNumList");
                    recyclerView.setDataSource(array);
                }

            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.item_paint_today_state,null,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ViewHolder holder  = (ViewHolder) hoderView;
        final JSONObject object = (JSONObject) array.get(position);
        holder.name.setText(object.getString("orgName"));

        String paint = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">"+object.getString("s_patientNum")+"</font></u>" +
                "<font color=\"#888888\"> 人</font>";
        holder.paint_count.setText(Html.fromHtml(paint));

        String paint_home = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">"+object.getString("s_patientInHomeNum")+"</font></u>" +
                "<font color=\"#888888\"> 人</font>";
        holder.in_home.setText(Html.fromHtml(paint_home));

        String s_patientOutHomeNum = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">"+object.getString("s_patientOutHomeNum")+"</font></u>" +
                "<font color=\"#888888\"> 人</font>";
        holder.out_work.setText(Html.fromHtml(s_patientOutHomeNum));

        String s_patientCureNum = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">"+object.getString("s_patientCureNum")+"</font></u>" +
                "<font color=\"#888888\"> 人</font>";
        holder.in_hospital.setText(Html.fromHtml(s_patientCureNum));

        String s_patientServeNum = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">"+object.getString("s_patientServeNum")+"</font></u>" +
                "<font color=\"#888888\"> 人</font>";
        holder.fx.setText(Html.fromHtml(s_patientServeNum));

        String s_accidentNum = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">"+object.getString("s_accidentNum")+"</font></u>" +
                "<font color=\"#888888\"> 次</font>";
        holder.zs.setText(Html.fromHtml(s_accidentNum));

        String s_monitorNum = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">"+object.getString("s_monitorNum")+"</font></u>" +
                "<font color=\"#888888\"> 次</font>";
        holder.sb.setText(Html.fromHtml(s_monitorNum));

        String s_visitNum = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">"+object.getString("s_visitNum")+"</font></u>" +
                "<font color=\"#888888\"> 次</font>";
        holder.hf.setText(Html.fromHtml(s_visitNum));

        // The handler reads state and the date texts when tapped, not when bound, so it forwards
        // the range in effect at that moment; no dates are passed in mode 0. The keys sent here
        // are startTime and endTime, unlike the sTime and eTime this activity reads in init.
        // preFrom is always true.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("orgCode",object.getString("orgCode"));
                if(state != 0){
                    bundle.putString("startTime",start_time.getText().toString());
                    bundle.putString("endTime",end_time.getText().toString());
                }
                bundle.putBoolean("preFrom",true);
                // The row's orgName goes as the second argument alongside the bundle.
                startActivity(PaintTodayStateActivity2.class,object.getString("orgName"),bundle);
            }
        });
    }

    /**
     * Holds the nine text views of one list row. They are looked up once per inflated view, so
     * binding does not search the layout again.
     */
    private class ViewHolder extends  BaseViewHolder{
        private TextView name;
        private TextView paint_count;
        private TextView in_home;
        private TextView out_work;
        private TextView in_hospital;
        private TextView fx;
        private TextView zs;
        private TextView sb;
        private TextView hf;



        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.name);
            paint_count = (TextView)itemView.findViewById(R.id.paint_count);
            in_home = (TextView)itemView.findViewById(R.id.in_home);
            out_work = (TextView)itemView.findViewById(R.id.out_work);
            in_hospital = (TextView)itemView.findViewById(R.id.in_hospital);
            fx = (TextView)itemView.findViewById(R.id.fx);
            zs = (TextView)itemView.findViewById(R.id.zs);
            sb = (TextView)itemView.findViewById(R.id.sb);
            hf = (TextView)itemView.findViewById(R.id.hf);
        }

        /**
         * Row taps are handled by the listener set in onBindData, so this holder's own click
         * method does nothing. The long-click method returns false, reporting the event as not
         * handled.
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
