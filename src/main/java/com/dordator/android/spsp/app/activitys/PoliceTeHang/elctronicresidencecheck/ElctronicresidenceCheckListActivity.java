/*
 * Lists submitted electronic residence-permit applications from the ELC_LIST endpoint, on top of
 * the shared police area and date query, showing the applicant's name, ID number and check stage.
 * The applyType sent, the screen opened on a tap and that screen's title all come from three
 * overridable hooks. A subclass changes these hooks to reuse the same list for another application
 * category. A tap passes only the record id to the check screen, which is started for a result.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.elctronicresidencecheck;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceRecordListActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安：电子居住证申请（户籍地、民族、承诺书，派出所审核时填居住证编号），显示审核阶段；点一条进入 ElctronicresidenceCheckActivity 审核或改派派出所
 */
public class ElctronicresidenceCheckListActivity extends PoliceRecordListActivity {

    /** 状态 1 保存未提交，2 派出所审核，3 县局审核，4 审核通过，5 审核不通过 */
    private static final String[] STATES = {"", "未提交", "派出所审核", "县局审核", "审核通过", "审核不通过"};

    @Override
    protected String url() {
        return UrlConfig.ELC_LIST;
    }

    @Override
    protected void addTradeParams(EGRequestParams params) {
        params.addBodyParameter("applyType", applyType());
        // 只列已提交的（保存未提交的不审核）
        params.addBodyParameter("isSubmit", "true");
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("name");
    }

    @Override
    protected String summary(JSONObject object) {
        // getIntValue reads a missing state as 0, and the range check turns 0, negatives and
        // anything from 6 up into an empty stage; e.g. state 3 shows 县局审核, while state 9 shows
        // nothing after the ID number.
        int state = object.getIntValue("state");
        return "身份证号：" + object.getString("idCard") + "  " + (state > 0 && state < STATES.length ? STATES[state] : "");
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        // Only the id travels in the bundle; unlike the company and tenant lists, no row index is
        // passed.
        startActivityForResult(checkScreen(), checkTitle(), bundle);
    }

    /** 申请类别：1 居住证，2 暂住证 */
    protected String applyType() {
        return "1";
    }

    /** 点一条打开的审核界面 */
    protected Class<? extends Activity> checkScreen() {
        return ElctronicresidenceCheckActivity.class;
    }

    /** 审核界面的标题 */
    protected String checkTitle() {
        return "居住证审核";
    }
}
