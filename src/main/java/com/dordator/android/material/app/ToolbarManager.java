package com.dordator.android.material.app;

import android.app.Activity;
import android.widget.Toolbar;

/**
 * 标题栏菜单：把菜单资源填充到标题栏，点击交给 Activity 的 onOptionsItemSelected。
 */
public class ToolbarManager {

    private final Activity activity;
    private final Toolbar toolbar;

    public ToolbarManager(Activity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
    }

    public void createMenu(int menuRes) {
        toolbar.getMenu().clear();
        activity.getMenuInflater().inflate(menuRes, toolbar.getMenu());
    }
}
