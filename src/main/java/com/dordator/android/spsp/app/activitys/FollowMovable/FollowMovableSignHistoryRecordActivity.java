/*
 * Lists who signed for one activity-circle post. It requests the records with the post id from the
 * extras as recordId and shows the signer, area and a full timestamp on each row.
 */
package com.dordator.android.spsp.app.activitys.FollowMovable;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 活动圈签收记录：某条动态（id）的各次签收，签收人、单位和时间，只在打开时加载一次
 */
public class FollowMovableSignHistoryRecordActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.FOLLOW_MOVABLE_SIGN_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("recordId", extras.getString("id"));
    }

    @Override
    protected boolean reloadOnResume() {
        return false;
    }

    @Override
    protected String emptyText() {
        return "暂无签收记录";
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("signName");
    }

    @Override
    protected String summary(JSONObject object) {
        return object.getString("signAreaName");
    }

    @Override
    protected String time(JSONObject object) {
        return TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", object.getLongValue("createTime"));
    }
}
