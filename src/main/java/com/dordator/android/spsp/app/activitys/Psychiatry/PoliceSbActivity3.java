/*
 * Shows per-person count statistics for one organisation, split across two tabs, in either report
 * or visit mode as chosen by the isSb extra. init reads the extras, sets the range labels, wires
 * the list and fires two POST requests to UrlConfig.T_MVCOUNT, one per tab. The preset buttons and
 * the date pickers change state and the start and end labels, then fire both requests again. Each
 * response is kept in its own object and array field and sets its tab caption from the row keyed
 * "sum". update() rebuilds the shared array for the active tab, and tapping a row opens a detail
 * activity for the same range.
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
import android.widget.ImageView;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The class is its own UITableViewDelegate, so the list calls getItemViewHolder and onBindData
 * here for every row.
 */
@ContentView(R.layout.activity_police_sb3)
public class PoliceSbActivity3 extends BaseAppActivity implements UITableViewDelegate{

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.to_month)
    private TextView to_month;
    @ViewInject(R.id.to_half_year)
    private TextView to_half_year;
    @ViewInject(R.id.to_year)
    private TextView to_year;
    @ViewInject(R.id.start_time)
    private TextView start_time;
    @ViewInject(R.id.end_time)
    private TextView end_time;
    private int state=1;//当前时间范围：0 至今，1 本月，2 半年，3 一年，-1 自定义
    /**
     * Today's date as read in init; month is 0-based. These fields stay 0 when preFrom is true,
     * because the Calendar branch is skipped.
     */
    private int year,month,day;
    /**
     * Rows shown in the list. The same instance is cleared and refilled by update() and indexed by
     * onBindData, so it must match what the RecyclerView was last given.
     */
    private JSONArray array;
    /**
     * Raw "list" arrays from the two responses, including the "sum" row and any row with userName
     * "other".
     */
    private JSONArray jhrArray;
    private JSONArray policeArray;
    /**
     * Whole parsed responses. Each stays null until its request succeeds, and update() uses that
     * null as a "not loaded yet" guard.
     */
    private JSONObject jhrObject;
    private JSONObject policeObject;
    @ViewInject(R.id.police)
    private TextView police;
    @ViewInject(R.id.jhr)
    private TextView jhr;
    /**
     * Active bottom tab: 0 is the jhr tab, 1 is the police tab. It picks which response update()
     * draws and which icon a row gets.
     */
    private int bottomState;//底部切换
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    private String s_monitorNum;
    private String s_patientNum;
    /**
     * Boxed flags read from the extras and unboxed in later conditions; true selects report mode,
     * false selects visit mode.
     */
    private Boolean isSb;
    private Calendar calendar;
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.sb)
    private TextView sb;
    @ViewInject(R.id.sbhf)
    private TextView sbhf;
    /**
     * Range passed in by the caller. It is used instead of the labels whenever preFrom is true.
     */
    private String endTime;
    private String startTime;
    private Boolean preFrom;
    private String orgId;//根据orgId获取机构数据
    @ViewInject(R.id.paint_count)
    private TextView paint_count;
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;
    @ViewInject(R.id.ll_state)
    private LinearLayout ll_state;

    @Override
    protected void init() {
        // Starts on the first tab, which matches the check in onJhr that makes a tap on the
        // already active tab do nothing.
        bottomState=0;
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            orgId=bundle.getString("orgId");
            startTime=bundle.getString("startTime");
            endTime=bundle.getString("endTime");
            preFrom=bundle.getBoolean("preFrom");
            isSb=bundle.getBoolean("isSb");
            if(isSb){
                sbhf.setText("上报次数");
            }else{
                sbhf.setText("回访次数");
            }
        }
        // When the range comes from the caller, the preset and picker rows are hidden, so state
        // and the start and end labels never feed a request.
        if(preFrom){
            ll_state.setVisibility(View.GONE);
            ll_time.setVisibility(View.GONE);
            // An empty start time means no range was given, so the label reads as an open "to
            // date" range.
            if(StringUtils.isEmpty(startTime)){
                date.setText("至今");
            }else{
                date.setText(startTime + "至" + endTime);
            }
        }else{
            // Default range is the current month, from day 1 to today. For example, month index 2
            // on day 15 gives labels "Y-3-1" and "Y-3-15", because 1 is added to the 0-based
            // month.
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);//以0开始
            day=calendar.get(Calendar.DAY_OF_MONTH);
            start_time.setText(year + "-" + (month+1) + "-" + 1);
            end_time.setText(year + "-" + (month+1) + "-" + day);
            date.setText(start_time.getText().toString() + "至" +end_time.getText().toString() );
        }
        //设置适配器
        array=new JSONArray();
        jhrArray=new JSONArray();
        policeArray=new JSONArray();
        // The layout manager reports a height through getH, and the callback applies it to the
        // RecyclerView's LinearLayout params.
        FullyGridLayoutManager mannager=new FullyGridLayoutManager(this,1,"recyclerView2",new FullyGridLayoutManager.getH() {
            @Override
            public void getH(final int h) {
                // The new height is posted 50 ms later on a Handler created in init, so it runs on
                // that thread's message queue rather than inside the callback.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                        parms.height = h;
                        recyclerView.setLayoutParams(parms);
                    }
                }, 50);


            }
        });
        recyclerView.getRecyclerView().setLayoutManager(mannager);
        recyclerView.setDelegate(this);
        // Both requests run at once, and their responses can arrive in either order. update()
        // copes with this through its null guard.
        getJhrData();
        getPoliceData();
    }

    /**
     * 本月
     */
    @Event(R.id.to_month)
    private void onToMonth(View view){
        // Tapping the active preset switches it off and goes to state 0, with no times sent. The
        // start and end labels keep their text but are then ignored by both requests.
        if(state!=1){
            state=1;
            // Only the labels are set here. getJhrData copies them into the date label when state
            // is not 0.
            start_time.setText(year + "-" + (month+1) + "-" +1);
            end_time.setText(year + "-" + (month+1) + "-" + day);
            to_month.setTextColor(Color.parseColor("#ffffff"));
            to_month.setBackgroundResource(R.drawable.blue_silde);
            to_half_year.setTextColor(Color.parseColor("#333333"));
            to_half_year.setBackgroundResource(R.drawable.gray_silde);
            to_year.setTextColor(Color.parseColor("#333333"));
            to_year.setBackgroundResource(R.drawable.gray_silde);
        }else{
            to_month.setTextColor(Color.parseColor("#333333"));
            to_month.setBackgroundResource(R.drawable.gray_silde);
            state=0;
            date.setText("至今");
        }
        getJhrData();
        getPoliceData();
    }

    /**
     * 近半年
     */
    @Event(R.id.to_half_year)
    private void onToHalfMonth(View view){
        // Same toggle pattern as the month preset, with state 2.
        if(state!=2){
            state=2;
            //获取当前日期往前数六个月的日期
            Calendar lastDate = Calendar.getInstance();
            // Calendar.add moves the month back and clamps the day when it does not exist. For
            // example, a 31st minus six months lands on the last day of a shorter month.
            lastDate.add(Calendar.MONTH,-6);
            Date date6 = lastDate.getTime();
            // The start label is zero-padded yyyy-MM-dd here, while the end label is built from
            // unpadded fields. Both strings are sent as they are.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            String months6 = sdf1.format(date6);
            start_time.setText(months6);
            end_time.setText(year + "-" + (month+1) + "-" + day);
            to_half_year.setTextColor(Color.parseColor("#ffffff"));
            to_half_year.setBackgroundResource(R.drawable.blue_silde);
            to_month.setTextColor(Color.parseColor("#333333"));
            to_month.setBackgroundResource(R.drawable.gray_silde);
            to_year.setTextColor(Color.parseColor("#333333"));
            to_year.setBackgroundResource(R.drawable.gray_silde);
        }else{
            to_half_year.setTextColor(Color.parseColor("#333333"));
            to_half_year.setBackgroundResource(R.drawable.gray_silde);
            state=0;
            date.setText("至今");
        }
        getJhrData();
        getPoliceData();
    }

    /**
     * 一年
     */
    @Event(R.id.to_year)
    private void onToYear(View view){
        // Same toggle pattern, with state 3 and a start date twelve months back.
        if(state!=3){
            state=3;
            //获取当前日期往前数十二个月的日期
            Calendar lastDate = Calendar.getInstance();
            lastDate.add(Calendar.MONTH,-12);
            Date date6 = lastDate.getTime();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            String months6 = sdf1.format(date6);
            start_time.setText(months6);
            end_time.setText(year + "-" + (month+1) + "-" + day);
            to_month.setTextColor(Color.parseColor("#333333"));
            to_month.setBackgroundResource(R.drawable.gray_silde);
            to_half_year.setTextColor(Color.parseColor("#333333"));
            to_half_year.setBackgroundResource(R.drawable.gray_silde);
            to_year.setTextColor(Color.parseColor("#ffffff"));
            to_year.setBackgroundResource(R.drawable.blue_silde);
        }else{
            to_year.setTextColor(Color.parseColor("#333333"));
            to_year.setBackgroundResource(R.drawable.gray_silde);
            state=0;
            date.setText("至今");
        }
        getJhrData();
        getPoliceData();
    }

    /**
     * 开始时间
     * @param view
     */
    @Event(R.id.start_time)
    private void onStartTime(View view){
        //点击之后出现日期选择框，以当前日期为默认显示
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            // The parameters shadow the year, month and day fields, so the fields keep today's
            // values. The picker's month is 0-based, hence the +1.
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Picking the date already shown does nothing. Otherwise the chosen string and the
                // end label are converted by TimerHelper.getStringToDatesed and compared.
                if(!start_time.getText().equals(year + "-" + (month+1) + "-" + day)){
                    long  chooseTime=(TimerHelper.getStringToDatesed(year + "-" + (month+1) + "-" + day));
                    long endTime=(TimerHelper.getStringToDatesed(end_time.getText().toString()));
                    // The check is strictly greater, so a start equal to the end is accepted.
                    if(chooseTime>endTime){
                        showCustomToast("开始时间不能大于结束时间");
                    }else{
                        // State -1 greys out all three presets. Because it is not 0, both requests
                        // send the labels as the range.
                        state=-1;
                        start_time.setText(year + "-" + (month+1) + "-" + day);
                        to_month.setTextColor(Color.parseColor("#333333"));
                        to_month.setBackgroundResource(R.drawable.gray_silde);
                        to_half_year.setTextColor(Color.parseColor("#333333"));
                        to_half_year.setBackgroundResource(R.drawable.gray_silde);
                        to_year.setTextColor(Color.parseColor("#333333"));
                        to_year.setBackgroundResource(R.drawable.gray_silde);
                        getJhrData();
                        getPoliceData();
                    }
                }
            }
        };
        // The dialog opens at the year, month and day fields set in init, not at the date
        // currently in the label.
        Dialog dialog=new DatePickerDialog(this,dateListener,year,month,day);
        dialog.show();
    }

    /**
     * 结束时间
     * @param view
     */
    @Event(R.id.end_time)
    private void onEndTime(View view){
        //点击之后出现日期选择框，以当前日期为默认显示
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Mirrors onStartTime: the picked end is rejected only when it falls before the
                // current start label.
                if(!end_time.getText().toString().equals(year + "-" + (month+1) + "-" + day)){
                    long  startTime=(TimerHelper.getStringToDatesed(start_time.getText().toString()));
                    long endTime=(TimerHelper.getStringToDatesed(year + "-" + (month+1) + "-" + day));
                    if(startTime>endTime){
                        showCustomToast("结束时间不能小于开始时间");
                    }else{
                        state=-1;
                        end_time.setText(year + "-" + (month+1) + "-" + day);
                        to_month.setTextColor(Color.parseColor("#333333"));
                        to_month.setBackgroundResource(R.drawable.gray_silde);
                        to_half_year.setTextColor(Color.parseColor("#333333"));
                        to_half_year.setBackgroundResource(R.drawable.gray_silde);
                        to_year.setTextColor(Color.parseColor("#333333"));
                        to_year.setBackgroundResource(R.drawable.gray_silde);
                        getJhrData();
                        getPoliceData();
                    }
                }
            }
        };
        Dialog dialog=new DatePickerDialog(this,dateListener,year,month,day);
        dialog.show();
    }

    @Event(R.id.jhr)
    private void onJhr(View view){
        // Acts only on a real tab change. It swaps the blue and grey styling and redraws from the
        // data already loaded, with no new request.
        if(bottomState!=0){
            jhr.setTextColor(Color.parseColor("#ffffff"));
            jhr.setBackgroundResource(R.drawable.blue_silde);
            police.setTextColor(Color.parseColor("#333333"));
            police.setBackgroundResource(R.drawable.gray_silde);
            bottomState=0;
            update();
        }
    }
    @Event(R.id.police)
    private void onPolice(View view){
        // Same as onJhr for the second tab. update() returns early if policeObject has not arrived
        // yet.
        if(bottomState!=1){
            jhr.setTextColor(Color.parseColor("#333333"));
            jhr.setBackgroundResource(R.drawable.gray_silde);
            police.setTextColor(Color.parseColor("#ffffff"));
            police.setBackgroundResource(R.drawable.blue_silde);
            bottomState=1;
            update();
        }
    }
    //监护人
    private void getJhrData() {
        EGRequestParams para=new EGRequestParams();
        // Report and visit mode send different DataType and type values to the same endpoint.
        // getPoliceData uses another DataType for the second tab.
        if(isSb){
            para.addBodyParameter("DataType", "7");
            para.addBodyParameter("type", "monitor");
        }else{
            para.addBodyParameter("DataType", "1");
            para.addBodyParameter("type", "visit");
        }
        //state 0(至今)不传时间
        if(preFrom){
            if(!StringUtils.isEmpty(startTime)){
                para.addBodyParameter("startTime", startTime);
            }
            if(!StringUtils.isEmpty(endTime)){
                para.addBodyParameter("endTime", endTime);
            }
        }else{
            // State 0 sends no times. Only this request refreshes the date label, so the label
            // follows each getJhrData call.
            if(state!=0){
                para.addBodyParameter("startTime", start_time.getText().toString());
                para.addBodyParameter("endTime", end_time.getText().toString());
                date.setText(start_time.getText().toString() + "至" +end_time.getText().toString() );
            }
        }
        // orgId comes from the extras and is sent with both requests.
        para.addBodyParameter("orgId", orgId);
        HttpUtil.post(this, UrlConfig.T_MVCOUNT, para, new HttpUtil.Ok() {
            @Override
            public void complete(String rsultString) {

            }

            @Override
            public void success(String rsultString) {
                // Keeps the whole response for update(), which reads "mvaList" from it, and keeps
                // "list" for the caption and the rows.
                jhrObject = JSON.parseObject(rsultString);
                jhrArray=jhrObject.getJSONArray("list");
                // Looks for the row whose key is "sum": patID in report mode, mvId in visit mode.
                // In report mode the caption shows mvCount, in visit mode s_visitNum. For example,
                // a sum row with mvCount "12" gives a caption ending in "（12)".
                if(jhrArray.size()>0){
                    for(int i=0;i<jhrArray.size();i++){
                        JSONObject object=(JSONObject)jhrArray.get(i);
                        if(isSb){
                            if(object.getString("patID").equals("sum")){
                                jhr.setText("监护人（"+object.getString("mvCount")+")");
                            }
                        }else{
                            if(object.getString("mvId").equals("sum")){
                                jhr.setText("民警（"+object.getString("s_visitNum")+")");
                            }
                        }
                    }
                }else{
                    if(isSb){
                        jhr.setText("监护人（0)");
                    }else{
                        jhr.setText("民警（0)");
                    }
                }
                // This response redraws the list. getPoliceData redraws it only while the second tab is shown.
                update();
            }
        });

    }

    //民警
    private void getPoliceData() {
        // Same request as getJhrData with a different DataType for each mode, but it leaves the
        // date label as it is.
        EGRequestParams para=new EGRequestParams();
        if(isSb){
            para.addBodyParameter("DataType", "1");
            para.addBodyParameter("type", "monitor");
        }else{
            para.addBodyParameter("DataType", "6");
            para.addBodyParameter("type", "visit");
        }
        //state 0(至今)不传时间
        if(preFrom){
            if(!StringUtils.isEmpty(startTime)){
                para.addBodyParameter("startTime", startTime);
            }
            if(!StringUtils.isEmpty(endTime)){
                para.addBodyParameter("endTime", endTime);
            }
        }else{
            if(state!=0){
                para.addBodyParameter("startTime", start_time.getText().toString());
                para.addBodyParameter("endTime", end_time.getText().toString());
            }
        }
        para.addBodyParameter("orgId", orgId);
        HttpUtil.post(this, UrlConfig.T_MVCOUNT, para, new HttpUtil.Ok() {
                    @Override
                    public void complete(String rsultString) {

                    }

                    @Override
                    public void success(String rsultString) {
                        // Stored even while the first tab is active, so a later onPolice can draw
                        // it without a new request.
                        policeObject = JSON.parseObject(rsultString);
                        policeArray=policeObject.getJSONArray("list");
                        if(policeArray.size()>0){
                            for(int i=0;i<policeArray.size();i++){
                                JSONObject object=(JSONObject)policeArray.get(i);
                                if(isSb){
                                    if(object.getString("patID").equals("sum")){
                                        police.setText("民警（"+object.getString("mvCount")+")");
                                    }
                                }else{
                                    if(object.getString("mvId").equals("sum")){
                                        police.setText("村干部（"+object.getString("s_visitNum")+")");
                                    }
                                }
                            }
                        }else{
                            if(isSb){
                                police.setText("民警（0)");
                            }else{
                                police.setText("村干部（0)");
                            }
                        }
                        // Redraws only while the second tab is visible. Otherwise the list keeps
                        // showing the first tab's data.
                        if(bottomState==1){
                            update();
                        }
                    }
                });

    }


    /**
     * Fills the summary views and the list from the active tab's response. The summary counts come
     * from "mvaList" and the rows from the stored "list" array.
     */
    private void update(){
        // The tab's response has not arrived yet. The list keeps its previous rows until that
        // response's own handler calls update().
        if((bottomState==0?jhrObject:policeObject)==null){
            return;
        }
        if(bottomState==0){//监护人
            // Each mvaList entry is matched on its "monitor" value. "monitor" fills the total
            // count view sb, "t_patientNum" fills paint_count, and any other value is skipped.
            // Each count is drawn as an underlined blue number followed by a grey unit.
            JSONArray mvaList = jhrObject.getJSONArray("mvaList");
            if(mvaList.size()>0){
                for(int j=0;j<mvaList.size();j++){
                    JSONObject jb = (JSONObject) mvaList.get(j);
                    if(jb.getString("monitor").equals("monitor")){//总上报
                        s_monitorNum="<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + jb.getString("mvCount") + "</font></u>"+ "<font color=\"#888888\"> 次</font>";
                        sb.setText(Html.fromHtml(s_monitorNum));
                    }else if(jb.getString("monitor").equals("t_patientNum")){//当前总人数
                        s_patientNum="<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" +jb.getString("mvCount") + "</font></u>" + "<font color=\"#888888\"> 人</font>";
                        paint_count.setText(Html.fromHtml(s_patientNum));
                    }
                }
            }
            // Rebuilds the shown rows without the "sum" row and without any row whose userName is
            // "other". For example, a list of sum, A, other and B shows A and B.
            array.clear();
            for(int i=0;i<jhrArray.size();i++){
                JSONObject object=(JSONObject)jhrArray.get(i);
                if(!"sum".equals(object.getString(isSb?"patID":"mvId"))&&!(object.getString("userName").equals("other"))){
                    array.add(object);
                }
            }
            recyclerView.setDataSource(array);
            // Scrolls the outer ScrollView to y = 20 after each redraw.
            scrollView.smoothScrollTo(0, 20);
        }else{//民警
            // Same steps for the second tab using the police response. The two monitor keys are
            // checked in the other order, with the same effect.
            JSONArray mvaList = policeObject.getJSONArray("mvaList");
            if(mvaList.size()>0){
                for(int j=0;j<mvaList.size();j++){
                    JSONObject jb = (JSONObject) mvaList.get(j);
                    if(jb.getString("monitor").equals("t_patientNum")){
                        s_patientNum="<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" +jb.getString("mvCount") + "</font></u>" + "<font color=\"#888888\"> 人</font>";
                        paint_count.setText(Html.fromHtml(s_patientNum));
                    }else if(jb.getString("monitor").equals("monitor")){
                        s_monitorNum="<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + jb.getString("mvCount") + "</font></u>"+ "<font color=\"#888888\"> 次</font>";
                        sb.setText(Html.fromHtml(s_monitorNum));
                    }
                }
            }


            array.clear();
            for(int i=0;i<policeArray.size();i++){
                JSONObject object=(JSONObject)policeArray.get(i);
                if(!"sum".equals(object.getString(isSb?"patID":"mvId"))&&!(object.getString("userName").equals("other"))){
                    array.add(object);
                }
            }
            recyclerView.setDataSource(array);
            scrollView.smoothScrollTo(0, 20);
        }

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated without a parent, so its root layout params come from the inflater
        // rather than from the list.
        View view = LayoutInflater.from(this).inflate(R.layout.item_police_sb3, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holdView, final int i) {
        final ViewHolder hoderView = (ViewHolder) holdView;
        final JSONObject object = (JSONObject) array.get(i);
        // Report mode shows the patient name. Visit mode shows the row's s_patientNum as an
        // underlined count.
        if(isSb){
            hoderView.sbhf.setText("上报次数");
            hoderView.tv_paint.setText("患者：");
            hoderView.paint_count.setText(object.getString("patName"));
            if(bottomState==0){//监护人
                hoderView.icon.setImageResource(R.drawable.jhr_icon);
            }else{
                hoderView.icon.setImageResource(R.drawable.police_icon);
            }
        }else{
            hoderView.sbhf.setText("回访次数");
            hoderView.tv_paint.setText("患者人数：");
            String patient_num="<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_patientNum") + "</font></u>"+ "<font color=\"#888888\"> 人</font>";
            hoderView.paint_count.setText(Html.fromHtml(patient_num));

            // In visit mode jhr_icon goes with bottomState 1, while in report mode it goes with
            // bottomState 0.
            if(bottomState==1){
                hoderView.icon.setImageResource(R.drawable.jhr_icon);
            }else{
                hoderView.icon.setImageResource(R.drawable.police_icon);
            }
        }
        hoderView.name.setText(object.getString("userName"));

        // The row count is mvCount in report mode and s_visitNum in visit mode, drawn in the same
        // blue and grey HTML style.
        String s="";
        if(isSb){
            s="<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("mvCount") + "</font></u>"+ "<font color=\"#888888\"> 次</font>";
        }else{
            s="<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_visitNum")+ "</font></u>"+ "<font color=\"#888888\"> 次</font>";
        }
        hoderView.sb_count.setText(Html.fromHtml(s));
        // The click bundle repeats the range rule used by the requests: the caller's range when
        // preFrom is true, the labels unless state is 0, and otherwise no range at all.
        hoderView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                if(preFrom){
                    bundle.putString("startTime", startTime);
                    bundle.putString("endTime", endTime);
                }else{
                    if(state!=0){
                        bundle.putString("startTime", start_time.getText().toString());
                        bundle.putString("endTime", end_time.getText().toString());
                    }
                }
                // patID and patName are put in the bundle in both modes. Visit rows without these
                // keys pass whatever getString returns for them.
                bundle.putString("patId", object.getString("patID"));
                bundle.putString("name", object.getString("patName"));
                if(isSb){
                    bundle.putString("sb_count", object.getString("mvCount"));
                }else{
                    bundle.putString("sb_count", object.getString("s_visitNum"));
                }
                // Report mode opens PoliceSbActivity4. Visit mode adds s_patientNum and mvId and
                // opens PoliceHfActivity4. Both go through the base activity's startActivity
                // overload with the row's userName.
                if(isSb){
                    PoliceSbActivity3.this.startActivity(PoliceSbActivity4.class, object.getString("userName") ,bundle) ;
                }else{
                    bundle.putString("s_patientNum", object.getString("s_patientNum"));
                    bundle.putString("mvId", object.getString("mvId"));
                    PoliceSbActivity3.this.startActivity(PoliceHfActivity4.class, object.getString("userName"),bundle);
                }

            }
        });
    }

    /**
     * Holds the row's child views, found once per inflated row. Its click and long-click overrides
     * do nothing, because the row click is set on itemView in onBindData.
     */
    private class ViewHolder extends BaseViewHolder {
        private TextView name;
        private TextView paint_count;
        private TextView sb_count;
        private ImageView icon;
        private TextView sbhf;
        private TextView tv_paint;

        public ViewHolder(View itemView) {
            super(itemView);
            name=(TextView)itemView.findViewById(R.id.name);
            paint_count=(TextView)itemView.findViewById(R.id.paint_count);
            sb_count=(TextView)itemView.findViewById(R.id.sb_count);
            icon=(ImageView)itemView.findViewById(R.id.icon);
            sbhf=(TextView)itemView.findViewById(R.id.sbhf);
            tv_paint=(TextView)itemView.findViewById(R.id.tv_paint);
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
