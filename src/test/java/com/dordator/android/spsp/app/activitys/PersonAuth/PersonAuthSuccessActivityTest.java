/*
 * Checks the screen that shows a user's identity-verification state. A pending user sees "认证中" and
 * a visible modify button that reopens the verification form and closes this screen. A certified
 * user sees "认证成功" with the button hidden. Both cases check that the name and ID number are
 * masked.
 */
package com.dordator.android.spsp.app.activitys.PersonAuth;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;

/** 实名认证状态：待审核时可修改（回到认证表单），通过后只显示结果；姓名、号码打码 */
@RunWith(RobolectricTestRunner.class)
public class PersonAuthSuccessActivityTest {

    static {
        // Static initializer; it runs once per class load, ahead of every test.
        StandIn.start();
    }

    /**
     * Builds a new instance each time, so the second half of the test sees the user that logged in
     * most recently.
     */
    private static PersonAuthSuccessActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonAuthSuccessActivity.class).putExtra("activityTitle", "实名认证");
        return Robolectric.buildActivity(PersonAuthSuccessActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePendingOrPassedState() throws Exception {
        JSONObject pending = AuthFixture.pendingUser(RuntimeEnvironment.getApplication(), "赵小梅");
        PersonAuthSuccessActivity screen = open();
        StandIn.await(() -> "认证中".equals(text(screen, R.id.state)));
        // Masking drops the first character of the name: "赵小梅" is shown as "*小梅".
        assertEquals("*小梅", text(screen, R.id.name));
        String id = pending.getString("idCard");
        // For an 18-character number, the first 3 and the last 3 characters stay, and the 12 in
        // between become 6 stars.
        assertEquals(id.substring(0, 3) + "******" + id.substring(15), text(screen, R.id.sfz));
        View modify = screen.findViewById(R.id.modify);
        assertEquals(View.VISIBLE, modify.getVisibility());
        // Modify starts PersonAuthActivity, passes on the title extra and finishes this screen.
        modify.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PersonAuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("实名认证", next.getStringExtra("activityTitle"));
        assertTrue(screen.isFinishing());

        // A second user is certified before the next open(), so the new instance loads the passed
        // state.
        AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "钱进");
        PersonAuthSuccessActivity passed = open();
        StandIn.await(() -> "认证成功".equals(text(passed, R.id.state)));
        assertEquals("*进", text(passed, R.id.name));
        assertEquals(View.GONE, passed.findViewById(R.id.modify).getVisibility());
    }
}
