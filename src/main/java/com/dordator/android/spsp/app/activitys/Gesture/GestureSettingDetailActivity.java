package com.dordator.android.spsp.app.activitys.Gesture;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.view.Drawl;
import com.dordator.android.spsp.app.activitys.view.GestureView;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 绘制手势密码：画两次，返回 isOk（两次相同）和 password。
 * type "2"（首页菜单点开的二级手势设置）和 forget "second"（忘记手势后重置）由本页保存到服务器，
 * 菜单点开的成功后回 type=menu，调用方接着打开菜单。
 */
@ContentView(R.layout.activity_gesture_setting_detail)
public class GestureSettingDetailActivity extends BaseAppActivity {

    @ViewInject(R.id.prompt)
    private TextView prompt;
    @ViewInject(R.id.body_layout)
    private FrameLayout body_layout;

    private String type;
    private String forget;
    private String againmenu;
    private String againlogin;
    /** 第一次画的图案 */
    private String first;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
            forget = bundle.getString("forget");
            againmenu = bundle.getString("againmenu");
            againlogin = bundle.getString("againlogin");
        }
        prompt.setText("请绘制手势密码");
        int width = getWindowManager().getDefaultDisplay().getWidth();
        GestureView gestureView = new GestureView(this, null, width, new Drawl.GestureCallBack() {
            @Override
            public void checkedSuccess(String sb) {
                if (first == null) {
                    first = sb;
                    prompt.setText("请再次绘制手势密码");
                } else {
                    done(first.equals(sb), sb);
                }
            }

            @Override
            public void checkedFail() {
            }
        });
        gestureView.setParentView(body_layout);
    }

    /**
     * 本页要保存的手势类型：1 登录手势，2 二级手势；由调用方保存时为 null
     */
    private String saveType() {
        if ("2".equals(type)) {
            return "2";
        }
        if ("second".equals(forget)) {
            return "menu".equals(type) || "menu".equals(againmenu) ? "2" : "1";
        }
        return null;
    }

    private void done(boolean isOk, String password) {
        String gestureType = saveType();
        if (gestureType == null) {
            back(isOk, password);
        } else if (isOk) {
            update(gestureType, password);
        } else {
            showCustomToast("您两次输入的手势密码不相同，设置失败！");
            back(false, password);
        }
    }

    private void update(final String gestureType, final String password) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("type", gestureType);
        para.addBodyParameter("pass", password);
        HttpUtil.post(this, UrlConfig.UPDATE_GESTURE, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                open(gestureType, password);
            }

            @Override
            public void complete(String str) {
            }
        });
    }

    private void open(final String gestureType, final String password) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("type", gestureType);
        HttpUtil.post(this, UrlConfig.OPEN_GESTURE, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // 本地用户同步新的手势和开启状态
                JSONObject object = PreferencesUtil.getInstatnce(GestureSettingDetailActivity.this).getUser(GestureSettingDetailActivity.this);
                if ("2".equals(gestureType)) {
                    object.put("secondPass", password);
                    object.put("secondState", 2);
                } else {
                    object.put("jewelryPass", password);
                    object.put("jewelryState", 2);
                }
                PreferencesUtil.getInstatnce(GestureSettingDetailActivity.this).saveUser(GestureSettingDetailActivity.this, object.toString());
                showCustomToast("手势密码设置成功！");
                back(true, password);
            }

            @Override
            public void complete(String str) {
            }
        });
    }

    private void back(boolean isOk, String password) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isOk", isOk);
        bundle.putString("password", password);
        if (againlogin != null) {
            bundle.putString("againlogin", againlogin);
        }
        if (againmenu != null) {
            bundle.putString("againmenu", againmenu);
        }
        if (isOk && "2".equals(type)) {
            bundle.putString("type", "menu");
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
