package com.dordator.android.core.base;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dordator.android.core.injector.ViewInjector;

/**
 * Fragment 基类：按 @ContentView 填充布局、注入控件与事件，然后调用 init(View)。
 */
public abstract class BaseFragment extends Fragment {

    /** 界面标题在 Intent 中的键 */
    public static final String TITLE = "activityTitle";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ViewInjector.layoutOf(getClass()), container, false);
        ViewInjector.inject(this, view);
        init(view);
        return view;
    }

    protected abstract void init(View view);

    public void showCustomToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> cls, String title) {
        startActivity(cls, title, null);
    }

    public void startActivity(Class<?> cls, String title, Bundle bundle) {
        startActivity(intentOf(cls, title, bundle));
    }

    public void startActivityForResult(Class<?> cls, String title, Bundle bundle) {
        startActivityForResult(intentOf(cls, title, bundle), 1);
    }

    private Intent intentOf(Class<?> cls, String title, Bundle bundle) {
        return intentOf(getActivity(), cls, title, bundle);
    }

    /**
     * 打开界面的 Intent：附加参数，标题放在 activityTitle
     */
    public static Intent intentOf(Context context, Class<?> cls, String title, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(TITLE, title);
        return intent;
    }
}
