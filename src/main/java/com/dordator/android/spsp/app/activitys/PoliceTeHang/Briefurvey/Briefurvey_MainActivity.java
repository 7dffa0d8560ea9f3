/*
 * Site survey menu for police. Four buttons are bound with @Event: the basic-info button opens its
 * form with no bundle, and the history button opens the record list. The photo and analysis
 * buttons first fetch the officer's survey list at one record per page, then open the form on that
 * record. They pass the same id, state, case type and inquest address keys the history list uses.
 * If no record exists, a toast asks for basic info first and nothing opens.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.Briefurvey;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 现场勘查（公安菜单）：新建基本信息；现场照片、现场分析填在本人最近的一条勘查记录上；历史记录
 */
@ContentView(R.layout.activity_briefurvey_main)
public class Briefurvey_MainActivity extends BaseAppActivity {

    @Override
    protected void init() {

    }

    @Event(R.id.briefurvey_main_base)
    private void onBase(View view) {
        // Opened without a bundle, unlike the photo and analysis forms.
        startActivity(Briefurvey_baseMessageActivity.class, "基本信息");
    }

    @Event(R.id.briefurvey_main_photo)
    private void onPhoto(View view) {
        openLatest(Briefurvey_picType_photoActivity.class, "现场照片");
    }

    @Event(R.id.briefurvey_main_analysis)
    private void onAnalysis(View view) {
        openLatest(Briefurvey_ScencAnalysisActivity.class, "现场分析");
    }

    @Event(R.id.briefurvey_main_history)
    private void onHistory(View view) {
        startActivity(Briefurvey_HistoryListActivity.class, "历史记录");
    }

    /** 取本人最近的一条勘查记录，带 id、state 打开表单；没有记录时先填基本信息 */
    private void openLatest(final Class cls, final String title) {
        EGRequestParams params = new EGRequestParams();
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        if (user != null) {
            params.addBodyParameter("optUser", user.getString("id"));
        }
        // Page 1 with size 1 asks for a single row, and whichever record the server puts first is
        // treated as the latest.
        params.addBodyParameter("page", "1");
        params.addBodyParameter("size", "1");
        HttpUtil.post(this, UrlConfig.tfJakkBaseInfo_list, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONArray array = JSON.parseArray(response);
                // Both a null parse result and an empty array mean there is no record yet.
                if (array == null || array.isEmpty()) {
                    showCustomToast("请先填写基本信息");
                    return;
                }
                JSONObject object = array.getJSONObject(0);
                Bundle bundle = new Bundle();
                bundle.putString("id", object.getString("id"));
                bundle.putInt("state", object.getIntValue("state"));
                bundle.putString("CaseTypeName", object.getString("caseTypeName"));
                bundle.putString("inquestAddress", object.getString("inquestAddress"));
                startActivity(cls, title, bundle);
            }

            @Override
            public void complete(String response) {

            }
        });
    }
}
