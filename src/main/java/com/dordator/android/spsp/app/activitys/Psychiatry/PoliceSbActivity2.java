/*
 * Shows, per organisation, a count of patients and a count of either reports or follow-up visits
 * over a date range, and opens one organisation's detail on tap. init reads the extras (orgId,
 * range, preFrom, isSb), sets up the list and calls getData. The preset buttons and the two date
 * pickers change the start_time/end_time fields and the state flag, then call getData again.
 * getData posts the filter and splits the reply: the row whose orgCode is "other" fills the header
 * totals, and every other row goes into array, which onBindData reads by position. In preFrom mode
 * the range comes fixed from the extras and the range controls are hidden.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own list delegate: the custom RecyclerView calls back into it for holder creation
 * and row binding through UITableViewDelegate.
 */
@ContentView(R.layout.activity_police_sb)
public class PoliceSbActivity2 extends BaseAppActivity implements UITableViewDelegate{

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Header patient total, filled only from the "other" row of the reply.
     */
    @ViewInject(R.id.paint_count)
    private TextView paint_count;

    /**
     * Header label that init switches by isSb between report count and visit count.
     */
    @ViewInject(R.id.sbhf)
    private TextView sbhf;

    /**
     * Header report or visit total, also filled only from the "other" row.
     */
    @ViewInject(R.id.sb)
    private TextView sb;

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

    /**
     * Shows the active range as "start至end", or "至今" (to date) when no range is being sent.
     */
    @ViewInject(R.id.date)
    private TextView date;

    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;

    @ViewInject(R.id.ll_state)
    private LinearLayout ll_state;

    /**
     * When true, the range is taken from the startTime/endTime extras, the range controls are
     * hidden, and getData ignores state.
     */
    private Boolean preFrom;

    /**
     * Selects type "monitor" or "visit" in the request and the matching row label.
     */
    private Boolean isSb;

    private Calendar calendar;

    /**
     * Today's date, captured once in init; month is Calendar's zero-based value, so every text
     * built from it adds 1. These stay 0 in preFrom mode.
     */
    private int year, month, day;

    /**
     * Range from the extras, used only in preFrom mode; either end may be empty and is then left
     * out of the request.
     */
    private String startTime;
    private String endTime;

    /**
     * Organisation whose rows are requested; sent as orgId on every request.
     */
    private String orgId;

    /**
     * Starts as custom (-1) because init fills both fields with today, so the first tap on the
     * month button applies the preset.
     */
    private int state = -1;//0：无选择/1..2..3：本月/半年/一年/-1：自定义

