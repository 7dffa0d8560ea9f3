package com.dordator.android.spsp.app.activitys.CluesReport;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 我的线索：本人上报的线索，点一条带 id 进入线索详情（可编辑、取消）；每行为线索内容、状态（右上）和上报时间
 */
public class MyCluesListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.CLUES_REPORT_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        addUserId(params);
    }

    @Override
    protected String emptyText() {
        return "暂无线索";
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("description");
    }

    @Override
    protected String summary(JSONObject object) {
        return TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", object.getLongValue("createTime"));
    }

    /** 右上角为线索状态 */
    @Override
    protected String time(JSONObject object) {
        return stateName(object.getIntValue("state"));
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        startActivity(CluesReportDetailActivity.class, "线索详情", bundle);
    }

    //线索状态：1 未受理，2 已受理，3 已拒绝，4 已取消
    private String stateName(int state) {
        switch (state) {
            case 1:
                return "未受理";
            case 2:
                return "已受理";
            case 3:
                return "已拒绝";
            case 4:
                return "已取消";
            default:
                return "";
        }
    }
}
