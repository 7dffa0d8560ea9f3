/*
 * Every public post variant funnels into request, differing only in whether a progress dialog is
 * shown and whether complete also runs after success. request adds the stored token and runs the
 * blocking HTTP call on a shared thread pool. It then posts back to the main looper, where answer
 * parses the envelope and fail shows a toast. Callbacks therefore run on the main thread, and each
 * request ends either in success (plus complete when enabled) or in a single complete call from
 * fail.
 */
package com.dordator.android.spsp.base.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.http.HttpUtils;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.BaseAppFragment;
import com.dordator.android.spsp.app.utils.netErrHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 接口请求：在后台线程 POST 表单（有文件时 multipart），附上保存的 token。
 * 服务器回答 {"success":true,"data":...} 或 {"success":false,"msg":"..."}；
 * 成功时在主线程把 data（JSON 文本或字符串）交给 success，失败时提示 msg。
 */
public class HttpUtil {

    /**
     * success gets the data payload. complete gets the same payload after success (when enabled),
     * or the message after a failure, which may be null.
     */
    public interface Ok {
        void success(String s);

        void complete(String s);
    }

    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent requests do not
     * queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** 带进度框；成功和失败后都调用 complete */
    public static void post(BaseAppActivity activity, String url, EGRequestParams params, Ok ok) {
        request(activity, url, params, ok, true, true);
    }

    public static void post(BaseAppFragment fragment, String url, EGRequestParams params, Ok ok) {
        // The fragment's activity must be a BaseAppActivity, or the cast throws.
        post((BaseAppActivity) fragment.getActivity(), url, params, ok);
    }

    /** 无进度框；成功和失败后都调用 complete */
    public static void postNoProcess(BaseAppFragment fragment, String url, EGRequestParams params, Ok ok) {
        postNoProcess(fragment.getActivity(), url, params, ok);
    }

    /** 无进度框；成功和失败后都调用 complete */
    public static void postNoProcess(Context context, String url, EGRequestParams params, Ok ok) {
        request(context, url, params, ok, false, true);
    }

    /** 无进度框；只在失败时调用 complete */
    public static void postNoProcess2(BaseAppActivity activity, String url, EGRequestParams params, Ok ok) {
        request(activity, url, params, ok, false, false);
    }

    /** 工作流接口（调用者自带 userid/spsptoken） */
    public static void workflowPost(BaseAppActivity activity, String url, EGRequestParams params, Ok ok) {
        // Behaves exactly like post; the stored token is still added unless the caller already set
        // one.
        request(activity, url, params, ok, true, true);
    }

    /** 工作流附件上传 */
    public static void workFlowUpFilepost(BaseAppActivity activity, String url, EGRequestParams params, Ok ok) {
        request(activity, url, params, ok, true, true);
    }

    /**
     * 网页地址后附加的查询串：?token=...&token_str=MD5(token+API_TOKEN)
     */
    public static String getWebViewPath(Context context) {
        String token = PreferencesUtil.getInstatnce(context).getToken();
        // With no stored token, Java string concatenation writes "null" both in the query and in
        // the hashed text.
        return "?token=" + token + "&token_str=" + MD5Encrypt.getCode(token + UrlConfig.API_TOKEN);
    }

    private static void request(final Context context, final String url, final EGRequestParams params, final Ok ok,
                                boolean showProgress, final boolean completeAfterSuccess) {
        String token = PreferencesUtil.getInstatnce(context).getToken();
        // Adds the token only when one is stored and the caller has not set its own "token"
        // parameter, so a caller's value is never overwritten or sent twice. The caller's params
        // object is modified.
        if (!StringUtils.isEmpty(token) && !hasParam(params, "token")) {
            params.addBodyParameter("token", token);
        }
        // The dialog is created on the calling thread before the work starts, so with showProgress
        // the caller must be on the UI thread and pass an Activity context.
        final ProgressDialog dialog = showProgress ? ProgressDialog.show(context, null, "加载中…") : null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Exception error = null;
                try {
                    // Blocking call on a pool thread; any exception, not only I/O, is handed over
                    // to the main thread as the error.
                    body = new HttpUtils(20000).post(url, params);
                } catch (Exception e) {
                    error = e;
                }
                // Copied into final locals so the main-thread Runnable can capture them.
                final String text = body;
                final Exception ex = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses only while the dialog is still showing and its activity is not
                        // destroyed, since dismissing a dialog of a destroyed activity can throw.
                        if (dialog != null && dialog.isShowing()
                                && !(context instanceof Activity && ((Activity) context).isDestroyed())) {
                            dialog.dismiss();
                        }
                        // answer still runs when the activity is destroyed; only the dialog step
                        // is skipped.
                        answer(context, url, text, ex, ok, completeAfterSuccess);
                    }
                });
            }
        });
    }

    private static void answer(Context context, String url, String text, Exception ex, Ok ok, boolean completeAfterSuccess) {
        if (ex != null) {
            LogUtil.e(url + " " + ex);
            netErrHandler.handlerMsg(url + "\n" + ex);
            // Network errors show a fixed message; the exception itself goes only to the log and
            // netErrHandler.
            fail(context, "网络连接失败，请稍后重试", ok);
            return;
        }
        JSONObject envelope;
        try {
            // Text that fails to parse is caught and handled like a null result.
            envelope = JSON.parseObject(text);
        } catch (Exception e) {
            envelope = null;
        }
        if (envelope == null) {
            netErrHandler.handlerMsg(url + "\n" + text);
            fail(context, "服务器返回数据有误", ok);
            return;
        }
        // getBooleanValue reads a missing or null "success" as false, so an envelope without the
        // flag counts as a failure.
        if (!envelope.getBooleanValue("success")) {
            fail(context, envelope.getString("msg"), ok);
            return;
        }
        Object data = envelope.get("data");
        // A string data is passed as is, any other value is serialized back to JSON text, and
        // missing data gives "". So {"data":{"a":1}} yields {"a":1}, {"data":"ok"} yields ok, and
        // {"data":5} yields 5.
        String payload = data == null ? "" : data instanceof String ? (String) data : JSON.toJSONString(data);
        ok.success(payload);
        if (completeAfterSuccess) {
            ok.complete(payload);
        }
    }

    private static void fail(Context context, String msg, Ok ok) {
        // An empty or null message skips the toast, but complete still runs with it.
        if (!StringUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        ok.complete(msg);
    }

    private static boolean hasParam(EGRequestParams params, String name) {
        // Each body parameter is a name-value pair; only the name at index 0 is compared.
        for (String[] p : params.getBodyParams()) {
            if (name.equals(p[0])) {
                return true;
            }
        }
        return false;
    }
}