    /**
     * Reads the extras before any view set-up, because preFrom and isSb decide which controls are
     * shown and which labels appear.
     */
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orgId = bundle.getString("orgId");
            startTime = bundle.getString("startTime");
            endTime = bundle.getString("endTime");
            preFrom = bundle.getBoolean("preFrom");
            isSb = bundle.getBoolean("isSb");
            if (isSb) {
                sbhf.setText("上报次数");
            } else {
                sbhf.setText("回访次数");
            }
        }
        if (preFrom) {
            ll_state.setVisibility(View.GONE);
            ll_time.setVisibility(View.GONE);
            if (StringUtils.isEmpty(startTime)) {
                date.setText("至今");
            } else {
                date.setText(startTime + "至" + endTime);
            }
        } else {
            // Both fields start at today, giving a one-day range that the first getData sends
            // because state starts at -1.
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            start_time.setText(year + "-" + (month + 1) + "-" + day);
            end_time.setText(year + "-" + (month + 1) + "-" + day);
            date.setText(start_time.getText().toString()+"至"+end_time.getText().toString());

        }
        // Created before getData so that the success callback can clear and refill it.
        array = new JSONArray();
        // One-column manager whose callback reports a height h; a posted Runnable applies h to the
        // list's height 50 ms later.
        final FullyGridLayoutManager mannager = new FullyGridLayoutManager(this, 1, "recyclerView2", new FullyGridLayoutManager.getH() {
            @Override
            public void getH(int h) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                        parms.height = h;
                        recyclerView.setLayoutParams(parms);
                    }
                }, 50);
            }
        });

        recyclerView.getRecyclerView().setLayoutManager(mannager);
        // Registers this activity so the list calls getItemViewHolder and onBindData.
        recyclerView.setDelegate(this);
        getData();
    }

    /**
     * Toggles the this-month preset. A first tap sets start to day 1 of the current month and end
     * to today: month index 4 and day 17 give "Y-5-1" to "Y-5-17". A second tap clears to state 0,
     * so getData sends no range and the label reads "至今". Either way the data is reloaded.
     */
    @Event(R.id.to_month)
    private void onToMonth(View v) {
        if (state != 1) {
            state = 1;
            start_time.setText(year + "-" + (month + 1) + "-1");
            end_time.setText(year + "-" + (month + 1) + "-" + day);
            to_month.setTextColor(Color.parseColor("#ffffff"));
            to_month.setBackgroundResource(R.drawable.blue_silde);
            to_half_year.setTextColor(Color.parseColor("#333333"));
            to_half_year.setBackgroundResource(R.drawable.gray_silde);
            to_year.setTextColor(Color.parseColor("#333333"));
            to_year.setBackgroundResource(R.drawable.gray_silde);

        } else {
            to_month.setTextColor(Color.parseColor("#333333"));
            to_month.setBackgroundResource(R.drawable.gray_silde);
            // With state 0, getData skips both dates and does not overwrite the "至今" label.
            state = 0;
            date.setText("至今");
        }
        getData();
    }

    /**
     * Same toggle as onToMonth, for a six-month window ending today.
     */
    @Event(R.id.to_half_year)
    private void onToHalfMonth(View v) {
        if (state != 2) {
            state = 2;
            Calendar c = Calendar.getInstance();//获取日历对象
            // Calendar.add clamps the day when the target month is shorter: from day 31 of August,
            // six months back lands on the last day of February.
            c.add(Calendar.MONTH, -6);//往前推6个月
            Date mDate6 = c.getTime();//将当前日历类型，转换成自己想要的日期类型
            // This start is zero-padded yyyy-MM-dd, while end_time keeps the unpadded
            // year-month-day form built from the captured fields.
            SimpleDateFormat sdf6 = new SimpleDateFormat("yyyy-MM-dd");//格式化时间
            String startTime6 = sdf6.format(mDate6);//转换为字符串
            start_time.setText(startTime6);
            // End is today taken from the fields captured in init, not from the fresh Calendar.
            end_time.setText(year + "-" + (month + 1) + "-" + day);
            to_half_year.setTextColor(Color.parseColor("#ffffff"));
            to_half_year.setBackgroundResource(R.drawable.blue_silde);
            to_month.setTextColor(Color.parseColor("#333333"));
            to_month.setBackgroundResource(R.drawable.gray_silde);
            to_year.setTextColor(Color.parseColor("#333333"));
            to_year.setBackgroundResource(R.drawable.gray_silde);
        } else {
            to_half_year.setTextColor(Color.parseColor("#333333"));
            to_half_year.setBackgroundResource(R.drawable.gray_silde);
            state = 0;

            date.setText("至今");
        }
        getData();
    }

    /**
     * Same toggle for a twelve-month window; from February 29, twelve months back clamps to the
     * 28th when the earlier year is not a leap year.
     */
    @Event(R.id.to_year)
    private void onToYear(View v) {
        if (state != 3) {
            state = 3;
            Calendar c = Calendar.getInstance();//获取日历对象
            c.add(Calendar.MONTH, -12);//往前推12个月
            Date mDate6 = c.getTime();//将当前日历类型，转换成自己想要的日期类型
            SimpleDateFormat sdf6 = new SimpleDateFormat("yyyy-MM-dd");//格式化时间
            String startTime6 = sdf6.format(mDate6);//转换为字符串
            start_time.setText(startTime6);
            end_time.setText(year + "-" + (month + 1) + "-" + day);
            to_month.setTextColor(Color.parseColor("#333333"));
            to_month.setBackgroundResource(R.drawable.gray_silde);
            to_half_year.setTextColor(Color.parseColor("#333333"));
            to_half_year.setBackgroundResource(R.drawable.gray_silde);
            to_year.setTextColor(Color.parseColor("#ffffff"));
            to_year.setBackgroundResource(R.drawable.blue_silde);
        } else {
            to_year.setTextColor(Color.parseColor("#333333"));
            to_year.setBackgroundResource(R.drawable.gray_silde);
            state = 0;
            date.setText("至今");
        }
        getData();
    }

    /**
     * Opens a picker seeded with the date captured in init, not with the current field. A picked
     * date equal to the field text is ignored, and one later than end_time is refused with a
     * toast; an equal start and end is allowed. An accepted date switches to custom state (-1),
     * greys all three presets and reloads.
     */
    @Event(R.id.start_time)
    private void onStartTime(View v) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                String time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                if (start_time.getText().equals(time)) {
                    return;
                }
                // TimerHelper turns each date string into a long so the two ends can be ordered;
                // the picked text is compared with the current end_time text.
                long startTime = TimerHelper.getStringToDatesed(time);
                long endTime = TimerHelper.getStringToDatesed(end_time.getText().toString());
                if (startTime > endTime) {
                    showCustomToast("开始时间不能大于结束时间");
                } else {
                    // Custom state is non-zero, so getData sends both field texts and rewrites the
                    // date label.
                    state = -1;
                    start_time.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    to_month.setTextColor(Color.parseColor("#333333"));
                    to_month.setBackgroundResource(R.drawable.gray_silde);
                    to_half_year.setTextColor(Color.parseColor("#333333"));
                    to_half_year.setBackgroundResource(R.drawable.gray_silde);
                    to_year.setTextColor(Color.parseColor("#333333"));
                    to_year.setBackgroundResource(R.drawable.gray_silde);
                    getData();
                }
            }
        };
        Dialog dialog = new DatePickerDialog(this, dateListener, year, month, day);
        dialog.show();
    }

    /**
     * Mirror of onStartTime for the end of the range: a picked end earlier than start_time is
     * refused with a toast, and an equal one is accepted.
     */
    @Event(R.id.end_time)
    private void onEndTime(View v) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                String time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                if (end_time.getText().toString().equals(time)) {
                    return;
                }
                long startTime = TimerHelper.getStringToDatesed(start_time.getText().toString());
                long endTime = TimerHelper.getStringToDatesed(time);
                if (startTime > endTime) {
                    showCustomToast("结束时间不能小于开始时间");
                } else {
                    state = -1;
                    end_time.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    to_month.setTextColor(Color.parseColor("#333333"));
                    to_month.setBackgroundResource(R.drawable.gray_silde);
                    to_half_year.setTextColor(Color.parseColor("#333333"));
                    to_half_year.setBackgroundResource(R.drawable.gray_silde);
                    to_year.setTextColor(Color.parseColor("#333333"));
                    to_year.setBackgroundResource(R.drawable.gray_silde);
                    getData();
                }
            }
        };
        Dialog dialog = new DatePickerDialog(this, dateListener, year, month, day);
        dialog.show();
    }


    /**
     * Builds the count request from the current mode and posts it; flag "2" and orgId go out on
     * every call. In preFrom mode each non-empty extra is sent. Otherwise a non-zero state sends
     * both field texts, and state 0 sends no dates.
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag", "2");
        if (isSb) {
            para.addBodyParameter("type", "monitor");
        } else {
            para.addBodyParameter("type", "visit");
        }
        if (preFrom) {
            if (!StringUtils.isEmpty(startTime))
                para.addBodyParameter("startTime", startTime);
            if (!StringUtils.isEmpty(endTime))
                para.addBodyParameter("endTime", endTime);
        } else if (state != 0) {
            para.addBodyParameter("startTime", start_time.getText().toString());
            para.addBodyParameter("endTime", end_time.getText().toString());
            // The label is refreshed here, so the presets and pickers don't set it themselves.
            date.setText(start_time.getText().toString() + "至" + end_time.getText().toString());
        }
        para.addBodyParameter("orgId", orgId);
        HttpUtil.post(this, UrlConfig.OT_MVCOUNT, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONArray jsonArray = JSON.parseArray(str);
                // Clearing first keeps repeated reloads from stacking rows; if the parse yields
                // null, the loop is skipped and the list ends up empty.
                array.clear();
                for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
                    JSONObject d = (JSONObject) jsonArray.get(i);
                    // The "other" row carries the header totals and is kept out of the list; if no
                    // such row comes back, the header keeps its previous text.
                    if ("other".equals(d.getString("orgCode"))) {
                        // Renders the number underlined in blue, followed by a grey "人" unit.
                        String s = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + d.getString("s_patientNum") + "</font></u><font color=\"#888888\"> 人</font>";
                        paint_count.setText(Html.fromHtml(s));
                        String s4 = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + d.getString("s_monitorNum") + "</font></u><font color=\"#888888\"> 次</font>";
                        sb.setText(Html.fromHtml(s4));
                    } else {
                        array.add(d);
                    }
                }
                // The same array instance is handed over on each reply, and onBindData indexes
                // into it.
                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Holds the four text views of one item_police_sb row. Clicks are wired per row in onBindData,
     * so onClick does nothing and onLongClick returns false to leave long presses unconsumed.
     */
    private class ViewHolder extends BaseViewHolder {

        private TextView name;

        private TextView paint_count;

        private TextView sb_count;

        private TextView sbhf;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            paint_count = (TextView) itemView.findViewById(R.id.paint_count);
            sb_count = (TextView) itemView.findViewById(R.id.sb_count);
            sbhf = (TextView) itemView.findViewById(R.id.sbhf);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    private JSONArray array;

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item root's layout_ attributes from the XML are not
        // applied.
        View view = LayoutInflater.from(PoliceSbActivity2.this).inflate(R.layout.item_police_sb, null ,false );
        return new ViewHolder(view);
    }

    /**
     * Fills a row from array[position] with the same HTML styling as the header, and makes the
     * whole row open PoliceSbActivity3 titled with the organisation name.
     */
    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        final JSONObject d = (JSONObject) array.get(position);
        ViewHolder holder = (ViewHolder) hoderView;
        if (isSb) {
            holder.sbhf.setText("上报次数");
        } else {
            holder.sbhf.setText("回访次数");
        }
        holder.name.setText(d.getString("orgName"));
        String s = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + d.getString("s_patientNum") + "</font></u><font color=\"#888888\"> 人</font>";
        holder.paint_count.setText(Html.fromHtml(s));
        String s2 = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + d.getString("s_monitorNum") + "</font></u><font color=\"#888888\"> 次</font>";
        holder.sb_count.setText(Html.fromHtml(s2));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The row's orgCode becomes the next screen's orgId; its counts and isSb are
                // passed along.
                bundle.putString("orgId", d.getString("orgCode"));
                bundle.putString("s_patientNum", d.getString("s_patientNum"));
                bundle.putString("s_monitorNum", d.getString("s_monitorNum"));
                bundle.putBoolean("isSb", isSb);
                // The forwarded range follows getData's rule: the extras in preFrom mode, the
                // field texts for a non-zero state, and nothing for state 0.
                if (preFrom) {
                    bundle.putString("startTime",startTime);
                    bundle.putString("endTime",endTime);
                } else if (state != 0) {
                    bundle.putString("startTime", start_time.getText().toString());
                    bundle.putString("endTime", end_time.getText().toString());
                }
                // The next screen always gets preFrom true, whatever this screen's mode.
                bundle.putBoolean("preFrom", true);
                startActivity(PoliceSbActivity3.class, d.getString("orgName"), bundle);
            }
        });

    }
}
