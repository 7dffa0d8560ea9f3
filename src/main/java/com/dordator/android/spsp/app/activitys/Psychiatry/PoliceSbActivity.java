/*
 * Shows a per-organisation table of patient counts and either report or follow-up visit counts for
 * a chosen date range. The screen is opened with an "isSb" extra that picks the mode. The three
 * preset buttons (one month, half year, one year) and the two date pickers each update the shared
 * state field and the start and end text views, then call getData. getData posts the range to the
 * server and fills the shared array. The list adapter callbacks read that array and open
 * PoliceSbActivity2 for the tapped organisation.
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

@ContentView(R.layout.activity_police_sb)
public class PoliceSbActivity extends BaseAppActivity implements UITableViewDelegate {
    @ViewInject(R.id.date)
    private TextView date;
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
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.paint_count)
    private TextView paint_count;
    @ViewInject(R.id.sb)
    private TextView sb;

    @ViewInject(R.id.sbhf)
    private TextView sbhf;
    /**
     * Rows shown in the list; cleared and refilled by each successful getData and read by position
     * in onBindData.
     */
    private JSONArray array;
    /**
     * getData sends the date range for every value except 0, and onBindData forwards it to the
     * detail screen on the same rule.
     */
    private int state = 1;//选中的状态0未选中1近一月2半年3一年，-1自选时间

    //当前日期
    private int year, month, day;
    private Calendar calendar;
    /**
     * Stays unset when no extras arrive; the request type, the header label and each row label all
     * branch on it.
     */
    private Boolean isSb;

    /**
     * The layout starts on the one-month preset, matching the initial state of 1, and loads data
     * at once.
     */
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isSb = bundle.getBoolean("isSb");
            if (isSb) {
                sbhf.setText("上报次数");
            } else {
                sbhf.setText("回访次数");
            }
        }
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // The one-month range runs from the 1st of the current month to today, without zero
        // padding. For example, MONTH 2 and day 15 give "Y-3-1" to "Y-3-15".
        start_time.setText(year + "-" + (month + 1) + "-" + 1);
        end_time.setText(year + "-" + (month + 1) + "-" + day);
        array = new JSONArray();
        //自动适配个数，记录listview高度用
        FullyGridLayoutManager mannager = new FullyGridLayoutManager(PoliceSbActivity.this, 1, "recyclerView2", new FullyGridLayoutManager.getH() {
            @Override
            public void getH(final int h) {
                // The layout manager reports the content height. After a 50 ms delay that height
                // is applied to the list's LinearLayout params so the list is sized to its rows;
                // the cast needs the list's parent to be a LinearLayout.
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

        // The activity acts as its own delegate, supplying getItemViewHolder and onBindData.
        recyclerView.setDelegate(this);
        getData();
    }


    /**
     * Works as a toggle. Tapping the preset that is already active clears it to state 0, which
     * makes the next request carry no dates. Tapping it while another is active selects it and
     * greys out the other two.
     */
    @Event(value = R.id.to_month)
    private void onToMonth(View view) {
        if (state != 1) {
            state = 1;
            start_time.setText(year + "-" + (month + 1) + "-" + 1);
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
            state = 0;
            date.setText("至今");
        }
        getData();
    }

    @Event(value = R.id.to_half_year)
    private void onToHalfMonth(View view) {
        if (state != 2) {
            state = 2;
            // A fresh Calendar is used so the six-month subtraction does not move the shared
            // field. SimpleDateFormat pads this start date, for example "Y-09-05", unlike the
            // unpadded end date.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -6);
            Date dt1 = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String reStr = sdf.format(dt1);
            start_time.setText(reStr);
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
     * Same toggle rule as the month preset, using state 3 and a twelve-month offset.
     */
    @Event(value = R.id.to_year)
    private void onToYear(View view) {
        if (state != 3) {
            state = 3;
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -12);
            Date dt1 = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String reStr = sdf.format(dt1);
            start_time.setText(reStr);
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
     * The picker opens on today's date from the fields, not on the date now shown.
     */
    @Event(value = R.id.start_time)
    private void onStartTime(View view) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year,
                                  int month, int dayOfMonth) {
                // The listener's year, month and dayOfMonth shadow the fields, and month is
                // zero-based again. Picking the same date as shown does nothing, so no request is
                // repeated.
                if (!start_time.getText().equals(year + "-" + (month + 1) + "-" + dayOfMonth)) {
                    long startTime = TimerHelper.getStringToDatesed(year + "-" + (month + 1) + "-" + dayOfMonth);
                    long endTime = TimerHelper.getStringToDatesed(end_time.getText().toString());
                    // Both strings go through TimerHelper.getStringToDatesed to compare as
                    // numbers. A start later than the end is rejected with a message and nothing
                    // changes.
                    if (startTime > endTime) {
                        showCustomToast("开始时间不能大于结束时间");
                    }else{
                        // A hand-picked date switches to the custom range (-1), so all three
                        // presets are greyed and the range is still sent.
                        state=-1;
                        start_time.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        to_month.setTextColor(Color.parseColor("#333333"));
                        to_month.setBackgroundResource(R.drawable.gray_silde);

                        to_half_year.setTextColor(Color.parseColor("#333333"));
                        to_half_year.setBackgroundResource(R.drawable.gray_silde);

                        to_year.setTextColor(Color.parseColor("#333333"));
                        to_year.setBackgroundResource(R.drawable.gray_silde);
                        getData();
                    }

                }
            }
        };
        Dialog dialog = new DatePickerDialog(this, dateListener, year, month, day);
        dialog.show();
    }

    /**
     * Mirrors onStartTime for the end date. The new end date is checked against the current start
     * date, and the same date picked again is ignored.
     */
    @Event(value = R.id.end_time)
    private void onEndTime(View view) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year,
                                  int month, int dayOfMonth) {
                if (!end_time.getText().toString().equals(year + "-" + (month + 1) + "-" + dayOfMonth)) {
                    long startTime = TimerHelper.getStringToDatesed(start_time.getText().toString());
                    long endTime = TimerHelper.getStringToDatesed(year+ "-" + (month + 1) + "-" + dayOfMonth);
                    if (startTime > endTime) {
                        showCustomToast("结束时间不能小于开始时间");
                    }else{
                        state=-1;
                        end_time.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        to_month.setTextColor(Color.parseColor("#333333"));
                        to_month.setBackgroundResource(R.drawable.gray_silde);

                        to_half_year.setTextColor(Color.parseColor("#333333"));
                        to_half_year.setBackgroundResource(R.drawable.gray_silde);

                        to_year.setTextColor(Color.parseColor("#333333"));
                        to_year.setBackgroundResource(R.drawable.gray_silde);
                        getData();
                    }
                }
            }
        };
        Dialog dialog = new DatePickerDialog(this, dateListener, year, month, day);
        dialog.show();
    }

    /**
     * "type" is "monitor" in report mode and "visit" in follow-up mode. With state 0 the date keys
     * are left out of the request entirely.
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag", "1");
        if (isSb) {
            para.addBodyParameter("type", "monitor");
        } else {
            para.addBodyParameter("type", "visit");
        }
        if (state != 0) {
            para.addBodyParameter("startTime", start_time.getText().toString());
            para.addBodyParameter("endTime", end_time.getText().toString());
        }
        // Only the success callback does work; complete is left empty.
        HttpUtil.post(this, UrlConfig.OT_MVCOUNT, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONArray jarr = JSON.parseArray(str);
                // The old rows are dropped before parsing, so a reply that is empty or not an
                // array leaves an empty list.
                array.clear();
                for (int i = 0; jarr != null && i < jarr.size(); i++) {
                    JSONObject ob = (JSONObject) jarr.get(i);
                    // The entry whose orgCode is "other" is never listed. Its patient and report
                    // counts fill the summary views at the top, as underlined blue numbers
                    // followed by grey units.
                    if ("other".equals(ob.getString("orgCode"))) {
                        String str1 = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + ob.getString("s_patientNum")
                                + "</font></u><font color=\"#888888\"> 人</font>";
                        paint_count.setText(Html.fromHtml(str1));
                        String str11 = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + ob.getString("s_monitorNum")
                                + "</font></u><font color=\"#888888\"> 次</font>";
                        sb.setText(Html.fromHtml(str11));
                    } else {
                        array.add(ob);
                    }
                }
                // The list is refreshed from the shared array after all entries are sorted.
                recyclerView.setDataSource(array);
                // The range label is rewritten only after a successful load. In state 0 it keeps
                // the text set by the toggle handlers.
                if (state != 0) {
                    date.setText(start_time.getText().toString() + "至" + end_time.getText().toString());
                }
            }

            @Override
            public void complete(String str) {

            }
        });


    }

    /**
     * 获取列表 item 视图
     */
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item's root layout params from XML are not applied.
        View view = LayoutInflater.from(PoliceSbActivity.this).inflate(R.layout.item_police_sb, null, false);
        return new ViewHolder(view);
    }


    /**
     * holder视图
     */
    private class ViewHolder extends BaseViewHolder {
        /**
         * Row views looked up once per holder; onBindData fills them.
         */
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

        /**
         * Clicks are handled by the listener set in onBindData, so both handlers here do nothing.
         */
        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }


    /**
     * 给列表 item 赋值
     */
    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        // Assumes position is within the array that was last handed to setDataSource.
        final JSONObject object = (JSONObject) array.get(position);
        ViewHolder holder = (ViewHolder) hoderView;
        // Each row repeats the mode label that init set on the header.
        if (isSb) {
            holder.sbhf.setText("上报次数");
        } else {
            holder.sbhf.setText("回访次数");
        }
        holder.name.setText(object.getString("orgName"));

        String str = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_patientNum")
                + "</font></u><font color=\"#888888\"> 人</font>";
        holder.paint_count.setText(Html.fromHtml(str));
        String str1 = "<u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + object.getString("s_monitorNum")
                + "</font></u><font color=\"#888888\"> 次</font>";
        holder.sb_count.setText(Html.fromHtml(str1));
        // A new listener is set on every bind and captures this row's object, so a recycled view
        // opens the organisation it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The row's orgCode is passed under the key "orgId", and orgName becomes the title
                // of the next screen.
                bundle.putString("orgId", object.getString("orgCode"));
                // The detail screen gets the same range as this list: none when state is 0,
                // otherwise the current start and end texts.
                if (state != 0) {
                    bundle.putString("startTime", start_time.getText().toString());
                    bundle.putString("endTime", end_time.getText().toString());
                }
                bundle.putBoolean("isSb", isSb);
                // Always true from here, passed along with the mode flag.
                bundle.putBoolean("preFrom", true);
                startActivity(PoliceSbActivity2.class, object.getString("orgName"), bundle);
            }
        });
    }
}
