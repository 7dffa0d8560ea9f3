/*
 * Shows a title-less dialog with a date picker and a time picker set to 24-hour view. setDate
 * presets both pickers, and the OK button reads them back and hands the values to the listener as
 * strings. The month is shifted between the 1-12 form used by callers and the 0-11 form DatePicker
 * uses, both in setDate and in the OK handler. Either button closes the dialog, and OK reports
 * only when a listener has been set.
 */
package com.dordator.android.spsp.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dordator.android.spsp.R;

/**
 * 时间选择弹窗（年月日时分）：点确定后把选中的年、月（1-12）、日、时、分交给监听
 */
public class MyDatesPickerDialog extends Dialog {

    /** 点确定时回调选中的时间 */
    public interface OnBirthListener {
        void onClick(String year, String month, String day, String hour, String min);
    }

    private DatePicker datePicker;
    private TimePicker timePicker;
    private OnBirthListener mListener;

    /**
     * @param cancelable 点弹窗外面是否关闭
     */
    public MyDatesPickerDialog(Context context, boolean cancelable) {
        super(context);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_my_dates_picker);
        setCanceledOnTouchOutside(cancelable);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Values are not zero-padded: March 5 at 9:07 is reported as "2026"-style year
                    // text, then "3", "5", "9", "7".
                    mListener.onClick(String.valueOf(datePicker.getYear()),
                            String.valueOf(datePicker.getMonth() + 1),
                            String.valueOf(datePicker.getDayOfMonth()),
                            String.valueOf(timePicker.getHour()),
                            String.valueOf(timePicker.getMinute()));
                }
                dismiss();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** 打开时选中的时间，月份 1-12 */
    public void setDate(int year, int month, int day, int hour, int min) {
        // Converts the caller's 1-12 month to DatePicker's 0-11, so December is passed in as 12
        // and stored as 11.
        datePicker.updateDate(year, month - 1, day);
        // Hour is 0-23, matching the 24-hour view set in the constructor.
        timePicker.setHour(hour);
        timePicker.setMinute(min);
    }

    public void setBirthdayListener(OnBirthListener listener) {
        mListener = listener;
    }
}
