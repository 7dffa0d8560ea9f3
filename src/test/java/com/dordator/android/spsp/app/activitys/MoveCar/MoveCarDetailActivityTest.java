/*
 * Drives the move-car detail screen under Robolectric. A request is created directly on the server
 * through HomeFixture.post with messNum 2 and smsCount 0, and the screen is then opened with the
 * returned id. The test checks the loaded fields and the call button's permission flow to 122. It
 * presses sendMessage until the remaining count reaches zero, finishes the request, and reopens it
 * to check the finished state. After the sends and after finishing, the server copy read by record
 * is compared with what the screen did.
 */
package com.dordator.android.spsp.app.activitys.MoveCar;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;

/**
 * 挪车申请详情：代码中没有界面创建挪车申请、也没有界面打开详情，申请直接放进替身服务器，详情带 id 打开；
 * 再次通知车主直到次数用完，挪车完成
 */
@RunWith(RobolectricTestRunner.class)
public class MoveCarDetailActivityTest {

    static {
        // Runs once when the class is initialised, before any test method, so the server used by
        // HomeFixture and TestScreens is up first.
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume, so its views exist on return;
     * each call builds a new instance that loads its data from the server by id.
     */
    private MoveCarDetailActivity open(String id) {
        Intent intent = new Intent(app, MoveCarDetailActivity.class).putExtra("id", id).putExtra("activityTitle", "挪车详情");
        return Robolectric.buildActivity(MoveCarDetailActivity.class, intent).setup().get();
    }

    @Test
    public void ownerIsNotifiedAgainUntilTheQuotaIsUsedAndTheRequestIsFinished() throws Exception {
        HomeFixture.login(app, "挪车甲");
        String token = PreferencesUtil.getInstatnce(app).getToken();
        String photo = TestScreens.upload(TestScreens.png(40, 30, 0x808080));
        // messNum 2 with smsCount 0 is what later shows as "还剩余2次", and category "02" shows as
        // 小型汽车; the text fields are URL-encoded before posting, and images is the path returned by
        // upload.
        String id = HomeFixture.post("moveCar/add", "token", token, "category", "02", "messNum", "2", "smsCount", "0",
                "licensePlate", URLEncoder.encode("皖A12345", "UTF-8"), "address", URLEncoder.encode("合肥市蜀山区长江西路1号", "UTF-8"),
                "intro", URLEncoder.encode("车辆挡住小区出口", "UTF-8"), "images", photo).getJSONObject("data").getString("id");

        MoveCarDetailActivity detail = open(id);
        // The plate is awaited first; the asserts that follow assume the whole record has been
        // bound to the views by then.
        StandIn.await(() -> "皖A12345".equals(text(detail, R.id.txt_chepai)));
        assertEquals("小型汽车", text(detail, R.id.txt_chepai_type));
        assertEquals("合肥市蜀山区长江西路1号", text(detail, R.id.address));
        assertEquals("车辆挡住小区出口", text(detail, R.id.intro));
        assertEquals("处理中", text(detail, R.id.tongzhi));
        assertEquals("还剩余2次", text(detail, R.id.times));
        // One posted image gives one item in the picture list.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.picRecyclerView)).getRecyclerView().getAdapter().getItemCount());

        // 呼叫 122：未授予拨号权限时先申请，授予后拨出
        detail.findViewById(R.id.call).performClick();
        // Robolectric records a runtime permission request as a started activity with this action,
        // so this proves the dial was held back for the permission.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(detail).getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(detail).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result is delivered by hand with request code 1 and a granted result, and the call
        // intent must follow it.
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:122", call.getDataString());

        // 再次通知两次：次数用完后按钮不可用
        detail.findViewById(R.id.sendMessage).performClick();
        // Each send lowers the shown count by one, here from 2 to 1, and changes the status from
        // 处理中 to 已通知.
        StandIn.await(() -> "还剩余1次".equals(text(detail, R.id.times)));
        assertEquals("短信发送成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("已通知", text(detail, R.id.tongzhi));
        detail.findViewById(R.id.sendMessage).performClick();
        StandIn.await(() -> "还剩余0次".equals(text(detail, R.id.times)));
        // At 0 left the button is disabled, and the server's smsCount has gone from 0 to 2.
        assertFalse(detail.findViewById(R.id.sendMessage).isEnabled());
        assertEquals(2, record(id).getIntValue("smsCount"));

        // Finishing closes the activity itself and sets the record's state to "5".
        detail.findViewById(R.id.move_over).performClick();
        StandIn.await(detail::isFinishing);
        assertEquals("移车完成！", ShadowToast.getTextOfLatestToast());
        assertEquals("5", record(id).getString("state"));

        // 完成的申请：显示已完成，三个按钮都不可用
        MoveCarDetailActivity done = open(id);
        // A fresh instance shows the finished state: 已完成, with call and move_over disabled and the
        // intro still filled.
        StandIn.await(() -> "已完成".equals(text(done, R.id.tongzhi)));
        assertFalse(done.findViewById(R.id.call).isEnabled());
        assertFalse(done.findViewById(R.id.move_over).isEnabled());
        assertTrue(text(done, R.id.intro).length() > 0);
    }

    /**
     * Reads the server's current copy of the request through moveCar/detail and returns its data
     * object.
     */
    private static JSONObject record(String id) {
        return HomeFixture.post("moveCar/detail", "id", id).getJSONObject("data");
    }
}
