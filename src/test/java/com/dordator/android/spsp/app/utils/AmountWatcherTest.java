/*
 * Reproduces the thousands-grouping amount watcher and checks that its re-entrant setText stops
 * after one rewrite and leaves the cursor at the end.
 */
package com.dordator.android.spsp.app.utils;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 金额输入框的千分位：与交易登记页面相同的 TextWatcher 写法，setText 的再次回调必须停住
 */
@RunWith(RobolectricTestRunner.class)
public class AmountWatcherTest {

    @Test
    public void groupsWhileTypingAndStops() {
        final EditText et = new EditText(RuntimeEnvironment.getApplication());
        // An array so the anonymous watcher can change the count; captured locals must be
        // effectively final.
        final int[] rewrites = {0};
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // addComma stores the comma-free value in ValueUtils.touzi_ed_values22, so when
                // setText fires this method again, the stripped text matches and the rewrite
                // stops. Trace: "1234567" differs from the stored value and becomes "1,234,567";
                // the nested call strips that back to "1234567", which now equals the stored
                // value.
                if (!ValueUtils.touzi_ed_values22.equals(et.getText().toString().trim().replaceAll(",", ""))) {
                    rewrites[0]++;
                    et.setText(ValueUtils.addComma(et.getText().toString().trim().replaceAll(",", ""), et));
                    // addComma runs a second time only for the grouped length, which puts the
                    // cursor at the end.
                    et.setSelection(ValueUtils.addComma(et.getText().toString().trim().replaceAll(",", ""), et).length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et.setText("1234567");
        assertEquals("1,234,567", et.getText().toString());
        assertEquals(1, rewrites[0]);
        // Appending gives "1,234,5678.5"; stripped to "12345678.5" it differs from the stored
        // value, so the whole text is regrouped.
        et.append("8.5");
        assertEquals("12,345,678.5", et.getText().toString());
        assertEquals(et.length(), et.getSelectionEnd());
        assertEquals("12345678.5", ValueUtils.getValue(et.getText().toString()));
    }
}
