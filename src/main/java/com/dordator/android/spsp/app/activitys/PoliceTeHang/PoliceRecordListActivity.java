/*
 * Supplies the shared query for the police record lists: addParams copies the area and the start
 * and end dates from the screen's extras into the request, then passes the same params to
 * addTradeParams so a subclass can append its own filters after them.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang;

import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;

/**
 * 公安特行监管的记录列表：按上一级传来的地区（areaID）、起止日期（startime、endtime）列出某行业的记录，
 * 每行为姓名（名称）、摘要和登记时间；有详情的行业点一行打开详情，审核返回后重新加载
 */
public abstract class PoliceRecordListActivity extends RecordListActivity {

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("areaID", extras.getString("areaID"));
        params.addBodyParameter("startime", extras.getString("startime"));
        params.addBodyParameter("endtime", extras.getString("endtime"));
        // The hook runs last, so any filter a subclass adds follows the three shared ones in the
        // same request.
        addTradeParams(params);
    }

    /** 该列表另加的查询条件 */
    protected void addTradeParams(EGRequestParams params) {
    }
}
