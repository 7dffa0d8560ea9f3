/*
 * Lists passenger real-name records for one enterprise with RecordListActivity. Each row is
 * labelled with the passenger name and check state and summarised with the plate and boarding
 * address. The flag extra switches between pending records and all records, and a row tap opens
 * PassengerAutonymDetailActivity with the record id.
 */
package com.dordator.android.spsp.app.activitys.tehang.passengerAutonym;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 乘客实名记录：本企业登记的乘客，flag 1 为待查验（state 1）的，2 为全部历史记录；点一条带 id 进入详情
 */
public class PassengerAutonymListActivity extends RecordListActivity {

    /** 查验状态 state 1-3 */
    private static final String[] STATES = {"", "待查验", "查验通过", "查验不通过"};

    /** 已加载过：只在打开时加载一次，从详情返回不重新加载 */
    private boolean loaded;

    @Override
    protected void getData() {
        if (!loaded) {
            loaded = true;
            super.getData();
        }
    }

    @Override
    protected String url() {
        return UrlConfig.PASSENGER_AUTONYM_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("enterpriseRefId", extras.getString("enterpriseRefId"));
        // getInt returns 0 when flag is absent, so only an explicit 1 adds the state filter; any
        // other value lists every record.
        if (extras.getInt("flag") == 1) {
            params.addBodyParameter("state", "1");
        }
    }

    @Override
    protected String emptyText() {
        return "暂无乘客信息";
    }

    @Override
    protected String title(JSONObject object) {
        int state = object.getIntValue("state");
        return Helper.value(object.getString("name"), "") + "  " + (state > 0 && state < STATES.length ? STATES[state] : "");
    }

    @Override
    protected String summary(JSONObject object) {
        return Helper.value(object.getString("carNum"), "") + "  " + Helper.value(object.getString("startAddress"), "");
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        startActivity(PassengerAutonymDetailActivity.class, "乘客实名详情", bundle);
    }
}
