package com.dordator.android.spsp.app.activitys;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 一类服务的全部菜单：type 为 "3" 便民、"1" 企业、"2" 公安（标题在 title）。
 * 点选后和首页一样经 MenuHelper 打开，公安服务要实名认证和二级手势密码。
 */
@ContentView(R.layout.activity_menu_all)
public class MenuAllActivity extends MenuGridActivity {

    private String type;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
            String title = bundle.getString("title");
            if (!StringUtils.isEmpty(title)) {
                setTitle(title);
            }
        }
        initGrid();
        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("category", type);
        HttpUtil.post(this, UrlConfig.MENU_ALL, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                showMenus(s);
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    /** 记一次使用（回答不用），再打开 */
    @Override
    protected void onMenu(JSONObject model) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("menuId", model.getString("id"));
        HttpUtil.postNoProcess(this, UrlConfig.MENU_NOMAL_FREQUENCY, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {

            }

            @Override
            public void complete(String s) {

            }
        });
        super.onMenu(model);
    }
}
