/*
 * Title-less dialog with a single date picker. setDate presets it, and OK sends year, month and
 * day to the listener as unpadded strings, with the month shifted from the picker's 0-11 to 1-12.
 * Cancel and OK both close the dialog, and OK reports only when a listener is set. It follows the
 * same flow as the date-and-time dialog in the widget package, without the time part.
 */
package com.dordator.android.spsp.app.widget.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.dordator.android.spsp.R;

/**
 * 日期选择弹窗（年月日）：点确定后把选中的年、月（1-12）、日交给监听
 */
public class MyDatePickerDialog extends Dialog {

    /** 点确定时回调选中的日期 */
    public interface OnBirthListener {
        void onClick(String year, String month, String day);
    }

    private DatePicker datePicker;
    private OnBirthListener mListener;

    /**
     * @param cancelable 点弹窗外面是否关闭
     */
    public MyDatePickerDialog(Context context, boolean cancelable) {
        super(context);
        // Must come before setContentView, or the window-feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_my_date_picker);
        setCanceledOnTouchOutside(cancelable);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Adding 1 turns the picker's 0-based month into 1-12, so a January pick is
                    // reported as "1".
                    mListener.onClick(String.valueOf(datePicker.getYear()),
                            String.valueOf(datePicker.getMonth() + 1),
                            String.valueOf(datePicker.getDayOfMonth()));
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

    /** 打开时选中的日期，月份 1-12 */
    public void setDate(int year, int month, int day) {
        // Converts the 1-12 month back to DatePicker's 0-11, so December is passed as 12 and
        // stored as 11.
        datePicker.updateDate(year, month - 1, day);
    }

    public void setBirthdayListener(OnBirthListener listener) {
        mListener = listener;
    }
}
