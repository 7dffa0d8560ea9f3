/*
 * Shows whether the YeChe or the YeLu mode is running and lets the user start one. The running
 * mode is read in onResume from the "walkType" key of JSON stored under the "walkTemp" preference.
 * Each launch is blocked when GPS is off or when the other mode is already running. The activity
 * observes RefreshSender from init until onDestroy, and a refresh message wipes the stored mode
 * and resets both labels.
 */
package com.dordator.android.spsp.app.activitys.SafeTravel;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.PermissionTool;
import com.dordator.android.spsp.app.xmpp.MsgType;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.PreferencesUtil;

import java.util.Observable;
import java.util.Observer;

@ContentView(R.layout.activity_trave_safe)
public class SafeTravelMainActivity extends BaseAppActivity implements Observer {
    @ViewInject(R.id.tv_yeche)
    TextView tv_yeche;
    @ViewInject(R.id.tv_yelu)
    TextView tv_yelu;
    /**
     * Null or empty means neither mode is running; the field is only set from the stored JSON or
     * cleared by update.
     */
    private String Walktype;//1yeche，2yelu
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void init() {
        hideToolBar();
        RefreshSender.getInstances().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        RefreshSender.getInstances().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty JSONObject is used when nothing is stored, so getString returns null and
        // updataView falls back to the idle labels.
        JSONObject o = new JSONObject();
        String saveDate = PreferencesUtil.getInstatnce(getApplicationContext()).getString("walkTemp");
        if (!TextUtils.isEmpty(saveDate)) {
            o = JSON.parseObject(saveDate);
        }
        Walktype = o.getString("walkType");
        updataView();
    }

    /**
     * The checks are independent and only touch the label that matches, so Walktype "1" sets
     * tv_yeche and leaves tv_yelu with whatever text it last had; only an empty type resets both.
     */
    private void updataView() {
        if ("1".equals(Walktype)) {
            tv_yeche.setText("夜车进行中...");
        }
        if ("2".equals(Walktype)) {
            tv_yelu.setText("夜路进行中...");
        }
        if (TextUtils.isEmpty(Walktype)) {
            tv_yeche.setText("夜车");
            tv_yelu.setText("夜路");
        }
    }

    @Event(R.id.lvYeLu)
    private void onLoad(View view) {
        // GPS is checked first, so with GPS off the GPS toast appears even while YeChe is running.
        if (!PermissionTool.isOPen(this)) {
            showCustomToast("请先打开GPS");
            return;
        }
        // Only the other mode blocks; with Walktype "2" a tap here still opens YeLuActivity.
        if ("1".equals(Walktype)) {
            showCustomToast("夜车进行中...");
            return;
        }
        startActivity(YeLuActivity.class, "夜路");
    }

    @Event(R.id.lvYeChe)
    private void onCar(View view) {
        if (!PermissionTool.isOPen(this)) {
            showCustomToast("请先打开GPS");
            return;
        }
        if ("2".equals(Walktype)) {
            showCustomToast("夜路进行中...");
            return;
        }
        startActivity(YeCheActivity.class, "夜车");
    }

    @Override
    public void update(Observable observable, Object data) {
        // data is parsed as JSON text, and messages with any other "type" are ignored.
        JSONObject object = JSON.parseObject(data.toString());
        if (MsgType.SafeTravelMainActivity_ReFresh.equals(object.getString("type"))) {
            // The reset runs inside runOnUiThread because updataView changes views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both the stored preference and the field are cleared, so the next onResume
                    // also finds no mode.
                    PreferencesUtil.getInstatnce(getApplicationContext()).save("walkTemp", "");
                    Walktype = "";
                    updataView();
                }
            });
        }

    }
}
