package com.dordator.android.spsp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.Toolbar;

import com.dordator.android.core.base.AppManager;
import com.dordator.android.core.base.BaseFragment;
import com.dordator.android.core.injector.ViewInjector;
import com.dordator.android.material.app.ToolbarManager;

/**
 * 所有界面的基类：标题栏（标题取 activityTitle，返回键结束界面）下放 @ContentView 布局，
 * 注入控件与点击事件，加入 AppManager，然后调用 init()。
 */
public abstract class BaseAppActivity extends Activity {

    protected Toolbar toolbar;
    protected ToolbarManager mToolbarManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white, getTheme()));
        root.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        View content = getLayoutInflater().inflate(ViewInjector.layoutOf(getClass()), root, false);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        String title = getIntent().getStringExtra(BaseFragment.TITLE);
        setTitle(title == null ? "" : title);
        mToolbarManager = new ToolbarManager(this, toolbar);
        ViewInjector.inject(this, root);
        AppManager.getAppManager().addActivity(this);
        init();
    }

    protected abstract void init();

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideToolBar() {
        toolbar.setVisibility(View.GONE);
    }

    public void showCustomToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showSuccess(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> cls, String title) {
        startActivity(cls, title, null);
    }

    public void startActivity(Class<?> cls, String title, Bundle bundle) {
        startActivity(intentOf(cls, title, bundle));
    }

    /**
     * 以请求码 1 打开界面，返回结果用 "type" 区分
     */
    public void startActivityForResult(Class<?> cls, String title, Bundle bundle) {
        startActivityForResult(intentOf(cls, title, bundle), 1);
    }

    private Intent intentOf(Class<?> cls, String title, Bundle bundle) {
        return BaseFragment.intentOf(this, cls, title, bundle);
    }
}
