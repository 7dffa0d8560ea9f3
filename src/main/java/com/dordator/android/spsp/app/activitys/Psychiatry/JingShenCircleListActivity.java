/*
 * Lists patients for an area by posting four values to the patient endpoint: the area, the
 * logged-in user's id, a userType derived from the management type, and an optional category. init
 * runs the base setup first and then resolves user and userType. addParams and open both read
 * these, so they must be set before either runs. Each row combines name and sex, the patient's
 * state, and a living address parsed from a nested JSON string; the time column is blanked.
 */
package com.dordator.android.spsp.app.activitys.Psychiatry;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 患者列表：区域（extras areaID）、管理类型 type（1 社区管理、2 区域管理）、分类 types（可无）下的患者，只在打开时加载一次；
 * 每行为姓名和性别、现实状态和居住地，点一位患者进入 PaintDetailActivity
 */
public class JingShenCircleListActivity extends RecordListActivity {

    private JSONObject user;
    private String userType;

    @Override
    protected void init() {
        super.init();
        // 与统计界面相同：社区管理按村干部状态 002/003，区域管理 001
        user = PreferencesUtil.getInstatnce(this).getUser(this);
        if (extras.getInt("type") == 1) {
            // Worked cases: type 1 with villageState "2" gives 002; type 1 with any other or
            // missing villageState gives 003; any other type, including a missing one read as 0,
            // gives 001.
            userType = "2".equals(user.getString("villageState")) ? "002" : "003";
        } else {
            userType = "001";
        }
    }

    @Override
    protected String url() {
        return UrlConfig.PAINT_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("areaID", extras.getString("areaID"));
        params.addBodyParameter("userID", user.getString("id"));
        params.addBodyParameter("userType", userType);
        int types = extras.getInt("types");
        // getInt returns 0 when types is absent, so only a positive category is sent and the
        // filter is otherwise omitted.
        if (types > 0) {
            params.addBodyParameter("types", types + "");
        }
    }

    @Override
    protected boolean reloadOnResume() {
        return false;
    }

    @Override
    protected String emptyText() {
        return "暂无患者信息";
    }

    @Override
    protected String title(JSONObject object) {
        return Helper.value(object.getString("patName"), "") + "  " + Helper.value(object.getString("sexName"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        // livingAreaDetail is itself a JSON string; a null parse result leaves the address empty
        // after its label.
        JSONObject live = JSON.parseObject(object.getString("livingAreaDetail"));
        return "现实状态：" + Helper.value(object.getString("patientStateName"), "")
                + "\n居住地：" + (live == null ? "" : ValueUtils.getValue(live.getString("addressName")) + Helper.value(live.getString("addressDetail"), ""));
    }

    /** 患者不显示登记时间 */
    @Override
    protected String time(JSONObject object) {
        return "";
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        // userType goes to the detail screen so it works with the same user category as this list.
        bundle.putString("userType", userType);
        startActivity(PaintDetailActivity.class, "患者详情", bundle);
    }
}
