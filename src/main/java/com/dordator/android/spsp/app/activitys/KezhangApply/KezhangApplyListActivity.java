package com.dordator.android.spsp.app.activitys.KezhangApply;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 我的刻章申请：本人提交的个人印章刻字申请，每行为刻字内容、申请日期和刻章企业（enterpriseName，由基类显示），
 * 点一条带 id 进入 KezhangApplyModifyActivity 修改
 */
public class KezhangApplyListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.COMPANYAPPLY_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        addUserId(params);
    }

    @Override
    protected String emptyText() {
        return "暂无刻章申请";
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("content");
    }

    @Override
    protected String summary(JSONObject object) {
        return TimerHelper.getFromatDate("yyyy-MM-dd", object.getLongValue("createTime"));
    }

    /** 申请日期已在摘要中 */
    @Override
    protected String time(JSONObject object) {
        return "";
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        startActivity(KezhangApplyModifyActivity.class, "个人印章刻字修改", bundle);
    }
}
