/*
 * Same area picker, except the result is tagged area_select1. When the caller passed a flag extra,
 * it is copied back into the result unchanged.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.os.Bundle;

/**
 * 地区选择（身份证、住址等）：与 AreaSelectActivity 相同，返回 type=area_select1，并带回调用方给的 flag
 */
public class AreaSelectActivity2 extends AreaSelectActivity {

    @Override
    protected String resultType() {
        return "area_select1";
    }

    @Override
    protected void putResult(Bundle bundle) {
        Bundle extras = getIntent().getExtras();
        // When no flag was passed, no flag key is written at all, rather than 0.
        if (extras != null && extras.containsKey("flag")) {
            bundle.putInt("flag", extras.getInt("flag"));
        }
    }
}
