/*
 * Lists the signed-in user's residence permit applications through RecordListActivity. For each
 * row, applyType decides whether the record is a temporary permit (2) or a regular one, and that
 * choice sets both the row title and which application screen opens with the row id.
 */
package com.dordator.android.spsp.app.activitys.Electronicresidence;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 我的居住证申请：本人申请的电子居住证（applyType 1）与电子暂住证（applyType 2），
 * 每行为证件种类、状态（右上）和申请人、申请日期，点一条带 id 进入对应的申请界面查看、修改
 */
public class ElectronicresidenceListActivity extends RecordListActivity {

    /** 状态 state 1-5，与公安审核界面相同 */
    private static final String[] STATES = {"", "未提交", "派出所审核中", "县局审核中", "审核通过", "审核不通过"};

    @Override
    protected String url() {
        return UrlConfig.ELC_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        addUserId(params);
    }

    @Override
    protected String emptyText() {
        return "暂无申请记录";
    }

    @Override
    protected String title(JSONObject object) {
        // Only the string 2 means temporary; anything else, including a missing applyType, is
        // treated as a residence permit.
        return "2".equals(object.getString("applyType")) ? "电子暂住证" : "电子居住证";
    }

    @Override
    protected String summary(JSONObject object) {
        return Helper.value(object.getString("name"), "") + "  "
                + TimerHelper.getFromatDate("yyyy-MM-dd", object.getLongValue("createTime"));
    }

    /** 右上角为申请状态 */
    @Override
    protected String time(JSONObject object) {
        int state = object.getIntValue("state");
        // Index 0 is padding, so states 1 to 5 index directly. For example, state 4 gives 审核通过,
        // while 0 or 6 give an empty label.
        return state > 0 && state < STATES.length ? STATES[state] : "";
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        if ("2".equals(object.getString("applyType"))) {
            // Only the temporary permit screen also receives the state, as the string read from
            // the record.
            bundle.putString("state", object.getString("state"));
            startActivity(ElectronTemporaryAddActivity.class, "电子暂住证申请", bundle);
        } else {
            startActivity(ElectronicresidenceAddActivity.class, "电子居住证申请", bundle);
        }
    }
}
