/*
 * Reuses ZaiZhiListActivity with state returning "2", so the inherited addParams sends that value
 * as the state filter. summary and time move to the entry and leave dates, and the tap handler is
 * left empty. The endpoint and the name title come unchanged from the parent.
 */
package com.dordator.android.spsp.app.activitys.tehang.enterpriseemployment;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.base.utils.Helper;

/**
 * 离职职工：本单位（enterpriseRefId）已离职（state 2）的从业人员；接口、姓名一行同 ZaiZhiListActivity，点一人不打开详情
 */
public class LiZhiListActivity extends ZaiZhiListActivity {

    /** 从业人员状态：2 离职 */
    @Override
    protected String state() {
        return "2";
    }

    @Override
    protected String emptyText() {
        return "暂无离职职工";
    }

    @Override
    protected String summary(JSONObject object) {
        return "入职时间：" + Helper.value(object.getString("entryTime"), "");
    }

    @Override
    protected String time(JSONObject object) {
        return "离职时间：" + Helper.value(object.getString("leaveTime"), "");
    }

    /** 离职职工不打开详情 */
    @Override
    protected void open(JSONObject object, int index) {
    }
}
