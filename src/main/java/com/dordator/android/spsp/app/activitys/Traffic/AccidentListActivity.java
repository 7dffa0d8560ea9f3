/*
 * Lists the logged-in user's accidents through the RecordListActivity hooks: url() and addParams()
 * build the request, title() and summary() fill each row, and open() handles a tap. On a tap,
 * open() writes the record's state into the stored user JSON under trf_state and saves it before
 * it starts the progress screen with the record id.
 */
package com.dordator.android.spsp.app.activitys.Traffic;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 我的事故：每行为事故地点、类别和登记时间，点一条把它的状态存为 trf_state（事故进度读它），带 id 进入事故进度，继续未完成的步骤
 */
public class AccidentListActivity extends RecordListActivity {

    /** 事故类别 category 1、2，与拍照取证相同 */
    private static final String[] CATEGORIES = {"", "单方事故", "双方事故"};

    @Override
    protected String url() {
        return UrlConfig.TRAFFIC_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        addUserId(params);
    }

    @Override
    protected String emptyText() {
        return "暂无事故记录";
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("accidentPlace");
    }

    @Override
    protected String summary(JSONObject object) {
        int category = object.getIntValue("category");
        // Category indexes CATEGORIES directly, so 2 gives the second label. Zero, negatives or
        // anything from 3 up return an empty string instead of reading outside the array.
        return category > 0 && category < CATEGORIES.length ? CATEGORIES[category] : "";
    }

    @Override
    protected void open(JSONObject object, int index) {
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        user.put("trf_state", object.getIntValue("state"));
        PreferencesUtil.getInstatnce(this).saveUser(this, user.toJSONString());
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        startActivity(AccidentProgressActivity.class, "事故进度", bundle);
    }
}
