/*
 * Company-side list of purchase and transport applications, with a single endpoint. `company()` is
 * true, so requests are scoped to the company or the user and editable rows get a link. Adding and
 * editing both open `CivilExplosivesAddActivity` with the enterprise bundle: adding passes a null
 * id, editing passes the row's id. Tapping a row opens the detail screen with `type` 1.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosives;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 民爆危险品（单位）：本单位的购买运输申请；添加进入 CivilExplosivesAddActivity，
 * 点一条进入 CivilExplosivesDetailActivity 查看审核进度，未审查或已退件的可带 id 修改
 */
public class CivilExplosivesListActivity extends BlastListActivity {

    @Override
    protected String[] urls() {
        return new String[]{UrlConfig.CIVIL_LIST};
    }

    @Override
    protected boolean company() {
        return true;
    }

    @Override
    protected String title(JSONObject item) {
        return Helper.value(item.getString("comname"), "");
    }

    @Override
    protected Class<? extends Activity> addScreen() {
        return CivilExplosivesAddActivity.class;
    }

    @Override
    protected String addTitle() {
        return "购买运输申请";
    }

    @Override
    protected Bundle addExtras() {
        // A null id marks a new application, unlike `edit`, which passes the row's id.
        return enterprise(null);
    }

    @Override
    protected void open(JSONObject item) {
        Bundle bundle = new Bundle();
        bundle.putString("id", item.getString("id"));
        // `type` 1 is passed here, whereas `GaCivilExplosivesListActivity` passes 2 plus a
        // `selectId` to the same screen.
        bundle.putInt("type", 1);
        startActivity(CivilExplosivesDetailActivity.class, "民爆详情", bundle);
    }

    @Override
    protected void edit(JSONObject item) {
        startActivity(CivilExplosivesAddActivity.class, "修改申请", enterprise(item.getString("id")));
    }

    private Bundle enterprise(String id) {
        Bundle bundle = new Bundle();
        // `id` may be null; the two enterprise values come from this screen's own extras.
        bundle.putString("id", id);
        bundle.putString("enterpriseRefId", enterpriseRefId);
        bundle.putString("enterpriseType", enterpriseType);
        return bundle;
    }
}
