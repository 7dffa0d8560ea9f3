/*
 * Shows one organization's details in a fragment and, when allowed, lets the user rename it. init
 * reads the arguments and locks editing for type 2 or for an organization flagged as the owner's
 * own. getData fetches the record by id and enterprise, fills the fields, and stores the parent id
 * that the rename request needs. The rename posts to the same add endpoint with the id included.
 * The lower-level entry opens a child list with this organization as the parent, and onResume
 * reloads the record when the fragment returns to the foreground.
 */
package com.dordator.android.spsp.app.activitys.tehang.OrgannizationManagement;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.AsukaAndroid;
import com.dordator.android.core.base.BaseFragment;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 机构信息
 */
@ContentView(R.layout.fragment_orgdetail)
public class OrganizationdetailFragment extends BaseFragment {
    @ViewInject(R.id.detail_orgname)
    private EditText detail_orgname;
    @ViewInject(R.id.detail_orgnum)
    private TextView detail_orgnum;
    @ViewInject(R.id.detail_personname)
    private TextView detail_personname;
    @ViewInject(R.id.detail_time)
    private TextView detail_time;
    @ViewInject(R.id.commit)
    private Button commit;
    /**
     * Copied from the fragment arguments in init. id and enterpriseRefId key both the detail fetch
     * and the rename.
     */
    private String id, orgname, enterpriseRefId;
    private int type;
    @ViewInject(R.id.rl_down)
    private RelativeLayout rl_down;
    private String owner, isowernorg;
    /**
     * parentid is set only by a successful getData and is sent unchanged on commit, so this screen
     * never edits the parent.
     */
    private String userid, parentid;
    private String realName;
    private long createTime;
    private String nextOrgNum;

    @Override
    protected void init(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getString("id");
            orgname = bundle.getString("orgname");
            type = bundle.getInt("type");
            enterpriseRefId = bundle.getString("enterpriseRefId");
            userid = bundle.getString("userid");
            owner = bundle.getString("owner");
            isowernorg = bundle.getString("isowernorg");

            // The two lock checks are independent, and either one alone hides commit and disables
            // the name field.
            if (type == 2) {
                commit.setVisibility(View.GONE);
                detail_orgname.setEnabled(false);
            }

            if ("1".equals(isowernorg)) {
                commit.setVisibility(View.GONE);
                detail_orgname.setEnabled(false);
            }

        }
        // Loads the record at once. onResume also calls getData, so the record may be requested
        // twice when the fragment first appears.
        getData();

    }

    @Event(R.id.commit)
    private void setcommit(View view) {
        String orgname = detail_orgname.getText().toString().trim();
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("name", orgname);
        params.addBodyParameter("parentId", parentid);
        params.addBodyParameter("id", id);
        params.addBodyParameter("enterpriseRefId", enterpriseRefId);
        // Uses the same endpoint as OrganizationAddActivity, with id added. The parent id is
        // whatever the last getData read, so if no load has succeeded yet it is still null.
        HttpUtil.postNoProcess(getActivity(), UrlConfig.ORG_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // On success the hosting activity is closed, and this fragment goes with it.
                AsukaAndroid.showSuccess("提交成功！");
                ((BaseAppActivity) getActivity()).finish();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Event(R.id.rl_down)
    private void setdown(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        // This organization's name goes under uporgname and its id under id, the same keys
        // OrganizationAddActivity reads for its parent label and parent reference.
        bundle.putString("uporgname", orgname);
        bundle.putInt("type", type);
        bundle.putString("enterpriseRefId", enterpriseRefId);
        startActivity(OrganizationListActivity.class, "下级机构列表", bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("authEntId", enterpriseRefId);
        // Posts id and authEntId, and parses the response as a single JSON object. A null parse
        // result leaves every field as it was.
        HttpUtil.postNoProcess(getActivity(), UrlConfig.ORG_DETELE, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    parentid = jsonObject.getString("parentId");
                    detail_orgname.setText(Helper.value(jsonObject.getString("name")));
                    detail_orgnum.setText(Helper.value(jsonObject.getString("nextOrgNum")));
                    detail_personname.setText(Helper.value(jsonObject.getString("realName")));
                    // getLongValue yields 0 for a missing createTime. Only a positive value is
                    // formatted, so an absent time leaves the previous text in place.
                    long addtime = jsonObject.getLongValue("createTime");
                    if (addtime > 0) {
                        detail_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", addtime));
                    }
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }
}
