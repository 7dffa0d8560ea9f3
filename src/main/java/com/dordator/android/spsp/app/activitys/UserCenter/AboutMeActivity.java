/*
 * Shows the application label and the version name, both read from the package manager when the
 * screen initialises.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

/**
 * 关于我们：应用名称和版本号
 */
@ContentView(R.layout.activity_about_me)
public class AboutMeActivity extends BaseAppActivity {

    @ViewInject(R.id.tv_app_name)
    private TextView tv_app_name;
    @ViewInject(R.id.tv_version)
    private TextView tv_version;

    @Override
    protected void init() {
        PackageManager pm = getPackageManager();
        tv_app_name.setText(getApplicationInfo().loadLabel(pm));
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            tv_version.setText("版本号：v" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            tv_version.setText("");
        }
    }
}
