/*
 * Entry screen with four tappable sections, each bound through @Event to open one registration
 * screen under its own title. init() has nothing to set up.
 */
package com.dordator.android.spsp.app.activitys.WangGeYuan;

import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

/**
 * 网格员：信息采集入口，登记出租房屋、自助房屋、人员、事件物品
 */
@ContentView(R.layout.activity_wang_ge_yuan_main)
public class WangGeYuanMainActivity extends BaseAppActivity {

    @Override
    protected void init() {

    }

    //出租房屋
    @Event(R.id.ll_fang)
    private void onFang(View view) {
        startActivity(WangGeFangAddDetailActivity.class, "出租房屋登记");
    }

    //自助房屋
    @Event(R.id.ll_zizhu)
    private void onZiZhu(View view) {
        startActivity(WangGeFangAddDetailZiZhuActivity.class, "自助房屋登记");
    }

    //人员
    @Event(R.id.ll_ren)
    private void onRen(View view) {
        startActivity(WangGeRenAddDetailActivity.class, "人员登记");
    }

    //事件物品
    @Event(R.id.ll_wushi)
    private void onWuShi(View view) {
        startActivity(WangGeWuShiAddActivity.class, "事件物品登记");
    }
}
