/*
 * Lists the employees of the unit in the extras, filtered by a value that addParams gets from
 * state(). A subclass such as LiZhiListActivity changes the filter by overriding state alone. Each
 * row shows the name, phone and entry time, and a tap opens ZaiZhiDetailActivity with the row id.
 */
package com.dordator.android.spsp.app.activitys.tehang.enterpriseemployment;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 在职员工：本单位（enterpriseRefId）在职（state 1）的从业人员，点一人带 id 进入 ZaiZhiDetailActivity
 */
public class ZaiZhiListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.EMPLOY_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("enterpriseRefId", extras.getString("enterpriseRefId"));
        // Goes through state() rather than a literal so that subclasses can choose the filter
        // value.
        params.addBodyParameter("state", state());
    }

    /** 从业人员状态：1 在职 */
    protected String state() {
        return "1";
    }

    @Override
    protected String emptyText() {
        return "暂无在职员工";
    }

    @Override
    protected String title(JSONObject object) {
        return Helper.value(object.getString("name"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        return "联系电话：" + Helper.value(object.getString("tel"), "");
    }

    @Override
    protected String time(JSONObject object) {
        // Shows the entryTime string as stored; it does not go through super.time the way some
        // other lists do.
        return "入职时间：" + Helper.value(object.getString("entryTime"), "");
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        startActivity(ZaiZhiDetailActivity.class, "员工详情", bundle);
    }
}
