/*
 * Lists the organizations whose parent is the id in the extras and routes taps on them. A row
 * opens OrganizationActivity for that org and carries this screen's type and enterpriseRefId
 * along, so the next screen keeps the same unit context. Every row shows the same summary, built
 * from the uporgname extra and not from the row. The add screen is offered only when type allows
 * it, and it receives the parent id, parent name and unit id.
 */
package com.dordator.android.spsp.app.activitys.tehang.OrgannizationManagement;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 下级机构列表：机构 id 的下级机构，添加进入 OrganizationAddActivity（type 2 时不能添加），点一个进入该机构（OrganizationActivity）
 */
public class OrganizationListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.ORG_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        // This screen's own id extra is sent as parentId.
        params.addBodyParameter("parentId", extras.getString("id"));
    }

    @Override
    protected String emptyText() {
        return "暂无下级机构";
    }

    @Override
    protected String title(JSONObject object) {
        return Helper.value(object.getString("name"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        return "上级机构：" + Helper.value(extras.getString("uporgname"), "");
    }

    @Override
    protected String time(JSONObject object) {
        return "登记时间：" + super.time(object);
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        bundle.putString("orgname", object.getString("name"));
        // type and enterpriseRefId are copied into the OrganizationActivity opened for the tapped
        // row, while id and orgname come from the row itself.
        bundle.putInt("type", extras.getInt("type"));
        bundle.putString("enterpriseRefId", extras.getString("enterpriseRefId"));
        startActivity(OrganizationActivity.class, "机构管理", bundle);
    }

    @Override
    protected Class<? extends Activity> addScreen() {
        // Example: type 2 gives null (no add screen), and type 0 or 1 gives
        // OrganizationAddActivity; getInt yields 0 when type is missing, so a missing type still
        // allows adding.
        return extras.getInt("type") != 2 ? OrganizationAddActivity.class : null;
    }

    @Override
    protected String addTitle() {
        return "添加下级机构";
    }

    @Override
    protected Bundle addExtras() {
        // Forwards id, uporgname and enterpriseRefId, but not type.
        Bundle bundle = new Bundle();
        bundle.putString("id", extras.getString("id"));
        bundle.putString("uporgname", extras.getString("uporgname"));
        bundle.putString("enterpriseRefId", extras.getString("enterpriseRefId"));
        return bundle;
    }
}
