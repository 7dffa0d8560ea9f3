/*
 * Checks GestureSettingDetailActivity opened for the second-level gesture (type 2) with no caller
 * around it. Drawing the same pattern twice saves the gesture and returns type=menu; two different
 * drawings save nothing. The saved gesture is read back from both the stored user and the server
 * record.
 */
package com.dordator.android.spsp.app.activitys.Gesture;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.base.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 首页点警务菜单而尚无二级手势时：画两次设好、保存并回 type=menu */
@RunWith(RobolectricTestRunner.class)
public class GestureSettingDetailActivityTest {

    private Application app;

    @Before
    public void setUp() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    private GestureSettingDetailActivity launch() {
        // Type 2 selects the second-level gesture. No forget extra is set here, unlike the reset
        // path that SecondForgetActivity starts.
        Intent intent = new Intent(app, GestureSettingDetailActivity.class).putExtra("activityTitle", "二级手势密码设置").putExtra("type", "2");
        return Robolectric.buildActivity(GestureSettingDetailActivity.class, intent).setup().get();
    }

    @Test
    public void secondLevelGestureFromTheMenuIsSavedAndOpensTheMenu() {
        JSONObject user = TestUsers.loggedIn(app, "det12345");
        GestureSettingDetailActivity screen = launch();
        TestUsers.draw(screen, R.id.body_layout, "0347");
        // After the first drawing the screen asks for a second one instead of finishing.
        assertEquals("请再次绘制手势密码", ((TextView) screen.findViewById(R.id.prompt)).getText().toString());
        TestUsers.draw(screen, R.id.body_layout, "0347");
        // The screen finishes some time after the second drawing, so the test waits for
        // isFinishing before reading the result and the stored values.
        StandIn.await(screen::isFinishing);
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        assertEquals("menu", result.getStringExtra("type"));
        assertTrue(result.getBooleanExtra("isOk", false));
        JSONObject stored = PreferencesUtil.getInstatnce(app).getUser(app);
        assertEquals(2, stored.getIntValue("secondState"));
        assertEquals("0347", stored.getString("secondPass"));
        JSONObject later = TestUsers.serverUser(user.getString("mobile"), "det12345");
        assertEquals(2, later.getIntValue("secondState"));
        assertEquals("0347", later.getString("secondPass"));
    }

    @Test
    public void differentDrawingsSaveNothingAndDoNotOpenTheMenu() {
        JSONObject user = TestUsers.loggedIn(app, "det12345");
        GestureSettingDetailActivity screen = launch();
        TestUsers.draw(screen, R.id.body_layout, "0347");
        TestUsers.draw(screen, R.id.body_layout, "0348");
        assertEquals("您两次输入的手势密码不相同，设置失败！", ShadowToast.getTextOfLatestToast());
        // A mismatch finishes the screen right after the second drawing, with no wait needed. The
        // result then has isOk false and no type.
        assertTrue(screen.isFinishing());
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        assertFalse(result.getBooleanExtra("isOk", true));
        assertNull(result.getStringExtra("type"));
        // The server record has no secondPass value at all, not an empty one.
        assertNull(TestUsers.serverUser(user.getString("mobile"), "det12345").getString("secondPass"));
    }
}
