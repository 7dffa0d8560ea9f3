/*
 * Test helper that walks the police app from login to the screen a home menu opens. login sets up
 * the second-level gesture. openMenu saves one menu as the user's app, builds MainActivity, taps
 * the first grid cell, passes the gesture lock and returns the Intent the menu starts. start turns
 * such an Intent into a built activity; drill and count read rows of a statistics screen, and
 * tradeCompany and record seed server data. Robolectric's started-activity queues, RefreshSender
 * observers and the "presonState" preference are reset at set points so screens from earlier calls
 * do not leak in; settle is meant for tearDown.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.Gesture.LockScreenActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.weight.listViews.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试用：以警察账号（police3，已实名认证）登录，设好二级手势，把某个公安菜单放进“我的应用”，
 * 在首页点它、画对二级手势，回答菜单打开的界面的 Intent；以及把列表第 i 行点开。
 */
public final class PoliceHome {

    /** 二级手势 */
    private static final String GESTURE = "0148";

    /**
     * Only static helpers; no instances are made.
     */
    private PoliceHome() {
    }

    /** 警察账号登录（存入本机），带二级手势，回答登录后的用户（带 token） */
    public static JSONObject login() {
        Application app = RuntimeEnvironment.getApplication();
        // The first login only supplies a token for setting the gesture: type "2" gets the pass
        // GESTURE and is switched on. The second login's user is returned, so the caller gets the
        // account after the gesture is enabled.
        JSONObject police = TestUsers.logIn(app, "police3", "police123");
        String token = police.getString("token");
        TestUsers.post("user/gesture/update", "token", token, "type", "2", "pass", GESTURE);
        TestUsers.post("user/gesture/open", "token", token, "type", "2");
        return TestUsers.logIn(app, "police3", "police123");
    }

    /** 以警察账号从首页打开名为 menuName 的公安菜单，回答它打开的界面的 Intent */
    public static Intent openMenu(String menuName) {
        Application app = RuntimeEnvironment.getApplication();
        // 之前打开的首页不再收消息
        RefreshSender.getInstances().deleteObservers();
        JSONObject police = login();
        // The first entry that menu/list returns for the name is used as the menu to save.
        String menuId = HomeFixture.post("menu/list", "name", menuName).getJSONArray("data").getJSONObject(0).getString("id");
        HomeFixture.post("menu/user/save", "token", police.getString("token"), "menuIds", menuId);
        // 等这次打开的首页取到实名认证状态（之前的首页存下的不算）
        PreferencesUtil.getInstatnce(app).save("presonState", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycle);
        // Both conditions are polled: the grid must hold its two items, and "presonState" must
        // become 3. The reset to 0 above makes sure that value was written by this home screen.
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 2
                && app.getSharedPreferences("spsp", Context.MODE_PRIVATE).getInt("presonState", 0) == 3);
        // The home screen is laid out so that the grid has child views for getChildAt(0) to click.
        HomeFixture.layout(main);
        // 之前的界面打开过的界面不算
        shadowOf(app).clearNextStartedActivities();
        // The shadow queue was just cleared, so the only starts recorded next are those from this
        // click and the lock result.
        grid.getRecyclerView().getChildAt(0).performClick();

        // 二级手势验证
        IntentForResult lock = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LockScreenActivity.class.getName(), lock.intent.getComponent().getClassName());
        // startActivityForResult 也记在“已打开的界面”里：一并取走，免得它留到后面被当作菜单界面打开的界面
        assertEquals(LockScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The lock screen is built from the captured intent and the same GESTURE is drawn on it.
        // Its result is then fed back to main by hand, since Robolectric does not deliver it.
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class, lock.intent).setup().get();
        TestUsers.draw(screen, R.id.body_layout, GESTURE);
        shadowOf(main).receiveResult(lock.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // After an OK result, main starts the menu's screen; its "activityTitle" must equal the
        // menu name, which confirms the right menu was tapped.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(menuName, next.getStringExtra("activityTitle"));
        return next;
    }

    /** 已通过认证的单位（合肥蜀山三里庵街道），带法人的 token */
    public static JSONObject tradeCompany(String ownerName, String companyName) throws Exception {
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), ownerName);
        JSONObject company = AuthFixture.company(owner, companyName, true);
        // The owner's token is copied onto the company object, so record() can read the token and
        // the company id from one object.
        company.put("token", owner.getString("token"));
        return company;
    }

    /** 单位在特行界面的新增接口 path 登记一条记录（名、值交替），回答记录 */
    public static JSONObject record(JSONObject company, String path, String... kv) {
        // The array is laid out as "token", the token, "enterpriseRefId", the company id, then the
        // caller's pairs. For example, record(c, "junk/add", "sellerName", "x") posts six strings,
        // and kv needs an even length to keep names and values paired.
        String[] all = new String[kv.length + 4];
        all[0] = "token";
        all[1] = company.getString("token");
        all[2] = "enterpriseRefId";
        all[3] = company.getString("id");
        System.arraycopy(kv, 0, all, 4, kv.length);
        // Only the "data" object of the reply is returned, which is the stored record with its
        // server-assigned fields.
        return HomeFixture.post(path, all).getJSONObject("data");
    }

    /** 统计界面 areaList 上点地区 name 的一行，回答它打开的界面的 Intent */
    public static Intent drill(Activity areaList, String name) {
        HomeFixture.awaitRow(areaList, R.id.tehang_recyclerView, name).performClick();
        // Statistics rows start their next screen with a plain start, so the plain
        // started-activity queue is read and not the for-result one.
        return shadowOf(areaList).getNextStartedActivity();
    }

    /** 统计界面上地区 name 一行的数量 */
    public static String count(Activity areaList, String name) {
        android.view.View row = HomeFixture.awaitRow(areaList, R.id.tehang_recyclerView, name);
        // The count stays a string so callers can compare it with "0" or parse it as needed.
        return ((android.widget.TextView) row.findViewById(R.id.areaPeople)).getText().toString();
    }

    /** 等最后一次请求答完（它的进度框关掉），免得答复落到下一个测试里 */
    public static void settle() {
        StandIn.await(() -> {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Passes when there is no dialog, the latest one is hidden, or the latest is not a
            // ProgressDialog. Only the most recent dialog is looked at.
            return dialog == null || !dialog.isShowing() || !(dialog instanceof android.app.ProgressDialog);
        });
    }

    /** 打开 intent 指向的界面 */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The class comes from the intent's component name. The cast to T is unchecked, so a
            // mismatch only shows where the caller assigns the result.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class becomes an AssertionError, so callers fail the test without
            // declaring a checked exception.
            throw new AssertionError(e);
        }
    }
}
