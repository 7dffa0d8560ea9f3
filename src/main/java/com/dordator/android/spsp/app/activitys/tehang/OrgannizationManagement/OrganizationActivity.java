/*
 * Hosts a detail fragment and a person fragment in one container and switches between them by
 * showing one and hiding the other. init reads the launch extras and the stored account's userId.
 * With no id it uses enterpriseRefId as the org id and first fetches the company record for its
 * name and owner userId; otherwise it builds the tabs at once. initTabs packs the collected state
 * into one argument bundle, gives the second fragment a copy, and adds both fragments in one
 * transaction with the person tab hidden.
 */
package com.dordator.android.spsp.app.activitys.tehang.OrgannizationManagement;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 组织管理：机构信息、机构人员两个页签。
 * 从菜单进入时（没有 id）为本单位（enterpriseRefId）自己的组织，机构名为单位名；
 * 从下级机构列表进入时为该机构（id、orgname）。
 */
@ContentView(R.layout.activity_organization)
public class OrganizationActivity extends BaseAppActivity {

    @ViewInject(R.id.tab_detail)
    private TextView tab_detail;
    @ViewInject(R.id.tab_person)
    private TextView tab_person;

    /**
     * State collected in init and passed to both fragments; isowernorg is "1" on the own-unit
     * branch and "0" otherwise, and owner is set only by the company request.
     */
    private String id, orgname, enterpriseRefId, owner, isowernorg, userid;
    /**
     * Bundle.getInt gives 0 when type is not in the extras.
     */
    private int type;
    /**
     * Both stay null until initTabs runs, and on the own-unit branch that waits for the company
     * request.
     */
    private OrganizationdetailFragment detailFragment;
    private OriganizationPersonFragment personFragment;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            orgname = bundle.getString("orgname");
            type = bundle.getInt("type");
            enterpriseRefId = bundle.getString("enterpriseRefId");
        }
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        // account is checked before userId is read, so a missing user or account leaves userid
        // null.
        if (user != null && user.getJSONObject("account") != null) {
            userid = user.getJSONObject("account").getString("userId");
        }
        if (id == null) {
            // 本单位自己的组织：机构 id 即单位 id，机构名取单位名
            id = enterpriseRefId;
            isowernorg = "1";
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("id", enterpriseRefId);
            // Tabs are built only inside success; if success is not called, no fragment is ever
            // added.
            HttpUtil.post(this, UrlConfig.COMPANY_AUTH_DETAIL, params, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    JSONObject company = JSON.parseObject(result);
                    orgname = company.getString("name");
                    owner = company.getString("userId");
                    initTabs();
                }

                @Override
                public void complete(String result) {

                }
            });
        } else {
            // Orgs opened from the list are marked "0", and owner is left null for them.
            isowernorg = "0";
            initTabs();
        }
    }

    private void initTabs() {
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("orgname", orgname);
        args.putInt("type", type);
        args.putString("enterpriseRefId", enterpriseRefId);
        args.putString("userid", userid);
        args.putString("owner", owner);
        args.putString("isowernorg", isowernorg);
        detailFragment = new OrganizationdetailFragment();
        detailFragment.setArguments(args);
        personFragment = new OriganizationPersonFragment();
        // The copy constructor gives the person fragment its own Bundle, so a change one fragment
        // makes to its arguments does not reach the other.
        personFragment.setArguments(new Bundle(args));
        // Both fragments share one container; the person fragment is hidden in the same commit, so
        // only detail shows at first, which matches the tab selected below.
        getFragmentManager().beginTransaction()
                .add(R.id.fl_content, detailFragment)
                .add(R.id.fl_content, personFragment)
                .hide(personFragment)
                .commit();
        tab_detail.setSelected(true);
    }

    @Event(R.id.tab_detail)
    private void onDetail(View view) {
        show(detailFragment, personFragment);
        tab_detail.setSelected(true);
        tab_person.setSelected(false);
    }

    @Event(R.id.tab_person)
    private void onPerson(View view) {
        show(personFragment, detailFragment);
        tab_detail.setSelected(false);
        tab_person.setSelected(true);
    }

    /**
     * Shows one fragment and hides the other in one transaction; before initTabs has run both are
     * null and nothing changes, though the callers still toggle tab selection.
     */
    private void show(Fragment shown, Fragment hidden) {
        if (shown != null && hidden != null) {
            getFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
        }
    }
}
