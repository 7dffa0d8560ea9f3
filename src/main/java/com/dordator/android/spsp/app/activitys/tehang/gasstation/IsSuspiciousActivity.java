/*
 * Lets the user choose whether a record is suspicious and returns that choice to the screen that
 * opened it. Each button finishes with RESULT_OK and a bundle of type IsSuspicious, holding a
 * display label and an id: 1 for 是, 2 for 否. This matches the isSuspicious codes posted by the add
 * screen.
 */
package com.dordator.android.spsp.app.activitys.tehang.gasstation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

@ContentView(R.layout.activity_is_suspicious)
public class IsSuspiciousActivity extends BaseAppActivity {

    @Override
    protected void init() {

    }

    @Event(R.id.Is_Anonymous)
    private void Niming( View view) {//为可疑
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Label and id are returned together, so the caller can display one and submit the other.
        bundle.putString("Suspicious", "是");
        bundle.putString("type", "IsSuspicious");
        bundle.putInt("SuspiciousID",1);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Event(R.id.Not_Anonymous)
    private void NotAnonymous( View view) {//不为可疑
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("Suspicious", "否");
        bundle.putString("type", "IsSuspicious");
        bundle.putInt("SuspiciousID",2);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
