/*
 * Shows chooser dialogs that start camera, gallery, video or file-picker activities through a
 * TakePhotoHost, which is an activity or fragment base. It also turns the Uri that comes back into
 * a readable local path. Photos go through the host's takePic, and gallery images through the
 * REQUEST_PHOTO code. Video and files use other request codes, which the caller's result handling
 * must match. getPath tries the file path first, then the media store's data column, and finally
 * copies the content into the app cache. When no app can handle a request, a toast is shown
 * instead of the activity failing to start.
 */
package com.dordator.android.spsp.base.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dordator.android.core.LogUtil;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoFragment;
import com.dordator.android.spsp.app.activitys.BaseActivitys.TakePhotoHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选图/选视频/选文件的对话框，以及 Uri 与本地文件的转换。
 */
public class FileUtil {

    /**
     * 拍照 / 从相册选择，结果到 takeSuccess(路径)。url 是调用方点的图片（"" 为新增），对话框不用它。
     */
    public static void showSelectDialog(BaseTackPhotoActivity activity, String url) {
        // The activity serves both as the dialog context and as the host that starts the request.
        showPhotoDialog(activity, activity);
    }

    public static void showSelectDialog(BaseTackPhotoFragment fragment, String url) {
        // The fragment must be attached, since a detached fragment has no activity to host the
        // dialog. Requests are started through the fragment as host.
        showPhotoDialog(fragment.getActivity(), fragment);
    }

    /**
     * 附件：拍照、相册（到 takeSuccess），录像（请求码 346，路径在 "fileUrl"），文件（请求码 345，data.getData()）
     */
    public static void showSelectFiles(final BaseTackPhotoActivity activity, String url) {
        String[] items = new String[]{"拍照", "从相册选择", "录像", "选择文件"};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Items map by position: 0 is the camera, 1 the image gallery, 2 video
                        // capture, and 3 any openable file.
                        if (which == 0) {
                            activity.takePic();
                        } else if (which == 1) {
                            // Uses the same album intent and REQUEST_PHOTO code as the photo-only
                            // dialog, so one result handler serves both.
                            start(activity, activity, albumIntent(), TakePhotoHost.REQUEST_PHOTO);
                        } else if (which == 2) {
                            start(activity, activity, new Intent(MediaStore.ACTION_VIDEO_CAPTURE), TakePhotoHost.REQUEST_VIDEO);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            start(activity, activity, Intent.createChooser(intent, "选择文件上传"), TakePhotoHost.REQUEST_FILE);
                        }
                    }
                }).show();
    }

    /**
     * 录像 / 从相册选视频，结果以请求码 1 返回，路径在 "fileUrl"
     */
    public static void showSelectVideoDialog(final BaseTackPhotoActivity activity, String url) {
        String[] items = new String[]{"录像", "从相册选择"};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        if (which == 0) {
                            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        } else {
                            intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                        }
                        // The request code here is the literal 1, not a host constant, so the
                        // receiving result handler has to check for 1.
                        start(activity, activity, intent, 1);
                    }
                }).show();
    }

    /**
     * True only when external storage is mounted read-write; a read-only mount gives false.
     */
    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Uri 转本地路径：file: 直接取；content: 先查 _data，读不到就把内容复制到缓存目录。失败返回 ""
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated like a file: Uri, so its path is returned as is, for
        // example "/sdcard/a.jpg".
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // The _data path is used only if that file can actually be read; otherwise the content is
        // copied.
        String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        if (!StringUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /**
     * 应用自己文件的 content Uri（FileProvider，authority 为 包名.fileprovider），交给相机或查看应用
     */
    public static Uri getUriForFile(Context context, File file) {
        // The authority must match a FileProvider declared for this package, and the file must lie
        // under one of its configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static void showPhotoDialog(final Context context, final TakePhotoHost host) {
        String[] items = new String[]{"拍照", "从相册选择"};
        new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            host.takePic();
                        } else {
                            start(context, host, albumIntent(), TakePhotoHost.REQUEST_PHOTO);
                        }
                    }
                }).show();
    }

    private static Intent albumIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * Catches only ActivityNotFoundException, raised when no installed app handles the intent; the
     * user then sees a toast and nothing starts.
     */
    private static void start(Context context, TakePhotoHost host, Intent intent, int requestCode) {
        try {
            host.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the first row's value of one column, or null when the query fails, has no rows,
     * lacks the column or holds null. The cursor is closed on every path, including the early
     * return inside try.
     */
    private static String queryColumn(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // 有的提供者不认这一列
            LogUtil.e("query " + column + " of " + uri + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** 把 Uri 的内容复制到缓存目录，保留原文件名（或按类型取扩展名） */
    private static String copyToCache(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        // The display name keeps the picked file's own name. Without one, a name is built from the
        // MIME type, so image/png gives file.png and an unknown type gives plain file.
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        if (StringUtils.isEmpty(name)) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            name = "file" + (StringUtils.isEmpty(ext) ? "" : "." + ext);
        }
        // mkdirs returns false when the directory already exists; a real failure surfaces later as
        // an IOException from FileOutputStream.
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        // The time prefix keeps repeated picks of the same name apart. getName drops any directory
        // parts in the display name, so the copy stays inside picked.
        File out = new File(dir, System.currentTimeMillis() + "_" + new File(name).getName());
        InputStream in = null;
        OutputStream os = null;
        try {
            in = resolver.openInputStream(uri);
            // Some providers give no stream; then no file is created and "" is returned.
            if (in == null) {
                return "";
            }
            os = new FileOutputStream(out);
            // Copies in 8 KB chunks, writing only the n bytes each read actually returned.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.e("copy " + uri + ": " + e);
            // Deletes a partly written copy, so a failed read leaves no truncated file.
            out.delete();
            return "";
        } finally {
            // Both streams are closed on every path, including the early return when there is no
            // stream.
            close(in);
            close(os);
        }
    }

    /**
     * Skips null and ignores close errors.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
