/*
 * Test helpers that drive Robolectric screens of the app and also talk to the server directly. png
 * and qr write images to temporary PNG files through the shared write step. pickFromAlbum hands
 * such a file back to a screen as an album result, and addPhoto and deleteDuringUpload combine it
 * with row to work a photo grid. choose relies on layout, row and withText to open a picker, wait
 * for its rows, click one and pass the result back to the caller. upload posts a file as multipart
 * and returns the server's data field, so tests can put photos on the server without going through
 * a screen.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试用：做 PNG 图片（纯色或二维码），在打开的“拍照/从相册选择”对话框里选相册并交回照片，
 * 直接上传文件到替身服务器，按文字找控件，排出列表的行，经选择界面选一项并把结果交回；
 * 读、填控件的文字，选日期，加照片，提交时的提示。
 */
public final class TestScreens {

    private TestScreens() {
    }

    /** w×h 的纯色 PNG */
    public static File png(int w, int h, int rgb) throws Exception {
        // TYPE_INT_RGB has no alpha, so only the low 24 bits of rgb matter; every pixel gets the
        // same value.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        return write(image);
    }

    /** 内容为 text 的二维码 PNG（zxing 编码） */
    public static File qr(String text) throws Exception {
        // Encodes at a requested size of 300×300 with UTF-8 so that non-ASCII text survives; the
        // matrix may come back larger, so the image is sized from m rather than from 300.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Set module bits become black and clear bits become white.
                image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return write(image);
    }

