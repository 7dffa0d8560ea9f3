/*
 * Checks a server for a newer build of the app, then downloads and installs it. CheckVersion posts
 * the installed version code and an optional token, parses the reply into updateInfo, and compares
 * its versionNo with clientVersion. A newer version opens a notice dialog unless it was ignored;
 * otherwise control moves on to the login screen or a listener. The dialog's OK starts downloadAPK
 * on a worker thread, where writeApk streams bytes to a file and posts messages to a Handler that
 * updates progress and launches the installer. Two more downloads fetch fixed packages for a
 * CircleBarView, sharing the qfIsDownLoad guard, the static save paths and the progress field.
 */
package com.dordator.android.spsp.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.http.HttpUtils;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.UserCenter.LoginActivity;
import com.dordator.android.spsp.app.utils.DialogUtils;
import com.dordator.android.spsp.app.widget.views.CircleBarView;
import com.dordator.android.spsp.app.widget.views.ProgressButton;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {

    /* download states */
    private static final int DOWNLOADING = 1;
    /**
     * These values are the Message.what codes that writeApk posts and that mHandler, mHandlerBX
     * and mHandlerJw switch on.
     */
    private static final int DOWNLOADED = 2;
    private static final int DOWNLOAD_FAILED = 3;
    private static String TAG = "UpdateManager";

    /**
     * These paths are static, so every instance shares them and each constructor overwrites them.
     * The first constructor rebuilds only saveFileName and the second rebuilds only the BX and JW
     * names, so a name whose constructor never ran keeps this default root.
     */
    private static String savePath = "/sdcard/updateAPK/";
    private static String saveFileName = savePath + "apkName.apk";
    private static String saveBXFileName = savePath + "BXapkName.apk";
    private static String saveJWFileName = savePath + "JWapkName.apk";

    /**
     * The download percentage. writeApk writes it on the worker thread, and the handlers read it
     * when a DOWNLOADING message arrives.
     */
    private int progress;

    /**
     * Set in the success callback only when the server's versionNo is above clientVersion;
     * doIgnore saves it and isIgnore compares against it.
     */
    private Integer newVersionNo;

    /**
     * Takes the progress from msg.arg1 rather than the progress field. The downloads in this class
     * post to mHandler, mHandlerBX or mHandlerJw instead, and progressButton must be set before
     * any message arrives here.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            progressButton.setProgress(msg.arg1);
        }
    };

    /**
     * writeApk checks this after each chunk it writes; when it is true the loop ends without
     * posting DOWNLOADED.
     */
    private boolean cancelFlag = false;

    private Context mContext;
    private ProgressButton progressButton;
    private CircleBarView CircleBarView;
    private JSONObject updateInfo;
    private HttpUtils httpUtils;
    /**
     * Stays at 1, or at the previous check's value, when getVersionCode throws in CheckVersion.
     */
    private int clientVersion = 1;
    private String userId;

    private String updateDescription = "\u66f4\u65b0\u63cf\u8ff0";

    private AlertDialog alertDialog1;
    private Dialog alertDialog2;

    private ProgressBar mProgress;

    private boolean forceUpdate = true;


    /**
     * Copied from isClose by CheckVersion; when true, installAPK finishes the current activity
     * before opening the installer.
     */
    private boolean isFromFlash = false;


    /**
     * Moves savePath to the app's external cache directory. That path has no trailing separator,
     * so the file name is joined with a leading slash.
     */
    public UpdateManager(Context context) {
        this.mContext = context;
        httpUtils = new HttpUtils(20000);

        savePath = mContext.getExternalCacheDir().getPath();
        saveFileName = savePath + "/apkName.apk";

    }

    /**
     * Used for the CircleBarView downloads, so only the BX and JW file names are rebuilt under the
     * cache directory.
     */
    public UpdateManager(Context context, CircleBarView cp) {
        this.mContext = context;
        this.CircleBarView = cp;
        httpUtils = new HttpUtils(20000);
        savePath = mContext.getExternalCacheDir().getPath();
        saveBXFileName = savePath + "/BXapkName.apk";
        saveJWFileName = savePath + "/JWapkName.apk";
    }

    public void showNoticeDialog(boolean isClose) {

        String versionStr = "", remarkStr = "";
        try {
            versionStr = updateInfo.getString("name");
            remarkStr = updateInfo.getString("remark");
        } catch (Exception ex) {

        }


        boolean isForce = true;
        if ("2".equals(updateInfo.getString("isUpgrade"))) {
            isForce = false;
        }

        new DialogUtils().showCustomDialog(mContext, isForce, isClose, new DialogUtils.onDlgClikLisener() {
            @Override
            public void okClik(View v) {

                // The view passed to okClik is cast to ProgressButton and kept, so mHandler can
                // show download progress on it.
                progressButton = (ProgressButton) v;
                showDownloadDialog();

            }

            @Override
            public void cancelClik(View v) {
                if (isClose) {
                    // Records that this dialog path has already navigated; both complete callbacks
                    // check the flag before navigating themselves.
                    hasSkip = true;
                    if (goLoginLisenter == null) {
                        ((BaseAppActivity) mContext).startActivity(LoginActivity.class, "\u767b\u5f55");
                        ((BaseAppActivity) mContext).finish();
                    } else {
                        goLoginLisenter.go();
                    }
                }
            }

            @Override
            public void ignoreClik(View v) {
                // The ignored version is saved before navigating, so the next automatic check can
                // skip the dialog.
                doIgnore();
                if (isClose) {
                    hasSkip = true;
                    if (goLoginLisenter == null) {
                        ((BaseAppActivity) mContext).startActivity(LoginActivity.class, "\u767b\u5f55");
                        ((BaseAppActivity) mContext).finish();
                    } else {
                        goLoginLisenter.go();
                    }
                }
            }

            @Override
            public void getContentView(View v) {


                // Fills the dialog layout's version and remark views from the current updateInfo;
                // the + "" turns a missing remark into the text "null" rather than passing null.
                String versionStr = updateInfo.getString("name");
                String remarkStr = updateInfo.getString("remark");
                TextView tv_version = (TextView) v.findViewById(R.id.tv_version);
                TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
                tv_content.setText(remarkStr + "");
                tv_version.setText("\u7248\u672c\u53f7 \uff1av" + versionStr);

            }

            @Override
            public void getDlg(Dialog dlg) {
                // Kept so mHandler can dismiss the dialog when the download finishes.
                alertDialog2 = dlg;
            }
        });
    }

    /**
     * Saves {"versionNo": n} as JSON under the "ignoreTag" preference, replacing any earlier
     * ignored version.
     */
    private void doIgnore() {
        JSONObject object = new JSONObject();
        object.put("versionNo", newVersionNo);
        String ignoreTag = object.toJSONString();
        PreferencesUtil.getInstatnce(mContext).save("ignoreTag", ignoreTag);
    }

    /* whether the user chose to ignore this version */
    private boolean isIgnore() {
        // Returns true when the saved number is at least newVersionNo. For example, ignoring 5
        // suppresses an offer of 5, but an offer of 6 shows the dialog again. A missing or
        // malformed tag, or a null newVersionNo (the unboxing throws and is caught), yields false.
        boolean ignore = false;

        String ignoreTag = PreferencesUtil.getInstatnce(mContext).getString("ignoreTag", "");

        if (!TextUtils.isEmpty(ignoreTag)) {
            try {
                JSONObject ignoreObj = JSONObject.parseObject(ignoreTag);
                int oldNo = ignoreObj.getInteger("versionNo");
                if (newVersionNo <= oldNo) {
                    ignore = true;
                }
            } catch (Exception ex) {

            }

        }

        return ignore;
    }

    /**
     * Starts the download straight away; no separate progress dialog is built here.
     */
    public void showDownloadDialog() {
        downloadAPK();
    }

    /**
     * Downloads updateInfo's path, resolved against UrlConfig.BASE_IMAGE_URL, into saveFileName on
     * a new thread. Any exception, including a missing path or a connection error, posts
     * DOWNLOAD_FAILED to mHandler.
     */
    public void downloadAPK() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(UrlConfig.BASE_IMAGE_URL + updateInfo.getString("path"));

                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    File file = new File(savePath);
                    // mkdir creates only the last directory level, so the parent of savePath must
                    // already exist.
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File ApkFile = new File(saveFileName);
                    writeApk(is, length, ApkFile, mHandler);

                } catch (Exception e) {
                    mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                    e.printStackTrace();

                } finally {
                    if (conn != null) {
                        // Runs after writeApk has returned or thrown, and writeApk has already
                        // closed the input stream.
                        conn.disconnect();
                    }
                }

            }
        }).start();
    }

    /**
     * 把下载流写进 ApkFile，边写边通过 handler 报进度；写完、取消或出错后都关闭文件和流
     */
    private void writeApk(InputStream is, int length, File ApkFile, Handler handler) throws IOException {
        FileOutputStream fos = new FileOutputStream(ApkFile);
        try {
            int count = 0;
            byte buf[] = new byte[1024];

            // Each pass adds numread to count and reports a percentage before checking for the
            // end, so the final read also posts DOWNLOADING. With length 2048, two reads of 1024
            // give 50 and then 100. The third read returns -1, so count becomes 2047 and progress
            // 99 before DOWNLOADED is sent.
            do {
                int numread = is.read(buf);
                count += numread;
                progress = (int) (((float) count / length) * 100);
                handler.sendEmptyMessage(DOWNLOADING);
                // A return of 0 or less ends the loop as a completed download; an IOException
                // instead propagates to the caller, which posts DOWNLOAD_FAILED.
                if (numread <= 0) {
                    handler.sendEmptyMessage(DOWNLOADED);
                    break;
                }

                fos.write(buf, 0, numread);
            } while (!cancelFlag);

        } finally {
            // The finally block runs on normal end, cancel and exception alike, so the file and
            // the network stream are closed on every path that reaches it.
            fos.close();
            is.close();
        }
    }

    /**
     * Builds the path from savePath and the literal name instead of saveBXFileName; both point at
     * the same file once the second constructor has run. If the file is missing, the method
     * returns without any message.
     */
    private void installAPK_BX() {
        File apkFile = new File(savePath, "BXapkName.apk");
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);

    }

    /**
     * Mirrors installAPK_BX for the JW package file.
     */
    private void installAPK_JW() {
        File apkFile = new File(savePath, "JWapkName.apk");
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);

    }

    /**
     * Returns silently when the download left no file. When isFromFlash is true, mContext must be
     * a BaseAppActivity, because it is cast and finished before the installer starts.
     */
    public void installAPK() {
        File apkFile = new File(saveFileName);
        if (!apkFile.exists()) {
            return;
        }
        if (isFromFlash) {
            ((BaseAppActivity) mContext).finish();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);


    }

    /* current version code of the installed app */
    private int getVersionCode(Context context) throws Exception {
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(
                context.getPackageName(), 0);
        versionCode = packInfo.versionCode;

        return versionCode;
    }

    /**
     * Returns the version name of the installed app.
     *
     * @param context context
     * @return version name
     * @throws Exception
     */
    public String getVersionName(Context context) throws Exception {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(
                context.getPackageName(), 0);
        versionName = packInfo.versionName;

        return versionName;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the UpdateManager, so
     * the object must be built on a thread with a Looper (normally the main thread) for these UI
     * calls to run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    if (progressButton != null) {
                        progressButton.setProgress(progress);
                    }
                    break;
                case DOWNLOADED:
                    if (alertDialog2 != null) {
                        alertDialog2.dismiss();
                    }
                    // The dialog is dismissed first, then installAPK checks that the file exists
                    // and opens the package installer.
                    installAPK();
                    break;
                case DOWNLOAD_FAILED:
                    Toast.makeText(mContext, "\u7f51\u7edc\u65ad\u5f00\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5", Toast.LENGTH_LONG).show();
                    break;
                default:
                    ;
            }
        }

        ;
    };

    /**
     * Serves downLoadQunFangBxApk. It clears qfIsDownLoad on success and on failure so another
     * download can start, and it installs only when a CircleBarView is attached.
     */
    private Handler mHandlerBX = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    if (CircleBarView != null) {
                        CircleBarView.setProgress(progress);
                    }
                    break;
                case DOWNLOADED:
                    qfIsDownLoad = false;
                    if (CircleBarView != null) {
                        CircleBarView.setVisibility(View.GONE);
                        installAPK_BX();
                    }
                    break;
                case DOWNLOAD_FAILED:
                    qfIsDownLoad = false;
                    if (CircleBarView != null) {
                        CircleBarView.setVisibility(View.GONE);
                    }
                    Toast.makeText(mContext, "\u7f51\u7edc\u65ad\u5f00\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5", Toast.LENGTH_LONG).show();
                    break;
                default:
                    ;
            }
        }

        ;
    };

    /**
     * Same as mHandlerBX, but it installs the JW package file.
     */
    private Handler mHandlerJw = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    if (CircleBarView != null) {
                        CircleBarView.setProgress(progress);
                    }
                    break;
                case DOWNLOADED:
                    qfIsDownLoad = false;
                    if (CircleBarView != null) {
                        CircleBarView.setVisibility(View.GONE);
                        installAPK_JW();
                    }
                    break;
                case DOWNLOAD_FAILED:
                    qfIsDownLoad = false;
                    if (CircleBarView != null) {
                        CircleBarView.setVisibility(View.GONE);
                    }
                    Toast.makeText(mContext, "\u7f51\u7edc\u65ad\u5f00\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5", Toast.LENGTH_LONG).show();
                    break;
                default:
                    ;
            }
        }

        ;
    };

    /**
     * A single flag guards both the BX and the JW download, so one running download blocks the
     * other. It is set by the get methods and cleared by the handlers.
     */
    private boolean qfIsDownLoad = false;

    /**
     * Adds the current time in milliseconds as a query parameter, so every request uses a distinct
     * URL. If a download is already running, it only shows a toast; the cast is wrapped because
     * mContext may not be a BaseAppActivity, and any exception is swallowed.
     */
    public void getBaiXingApk() {
        if (qfIsDownLoad) {
            try {
                ((BaseAppActivity) mContext).showCustomToast("\u6b63\u5728\u4e0b\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
            } catch (Exception ex) {

            }
        } else {
            String time = "?time=" + System.currentTimeMillis();
            String url = "https://apk-cdn.example/bx.apk" + time;
            downLoadQunFangBxApk(url);
            // Set after the thread starts. When called on the handler's thread, no message can be
            // handled before this method returns, so the set always comes before the handler
            // clears it.
            qfIsDownLoad = true;
        }
    }


    /**
     * Same guard and timestamped URL as getBaiXingApk, but it downloads the JW package.
     */
    public void getJingWuApk() {
        if (qfIsDownLoad) {
            try {
                ((BaseAppActivity) mContext).showCustomToast("\u6b63\u5728\u4e0b\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
            } catch (Exception ex) {

            }
        } else {
            String time = "?time=" + System.currentTimeMillis();
            String url = "https://apk-cdn.example/jw.apk" + time;
            downLoadQunFangJwApk(url);
            qfIsDownLoad = true;
        }

    }

    /**
     * Worker-thread download into saveBXFileName. If that file does not exist, an empty file with
     * the same literal name is created under savePath before writeApk opens it, and progress and
     * outcome go to mHandlerBX.
     */
    private void downLoadQunFangBxApk(final String downUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(downUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File ApkFile = new File(saveBXFileName);
                    LogUtil.e(" ApkFile.exists()------" + ApkFile.exists());
                    if (!ApkFile.exists()) {
                        ApkFile = new File(savePath, "BXapkName.apk");
                        ApkFile.createNewFile();
                    }
                    writeApk(is, length, ApkFile, mHandlerBX);

                } catch (Exception e) {
                    mHandlerBX.sendEmptyMessage(DOWNLOAD_FAILED);
                    e.printStackTrace();

                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

            }
        }).start();
    }

    /**
     * Same flow as downLoadQunFangBxApk, but it writes to saveJWFileName and reports to
     * mHandlerJw.
     */
    private void downLoadQunFangJwApk(final String downUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {

                    URL url = new URL(downUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File ApkFile = new File(saveJWFileName);
                    if (!ApkFile.exists()) {
                        ApkFile = new File(savePath, "JWapkName.apk");
                        ApkFile.createNewFile();
                    }
                    writeApk(is, length, ApkFile, mHandlerJw);

                } catch (Exception e) {
                    mHandlerJw.sendEmptyMessage(DOWNLOAD_FAILED);
                    e.printStackTrace();

                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

            }
        }).start();
    }

    /**
     * hasReturn is set by both callbacks, though nothing in this class reads it. hasSkip is reset
     * at the start of every check.
     */
    boolean hasReturn = false;
    private boolean hasSkip = false;

    /**
     * Always returns true at once; the result arrives later through the HttpUtil callbacks. The
     * version code is read twice: if the second read throws, neither versionNo nor category is
     * added to the request. The token is sent only when the stored user has a non-empty one.
     * context must be a BaseAppActivity because of the casts below.
     */
    public boolean CheckVersion(Context context, String urlRe, final Boolean showToast, final Boolean isClose) {
        isFromFlash = isClose;
        hasReturn = false;
        hasSkip = false;
        try {
            clientVersion = getVersionCode(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mContext = context;
        EGRequestParams params = new EGRequestParams();

        JSONObject user = PreferencesUtil.getInstatnce(context).getUser(context);

        String token = "";
        if (user != null) {
            token = user.getString("token");
        }

        String tokenAndApi = UrlConfig.API_TOKEN;

        if (!StringUtils.isEmpty(token)) {
            tokenAndApi = token + UrlConfig.API_TOKEN;
            params.addBodyParameter("token", token);
        }

        try {
            int versionCode = getVersionCode(context);

            params.addBodyParameter("versionNo", versionCode + "");
            params.addBodyParameter("category", "1");


        } catch (Exception ex) {
            ex.printStackTrace();
        }


        HttpUtil.postNoProcess2((BaseAppActivity) context, urlRe, params, new HttpUtil.Ok() {
            @Override
            public void success(String arg0) {
                hasReturn = true;
                try {
                    // A parse failure sets updateInfo to null, so a malformed reply only shows the
                    // raw text, and only on a manual check (showToast true).
                    updateInfo = JSONObject.parseObject(arg0);
                } catch (Exception ex) {
                    updateInfo = null;
                }

                if (updateInfo != null) {

                    LogUtil.i(TAG, new Throwable(updateInfo
                            .getString("path")));

                    LogUtil.i(TAG, new Throwable("versionCode=" + clientVersion + "====updateInfo.getVERSIONNO()==" + updateInfo.getInteger("versionNo")));




                    // getIntValue gives 0 for a missing versionNo, so such a reply never counts as
                    // newer. Example: server 12 and installed 10 is newer. On an automatic check
                    // (showToast false) with 12 already ignored, it goes straight to login;
                    // otherwise it shows the dialog.
                    if (updateInfo.getIntValue("versionNo") > clientVersion) {
                        newVersionNo = updateInfo.getInteger("versionNo");

                        LogUtil.i(TAG, new Throwable("\u6709\u65b0\u7248\u672c"));

                        if (isIgnore() && !showToast) {
                            ((BaseAppActivity) mContext).startActivity(LoginActivity.class, "\u767b\u5f55");
                            ((BaseAppActivity) mContext).finish();
                        } else {
                            showNoticeDialog(isClose);
                        }

                    } else {
                        // An equal or older server version shows a toast on a manual check; an
                        // automatic check goes on to the login screen.
                        if (showToast) {
                            Toast.makeText(mContext, "\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\uff01", Toast.LENGTH_LONG).show();
                        } else {
                            ((BaseAppActivity) mContext).startActivity(LoginActivity.class, "\u767b\u5f55");
                            ((BaseAppActivity) mContext).finish();
                        }

                    }
                } else {
                    if (showToast) {
                        Toast.makeText(mContext, arg0 + "", Toast.LENGTH_LONG).show();
                    }

                }
            }

            @Override
            public void complete(String arg0) {
                // Navigates to login unless hasSkip was set by the dialog's cancel or ignore
                // handler.
                hasReturn = true;
                if (!hasSkip) {
                    ((BaseAppActivity) mContext).startActivity(LoginActivity.class, "\u767b\u5f55");
                    ((BaseAppActivity) mContext).finish();
                }
            }
        });


        return true;
    }

    /**
     * When null, the default next step is to start LoginActivity and finish. Only the
     * five-argument CheckVersion sets this field, and it is never cleared, so later four-argument
     * checks and their dialog callbacks still use the stored listener.
     */
    private onGoLoginLisenter goLoginLisenter = null;


    public boolean CheckVersion(Context context, String urlRe, final Boolean showToast, final Boolean isClose, onGoLoginLisenter lisenter) {
        isFromFlash = isClose;
        hasReturn = false;
        hasSkip = false;
        goLoginLisenter = lisenter;
        try {
            clientVersion = getVersionCode(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mContext = context;
        EGRequestParams params = new EGRequestParams();

        JSONObject user = PreferencesUtil.getInstatnce(context).getUser(context);

        String token = "";
        if (user != null) {
            token = user.getString("token");
        }

        String tokenAndApi = UrlConfig.API_TOKEN;

        if (!StringUtils.isEmpty(token)) {
            tokenAndApi = token + UrlConfig.API_TOKEN;
            params.addBodyParameter("token", token);
        }

        try {
            int versionCode = getVersionCode(context);

            params.addBodyParameter("versionNo", versionCode + "");
            params.addBodyParameter("category", "1");


        } catch (Exception ex) {
            ex.printStackTrace();
        }


        HttpUtil.postNoProcess2((BaseAppActivity) context, urlRe, params, new HttpUtil.Ok() {
            @Override
            public void success(String arg0) {
                hasReturn = true;
                try {
                    updateInfo = JSONObject.parseObject(arg0);
                } catch (Exception ex) {
                    updateInfo = null;
                }

                if (updateInfo != null) {

                    LogUtil.i(TAG, new Throwable(updateInfo
                            .getString("path")));

                    LogUtil.i(TAG, new Throwable("versionCode=" + clientVersion + "====updateInfo.getVERSIONNO()==" + updateInfo.getInteger("versionNo")));


                    if (updateInfo.getIntValue("versionNo") > clientVersion) {
                        LogUtil.i(TAG, new Throwable("\u6709\u65b0\u7248\u672c"));

                        newVersionNo = updateInfo.getInteger("versionNo");


                        if (isIgnore() && !showToast) {
                            ((BaseAppActivity) mContext).startActivity(LoginActivity.class, "\u767b\u5f55");
                            ((BaseAppActivity) mContext).finish();
                        } else {
                            showNoticeDialog(isClose);
                        }


                    } else {
                        if (showToast) {
                            Toast.makeText(mContext, "\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\uff01", Toast.LENGTH_LONG).show();
                        } else {

                            if (goLoginLisenter == null) {
                                ((BaseAppActivity) mContext).startActivity(LoginActivity.class, "\u767b\u5f55");
                                ((BaseAppActivity) mContext).finish();
                            } else {
                                goLoginLisenter.go();
                            }

                        }

                    }
                } else {
                    if (showToast) {
                        Toast.makeText(mContext, arg0 + "", Toast.LENGTH_LONG).show();
                    }

                }
            }

            @Override
            public void complete(String arg0) {
                hasReturn = true;
                if (!hasSkip) {

                    if (goLoginLisenter == null) {
                        ((BaseAppActivity) mContext).startActivity(LoginActivity.class, "\u767b\u5f55");
                        ((BaseAppActivity) mContext).finish();
                    } else {
                        goLoginLisenter.go();
                    }


                }
            }
        });


        return true;
    }


    /**
     * Called in place of starting LoginActivity and finishing mContext, wherever a listener has
     * been supplied.
     */
    public interface onGoLoginLisenter {
        public void go();
    }
}
