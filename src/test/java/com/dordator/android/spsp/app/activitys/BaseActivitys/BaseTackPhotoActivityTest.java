/*
 * Tests the shared photo and video capture base screen through a minimal subclass. Each capture
 * test starts a pick either through FileUtil's chooser dialog or through the camera call, and
 * checks the request code the base screen used. It then returns a result through Robolectric and
 * reads what the subclass recorded: the local path passed to takeSuccess, or the fileUrl extra of
 * a video result. The last test checks how ImageUtil joins image URLs.
 */
package com.dordator.android.spsp.app.activitys.BaseActivitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseTackPhotoActivityTest {

    /**
     * Gives the base screen a stock layout and records what its callbacks receive, so tests can
     * assert on fields instead of on a real screen.
     */
    @ContentView(android.R.layout.simple_list_item_1)
    public static class PhotoActivity extends BaseTackPhotoActivity {
        String taken;
        String video;

        /**
         * Left empty so that setup runs only the base screen's own work.
         */
        @Override
        protected void init() {
        }

        @Override
        public void takeSuccess(String localPath) {
            // The base call runs first; taken is set only after it returns.
            super.takeSuccess(localPath);
            taken = localPath;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // 346 is the request code the video test expects from the chooser's third item;
            // results that carry no data are ignored.
            if (requestCode == 346 && data != null) {
                video = data.getStringExtra("fileUrl");
            }
        }
    }

    @Test
    public void albumPickReachesTakeSuccess() throws Exception {
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        File photo = new File(activity.getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // Three bytes are enough here, because only the path is compared, not the contents.
        out.write(new byte[]{1, 2, 3});
        out.close();

        FileUtil.showSelectDialog(activity, "");
        // Item index 1 must start request 126, and its result must deliver the file's absolute
        // path.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(126, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertEquals(photo.getAbsolutePath(), activity.taken);
    }

    @Test
    public void cameraPhotoSurvivesRecreation() {
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class).setup();
        controller.get().takePic();
        String photo = controller.get().file.getAbsolutePath();
        // 相机在前台时本界面被回收，回来时重建
        PhotoActivity activity = controller.recreate().get();
        // The result carries no data Intent, so the asserted path can only come from what the
        // recreated instance kept from the old one.
        activity.onActivityResult(126, Activity.RESULT_OK, null);

        assertEquals(photo, activity.taken);
    }

    @Test
    public void recordedVideoUriBecomesFileUrl() throws Exception {
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        Uri uri = Uri.parse("content://com.example.camera/video/7");
        byte[] bytes = new byte[]{9, 8, 7, 6};
        // The shadow resolver serves these bytes for the content URI, so the screen must copy them
        // out of the stream into a local file.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));

        FileUtil.showSelectFiles(activity, "");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(346, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // The local copy named by fileUrl is compared byte for byte with what the resolver served.
        assertArrayEquals(bytes, Files.readAllBytes(new File(activity.video).toPath()));
    }

    @Test
    public void getImagesSkipsAddTile() {
        List<ImageModel> list = new ArrayList<ImageModel>();
        for (String url : new String[]{"a.jpg", "b.jpg"}) {
            ImageModel model = new ImageModel();
            model.setUrl(url);
            list.add(model);
        }
        ImageModel add = new ImageModel();
        add.setIsAdd(true);
        list.add(add);

        // The add tile has no URL and is left out of the comma-joined string.
        assertEquals("a.jpg,b.jpg", ImageUtil.getImages(list));
        // getImages must not remove the add tile from the caller's list.
        assertEquals(3, list.size());
    }
}
