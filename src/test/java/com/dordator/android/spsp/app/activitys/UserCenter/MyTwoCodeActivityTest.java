/*
 * Checks the my-QR-code screen. When logged in, the ImageView's bitmap is read back pixel by pixel
 * and decoded with ZXing, and the decoded text must equal the user's userName shown beside it.
 * When no one is logged in, a login-first toast appears and no image is set.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** 我的二维码：显示的二维码能识别出本人账号；未登录时不显示 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTwoCodeActivityTest {

    static {
        // Runs once at class load, before either test.
        StandIn.start();
    }

    @Test
    public void qrCodeHoldsMyAccount() throws Exception {
        JSONObject user = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "code1234");
        // The screen reads the logged-in user set up by TestUsers.loggedIn just above, so the two
        // calls must stay in this order.
        MyTwoCodeActivity screen = Robolectric.buildActivity(MyTwoCodeActivity.class).setup().get();

        assertEquals(user.getString("userName"), ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        // This cast assumes the ImageView holds a BitmapDrawable. NATIVE graphics mode on the
        // class lets the bitmap carry real pixels that ZXing can read.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies all width × height ARGB pixels row by row, using the width as the stride, in the
        // packed int form RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns the luminance into black and white. MultiFormatReader.decode
        // throws if no code is found, which is why the test declares throws Exception.
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(user.getString("userName"), text);
    }

    @Test
    public void notLoggedInShowsNoCode() {
        MyTwoCodeActivity screen = Robolectric.buildActivity(MyTwoCodeActivity.class).setup().get();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Besides the toast, the image view has no drawable at all.
        assertNull(((ImageView) screen.findViewById(R.id.iv_code)).getDrawable());
    }
}
