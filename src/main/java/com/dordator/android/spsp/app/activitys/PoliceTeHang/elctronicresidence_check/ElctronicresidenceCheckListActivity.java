/*
 * Reuses the residence-permit application list from the sibling package and overrides only its
 * three hooks: it requests applyType 2, opens this package's check screen and uses its own screen
 * title.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.elctronicresidence_check;

import android.app.Activity;

/**
 * 公安：电子暂住证申请，显示审核阶段；点一条进入（本包的）ElctronicresidenceCheckActivity 审核或改派派出所。
 * 列表与电子居住证申请相同，只是申请类别为 2、审核界面不同
 */
public class ElctronicresidenceCheckListActivity
        extends com.dordator.android.spsp.app.activitys.PoliceTeHang.elctronicresidencecheck.ElctronicresidenceCheckListActivity {

    @Override
    protected String applyType() {
        return "2";
    }

    @Override
    protected Class<? extends Activity> checkScreen() {
        // The unqualified name resolves to the check screen in this package, not the one the
        // parent class opens.
        return ElctronicresidenceCheckActivity.class;
    }

    @Override
    protected String checkTitle() {
        return "暂住证审核";
    }
}
