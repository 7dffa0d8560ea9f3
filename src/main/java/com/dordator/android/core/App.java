package com.dordator.android.core;

import android.app.Application;

import com.dordator.android.core.base.AppManager;

/**
 * 框架的 Application：保存全局实例，供没有 Context 的地方使用。
 */
public class App extends Application {

    private static App app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static App app() {
        return app;
    }

    public AppManager getAppManager() {
        return AppManager.getAppManager();
    }
}
