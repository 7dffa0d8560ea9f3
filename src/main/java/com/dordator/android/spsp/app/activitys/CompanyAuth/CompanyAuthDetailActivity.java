/*
 * Hosts a CompanyAuthFragment in the container and forwards the id and isSB extras to it as its
 * arguments.
 */
package com.dordator.android.spsp.app.activitys.CompanyAuth;

import android.os.Bundle;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.fragments.CompanyAuthFragment;

/**
 * 单位认证详情：放一个 CompanyAuthFragment（参数 id、isSB），在其中查看和修改认证
 */
@ContentView(R.layout.activity_company_auth_detail)
public class CompanyAuthDetailActivity extends BaseAppActivity {

    @Override
    protected void init() {
        Bundle extras = getIntent().getExtras();
        Bundle args = new Bundle();
        // Without extras the fragment still gets an argument bundle, just an empty one. Reading it
        // then gives a null id and an isSB of false.
        if (extras != null) {
            args.putString("id", extras.getString("id"));
            args.putBoolean("isSB", extras.getBoolean("isSB"));
        }
        CompanyAuthFragment fragment = new CompanyAuthFragment();
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
