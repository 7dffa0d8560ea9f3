/*
 * Read-only list of home-visit records for one child, on top of `RecordListActivity`. `addParams`
 * sends the child id taken from the extras. The title of each row combines the parents' phone and
 * workplace, and the summary states whether anything unusual was found. No `open` or `addScreen`
 * is overridden here.
 */
package com.dordator.android.spsp.app.activitys.ChildrenLoveCircle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 家访记录：一名儿童（extras id）的家访登记，只供查看；每行为父母情况、有无异常和登记时间
 */
public class ChildVisitListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.CHILD_VISIT_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        // `extras` comes from `RecordListActivity`; the child's id arrives under `id` and is sent
        // as `childrenId`.
        params.addBodyParameter("childrenId", extras.getString("id"));
    }

    @Override
    protected String emptyText() {
        return "暂无家访记录";
    }

    @Override
    protected String title(JSONObject object) {
        return "父母联系方式：" + Helper.value(object.getString("parentsTel"), "") + "  务工地点：" + Helper.value(object.getString("parentsWorkplace"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        // Only the exact string 1 counts as unusual; 0, a missing value or any other string shows
        // the no-unusual text.
        return "1".equals(object.getString("hasUnusual")) ? "异常情况：" + Helper.value(object.getString("unusualDepict"), "") : "无异常情况";
    }
}
