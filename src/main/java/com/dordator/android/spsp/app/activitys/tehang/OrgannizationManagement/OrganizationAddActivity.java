/*
 * Lets the user create a sub-organization under a parent organization. The launching intent
 * supplies the parent's id, display name, enterprise reference and user id. The commit button
 * posts the typed name to the organization-add endpoint. init has to fill these values before
 * commit can send them, and a successful post shows a toast and closes the screen.
 */
package com.dordator.android.spsp.app.activitys.tehang.OrgannizationManagement;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.activity_organizationadd)
public class OrganizationAddActivity extends BaseAppActivity {

    @ViewInject(R.id.add_uporg)
    private TextView add_uporg;
    @ViewInject(R.id.add_orgname)
    private EditText add_orgname;
    /**
     * Set only from intent extras in init, so all of them stay null when the intent carries no
     * extras.
     */
    private String id, enterpriseRefId,owner;
    private String uporgname;
    private String userid;
    private int type;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            id=bundle.getString("id");
            enterpriseRefId=bundle.getString("enterpriseRefId");
            uporgname=bundle.getString("uporgname");
            add_uporg.setText(Helper.value(uporgname));
            owner=bundle.getString("owner");
            userid=bundle.getString("userid");
        }
    }

    @Event(R.id.commit)
    private void setcommit(View view) {
        String orgname = add_orgname.getText().toString().trim();
        String upname = add_uporg.getText().toString().trim();
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("name", orgname);
        // An empty or missing id makes the user id the parent, which files the new organization
        // directly under the user. Otherwise the passed organization id is the parent.
        if (StringUtils.isEmpty(id))
            params.addBodyParameter("parentId", userid);
        else
            params.addBodyParameter("parentId", id);
        params.addBodyParameter("enterpriseRefId", enterpriseRefId);
        // finish is reached only through the success callback. complete does nothing, so a request
        // that does not succeed leaves the screen open with the typed name still in place.
        HttpUtil.post(this, UrlConfig.ORG_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showSuccess("提交成功！");
                finish();
            }

            @Override
            public void complete(String result) {

            }
        });
    }
}
