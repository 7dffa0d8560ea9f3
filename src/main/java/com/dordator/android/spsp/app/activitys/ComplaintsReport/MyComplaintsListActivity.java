package com.dordator.android.spsp.app.activitys.ComplaintsReport;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 我的投诉举报：本人提交的投诉举报，点一条带 id 进入详情（评论、评价）；每行为标题、处理状态（右上）和提交时间
 */
public class MyComplaintsListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.COMPLAINTS_REPORT_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        addUserId(params);
    }

    @Override
    protected String emptyText() {
        return "暂无投诉举报";
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("title");
    }

    @Override
    protected String summary(JSONObject object) {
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
        startActivity(ComplaintsReportDetailActivity.class, "投诉举报详情", bundle);
    }

    //处理状态：1 未处理，2 已处理，3 已评价
    private String stateName(int state) {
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
