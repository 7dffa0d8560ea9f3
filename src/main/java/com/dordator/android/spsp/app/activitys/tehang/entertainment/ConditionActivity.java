/*
 * Lets the user pick between two condition states and returns the choice to the calling activity
 * as a result, then closes. Each button puts the condition text, the fixed type "IsCondition" and
 * a numeric ConditionID into the result extras.
 */
package com.dordator.android.spsp.app.activitys.tehang.entertainment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

@ContentView(R.layout.activity_condition)
public class ConditionActivity extends BaseAppActivity{



    @Override
    protected void init() {

    }


    @Event(R.id.Zhengchang)
    private void Zhengchang(View v) {
        // 将所需的数据传回到Activity中
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("Condition", "正常");
        bundle.putString("type", "IsCondition");
        // The normal state returns ConditionID 2, while the abnormal handler below returns 1;
        // callers receive both the text and this number.
        bundle.putInt("ConditionID", 2);
        i.putExtras(bundle);
        // RESULT_OK with the extras goes back to the caller's onActivityResult; finishing right
        // after delivers it.
        setResult(RESULT_OK, i);
        finish();
    }


    @Event(R.id.Yichang)
    private void Yichang(View v) {
        // 将所需的数据传回到Activity中
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("Condition", "异常");
        bundle.putString("type", "IsCondition");
        bundle.putInt("ConditionID", 1);
        i.putExtras(bundle);
        setResult(RESULT_OK, i);
        finish();
    }
}
