/*
 * Runs an active patrol. init registers for refresh messages, saves the start time in preferences
 * and starts WalksService with the enterprise id. The end button opens XunLuoEndActivity with the
 * end time and the stored walkTemps value. The screen closes only when a refresh message of type
 * finish arrives through RefreshSender. The observer is removed in onDestroy so a closed screen
 * gets no further updates.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage.XunLuoJournal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.services.WalksService;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.PreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * 巡逻中：记下开始时间（startTime），由 WalksService 记录巡逻轨迹；结束巡逻时带轨迹打开 XunLuoEndActivity，
 * 提交成功（type finish）后本界面关闭，放弃提交（type 2）则继续巡逻
 */
@ContentView(R.layout.activity_xun_luo)
public class XunLuoActivity extends BaseAppActivity implements Observer {

    @ViewInject(R.id.tv_xunluo_start)
    private TextView tv_xunluo_start;

    /**
     * Enterprise id from the extras, null when there are none. It is passed both to the service
     * and to the end screen.
     */
    private String enterpriseRefId;

    @Override
    protected void init() {
        // Registered first, so a finish message sent at any point while this screen exists closes
        // it.
        RefreshSender.getInstances().addObserver(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            enterpriseRefId = bundle.getString("enterpriseRefId");
        }
        // Local time at minute precision in the yyyy-MM-dd HH:mm pattern, saved under startTime
        // and shown in the label.
        String startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        PreferencesUtil.getInstatnce(this).save("startTime", startTime);
        tv_xunluo_start.setText(startTime);
        Intent intent = new Intent(this, WalksService.class);
        intent.putExtra("enterpriseRefId", enterpriseRefId);
        startService(intent);
    }

    @Event(R.id.btn_xunluo_end)
    private void onEnd(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("end", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        bundle.putString("enterpriseRefId", enterpriseRefId);
        // The end screen gets the walkTemps preference string as the track. It is read at click
        // time, so it holds whatever has been saved up to then.
        bundle.putString("datalistTime", PreferencesUtil.getInstatnce(this).getString("walkTemps"));
        startActivity(XunLuoEndActivity.class, "结束巡逻", bundle);
    }

    @Override
    public void update(Observable observable, Object data) {
        // data is parsed as a JSON string. Any message whose type is not finish is ignored, and
        // the patrol goes on.
        JSONObject object = JSON.parseObject((String) data);
        // 巡逻日志已提交
        if (object != null && "finish".equals(object.getString("type"))) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RefreshSender.getInstances().deleteObserver(this);
    }
}
