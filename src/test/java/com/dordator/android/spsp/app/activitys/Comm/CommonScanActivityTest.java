/*
 * Checks that CommonScanActivity decodes QR codes from album photos, with the behaviour set by the
 * intent extras: with type "batterycar" it finishes and returns the decoded text; in home mode it
 * opens a URL in a browser or shows plain text on screen; a photo with no code gives a toast.
 * NATIVE graphics mode gives the generated bitmaps real pixels for decoding.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dordator.android.spsp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 扫一扫：从相册选二维码照片识别；电动车销售取回结果，首页自己处理（网址开浏览器、文字显示） */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonScanActivityTest {

    @Test
    public void batterySaleGetsDecodedText() throws Exception {
        Intent intent = new Intent().putExtra("type", "batterycar");
        CommonScanActivity scan = Robolectric.buildActivity(CommonScanActivity.class, intent).setup().get();
        // pickFromAlbum hands the screen a picture made by qr() as if it came from the album.
        TestScreens.pickFromAlbum(scan, TestScreens.qr("http://qr.example/ebike/DC2024000123"));

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        // The result echoes "type" and carries the decoded text under "scanrestul".
        assertEquals("batterycar", result.getStringExtra("type"));
        assertEquals("http://qr.example/ebike/DC2024000123", result.getStringExtra("scanrestul"));
    }

    @Test
    public void homeScanOpensUrlOrShowsText() throws Exception {
        Intent intent = new Intent().putExtra("selectId", "");
        CommonScanActivity scan = Robolectric.buildActivity(CommonScanActivity.class, intent).setup().get();
        TestScreens.pickFromAlbum(scan, TestScreens.qr("https://www.example.org/notice?id=7"));
        // Text that is a URL is opened with ACTION_VIEW, and the text becomes the intent data.
        Intent browser = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/notice?id=7", browser.getDataString());

        // btn_select opens the album again, starting an ACTION_PICK intent.
        scan.findViewById(R.id.btn_select).performClick();
        TestScreens.pickFromAlbum(scan, TestScreens.qr("平安盾 用户 张三"));
        // Text that is not a URL is shown in tv_result.
        assertEquals("平安盾 用户 张三", ((TextView) scan.findViewById(R.id.tv_result)).getText().toString());
        // 最近打开的仍是相册，没有再开浏览器
        assertEquals(Intent.ACTION_PICK, shadowOf(scan).getNextStartedActivity().getAction());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void photoWithoutCodeIsReported() throws Exception {
        Intent intent = new Intent().putExtra("battery", "batterytype");
        CommonScanActivity scan = Robolectric.buildActivity(CommonScanActivity.class, intent).setup().get();
        // A 200×200 picture of one colour contains no code, so the screen shows a toast and stays
        // open.
        TestScreens.pickFromAlbum(scan, TestScreens.png(200, 200, 0xFFFFFF));
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
    }
}
