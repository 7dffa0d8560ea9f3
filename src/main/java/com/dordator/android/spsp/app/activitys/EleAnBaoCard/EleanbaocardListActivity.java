/*
 * Lists electronic security-guard certificate applications in one of two modes, chosen once in
 * init from the stored user's accountTypes. A police account requests applications with auditState
 * 1 and gets no add action. Any other account requests its own records via addUserId and can add.
 * Rows show applicant and unit, apply date and the server's audit state name; tapping a row passes
 * the row id plus the type and recordType this screen was opened with.
 */
package com.dordator.android.spsp.app.activitys.EleAnBaoCard;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 电子保安证申请列表：个人账号为本人的申请（添加进入 EleanbaocardAddActivity），警察账号（消息中心打开）为待审核的申请。
 * 每行为申请人和入职单位、审核状态（右上）、申请时间；点一条带 id（及上一级的 type、recordType）进入 EleanbaocardDetailActivity
 */
public class EleanbaocardListActivity extends RecordListActivity {

    /** 警察账号看待审核的申请 */
    private boolean police;

    @Override
    protected void init() {
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        JSONArray types = user == null ? null : user.getJSONArray("accountTypes");
        for (int i = 0; types != null && i < types.size(); i++) {
            // An account counts as police if any entry in accountTypes has value 2; a missing user
            // or a missing list leaves police false.
            police |= "2".equals(types.getJSONObject(i).getString("value"));
        }
        // police is fixed before super.init, so the mode is known before the base class starts its
        // own setup.
        super.init();
    }

    @Override
    protected String url() {
        return UrlConfig.ELEBAOAN_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        if (police) {
            params.addBodyParameter("auditState", "1");
        } else {
            addUserId(params);
        }
    }

    @Override
    protected String emptyText() {
        return "暂无电子保安证申请";
    }

    @Override
    protected String title(JSONObject object) {
        return Helper.value(object.getString("userName"), "") + "  " + Helper.value(object.getString("entryUnit"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        return "申请时间：" + TimerHelper.getFromatDate("yyyy-MM-dd", object.getLongValue("createTime"));
    }

    /** 右上角为审核状态 */
    @Override
    protected String time(JSONObject object) {
        return object.getString("auditStateName");
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        // type and recordType are copied from this screen's own extras, which is how a screen
        // opened from the message centre passes its context on to the detail screen.
        bundle.putInt("type", extras.getInt("type"));
        bundle.putString("recordType", extras.getString("recordType"));
        startActivity(EleanbaocardDetailActivity.class, "电子保安证详情", bundle);
    }

    /** 警察账号不能添加 */
    @Override
    protected Class<? extends Activity> addScreen() {
        return police ? null : EleanbaocardAddActivity.class;
    }

    @Override
    protected String addTitle() {
        return "电子保安证申请";
    }
}
