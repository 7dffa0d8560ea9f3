package com.dordator.android.spsp;

import android.content.Context;

import com.dordator.android.core.App;

/**
 * 应用程序
 */
public class MyApplication extends App {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getInstanse() {
        return instance;
    }
}
