/*
 * Shows an organisation's patient-monitoring totals and a per-user breakdown for a chosen date
 * range. init reads the launch extras. When preFrom is true, the range is fixed by those extras
 * and the chip and picker rows are hidden. Otherwise today's date is captured, and the today,
 * month and year chips or the start and end pickers change the range through the shared state
 * field. Every range change calls getData, which posts orgId with the range, fills the summary
 * TextViews from mvaList and hands the list array to the recycler view. onBindData draws each row
 * from that same array and opens PaintTodayStateActivity4 with the row's figures when the row is
 * tapped.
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
 * The activity is its own list delegate, so getItemViewHolder and onBindData act as the row
 * adapter for recyclerView.
 */
@ContentView(R.layout.activity_paint_today_state3)
public class PaintTodayStateActivity3 extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.end_time)
    private TextView end_time;
    @ViewInject(R.id.today)
    private TextView today;
    @ViewInject(R.id.to_month)
    private TextView to_month;
    @ViewInject(R.id.to_year)
    private TextView to_year;
    @ViewInject(R.id.start_time)
    private TextView start_time;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.paint_count)
    private TextView paint_count;
    @ViewInject(R.id.zs)
    private TextView zs;
    @ViewInject(R.id.sb)
    private TextView sb;
    @ViewInject(R.id.hf)
    private TextView hf;
    @ViewInject(R.id.xz)
    private TextView xz;
    @ViewInject(R.id.in_home)
    private TextView in_home;
    @ViewInject(R.id.out_work)
    private TextView out_work;
    @ViewInject(R.id.in_hospital)
    private TextView in_hospital;
    @ViewInject(R.id.fx)
    private TextView fx;
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;
    @ViewInject(R.id.ll_state)
    private LinearLayout ll_state;
    /**
     * Set only in the non-preFrom branch of init, along with year, month and day.
     */
    private Calendar calendar;
    /**
     * Today's year, month and day, captured once in init; month comes from Calendar and is
     * zero-based, which is why every formatted date adds 1 to it. With preFrom true these stay 0.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Rows from the response's list array; onBindData indexes this same array, so it must be the
     * array last passed to setDataSource.
     */
    private JSONArray array;
    private String orgCode;
    /**
     * Declared as a Boolean object and read unboxed in init, getData and the row click handler.
     */
    private Boolean preFrom;
    /**
     * Fixed range from the extras, used only when preFrom is true; the chip and picker path keeps
     * its range in the start_time and end_time views instead.
     */
    private String startTime;
    private String endTime;

    // -1 custom range, 0 no range, 1 today, 2 this month, 3 this year
    private int state = 1;
    private String newPatientNum;

    @Override
    protected void init() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            startTime = bundle.getString("startTime");
            endTime = bundle.getString("endTime");
            orgCode = bundle.getString("orgCode");
            preFrom = bundle.getBoolean("preFrom");
        }
        // A range fixed by the caller hides the controls, so the state field and the date views
        // are never changed on this path.
        if (preFrom) {
            ll_state.setVisibility(View.GONE);
            ll_time.setVisibility(View.GONE);
            // An empty start time shows the open-ended label instead of a range.
            if (StringUtils.isEmpty(startTime)) {
                date.setText("至今");
            } else {
                date.setText(startTime + "至" + endTime);
            }
        } else {
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            // Both ends start at today. For example, on the 15th of the fourth month of year Y,
            // month is 3, so both views read "Y-4-15". This matches the initial state of 1.
            start_time.setText(year + "-" + (month + 1) + "-" + day);
            end_time.setText(year + "-" + (month + 1) + "-" + day);
        }
        array = new JSONArray();
        // The layout manager reports a content height h through the getH callback, and the
        // recycler view is then resized to exactly that height.
        final FullyGridLayoutManager mannager = new FullyGridLayoutManager(this, 1, "recyclerView2", new FullyGridLayoutManager.getH() {
            @Override
            public void getH(final int h) {
                // The resize waits 50 ms on a Handler before applying. The cast needs
                // recyclerView's layout params to be LinearLayout params, so its parent must be a
                // LinearLayout.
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
        // The delegate is set before getData so that rows can be built as soon as the response
        // arrives.
        recyclerView.setDelegate(this);
        getData();
    }

    @Event(R.id.today)
    private void onToday(View view) {
        // Tapping a chip that is not active selects it and highlights only that chip. Tapping the
        // active chip again greys it out and sets state 0, so getData sends no time range.
        if (state != 1) {
            state = 1;
            // Unlike the other two chips, selecting today does not reset the date view's text.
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
            state = 0;
            date.setText("至今");
        }

        getData();
    }

    @Event(R.id.to_month)
    private void onToMonth(View view) {
        if (state != 2) {
            state = 2;
            // This month runs from day 1 to today; on the 15th of the fourth month this gives
            // "Y-4-1" to "Y-4-15".
            start_time.setText(year + "-" + (month + 1) + "-1");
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
            // This year runs from the first of the first month to today, for example "Y-1-1" to
            // "Y-4-15".
            start_time.setText(year + "-1-1");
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
        // Inside the listener, year, month and day are the picker's parameters and shadow the
        // fields of the same names; month is zero-based here too.
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Picking the date already shown does nothing, so no request is sent.
                if (!start_time.getText().equals(year + "-" + (month + 1) + "-" + day)) {
                    // Both strings go through TimerHelper.getStringToDatesed into longs, and a
                    // start later than the end is rejected with a toast while the old value is
                    // kept.
                    long stTimemp = TimerHelper.getStringToDatesed(year + "-" + (month + 1) + "-" + day);
                    long enTimemp = TimerHelper.getStringToDatesed(end_time.getText().toString());
                    if (stTimemp > enTimemp) {
                        showCustomToast("开始时间不能大于结束时间");
                    } else {
                        start_time.setText(year + "-" + (month + 1) + "-" + day);
                        today.setTextColor(Color.parseColor("#333333"));
                        today.setBackgroundResource(R.drawable.gray_silde);
                        to_month.setTextColor(Color.parseColor("#333333"));
                        to_month.setBackgroundResource(R.drawable.gray_silde);
                        to_year.setTextColor(Color.parseColor("#333333"));
                        to_year.setBackgroundResource(R.drawable.gray_silde);
                        // A hand-picked date turns off all three chips and sets state -1, a custom
                        // range. getData sends the text of both views for this state just as for
                        // states 1 to 3.
                        state = -1;
                        getData();
                    }
                }
            }
        };
        // The dialog always opens at the captured today fields, not at the date currently shown in
        // start_time.
        Dialog dialog = new DatePickerDialog(this, dateListener, year, month, day);
        dialog.show();
    }

    @Event(R.id.end_time)
    private void onEndTime(View view) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Same flow as the start picker, but the picked value is the end date and is
                // checked against the current start_time text.
                if (!end_time.getText().toString().equals(year + "-" + (month + 1) + "-" + day)) {
                    long stTimemp = TimerHelper.getStringToDatesed(start_time.getText().toString());
                    long enTimemp = TimerHelper.getStringToDatesed(year + "-" + (month + 1) + "-" + day);
                    if (stTimemp > enTimemp) {
                        showCustomToast("结束时间不能小于开始时间");
                    } else {
                        end_time.setText(year + "-" + (month + 1) + "-" + day);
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
        // Opens at today's date, like the start picker.
        Dialog dialog = new DatePickerDialog(this, dateListener, year, month, day);
        dialog.show();
    }

    /**
     * Builds the request from the current range and refreshes both the summary counts and the
     * per-user list from one response.
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orgId", orgCode);
        // A caller-supplied range takes precedence. Each end is sent only if it is non-empty, so
        // an empty startTime with a set endTime sends just the end.
        if (preFrom) {
            if (!StringUtils.isEmpty(startTime)) {
                para.addBodyParameter("startTime", startTime);
            }
            if (!StringUtils.isEmpty(endTime)) {
                para.addBodyParameter("endTime", endTime);
            }
        } else {
            // State 0 sends only orgId. States -1, 1, 2 and 3 all send the current start_time and
            // end_time text.
            if (state != 0) {
                para.addBodyParameter("startTime", start_time.getText().toString());
                para.addBodyParameter("endTime", end_time.getText().toString());
            }
        }
        // The complete callback is empty, so only success updates the screen.
        HttpUtil.post(this, UrlConfig.T_MVPATIENTNUMCOUNT, para, new HttpUtil.Ok() {

            @Override
            public void success(String json) {
                JSONObject ob = JSON.parseObject(json);
                JSONArray mvaList = ob.getJSONArray("mvaList");
                // Without mvaList, neither the summary counts nor the list are touched, and the
                // previous values stay on screen.
                if (mvaList != null) {
                    JSONObject object;
                    // Each entry's monitor key picks one summary TextView to show its mvCount.
                    // Entries with other keys are skipped, and a key that appears twice keeps the
                    // last value.
                    for (int i = 0; i < mvaList.size(); i++) {
                        object = (JSONObject) mvaList.get(i);
                        if (object.getString("monitor").equals("patientNum")) {
                            // The count is shown underlined in blue, followed by a grey unit. Head
                            // counts use the person unit, and event counts such as visit, accident
                            // and monitor use the times unit.
                            String count = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("mvCount") + "</font></u><font color=\"#888888\"> " + "人" + "</font>";
                            paint_count.setText(Html.fromHtml(count));
                        } else if (object.getString("monitor").equals("visit")) {
                            String count = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("mvCount") + "</font></u><font color=\"#888888\"> " + "次" + "</font>";
                            hf.setText(Html.fromHtml(count));
                        } else if (object.getString("monitor").equals("accident")) {
                            String count = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("mvCount") + "</font></u><font color=\"#888888\"> " + "次" + "</font>";
                            zs.setText(Html.fromHtml(count));
                        } else if (object.getString("monitor").equals("newPatientNum")) {
                            String count = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("mvCount") + "</font></u><font color=\"#888888\"> " + "人" + "</font>";
                            xz.setText(Html.fromHtml(count));
                            // The raw count is also kept in newPatientNum as a string.
                            newPatientNum = object.getString("mvCount");
                        } else if (object.getString("monitor").equals("inHome")) {
                            String count = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("mvCount") + "</font></u><font color=\"#888888\"> " + "人" + "</font>";
                            in_home.setText(Html.fromHtml(count));
                        } else if (object.getString("monitor").equals("outHome")) {
                            String count = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("mvCount") + "</font></u><font color=\"#888888\"> " + "人" + "</font>";
                            out_work.setText(Html.fromHtml(count));
                        } else if (object.getString("monitor").equals("monitor")) {
                            String count = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("mvCount") + "</font></u><font color=\"#888888\"> " + "次" + "</font>";
                            sb.setText(Html.fromHtml(count));
                        } else if (object.getString("monitor").equals("cure")) {
                            String count = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("mvCount") + "</font></u><font color=\"#888888\"> " + "人" + "</font>";
                            in_hospital.setText(Html.fromHtml(count));
                        } else if (object.getString("monitor").equals("server")) {
                            String count = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("mvCount") + "</font></u><font color=\"#888888\"> " + "人" + "</font>";
                            fx.setText(Html.fromHtml(count));
                        }
                    }
                    // The list is read only when mvaList exists, and replacing the array before
                    // setDataSource keeps onBindData's indexes in step with the adapter.
                    array = ob.getJSONArray("list");
                    recyclerView.setDataSource(array);
                }
            }

            @Override
            public void complete(String json) {

            }
        });
    }


    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item layout's root layout params are not applied.
        View view = LayoutInflater.from(this).inflate(R.layout.item_paint_today_state3, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        // Each row is the JSON object at the same position in array, and six of its count fields
        // are shown in the same underlined-number-plus-unit markup as the summary.
        final JSONObject object = (JSONObject) array.get(position);
        holder.name.setText(object.getString("userName"));
        String count = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_patientNum") + "</font></u><font color=\"#888888\"> " + "人" + "</font>";
        holder.paint_count.setText(Html.fromHtml(count));
        count = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_patientInHomeNum") + "</font></u><font color=\"#888888\"> " + "人" + "</font>";
        holder.in_home.setText(Html.fromHtml(count));
        // The out-of-home count uses the t_ key prefix; every other row count uses s_.
        count = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("t_patientOutHomeNum") + "</font></u><font color=\"#888888\"> " + "人" + "</font>";
        holder.out_work.setText(Html.fromHtml(count));
        count = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_accidentNum") + "</font></u><font color=\"#888888\"> " + "次" + "</font>";
        holder.zs.setText(Html.fromHtml(count));
        count = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_monitorNum") + "</font></u><font color=\"#888888\"> " + "次" + "</font>";
        holder.sb.setText(Html.fromHtml(count));
        count = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_visitNum") + "</font></u><font color=\"#888888\"> " + "次" + "</font>";
        holder.hf.setText(Html.fromHtml(count));
        // A new listener is set on every bind, capturing this row's object so that a recycled view
        // always opens the row it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id", object.getString("mvId"));
                // Passes the same range that getData sent. In state 0 no range keys are added,
                // just as no range was posted.
                if (preFrom) {
                    bundle.putString("startTime", startTime);
                    bundle.putString("endTime", endTime);
                } else {
                    if (state != 0) {
                        bundle.putString("startTime", start_time.getText().toString());
                        bundle.putString("endTime", end_time.getText().toString());
                    }
                }
                // The extras also carry s_patientCureNum and s_patientServeNum, which the row
                // itself does not display.
                bundle.putString("s_patientNum", object.getString("s_patientNum"));
                bundle.putString("s_patientInHomeNum", object.getString("s_patientInHomeNum"));
                bundle.putString("t_patientOutHomeNum", object.getString("t_patientOutHomeNum"));

                bundle.putString("s_visitNum", object.getString("s_visitNum"));
                bundle.putString("s_monitorNum", object.getString("s_monitorNum"));
                bundle.putString("s_accidentNum", object.getString("s_accidentNum"));
                bundle.putString("s_patientCureNum", object.getString("s_patientCureNum"));
                bundle.putString("s_patientServeNum", object.getString("s_patientServeNum"));
                // The row's userName is passed as the second argument, with the bundle of id,
                // range and counts.
                startActivity(PaintTodayStateActivity4.class, object.getString("userName"), bundle);
            }
        });
    }


    /**
     * Holds the seven TextViews of one row, looked up once per inflated view so onBindData only
     * sets text.
     */
    private class ViewHolder extends BaseViewHolder {
        private TextView name;
        private TextView paint_count;
        private TextView in_home;
        private TextView out_work;
        private TextView zs;
        private TextView sb;
        private TextView hf;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            paint_count = (TextView) itemView.findViewById(R.id.paint_count);
            in_home = (TextView) itemView.findViewById(R.id.in_home);
            out_work = (TextView) itemView.findViewById(R.id.out_work);
            zs = (TextView) itemView.findViewById(R.id.zs);
            sb = (TextView) itemView.findViewById(R.id.sb);
            hf = (TextView) itemView.findViewById(R.id.hf);
        }

        /**
         * Taps are handled by the itemView listener set in onBindData, so this override does
         * nothing.
         */
        @Override
        public void onClick(View view) {

        }

        /**
         * Returning false means the holder does not consume long presses.
         */
        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
