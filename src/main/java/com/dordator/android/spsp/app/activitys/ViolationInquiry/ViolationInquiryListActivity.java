/*
 * Lists violation records for the vehicle code passed in extras under number, using the
 * RecordListActivity hooks for the request and the row texts. Reloading on resume is turned off,
 * and destroying the screen posts a MessageEvent with "1" for the inquiry form.
 */
package com.dordator.android.spsp.app.activitys.ViolationInquiry;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

import de.greenrobot.event.EventBus;

/**
 * 机动车违章列表：车架号后 6 位（number）的违章记录，只在打开时查询一次；关闭时通知查询界面清空表单。
 * 每行为违法行为、处理状态（右上），以及车牌、违章时间、地点和罚款、记分
 */
public class ViolationInquiryListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.VIOLATION_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        // getString returns null when number is missing, so carCode is then sent as null.
        params.addBodyParameter("carCode", extras.getString("number"));
    }

    @Override
    protected boolean reloadOnResume() {
        return false;
    }

    @Override
    protected String emptyText() {
        return "无违章信息";
    }

    @Override
    protected String title(JSONObject object) {
        return "违法行为：" + Helper.value(object.getString("act"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        // Builds three lines: plate and time to the minute, then the address, then fine and
        // points. Missing numbers show as 0.
        return Helper.value(object.getString("carNum"), "") + "  "
                + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", object.getLongValue("violationTime"))
                + "\n地点：" + Helper.value(object.getString("address"), "")
                + "\n罚款" + object.getIntValue("fine") + "元，记" + object.getIntValue("score") + "分";
    }

    /** 右上角为处理状态：1 未处理，2 已处理 */
    @Override
    protected String time(JSONObject object) {
        // Any state other than the string "2", a missing one included, shows as unprocessed.
        return "2".equals(object.getString("state")) ? "已处理" : "未处理";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 查询界面收到 "1" 后清空车架号和验证码
        EventBus.getDefault().post(new MessageEvent("1"));
    }
}
