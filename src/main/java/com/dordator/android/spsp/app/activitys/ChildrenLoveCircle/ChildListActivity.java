/*
 * Lists the leftover children registered by the current user, on top of `RecordListActivity`.
 * `addParams` sends only the user id. `title`, `summary` and `time` turn each JSON record into a
 * row's texts. `open` hands the record's id to the detail screen, and `addScreen` with `addTitle`
 * supply the target of the add action.
 */
package com.dordator.android.spsp.app.activitys.ChildrenLoveCircle;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 留守儿童：我登记的儿童，每行为姓名、住址和登记日期；添加进入 ChildAddActivity，点一名儿童带 id 进入 ChildDetailActivity
 */
public class ChildListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.CHILD_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        // The user id is the only filter put into the request body.
        addUserId(params);
    }

    @Override
    protected String emptyText() {
        return "暂无留守儿童信息";
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("name");
    }

    @Override
    protected String summary(JSONObject object) {
        // Both parts default to empty, so a record lacking one never shows the text null; for
        // example, `addressName` A with no `addressDetail` shows just A.
        return Helper.value(object.getString("addressName"), "") + Helper.value(object.getString("addressDetail"), "");
    }

    @Override
    protected String time(JSONObject object) {
        // A missing `createTime` reads as 0 and is still formatted as a date rather than hidden.
        return TimerHelper.getFromatDate("yyyy-MM-dd", object.getLongValue("createTime"));
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        // Only the id travels to the detail screen; the title string becomes that screen's title.
        bundle.putString("id", object.getString("id"));
        startActivity(ChildDetailActivity.class, "留守儿童详情", bundle);
    }

    @Override
    protected Class<? extends Activity> addScreen() {
        return ChildAddActivity.class;
    }

    @Override
    protected String addTitle() {
        return "留守儿童登记";
    }
}
