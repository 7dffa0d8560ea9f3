package com.dordator.android.core;

import android.widget.Toast;

/**
 * 框架入口：不需要 Context 的提示。
 */
public class AsukaAndroid {

    public static void showSuccess(String msg) {
        Toast.makeText(App.app(), msg, Toast.LENGTH_SHORT).show();
    }
}
