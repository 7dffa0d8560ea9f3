/*
 * Searches the function menu by name. The typed text is posted to the MENU_ALL endpoint as the
 * name parameter, and the response goes to the inherited showMenus, so results appear in the same
 * grid that initGrid sets up.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.view.View;
import android.widget.EditText;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.MenuGridActivity;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 搜索：按名称查找全部功能，点选后和首页一样经 MenuHelper 打开
 */
@ContentView(R.layout.activity_comm_search_v2)
public class CommSearchActivityV2 extends MenuGridActivity {

    @ViewInject(R.id.edt_search)
    private EditText edt_search;

    @Override
    protected void init() {
        initGrid();
        // Before any search, the grid's message asks for a function name. A successful search
        // swaps it for a no-match message.
        recycle.setTextViewMessage("请输入功能名称");
    }

    @Event(R.id.btn_search)
    private void onSearch(View view) {
        String name = edt_search.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces also counts as empty and sends
        // no request.
        if (StringUtils.isEmpty(name)) {
            showCustomToast("请输入功能名称");
            return;
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("name", name);
        HttpUtil.post(this, UrlConfig.MENU_ALL, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                // This is set before showMenus, so an empty result shows the no-match message
                // instead of the input prompt.
                recycle.setTextViewMessage("没有找到相关功能");
                showMenus(s);
            }

            @Override
            public void complete(String s) {

            }
        });
    }
}
