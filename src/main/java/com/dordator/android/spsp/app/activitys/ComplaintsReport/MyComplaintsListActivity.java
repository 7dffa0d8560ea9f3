/*
 * Lists the signed-in user's own complaints and reports by handing MyReportListActivity the
 * complaints list endpoint, the empty-list text, and ComplaintsReportDetailActivity with its
 * title; the base class does the loading, the row layout and the opening.
 */
package com.dordator.android.spsp.app.activitys.ComplaintsReport;

import android.app.Activity;

import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 我的投诉举报：本人提交的投诉举报，点一条带 id 进入详情（评论、评价）；每行为标题、处理状态（右上）和提交时间
 */
public class MyComplaintsListActivity extends MyReportListActivity {

    @Override
    protected String url() {
        return UrlConfig.COMPLAINTS_REPORT_LIST;
    }

    @Override
    protected String emptyText() {
        return "暂无投诉举报";
    }

    @Override
    protected Class<? extends Activity> detailScreen() {
        return ComplaintsReportDetailActivity.class;
    }

    @Override
    protected String detailTitle() {
        return "投诉举报详情";
    }
}