    private static File write(BufferedImage image) throws Exception {
        // Each call creates a new temp file named photo…png; nothing here deletes it.
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** 最近的选择对话框里点“从相册选择”，把 photo 作为相册的结果交回 activity */
    public static void pickFromAlbum(Activity activity, File photo) {
        // Item index 1 is the chooser's second entry, the album one; the chooser dialog must
        // already be open, or there is no latest dialog to click.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The album request must use code 126; receiveResult below matches the result to this
        // started intent.
        assertEquals(126, started.requestCode);
        // The photo goes back as a file Uri in the result data, with RESULT_OK.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** 上传到 file/upload，回答服务器路径 */
    public static String upload(File file) throws Exception {
        String boundary = "----testBoundary";
        // Posts to the upload address from UrlConfig; setDoOutput must be called before
        // getOutputStream.
        HttpURLConnection conn = (HttpURLConnection) new URL(UrlConfig.UP_LOAD_FILE).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream os = conn.getOutputStream()) {
            // A single part named fileName holds the raw PNG bytes, framed by the boundary; the
            // trailing --boundary-- closes the body.
            os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileName\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            os.write(Files.readAllBytes(file.toPath()));
            os.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream is = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the copy.
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        // The reply is JSON; its data string is the path the server gives the stored file.
        return com.alibaba.fastjson.JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).getString("data");
    }

    /** view 之下文字为 text 的第一个 TextView，没有为 null */
    public static TextView withText(View view, String text) {
        // Searches depth-first in child order, checking the view itself before its children, so an
        // outer match wins over a nested one.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Also returns null for a view that is neither a TextView nor a ViewGroup.
        return null;
    }

    /** 按当前数据排出 list 的各行（界面不一定已排版），回答第 i 行 */
    public static View row(com.dordator.android.weight.listViews.RecyclerView list, int i) {
        // RecyclerView only creates child views during layout, so the list must be measured and
        // laid out before getChildAt can see any rows.
        layout(list);
        // getChildAt counts attached children, not adapter positions, and returns null when i is
        // out of range; callers use that null to mean the rows have not loaded yet.
        return list.getRecyclerView().getChildAt(i);
    }

    /** 把 view 所在的整个界面排版一次 */
    public static void layout(View view) {
        View root = view.getRootView();
        // Width is fixed at 480 px; height may grow to 4000 px, so a long list lays out many rows
        // in one pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    /**
     * 点 caller 上的 viewId 打开选择界面 picker（请求码 1），等它从服务器取到选项，点文字为 choice 的一行，
     * 把它的结果交回 caller；回答结果的 extras
     */
    public static android.os.Bundle choose(Activity caller, int viewId, Class<? extends Activity> picker, String choice) {
        caller.findViewById(viewId).performClick();
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The click must have started exactly this picker, with request code 1.
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        Activity screen = org.robolectric.Robolectric.buildActivity(picker, started.intent).setup().get();
        final com.dordator.android.weight.listViews.RecyclerView list = screen.findViewById(com.dordator.android.spsp.R.id.recyclerView);
        // Waits until the picker shows at least one row, that is, until its data has arrived.
        com.dordator.android.spsp.StandIn.await(() -> row(list, 0) != null);
        // The row is clicked through the TextView's parent, the view that holds the row.
        TextView item = withText(list.getRecyclerView(), choice);
        ((View) item.getParent()).performClick();
        // A single click must close the picker with RESULT_OK; its result intent is then given to
        // the caller as if the system had returned it.
        org.junit.Assert.assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, result);
        return result.getExtras();
    }

    /** activity 上 viewId 的文字 */
    public static String text(Activity activity, int viewId) {
        // Looks the id up from the decor view, so any view in the window can be reached.
        return text(activity.getWindow().getDecorView(), viewId);
    }

    /** view（如列表的一行）里 viewId 的文字 */
    public static String text(View view, int viewId) {
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    /** 在 activity 的 viewId 上填文字 */
    public static void fill(Activity activity, int viewId, String text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }

    /** 点 buttonId 提交，应提示 toast 且不关闭界面 */
    public static void submitExpecting(Activity activity, int buttonId, String toast) {
        activity.findViewById(buttonId).performClick();
        // Only the latest toast is compared, so an earlier toast with the same text would also
        // pass.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A failed check must leave the form open.
        assertFalse(activity.isFinishing());
    }

    /** 点 activity 上的 viewId 打开日期对话框，选 year-month(0 起)-day 并确定 */
    public static void pickDate(Activity activity, int viewId, int year, int month, int day) {
        activity.findViewById(viewId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month is zero-based, so month 0 means January.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, so the date listener's effects are visible
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 点照片列表（listId）最后的“添加”格，从相册选一张图片，等它上传完 */
    public static void addPhoto(Activity activity, int listId) throws Exception {
        addPhoto(activity, (com.dordator.android.weight.listViews.RecyclerView) activity.findViewById(listId));
    }

    /** 照片格 list 里点最后的“添加”，从相册选一张，等上传完 */
    public static void addPhoto(Activity activity, com.dordator.android.weight.listViews.RecyclerView list) throws Exception {
        // The add cell is the last item. For a grid holding only the add cell (count 1), row 0 is
        // clicked and the wait lasts until the count reaches 2.
        int before = list.getRecyclerView().getAdapter().getItemCount();
        row(list, before - 1).findViewById(R.id.addico).performClick();
        // A 16×16 solid image keeps the upload small.
        pickFromAlbum(activity, png(16, 16, 0x3366CC));
        StandIn.await(() -> list.getRecyclerView().getAdapter().getItemCount() == before + 1);
    }

    /**
     * 点照片格 list 的第 tap 格，从相册选一张；回答要等主线程空闲才处理，趁上传还未回来删去第 delete 格
     */
    public static void deleteDuringUpload(Activity activity, com.dordator.android.weight.listViews.RecyclerView list, int tap, int delete) throws Exception {
        // Unlike addPhoto, nothing waits here: the delete click runs right after the pick, before
        // the upload reply is handled on the main thread.
        row(list, tap).findViewById(R.id.addico).performClick();
        pickFromAlbum(activity, png(16, 16, 0x3366CC));
        row(list, delete).findViewById(R.id.delete).performClick();
    }

    /** 界面等对象 target 的私有字段 name 的值 */
    public static Object readField(Object target, String name) {
        try {
            // getDeclaredField looks only at target's own class, not its superclasses;
            // setAccessible lets private fields be read.
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }
}
