package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 替身（stand-in）：Android-PickerView 的时间选择器，改用系统的日期对话框，
 * 再接系统的时间对话框（24 小时制；用到的两种类型都含时分，系统对话框没有秒，秒为 0）。
 * 选定后回调 onTimeSelect(日期, null)；给了范围时日期受范围限制，超出的时间取范围端点。
 * 标签、分割线颜色和字号由系统对话框自己决定。
 */
public class TimePickerView {

    public enum Type {
        /**
         * PickerView's Type also has YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN and
         * YEAR_MONTH.
         */
        ALL, YEAR_MONTH_DAY_HOUR_MIN
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Context context;
    private final OnTimeSelectListener listener;
    private final Calendar startDate;
    private final Calendar endDate;
    private Calendar date;

    private TimePickerView(Builder b) {
        context = b.context;
        listener = b.listener;
        startDate = b.startDate;
        endDate = b.endDate;
        date = b.date != null ? b.date : Calendar.getInstance();
    }

    /** 对话框打开时选中的时间 */
    public void setDate(Calendar date) {
        this.date = date;
    }

    /** 先选日期，再选时间 */
    public void show() {
        final Calendar c = (Calendar) date.clone();
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                c.set(year, month, dayOfMonth);
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        select(c);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (endDate != null) {
            dialog.getDatePicker().setMaxDate(endDate.getTimeInMillis());
        }
        if (startDate != null) {
            dialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
        }
        dialog.show();
    }

    private void select(Calendar c) {
        if (startDate != null && c.before(startDate)) {
            c.setTimeInMillis(startDate.getTimeInMillis());
        }
        if (endDate != null && c.after(endDate)) {
            c.setTimeInMillis(endDate.getTimeInMillis());
        }
        // PickerView passes the view given to show(View) here; this stub has no such overload.
        listener.onTimeSelect(c.getTime(), null);
    }

    public static class Builder {

        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** 两种类型都选年月日时分，见类注释 */
        public Builder setType(Type type) {
            return this;
        }

        /** 年月日时分秒的标签；系统对话框自带，不用 */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        /** 系统对话框不可设置 */
        public Builder setDividerColor(int color) {
            return this;
        }

        /** 系统对话框不可设置 */
        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
