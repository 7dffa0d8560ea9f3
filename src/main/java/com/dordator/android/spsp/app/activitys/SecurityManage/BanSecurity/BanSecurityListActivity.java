/*
 * Sets up the shared workflow list for security-service applications by overriding its hooks:
 * which workflow id to use, the request filters, the empty text, and which screens open for
 * details and for new applications. The filters depend on police(). When it is true, pending
 * applications of the security kind are listed. Otherwise only the user's own applications for the
 * wfid in the extras are listed.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage.BanSecurity;

import android.app.Activity;

import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.WorkFlow.WorkFlowListActivity;

/**
 * 保安业务申请列表：单位由 wfid 进入，列出本人该业务的申请，可新增；
 * 公安（菜单 type 2）列出待审批的保安业务申请，点开后可审批。
 * 行的显示与工作流事项列表相同，只是流程取自 extras wfid，公安按业务类别 security 查，详情和新增界面不同
 */
public class BanSecurityListActivity extends WorkFlowListActivity {

    @Override
    protected String wfid() {
        return extras.getString("wfid");
    }

    @Override
    protected void addParams(EGRequestParams params) {
        if (police()) {
            // This branch filters by business kind and state 1 instead of a single workflow id, so
            // it covers every workflow of that kind.
            params.addBodyParameter("kind", "security");
            params.addBodyParameter("state", "1");
        } else {
            params.addBodyParameter("wfid", wfid());
            addUserId(params);
        }
    }

    @Override
    protected String emptyText() {
        // The empty message follows the same police() split as the filters.
        return police() ? "暂无待审批的申请" : "暂无申请记录";
    }

    @Override
    protected Class<? extends Activity> detailScreen() {
        return BanSecurityDetailActivity.class;
    }

    @Override
    protected String detailTitle() {
        return "申请详情";
    }

    @Override
    protected Class<? extends Activity> applyScreen() {
        return BanSecurityAddActivity.class;
    }

    @Override
    protected String addTitle() {
        return "新增申请";
    }
}
