/*
 * Shows a record's responsibility agreement in a WebView, and can offer a button that continues to
 * the insurance report step with the same record id.
 */
package com.dordator.android.spsp.app.activitys.Traffic;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.MD5Encrypt;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 描述：责任认定5
 */
@ContentView(R.layout.activity_zrrd5)
public class Zrrd5Activity extends BaseAppActivity{

    @ViewInject(R.id.webView)
    private WebView webView;
    private String id;
    @ViewInject(R.id.btn)
    private Button btn;
    private boolean show;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            id = bundle.getString("id");
            show = bundle.getBoolean("show");
            // show false hides the button with INVISIBLE, so its space in the layout is kept.
            if (!show){
                btn.setVisibility(View.INVISIBLE);
            }
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);     /*设置可以访问文件*/
        webSettings.setBuiltInZoomControls(true); /*设置支持缩放按钮*/
        JSONObject obj = PreferencesUtil.getInstatnce(Zrrd5Activity.this).getUser(Zrrd5Activity.this);
        // The page URL carries the id, the stored user's token, and token_str, the MD5 code of
        // that token followed by API_TOKEN.
        String url = UrlConfig.TRAFFIC_ZRRD5 + "?id=" + id + "&token=" + obj.getString("token")
                + "&token_str=" + MD5Encrypt.getCode(obj.getString("token") + UrlConfig.API_TOKEN);
        webView.loadUrl(url);
    }

    @Event(R.id.btn)
    private void onBtn(View view){
        // The id is passed on, and finish keeps back navigation from returning to this screen.
        Bundle bundle = new Bundle();
        bundle.putString("id",id);
        startActivity(InsuranceReportActivity.class,"保险报案",bundle);
        finish();
    }
}
