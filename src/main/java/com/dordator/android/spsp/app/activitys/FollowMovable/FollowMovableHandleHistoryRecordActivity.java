/*
 * Lists the handling records of one activity-circle post, requesting them with the post id from
 * this screen's extras as recordId. Each row shows the handler and area, the remark and a full
 * timestamp. Tapping a row opens FollowMovableHandleDetailActivity with the record id and the type
 * this screen received.
 */
package com.dordator.android.spsp.app.activitys.FollowMovable;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 活动圈办理记录：某条动态（id）的各次受理，每行为受理人和单位、受理内容、时间；
 * 点一条带 id、type 进入办理详情，评价后返回时重新加载
 */
public class FollowMovableHandleHistoryRecordActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.FOLLOW_MOVABLE_HANDLE_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        // The id extra names the post, not a handling record; it is sent as recordId.
        params.addBodyParameter("recordId", extras.getString("id"));
    }

    @Override
    protected String emptyText() {
        return "暂无办理记录";
    }

    @Override
    protected String title(JSONObject object) {
        return Helper.value(object.getString("transcatName"), "") + "  " + Helper.value(object.getString("transcatAreaName"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        return object.getString("transcatRemark");
    }

    @Override
    protected String time(JSONObject object) {
        return TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", object.getLongValue("createTime"));
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        // type is passed on unchanged from this screen's extras and read with getInt, so the
        // caller must have stored it as an int.
        bundle.putInt("type", extras.getInt("type"));
        startActivity(FollowMovableHandleDetailActivity.class, "办理详情", bundle);
    }
}
