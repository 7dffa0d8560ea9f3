/*
 * Lists the items of one workflow through the RecordListActivity hooks, with police() choosing the
 * mode from extras. Police see items filtered to state 1 and get no add screen, while other users
 * see their own items and can add. Opening a row passes wfid, workId, wfName and a viewer flag to
 * detailScreen(). Subclasses can override detailScreen(), detailTitle() and applyScreen() to
 * change the screens and keep this logic.
 */
package com.dordator.android.spsp.app.activitys.WorkFlow;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 工作流事项列表：菜单地址 @ 后为流程 wfid（type1）。单位（菜单 type 0）列出本人该流程的事项，可新增；
 * 公安（菜单 type 2）列出该流程待审批的事项，点开后可审批
 */
public class WorkFlowListActivity extends RecordListActivity {

    /** 审批状态 state 1-3 */
    private static final String[] STATES = {"", "审批中", "已通过", "未通过"};

    /** 公安审批人进入 */
    protected boolean police() {
        return extras.getInt("type") == 2;
    }

    /** 流程 wfid：菜单地址 @ 后的 type1 */
    protected String wfid() {
        return extras.getString("type1");
    }

    @Override
    protected String url() {
        return UrlConfig.WORK_FLOW_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("wfid", wfid());
        // Police requests filter by state 1 instead of sending the user id, so they are not
        // limited to the police user's own items.
        if (police()) {
            params.addBodyParameter("state", "1");
        } else {
            addUserId(params);
        }
    }

    @Override
    protected String emptyText() {
        return police() ? "暂无待审批的事项" : "暂无事项";
    }

    /** 流程名称和审批状态 */
    @Override
    protected String title(JSONObject object) {
        int state = object.getIntValue("state");
        String name = Helper.value(object.getString("wfName"), "");
        // For example, state 2 gives the name, two spaces and the second label. Zero or
        // out-of-range states show the name alone.
        return state > 0 && state < STATES.length ? name + "  " + STATES[state] : name;
    }

    @Override
    protected String summary(JSONObject object) {
        return "申请人：" + Helper.value(object.getString("createUserRName"), "");
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("wfid", object.getString("wfid"));
        bundle.putString("workId", object.getString("id"));
        // flag 1 为申请人查看，2 为审批人查看
        bundle.putString("flag", police() ? "2" : "1");
        bundle.putString("wfName", object.getString("wfName"));
        startActivity(detailScreen(), detailTitle(), bundle);
    }

    /** 点一行打开的详情界面 */
    protected Class<? extends Activity> detailScreen() {
        return WorkFlowDetailActivity.class;
    }

    /** 详情界面的标题 */
    protected String detailTitle() {
        return "事项详情";
    }

    /** 只有申请单位可以新增 */
    @Override
    protected Class<? extends Activity> addScreen() {
        // Police get null here instead of an add screen.
        return police() ? null : applyScreen();
    }

    /** 申请单位的新增界面 */
    protected Class<? extends Activity> applyScreen() {
        return WorkFlowAddActivity.class;
    }

    @Override
    protected String addTitle() {
        return "新增事项";
    }

    @Override
    protected Bundle addExtras() {
        Bundle bundle = new Bundle();
        // A new item is created under the same wfid as the list it was started from.
        bundle.putString("wfid", wfid());
        return bundle;
    }
}
