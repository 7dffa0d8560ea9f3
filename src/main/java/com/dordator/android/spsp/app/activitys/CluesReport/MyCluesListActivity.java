/*
 * Configures the inherited "my reports" list for clues. It supplies the list address, the empty
 * text, and the detail screen with its title. Each row's title is the clue's description, and the
 * numeric state is mapped to a label.
 */
package com.dordator.android.spsp.app.activitys.CluesReport;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.app.activitys.ComplaintsReport.MyReportListActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 我的线索：本人上报的线索，点一条带 id 进入线索详情（可编辑、取消）；每行为线索内容、状态（右上）和上报时间
 */
public class MyCluesListActivity extends MyReportListActivity {

    @Override
    protected String url() {
        return UrlConfig.CLUES_REPORT_LIST;
    }

    @Override
    protected String emptyText() {
        return "暂无线索";
    }

    /** 标题为线索内容 */
    @Override
    protected String title(JSONObject object) {
        return object.getString("description");
    }

    @Override
    protected Class<? extends Activity> detailScreen() {
        return CluesReportDetailActivity.class;
    }

    @Override
    protected String detailTitle() {
        return "线索详情";
    }

    //线索状态：1 未受理，2 已受理，3 已拒绝，4 已取消
    @Override
    protected String stateName(int state) {
        // Example: state 3 gives 已拒绝. Any code outside 1 to 4, including 0, gives an empty label,
        // so an unknown state just shows nothing.
        switch (state) {
            case 1:
                return "未受理";
            case 2:
                return "已受理";
            case 3:
                return "已拒绝";
            case 4:
                return "已取消";
            default:
                return "";
        }
    }
}
