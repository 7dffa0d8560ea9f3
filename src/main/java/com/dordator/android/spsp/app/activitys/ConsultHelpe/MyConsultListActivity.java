/*
 * Lists the signed-in user's own consultation and help requests. It gives MyReportListActivity the
 * consult list endpoint, the empty-list text, and ConsultHelpDetailActivity with its title, and
 * the base does the rest.
 */
package com.dordator.android.spsp.app.activitys.ConsultHelpe;

import android.app.Activity;

import com.dordator.android.spsp.app.activitys.ComplaintsReport.MyReportListActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 我的咨询求助：本人提交的咨询求助，点一条带 id 进入详情（评论、评价）；每行为标题、处理状态（右上）和提交时间
 */
public class MyConsultListActivity extends MyReportListActivity {

    @Override
    protected String url() {
        return UrlConfig.CONSULT_HELP_LIST;
    }

    @Override
    protected String emptyText() {
        return "暂无咨询求助";
    }

    @Override
    protected Class<? extends Activity> detailScreen() {
        return ConsultHelpDetailActivity.class;
    }

    @Override
    protected String detailTitle() {
        return "咨询求助详情";
    }
}
