package com.dordator.android.spsp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动程序：在 Robolectric 中从清单的启动界面（FlashActivity）开始运行应用，连接替身服务器，
 * 打印到达的每个界面及其标题。这里只做宿主的事：授予存储权限，播放启动动画的各帧
 * （Robolectric 不绘制界面），并在请求得到回答时运行主线程消息循环。
 * 运行：mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the first screen is built, so a screen that checks storage permission at
        // start already holds it.
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // If the package has no launcher entry, this is null and the loop body never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String toast = null;
        while (intent != null) {
            Activity screen = open(intent);
            System.out.println("界面: " + screen.getClass().getSimpleName() + "  标题: " + screen.getTitle());
            playAnimations(screen.getWindow().getDecorView());
            intent = null;
            // Deadline per screen: if no new Intent arrives within 5000 ms, intent stays null and
            // the outer loop stops.
            long end = System.currentTimeMillis() + 5000;
            while (intent == null && System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                intent = Shadows.shadowOf(app).getNextStartedActivity();
                String latest = ShadowToast.getTextOfLatestToast();
                // Only a change of text is printed, so a toast that is read again on every poll
                // appears once.
                if (latest != null && !latest.equals(toast)) {
                    toast = latest;
                    System.out.println("提示: " + toast);
                }
                sleep();
            }
        }
    }

    private static Activity open(Intent intent) {
        try {
            // The screen class is loaded by the name in the Intent's component; an unknown name is
            // rethrown as IllegalStateException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 逐帧推进视图上的动画，让动画的开始和结束回调照常发生 */
    private static void playAnimations(View view) {
        Animation animation = view.getAnimation();
        if (animation != null) {
            Transformation t = new Transformation();
            // Each step moves the clock 16 ms and stops once getTransformation reports the
            // animation has ended; idling between steps runs anything the animation posted.
            // Children are then visited depth first.
            for (long now = AnimationUtils.currentAnimationTimeMillis(); animation.getTransformation(now, t); now += 16) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                playAnimations(group.getChildAt(i));
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
