/*
 * Builds its keys in code as rows of weighted TextViews, and rebuilds all of them whenever the
 * mode flips between the province pad and the letter and digit pad. The mode starts from whether
 * the bound EditText is empty. It switches to letters after a province key is typed, and back to
 * provinces when deleting empties the text; the switch key flips it by hand. Keys append to the
 * end of the bound text, up to 8 characters, and do nothing until setEditText is called.
 */
package com.dordator.android.spsp.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 车牌号键盘：输入框为空时显示省份简称，之后显示字母和数字；按键写入 setEditText 给的输入框，
 * “确定”回调 onOkListener。
 */
public class KeybordView extends LinearLayout {

    /** 省份简称及使、领 */
    private static final String[] PROVINCES = {"京津沪渝冀豫云辽黑湘", "皖鲁新苏浙赣鄂桂甘晋", "蒙陕吉闽贵粤青藏川宁", "琼使领"};
    /** 字母（不含 I、O）、数字和尾字 */
    private static final String[] LETTERS = {"1234567890", "QWERTYUP", "ASDFGHJKL", "ZXCVBNM", "学警港澳挂领"};
    /** 车牌最长 8 位（新能源） */
    private static final int MAX_LENGTH = 8;

    public interface onOkListener {
        void onOk();
    }

    /**
     * Set by setEditText. input and delete do nothing while it is null.
     */
    private EditText editText;
    private onOkListener okListener;
    /** 当前显示的是省份键盘 */
    private boolean province = true;

    public KeybordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows stack vertically, and each row lays its keys out horizontally.
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#D1D5DB"));
        // The pad is built at once as the province pad, since province starts true.
        showKeys();
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
        // Empty text gives the province pad, otherwise letters. Binding a field that already holds
        // "京A" shows letters.
        province = editText.getText().length() == 0;
        showKeys();
    }

    public void setOkListener(onOkListener okListener) {
        this.okListener = okListener;
    }

    private void showKeys() {
        // Every key view is discarded and recreated for the current mode.
        removeAllViews();
        // Each string is one row and each character one key. "琼使领" gives a 3-key row whose keys
        // are wider, because weight shares the row equally.
        for (String row : province ? PROVINCES : LETTERS) {
            LinearLayout line = newRow();
            for (int i = 0; i < row.length(); i++) {
                final String key = String.valueOf(row.charAt(i));
                addKey(line, key, Color.WHITE, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        input(key);
                    }
                });
            }
        }
        // The bottom row always holds the switch, delete and confirm keys.
        LinearLayout last = newRow();
        // The label names the pad that the key switches to.
        addKey(last, province ? "ABC" : "省份", Color.parseColor("#F3F4F6"), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching by hand ignores the text, so letters can come first or a province key
                // later.
                province = !province;
                showKeys();
            }
        });
        addKey(last, "删除", Color.parseColor("#F3F4F6"), new OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        addKey(last, "确定", Color.parseColor("#2196F3"), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onOk();
                }
            }
        });
    }

    private void input(String key) {
        // Taps past 8 characters are ignored. With 8 already typed, another key does nothing.
        if (editText == null || editText.getText().length() >= MAX_LENGTH) {
            return;
        }
        editText.getText().append(key);
        // Keeps the caret at the end, where the next key is appended.
        editText.setSelection(editText.getText().length());
        if (province) {
            // 输入简称后换到字母数字键盘
            province = false;
            showKeys();
        }
    }

    private void delete() {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        if (text.length() > 0) {
            // Deletes the last character, not the one at the cursor.
            text.delete(text.length() - 1, text.length());
        }
        // Returns to provinces once the text is empty, even if it was already empty while letters
        // showed.
        if (text.length() == 0 && !province) {
            province = true;
            showKeys();
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        // Each row is added to this view as it is made, so rows appear in the order they are
        // created.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void addKey(LinearLayout row, String text, int color, OnClickListener listener) {
        int margin = dp(3);
        TextView key = new TextView(getContext());
        key.setText(text);
        key.setGravity(Gravity.CENTER);
        key.setTextColor(Color.parseColor("#333333"));
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        key.setBackgroundColor(color);
        key.setPadding(0, dp(10), 0, dp(10));
        key.setOnClickListener(listener);
        // Width 0 with weight 1 splits the row equally: in a 10-key row, each key gets a tenth of
        // the width, less its margins.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(margin, margin, margin, margin);
        row.addView(key, params);
    }

    private int dp(int value) {
        // The cast truncates rather than rounds: 3 dp at density 2.625 is 7.875, which becomes 7
        // px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
