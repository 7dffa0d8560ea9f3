/*
 * Shared base for lists of the user's own submissions. It filters the request by the logged-in
 * user, fills each row from title, createTime and state, and opens the screen a subclass names,
 * passing the row's id. Subclasses supply only the endpoint, the empty text, the detail screen and
 * that screen's title.
 */
package com.dordator.android.spsp.app.activitys.ComplaintsReport;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;

/**
 * 本人提交的记录（投诉举报、咨询求助、线索）的共同部分：按登录用户取记录，每行为标题、状态（右上）和提交时间，
 * 点一条带 id 进入 detailScreen()
 */
public abstract class MyReportListActivity extends RecordListActivity {

    @Override
    protected void addParams(EGRequestParams params) {
        addUserId(params);
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("title");
    }

    @Override
    protected String summary(JSONObject object) {
        // getLongValue yields 0 when createTime is absent, so such a row still gets a formatted
        // date and does not throw.
        return TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", object.getLongValue("createTime"));
    }

    /** 右上角为处理状态 */
    @Override
    protected String time(JSONObject object) {
        return stateName(object.getIntValue("state"));
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        startActivity(detailScreen(), detailTitle(), bundle);
    }

    /** 详情界面 */
    protected abstract Class<? extends Activity> detailScreen();

    /** 详情界面的标题 */
    protected abstract String detailTitle();

    //处理状态：1 未处理，2 已处理，3 已评价
    protected String stateName(int state) {
        // Codes outside 1 to 3 show as an empty label, including the 0 that getIntValue returns
        // for a missing state field. For example, state 2 gives 已处理.
        switch (state) {
            case 1:
                return "未处理";
            case 2:
                return "已处理";
            case 3:
                return "已评价";
            default:
                return "";
        }
    }
}
