/*
 * Shows the crowdfunding entry screen with three tappable rows. Each handler builds a Bundle whose
 * FROM_TYPE value tells ListAcitivity which category to list, then opens it with a matching title
 * string.
 */
package com.dordator.android.spsp.app.activitys.Crowdfunding;

import android.os.Bundle;
import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

@ContentView(R.layout.activity_crow_index)
public class IndexActivity extends BaseAppActivity {


    @Override
    protected void init() {

    }

    /**
     * 我要追逃的点击事件
     * @param view
     */
    @Event(R.id.linCrow1)
    private void onLinCrow1Click(View view) {
        Bundle bundle = new Bundle();
        // ListAcitivity.init maps this value to category 1. The other two handlers differ only in
        // the constant and the title: FROM_TYPE_JZ (17) maps to category 2 and FROM_TYPE_XR (273)
        // to category 3.
        bundle.putInt(ListAcitivity.FROM_TYPE, ListAcitivity.FROM_TYPE_ZT);
        this.startActivity(ListAcitivity.class, "我要追逃", bundle);
    }

    /**
     * 我要举证
     * @param view
     */
    @Event(R.id.linCrow2)
    private void onLinCrow2Click(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt(ListAcitivity.FROM_TYPE, ListAcitivity.FROM_TYPE_JZ);
        this.startActivity(ListAcitivity.class, "我要举证", bundle);
    }

    /**
     * 我要寻人
     * @param view
     */
    @Event(R.id.linCrow3)
    private void onLinCrow3Click(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt(ListAcitivity.FROM_TYPE, ListAcitivity.FROM_TYPE_XR);
        this.startActivity(ListAcitivity.class, "我要寻人", bundle);
    }
}
