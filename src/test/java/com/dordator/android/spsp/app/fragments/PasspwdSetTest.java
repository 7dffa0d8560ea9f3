/*
 * Checks which password rows the PasspwdSet screen offers for each account type, and what each row
 * launches. Each test logs a user in through TestUsers, launches the screen with a title extra and
 * clicks rows. It then reads the launched intents from Robolectric's queue of started activities.
 * A plain user sees no second-level gesture row; the police account sees it. The two gesture rows
 * open GestureSettingActivity with type "1" or "2".
 */
package com.dordator.android.spsp.app.fragments;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Gesture.GestureSettingActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.ChangePwdActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

/** 密码设置：登录密码、登录手势；警察账号另有二级手势 */
@RunWith(RobolectricTestRunner.class)
public class PasspwdSetTest {

    private Application app;

    @Before
    public void setUp() {
        // Runs before every test, so each test gets a fresh StandIn and application.
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    private PasspwdSet launch() {
        Intent intent = new Intent(app, PasspwdSet.class).putExtra("activityTitle", "密码设置");
        // setup() takes the activity through create, start and resume, so its rows are laid out
        // and clickable.
        return Robolectric.buildActivity(PasspwdSet.class, intent).setup().get();
    }

    private Intent next(Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls walk the
        // launches in order. If nothing was started it returns null, and the next line fails with
        // a NullPointerException.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void personGetsLoginPasswordAndLoginGesture() {
        TestUsers.loggedIn(app, "pas12345");
        PasspwdSet screen = launch();
        assertEquals(View.GONE, screen.findViewById(R.id.secondgesture).getVisibility());
        screen.findViewById(R.id.ll_changePwd).performClick();
        next(ChangePwdActivity.class);
        screen.findViewById(R.id.ll_gesture).performClick();
        Intent gesture = next(GestureSettingActivity.class);
        // Type "1" goes with the login gesture title; the police test expects "2" for the
        // second-level one.
        assertEquals("1", gesture.getStringExtra("type"));
        assertEquals("登录手势密码设置", gesture.getStringExtra("activityTitle"));
    }

    @Test
    public void policeAlsoGetsTheSecondLevelGesture() {
        TestUsers.logIn(app, "police", "police123");
        PasspwdSet screen = launch();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.secondgesture).getVisibility());
        screen.findViewById(R.id.ll_secondgesture).performClick();
        Intent gesture = next(GestureSettingActivity.class);
        assertEquals("2", gesture.getStringExtra("type"));
        assertEquals("二级手势密码设置", gesture.getStringExtra("activityTitle"));
    }
}
