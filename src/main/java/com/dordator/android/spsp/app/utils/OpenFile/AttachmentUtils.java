/*
 * Downloads an attachment on a new background thread into a Downloads folder under the app cache
 * directory. Back on the main thread, it fires an ACTION_VIEW intent so another app can show the
 * file, or shows a toast on failure. show is the only public entry point. download does blocking
 * HTTP I/O and must stay off the main thread, while open starts an activity and must run on it.
 * Each successful download replaces any existing file with the same local name.
 */
package com.dordator.android.spsp.app.utils.OpenFile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dordator.android.core.LogUtil;
import com.dordator.android.spsp.base.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 附件：下载到应用缓存目录，再用能打开该类型的应用打开（经 FileProvider 授权读取）。
 */
public class AttachmentUtils {

    /**
     * @param url       附件地址
     * @param ext       扩展名，决定打开方式
     * @param localName 保存的文件名
     */
    public static void show(final Context context, final Activity activity, final String url, final String ext, final String localName) {
        File dir = new File(context.getCacheDir(), Environment.DIRECTORY_DOWNLOADS);
        // The result of mkdirs is ignored. If the folder cannot be made, opening the output stream
        // in download throws an IOException and the user sees the failure toast.
        dir.mkdirs();
        final File file = new File(dir, localName);
        // The Handler is bound to the main looper, so the result is handled on the UI thread
        // whatever thread called show.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This is a blocking network call, run on this worker thread because Android
                // rejects network I/O on the main thread.
                final boolean ok = download(url, file);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            open(context, activity, file, ext);
                        } else {
                            Toast.makeText(context, "附件下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private static void open(Context context, Activity activity, File file, String ext) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URI comes from FileUtil, and the viewing app reads it through the read grant added
        // on the next line.
        intent.setDataAndType(FileUtil.getUriForFile(context, file), type == null ? "*/*" : type);
        // Without this flag the receiving app cannot read the granted URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The intent is started from the activity, so no NEW_TASK flag is needed.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开该附件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean download(String url, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // It allows 10 s to connect and 30 s without data on a read. A timeout surfaces as an
            // IOException and counts as failure.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Only HTTP 200 counts as success. Any other status, such as 404, returns false before
            // a file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            // The file is opened only after the status check, so a rejected request creates no
            // file here.
            OutputStream out = new FileOutputStream(file);
            try {
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (IOException e) {
            LogUtil.e("download " + url + ": " + e);
            // Removes any partly written file before reporting failure.
            file.delete();
            return false;
        } finally {
            // Releases the connection on every path, including the early non-200 return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
