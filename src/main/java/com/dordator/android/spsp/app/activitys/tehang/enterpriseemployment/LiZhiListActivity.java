package com.dordator.android.spsp.app.activitys.tehang.enterpriseemployment;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 离职职工：本单位（enterpriseRefId）已离职（state 2）的从业人员
 */
public class LiZhiListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.EMPLOY_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("enterpriseRefId", extras.getString("enterpriseRefId"));
        params.addBodyParameter("state", "2");
    }

    @Override
    protected String emptyText() {
        return "暂无离职职工";
    }

    @Override
    protected String title(JSONObject object) {
        return Helper.value(object.getString("name"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        return "入职时间：" + Helper.value(object.getString("entryTime"), "");
    }

    @Override
    protected String time(JSONObject object) {
        return "离职时间：" + Helper.value(object.getString("leaveTime"), "");
    }
}
