/*
 * Shows summary counts and a per-organization breakdown list for one organization code over a
 * chosen date range, fetched from UrlConfig.MVA_CONUT. init reads the org code and an optional
 * fixed range from the intent extras. It then either hides the range controls (preFrom true) or
 * fills both date fields with today's date, sets up the recycler's layout manager and delegate,
 * and calls getData. The today/month/year buttons, and the date pickers when they accept a new
 * date, change the shared state field and the date texts and then call getData again; getData
 * picks the range to post from preFrom and state. The response fills the summary TextViews and
 * replaces the array field, which onBindData reads by position for each row, and tapping a row
 * opens PaintTodayStateActivity3 for that row's orgCode.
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
 * Implements UITableViewDelegate so the custom RecyclerView asks this activity for row holders
 * through getItemViewHolder and fills them through onBindData.
 */
@ContentView(R.layout.activity_paint_today_state)
public class PaintTodayStateActivity2 extends BaseAppActivity implements UITableViewDelegate {
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.paint_count)
    private TextView paint_count;

    @ViewInject(R.id.in_home)
    private TextView in_home;
    @ViewInject(R.id.out_work)
    private TextView out_work;
    @ViewInject(R.id.in_hospital)
    private TextView in_hospital;
    @ViewInject(R.id.fx)
    private TextView fx;
    @ViewInject(R.id.zs)
    private TextView zs;
    @ViewInject(R.id.sb)
    private TextView sb;
    @ViewInject(R.id.hf)
    private TextView hf;
    @ViewInject(R.id.xz)
    private TextView xz;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.today)
    private TextView today;
    @ViewInject(R.id.to_month)
    private TextView to_month;
    @ViewInject(R.id.to_year)
    private TextView to_year;
    @ViewInject(R.id.start_time)
    private TextView start_time;
    @ViewInject(R.id.end_time)
    private TextView end_time;
    @ViewInject(R.id.ll_state)
    private LinearLayout ll_state;
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;

    /**
     * Values passed in by the caller: orgCode is always posted as orgId, while startTime and
     * endTime are used by getData and row clicks only when preFrom is true.
     */
    private String startTime;
    private String endTime;
    private String orgCode;
    //-1 自定义  0 至今  1当天 2当月 3当年
    private int state = 1;
    private Calendar calendar;
    //精神卫生是否点击第一层列表进入
    private Boolean preFrom;
    /**
     * Row data for the list, shared between getData, which replaces it with each response's
     * mvaNumList, and onBindData, which reads it by position; it starts as an empty array so
     * binding never sees null.
     */
    private JSONArray array;
    /**
     * Today's date, captured in init only when preFrom is false. month is Calendar's zero-based
     * index, so every place that formats it adds 1. These fields also set the date each picker
     * dialog opens on.
     */
    private int year;
    private int month;
    private int day;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            startTime = bundle.getString("startTime");
            endTime = bundle.getString("endTime");
            orgCode = bundle.getString("orgCode");
            preFrom = bundle.getBoolean("preFrom");
        }
        // With a caller-supplied range the preset buttons and date fields are hidden, and the
        // header shows 至今 when no start was passed, otherwise "start至end".
        if (preFrom) {
            ll_state.setVisibility(View.GONE);
            ll_time.setVisibility(View.GONE);
            if (StringUtils.isEmpty(startTime)) {
                date.setText("至今");
            } else {
                date.setText(startTime + "至" + endTime);
            }
        } else {
            calendar = Calendar.getInstance();
            year = calendar.get(calendar.YEAR);
            month = calendar.get(calendar.MONTH);
            day = calendar.get(calendar.DAY_OF_MONTH);

            // Dates are built without zero padding, e.g. month index 0 and day 5 give "year-1-5".
            // The pickers build strings the same way, so the equality checks in onDateSet compare
            // like with like.
            start_time.setText(year + "-" + (month + 1) + "-" + day);
            end_time.setText(year + "-" + (month + 1) + "-" + day);
        }
        array = new JSONArray();

        // The layout manager reports a content height through getH; the handler sets the
        // recycler's height to it so the list is sized to its rows.
        FullyGridLayoutManager mannager = new FullyGridLayoutManager(this, 1, "recyclerView2", new FullyGridLayoutManager.getH() {
            @Override
            public void getH(final int h) {
                // The resize is posted 50 ms later rather than applied inside the layout manager's
                // callback; the cast assumes the recycler's parent is a LinearLayout.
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

        // state starts at 1, so in the normal mode the first request covers today to today.
        getData();
    }

    @Event(R.id.today)
    private void onToday(View view) {
        // Each preset button toggles. From any other state (including -1 or 0), a click selects
        // it, rewrites both date fields and highlights only this button. A second click greys it
        // out and drops to state 0. A request is sent either way.
        if (state != 1) {
            state = 1;

            start_time.setText(year + "-" + (month + 1) + "-" + day);
            end_time.setText(year + "-" + (month + 1) + "-" + day);
            today.setTextColor(Color.parseColor("#ffffff"));
            today.setBackgroundResource(R.drawable.blue_silde);
            to_month.setTextColor(Color.parseColor("#333333"));
            to_month.setBackgroundResource(R.drawable.gray_silde);
            to_year.setTextColor(Color.parseColor("#333333"));
            to_year.setBackgroundResource(R.drawable.gray_silde);
        } else {
            today.setTextColor(Color.parseColor("#333333"));
            today.setBackgroundResource(R.drawable.gray_silde);
            // State 0 makes getData omit both time parameters, so the whole history is fetched;
            // the date fields keep their old text but are ignored.
            state = 0;
            date.setText("至今");
        }


        getData();
    }

    @Event(R.id.to_month)
    private void onToMonth(View view) {
        if (state != 2) {
            state = 2;

            // Month to date: the start is day 1 of the current month and the end is today, e.g.
            // "year-4-1" to "year-4-17".
            start_time.setText(year + "-" + (month + 1) + "-" + 1);
            end_time.setText(year + "-" + (month + 1) + "-" + day);
            to_month.setTextColor(Color.parseColor("#ffffff"));
            to_month.setBackgroundResource(R.drawable.blue_silde);
            today.setTextColor(Color.parseColor("#333333"));
            today.setBackgroundResource(R.drawable.gray_silde);
            to_year.setTextColor(Color.parseColor("#333333"));
            to_year.setBackgroundResource(R.drawable.gray_silde);
        } else {
            to_month.setTextColor(Color.parseColor("#333333"));
            to_month.setBackgroundResource(R.drawable.gray_silde);
            state = 0;
            date.setText("至今");
        }


        getData();
    }

    @Event(R.id.to_year)
    private void onToYear(View view) {
        if (state != 3) {
            state = 3;

            // Year to date: the start is January 1 of the current year and the end is today.
            start_time.setText(year + "-" + 1 + "-" + 1);
            end_time.setText(year + "-" + (month + 1) + "-" + day);
            today.setTextColor(Color.parseColor("#333333"));
            today.setBackgroundResource(R.drawable.gray_silde);
            to_month.setTextColor(Color.parseColor("#333333"));
            to_month.setBackgroundResource(R.drawable.gray_silde);
            to_year.setTextColor(Color.parseColor("#ffffff"));
            to_year.setBackgroundResource(R.drawable.blue_silde);
        } else {
            to_year.setTextColor(Color.parseColor("#333333"));
            to_year.setBackgroundResource(R.drawable.gray_silde);
            date.setText("至今");
            state = 0;
        }
        getData();
    }


    @Event(R.id.start_time)
    private void onStartTime(View view) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Picking the date already shown does nothing: no validation, state change or
                // request.
                if (!start_time.getText().equals(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth)) {
                    // The new start and the current end are compared as longs from
                    // TimerHelper.getStringToDatesed; a start later than the end is rejected with
                    // a toast and leaves the field, the state and the data unchanged.
                    long s = TimerHelper.getStringToDatesed(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    long e = TimerHelper.getStringToDatesed(end_time.getText().toString());
                    if (s > e) {
                        showCustomToast("开始时间不能大于结束时间");
                        return;
                    }
                    start_time.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                    today.setTextColor(Color.parseColor("#333333"));
                    today.setBackgroundResource(R.drawable.gray_silde);
                    to_month.setTextColor(Color.parseColor("#333333"));
                    to_month.setBackgroundResource(R.drawable.gray_silde);
                    to_year.setTextColor(Color.parseColor("#333333"));
                    to_year.setBackgroundResource(R.drawable.gray_silde);

                    // A hand-picked range is state -1, which no preset button matches; all three
                    // are greyed above, and getData sends both fields as they stand.
                    state = -1;

                    getData();
                }
            }
        };
        // The dialog always opens on today's date from the fields, not on the date currently shown
        // in start_time.
        Dialog dialog = new DatePickerDialog(this, dateListener, year, month, day);
        dialog.show();
    }

    @Event(R.id.end_time)
    private void onEndTime(View view) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Mirror of onStartTime: the new end is kept only if it differs from the shown end
                // and is not earlier than the shown start.
                if (!end_time.getText().toString().equals(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth)) {
                    long s = TimerHelper.getStringToDatesed(start_time.getText().toString());
                    long e = TimerHelper.getStringToDatesed(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    if (s > e) {
                        showCustomToast("结束时间不能小于开始时间");
                        return;
                    }

                    end_time.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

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
        };
        // As with the start picker, this opens on today's date rather than the current end text.
        Dialog dialog = new DatePickerDialog(this, dateListener, year, month, day);
        dialog.show();
    }

    /**
     * Posts the range query and fills the screen from the reply. orgId and flag are always sent.
     * With preFrom true, the passed start and end are each added only if non-empty. Otherwise both
     * field texts are added unless state is 0.
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orgId", orgCode);
        para.addBodyParameter("flag", "2");
        if (preFrom) {
            if (!StringUtils.isEmpty(startTime)) {
                para.addBodyParameter("startTime", startTime);
            }
            if (!StringUtils.isEmpty(endTime)) {
                para.addBodyParameter("endTime", endTime);
            }
        } else {
            if (state != 0) {
                para.addBodyParameter("startTime", start_time.getText().toString());
                para.addBodyParameter("endTime", end_time.getText().toString());
            }
        }
        HttpUtil.post(this, UrlConfig.MVA_CONUT, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject object = JSON.parseObject(str);
                JSONArray mavList = object.getJSONArray("mvaList");
                // A reply without mvaList changes nothing, including the list, which keeps its
                // previous rows.
                if (mavList != null) {
                    for (int i = 0; i < mavList.size(); i++) {
                        JSONObject object1 = (JSONObject) mavList.get(i);
                        // Each mvaList entry names its counter in monitor, and its mvCount goes to
                        // the matching summary TextView. An entry whose monitor matches none of
                        // these keys is skipped, and a counter missing from the reply keeps its
                        // earlier text.
                        if (object1.getString("monitor").equals("patientNum")) {
                            // The count is rendered as underlined blue text followed by a grey
                            // unit: 人 for counts of people, 次 for counts of events.
                            String text = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object1.getString("mvCount") + "</font></u><font color=\"#888888\"> 人</font>";
                            paint_count.setText(Html.fromHtml(text));
                        } else if (object1.getString("monitor").equals("visit")) {
                            String text = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object1.getString("mvCount") + "</font></u><font color=\"#888888\"> 次</font>";
                            hf.setText(Html.fromHtml(text));
                        } else if (object1.getString("monitor").equals("accident")) {
                            String text = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object1.getString("mvCount") + "</font></u><font color=\"#888888\"> 次</font>";
                            zs.setText(Html.fromHtml(text));
                        } else if (object1.getString("monitor").equals("newPatientNum")) {
                            String text = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object1.getString("mvCount") + "</font></u><font color=\"#888888\"> 人</font>";
                            xz.setText(Html.fromHtml(text));
                        } else if (object1.getString("monitor").equals("inHome")) {
                            String text = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object1.getString("mvCount") + "</font></u><font color=\"#888888\"> 人</font>";
                            in_home.setText(Html.fromHtml(text));
                        } else if (object1.getString("monitor").equals("outHome")) {
                            String text = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object1.getString("mvCount") + "</font></u><font color=\"#888888\"> 人</font>";
                            out_work.setText(Html.fromHtml(text));
                        } else if (object1.getString("monitor").equals("monitor")) {
                            String text = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object1.getString("mvCount") + "</font></u><font color=\"#888888\"> 次</font>";
                            sb.setText(Html.fromHtml(text));
                        } else if (object1.getString("monitor").equals("cure")) {
                            String text = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object1.getString("mvCount") + "</font></u><font color=\"#888888\"> 人</font>";
                            in_hospital.setText(Html.fromHtml(text));
                        } else if (object1.getString("monitor").equals("server")) {
                            String text = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object1.getString("mvCount") + "</font></u><font color=\"#888888\"> 人</font>";
                            fx.setText(Html.fromHtml(text));
                        }
                    }
                    // array must be replaced before setDataSource, because onBindData reads rows
                    // from this field, not from what the recycler was given.
                    array = object.getJSONArray("mvaNumList");
                    recyclerView.setDataSource(array);
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }


    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_paint_today_state, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        // position indexes the array field, so rows always reflect the most recent successful
        // getData reply.
        final JSONObject object = (JSONObject) array.get(position);

        holder.name.setText(object.getString("orgName"));

        // Same blue-number, grey-unit markup as the summary counters, filled from this row's s_
        // fields.
        String text = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_patientNum") + "</font></u><font color=\"#888888\"> 人</font>";
        holder.paint_count.setText(Html.fromHtml(text));
        String text1 = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_patientInHomeNum") + "</font></u><font color=\"#888888\"> 人</font>";
        holder.in_home.setText(Html.fromHtml(text1));
        String text2 = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_patientOutHomeNum") + "</font></u><font color=\"#888888\"> 人</font>";
        holder.out_work.setText(Html.fromHtml(text2));
        String text3 = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_patientCureNum") + "</font></u><font color=\"#888888\"> 人</font>";
        holder.in_hospital.setText(Html.fromHtml(text3));
        String text4 = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_patientServeNum") + "</font></u><font color=\"#888888\"> 人</font>";
        holder.fx.setText(Html.fromHtml(text4));
        String text5 = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_accidentNum") + "</font></u><font color=\"#888888\"> 次</font>";
        holder.zs.setText(Html.fromHtml(text5));
        String text6 = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_monitorNum") + "</font></u><font color=\"#888888\"> 次</font>";
        holder.sb.setText(Html.fromHtml(text6));
        String text7 = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_visitNum") + "</font></u><font color=\"#888888\"> 次</font>";
        holder.hf.setText(Html.fromHtml(text7));

        // The click handler captures this row's object, so each row opens its own orgCode and uses
        // orgName as the second argument to startActivity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("orgCode", object.getString("orgCode"));
                // The range is read when the row is tapped, using the same rule as getData. With
                // preFrom true the passed range is forwarded. Otherwise the field texts are
                // forwarded unless state is 0, in which case no range is put in the bundle.
                if (preFrom) {
                    bundle.putString("startTime", startTime);
                    bundle.putString("endTime", endTime);
                } else {
                    if (state != 0) {
                        bundle.putString("startTime", start_time.getText().toString());
                        bundle.putString("endTime", end_time.getText().toString());
                    }
                }
                // preFrom is always true in the bundle for the next screen, whatever this screen's
                // mode.
                bundle.putBoolean("preFrom", true);
                startActivity(PaintTodayStateActivity3.class, object.getString("orgName"), bundle);
            }
        });
    }


    /**
     * Holds the nine TextViews of one row, looked up once when the row view is created, so
     * onBindData only sets text.
     */
    private class ViewHolder extends BaseViewHolder {
        private TextView name, paint_count, in_home, out_work, in_hospital, fx, zs, sb, hf;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            paint_count = (TextView) itemView.findViewById(R.id.paint_count);
            in_home = (TextView) itemView.findViewById(R.id.in_home);
            out_work = (TextView) itemView.findViewById(R.id.out_work);
            in_hospital = (TextView) itemView.findViewById(R.id.in_hospital);
            fx = (TextView) itemView.findViewById(R.id.fx);
            zs = (TextView) itemView.findViewById(R.id.zs);
            sb = (TextView) itemView.findViewById(R.id.sb);
            hf = (TextView) itemView.findViewById(R.id.hf);
        }

        /**
         * Left empty: row taps are handled by the listener set in onBindData.
         */
        @Override
        public void onClick(View view) {

        }

        /**
         * Returns false and does nothing else, so long presses get no handling from this holder.
         */
        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
