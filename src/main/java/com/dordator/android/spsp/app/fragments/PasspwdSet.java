/*
 * An activity, despite its package, that lists password settings. It opens the login-password page
 * and the gesture setup screen, passing type "1" or "2" in the Bundle. The second gesture entry is
 * shown only when the cached user's accountTypes contains an entry whose value is "2".
 */
package com.dordator.android.spsp.app.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Gesture.GestureSettingActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.ChangePwdActivity;
import com.dordator.android.spsp.base.utils.PreferencesUtil;

@ContentView(R.layout.activity_passpwdsetting)
public class PasspwdSet extends BaseAppActivity {

    @ViewInject(R.id.secondgesture)
    private LinearLayout secondgesture;

    @Override
    protected void init() {
        // With no cached user, the second gesture entry keeps its layout visibility.
        JSONObject object = PreferencesUtil.getInstatnce(this).getUser(this);
        if (object!=null) {
            JSONArray array = object.getJSONArray("accountTypes");
            // Every entry is scanned, and any single match is enough to make the entry visible.
            // Nothing here sets it back to hidden.
            if (array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    //从服务器返回的数据中获取 value 的值，显示二级密码
                    String s = obj.getString("value");
                    if (!StringUtils.isEmpty(s)) {
                        //value:   2 为二级密码账号
                        if ("2".equals(s)) {
                            secondgesture.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    @Event(R.id.ll_changePwd)
    private void onChangePwd(View view) {
        //修改登录密码
        startActivity(ChangePwdActivity.class,"登录密码设置");

    }

    @Event(R.id.ll_gesture)
    private void onGesture(View view) {
        Bundle bundle = new Bundle();
        // GestureSettingActivity receives type "1" for the login gesture; the second-level entry
        // below sends "2".
        bundle.putString("type","1");
        startActivity(GestureSettingActivity.class,"登录手势密码设置",bundle);
    }

    /**
     * This entry can only be clicked when init made it visible.
     */
    @Event(R.id.ll_secondgesture)
    private void onsecondgesture(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("type","2");
        startActivity(GestureSettingActivity.class,"二级手势密码设置",bundle);
    }
}
