/*
 * Dialog that loads a web page for the given id and shows itself as soon as it is constructed, so
 * callers only need to create it. The page address is the notice base URL, plus the token query
 * from HttpUtil, plus the id. The OK button closes the dialog, and every dismissal calls the
 * caller's listener, whether it comes from the button or from cancelling.
 */
package com.dordator.android.spsp.app.widget.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 特行菜单的弹窗公告：显示公告页面，关闭后通知调用者
 */
public class ThPopDialog extends Dialog {

    /** 弹窗关闭 */
    public interface onDisMissListener {
        void onDismis();
    }

    public ThPopDialog(BaseAppActivity activity, String id, final onDisMissListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_th_pop, null);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        // getWebViewPath already starts the query with "?", so the id is joined with "&".
        webView.loadUrl(UrlConfig.thcmsInformation + HttpUtil.getWebViewPath(activity) + "&id=" + id);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        // Set on dismiss rather than in the OK handler, so a close by the back key also reaches
        // the caller.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismis();
                }
            }
        });
        // Shown last, after the content and the dismiss listener are in place, so no dismissal can
        // be missed.
        show();
    }
}
