/*
 * Entry screen for the electronic residence features. The apply button first asks the server
 * whether the user may apply. The other entries open the application list or the agreement screen
 * for the temporary permit. The agreement screen receives an "ele" extra: 1 for the residence
 * permit and 2 for the temporary permit.
 */
package com.dordator.android.spsp.app.activitys.Electronicresidence;

import android.os.Bundle;
import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 电子居住证
 */
@ContentView(R.layout.activity_dianzi_main)
public class ElectronicresidenceMainActivity extends BaseAppActivity {
    @Override
    protected void init() {

    }

    /**
     * 申请
     */
    @Event(R.id.electronicresidencemain_btn)
    private void apply(View view) {
        judge();
    }

    /**
     * 认证列表
     */
    @Event(R.id.ll_yhrz)
    private void auth(View view) {
        this.startActivity(ElectronicresidenceListActivity.class, "认证列表");
    }

    @Event(R.id.ll_Tyhsq)
    private void temporary(View view) {

        Bundle bundle = new Bundle();
        // ele 2 makes the agreement screen open the temporary-permit form once the user accepts.
        bundle.putInt("ele", 2);
        this.startActivity(Electronicresidence_CopyrightActivity.class, "暂住证权限", bundle);
    }

    private void judge() {
        HttpUtil.post(this, UrlConfig.ELE_JUDGE, new EGRequestParams(), new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // Only a reply body exactly equal to "false" blocks the user. Any other body,
                // including unexpected text, leads to the agreement screen with ele 1.
                if ("false".equals(result)) {
                    showCustomToast("该用户已存在申领过的电子居住证！");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ele", 1);
                    startActivity(Electronicresidence_CopyrightActivity.class, "电子居住证权限", bundle);
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }
}
