/*
 * Checks both ImageBrowserActivity modes. Each picture is uploaded with a distinct width, so the
 * width of the shown bitmap tells which image is on the current page. Album mode takes a list of
 * paths and a start position; photo mode takes one "path"; both show their images in a ViewPager
 * that is read through shownWidth().
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** 图片浏览：相册从给定位置开始，显示该位置的服务器图片；单张照片模式 */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowserActivityTest {

    static {
        StandIn.start();
    }

    @Test
    public void albumOpensAtPosition() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                TestScreens.upload(TestScreens.png(70, 20, 0xFF0000)),
                TestScreens.upload(TestScreens.png(90, 20, 0x00FF00)),
                TestScreens.upload(TestScreens.png(110, 20, 0x0000FF))));
        // Position 2 is the third path, the 110-pixel picture, so the pager must start there.
        Intent intent = new Intent().putExtra("image_type", "image_album").putExtra("images", paths).putExtra("position", 2);
        ImageBrowserActivity screen = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewPager);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // Images load asynchronously, so the test waits until the current page shows a bitmap 110
        // wide.
        StandIn.await(() -> shownWidth(pager) == 110);
    }

    @Test
    public void photoShowsOnePicture() throws Exception {
        String path = TestScreens.upload(TestScreens.png(130, 20, 0x888888));
        // Photo mode takes one "path" instead of a list, giving a pager of exactly one page.
        Intent intent = new Intent().putExtra("image_type", "image_photo").putExtra("path", path);
        ImageBrowserActivity screen = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewPager);

        assertEquals(1, pager.getAdapter().getCount());
        StandIn.await(() -> shownWidth(pager) == 130);
    }

    /** 当前页（左边与翻页位置对齐的那张）图片的宽，未载入为 -1 */
    private static int shownWidth(ViewPager pager) {
        // Layout gives each page its left edge. The current page is the one whose left equals the
        // pager's scrollX, and it counts as loaded only once it holds a BitmapDrawable. For
        // example, with position 2 and pages 70, 90 and 110 wide, the loop returns 110.
        TestScreens.layout(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX() && ((ImageView) page).getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap().getWidth();
            }
        }
        return -1;
    }
}
