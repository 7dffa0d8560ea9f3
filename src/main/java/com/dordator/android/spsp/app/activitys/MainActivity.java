package com.dordator.android.spsp.app.activitys;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Gesture.LockScreenActivity;
import com.dordator.android.spsp.app.fragments.Fragment1_v2;
import com.dordator.android.spsp.app.fragments.Fragment4;
import com.dordator.android.spsp.base.utils.PreferencesUtil;

/**
 * 主界面：底部两个标签，首页（Fragment1_v2）和我的（Fragment4）。
 * 用户开启了登录手势密码时，先验证手势，验证不通过则关闭。
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseAppActivity {

    private static final String TAG_HOME = "home";
    private static final String TAG_MINE = "mine";

    @ViewInject(R.id.tab_home)
    private TextView tab_home;
    @ViewInject(R.id.tab_mine)
    private TextView tab_mine;

    /** 界面重建时不再验证手势 */
    private boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        restored = savedInstanceState != null;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        hideToolBar();
        // 首页 Fragment 只在 fragment1_fresh 为空时加载，新的主界面（如重新登录后）要重新加载
        PreferencesUtil.getInstatnce(this).save("fragment1_fresh", "");
        showTab(TAG_HOME);
        if (!restored) {
            checkGesture();
        }
    }

    /**
     * 登录手势已开启（jewelryState 为 2）时打开手势验证，密码为 jewelryPass
     */
    private void checkGesture() {
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        if (user != null && user.getIntValue("jewelryState") == 2) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "login");
            bundle.putString("password", user.getString("jewelryPass"));
            startActivityForResult(LockScreenActivity.class, "", bundle);
        }
    }

    @Event(R.id.tab_home)
    private void onHome(View view) {
        showTab(TAG_HOME);
    }

    @Event(R.id.tab_mine)
    private void onMine(View view) {
        showTab(TAG_MINE);
    }

    /**
     * 显示一个标签的 Fragment，隐藏另一个；“我的”第一次点到时才创建
     */
    private void showTab(String tag) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (String t : new String[]{TAG_HOME, TAG_MINE}) {
            Fragment fragment = manager.findFragmentByTag(t);
            if (t.equals(tag)) {
                if (fragment == null) {
                    fragment = TAG_HOME.equals(t) ? new Fragment1_v2() : new Fragment4();
                    transaction.add(R.id.fl_content, fragment, t);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
        tab_home.setTextColor(TAG_HOME.equals(tag) ? getResources().getColor(R.color.colorPrimary, getTheme()) : Color.GRAY);
        tab_mine.setTextColor(TAG_MINE.equals(tag) ? getResources().getColor(R.color.colorPrimary, getTheme()) : Color.GRAY);
    }

    /**
     * 手势验证的结果：带 frommain 的 RESULT_OK 才进入，否则关闭主界面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode != RESULT_OK || data == null || !"frommain".equals(data.getStringExtra("frommain"))) {
                finish();
            }
        }
    }
}
