/*
 * Opens the main screen as if just after login and checks what the home tab loads from the server:
 * the user's menu grid with its trailing "all" cell, the top and middle shortcut areas, and the
 * news list. Further tests cover tapping grid cells (an unbuilt screen, the grid-member role
 * flow), editing the user's menus through the all-functions screen, the login-gesture lock, the
 * "mine" tab, and a trade menu whose notice opens before anything else. The static helpers read
 * rows and values that the other test classes in this package can reuse. Because home requests
 * answer asynchronously, each check waits for its data, and tearDown lets outstanding requests
 * settle before the next test.
 */
package com.dordator.android.spsp.app.activitys;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Gesture.LockScreenActivity;
import com.dordator.android.spsp.app.activitys.Role.RoleApplyActivity;
import com.dordator.android.spsp.app.activitys.Role.RoleListActivity;
import com.dordator.android.spsp.app.widget.views.ThPopDialog;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 主界面与首页：登录后的首页（我的应用、快捷入口、资讯）、菜单的打开、编辑我的应用、登录手势、我的
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static {
        // Runs once when the class loads, before the first test.
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // 首页发出的请求（菜单、资讯、实名状态等）答完再结束，回答不落到下一个测试里
        StandIn.settleRequests();
        // 首页的 Fragment 观察 RefreshSender（全局），测试之间不留观察者
        RefreshSender.getInstances().deleteObservers();
    }

    /** 像登录后那样打开主界面 */
    static MainActivity openMain() {
        // "首页" as the activity title matches what the login flow passes when it opens the main
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("activityTitle", "首页");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** 首页的菜单表格，等它有 count 格后布局 */
    static RecyclerView awaitGrid(Activity main, int count) {
        // The adapter count rises once the menu request returns. Only then does a layout pass
        // attach child rows for texts() to read.
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycle);
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == count);
        HomeFixture.layout(main);
        return grid;
    }

    /** 列表各行里 id 为 textId 的文字 */
    static List<String> texts(RecyclerView list, int textId) {
        // Reads only the row views currently attached to the RecyclerView, not every adapter item,
        // so a caller must lay out first and rows scrolled out of view are missing.
        List<String> out = new ArrayList<>();
        ViewGroup rows = list.getRecyclerView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /**
     * Keeps the server's menu order, which is the order the grid is expected to show.
     */
    static List<String> names(JSONArray menus) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menus.size(); i++) {
            out.add(menus.getJSONObject(i).getString("name"));
        }
        return out;
    }

    /**
     * Token of the user most recently saved to preferences by a login.
     */
    static String token(Context context) {
        return PreferencesUtil.getInstatnce(context).getToken();
    }

    /** 服务器上按名称找到的菜单 id */
    static String menuId(String name) {
        // Takes the first match of a name search, so the name must be specific enough that the
        // first hit is the wanted menu.
        return HomeFixture.post("menu/list", "name", name).getJSONArray("data").getJSONObject(0).getString("id");
    }

    @Test
    public void homeShowsTheUsersMenuGridShortcutsAndNews() {
        HomeFixture.login(app, "首页甲");
        MainActivity main = openMain();
        // 没有登录手势，不验证
        assertNull(shadowOf(main).getNextStartedActivity());

        // The server's own list of this user's menus is the expected content of the grid.
        List<String> expected = names(HomeFixture.post("menu/user/list", "token", token(app)).getJSONArray("data"));
        // A freshly logged-in user starts with seven menus in this setup.
        assertEquals(7, expected.size());
        // The grid holds the user's menus plus one trailing "all" cell, so seven menus make eight
        // cells.
        RecyclerView grid = awaitGrid(main, expected.size() + 1);
        // The "all" cell is appended last, after the user's menus.
        expected.add("全部");
        assertEquals(expected, texts(grid, R.id.title));

        // Top-area entries 0 to 3 are expected in title1 to title4. The first title is awaited
        // because the area loads separately from the grid.
        JSONArray top = HomeFixture.post("menu/area/list", "area", "top", "limit", "4").getJSONArray("data");
        StandIn.await(() -> top.getJSONObject(0).getString("name").equals(((TextView) main.findViewById(R.id.title1)).getText().toString()));
        assertEquals(top.getJSONObject(3).getString("name"), ((TextView) main.findViewById(R.id.title4)).getText().toString());
        JSONArray mid = HomeFixture.post("menu/area/list", "area", "middle", "limit", "4").getJSONArray("data");
        assertEquals(mid.getJSONObject(0).getString("name"), ((TextView) main.findViewById(R.id.bianmin_title1)).getText().toString());

        // The news list's row count must equal the server's list size, and its first row must show
        // the first title.
        JSONArray news = HomeFixture.post("news/list").getJSONArray("data");
        RecyclerView newsList = (RecyclerView) main.findViewById(R.id.recycle2);
        StandIn.await(() -> newsList.getRecyclerView().getAdapter().getItemCount() == news.size());
        HomeFixture.layout(main);
        assertEquals(news.getJSONObject(0).getString("title"), texts(newsList, R.id.xinwen).get(0));
    }

    @Test
    public void tapOnAMenuWhoseScreenIsNotBuiltShowsUnderConstructionAndCountsTheUse() {
        HomeFixture.login(app, "首页乙");
        String sdm = menuId("水电煤");
        // Replaces the user's menus with this single entry, so the grid has two cells: this menu
        // and "all".
        HomeFixture.post("menu/user/save", "token", token(app), "menuIds", sdm);
        // 一张未处理的水电煤账单：格子右上角显示红点
        HomeFixture.post("sdm/add", "token", token(app), "name", "电费");
        // Opened after the bill is added, so the menu's red-dot state already includes it.
        MainActivity main = openMain();
        RecyclerView grid = awaitGrid(main, 2);
        // Layout happens inside the condition because the dot can turn visible after the rows were
        // first bound, and only a fresh layout reflects that.
        StandIn.await(() -> {
            HomeFixture.layout(main);
            return grid.getRecyclerView().getChildAt(0).findViewById(R.id.iv_sdm).getVisibility() == View.VISIBLE;
        });

        grid.getRecyclerView().getChildAt(0).performClick();
        assertEquals("建设中！请耐心等待……", ShadowToast.getTextOfLatestToast());
        // An unbuilt menu shows a toast and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        String me = PreferencesUtil.getInstatnce(app).getUser(app).getString("id");
        // The use is recorded on the server after the tap, so the frequency record is polled until
        // exactly one exists for this menu and user.
        StandIn.await(() -> HomeFixture.post("menuFrequency/list", "menuId", sdm, "userId", me).getJSONArray("data").size() == 1);
    }

    @Test
    public void gridMemberMenuSendsToRoleApplyThenToRoleListWhileTheApplicationIsPending() {
        HomeFixture.login(app, "首页丙");
        // 实名认证已通过
        HomeFixture.post("user/auth/check", "token", token(app), "authState", "3");
        HomeFixture.post("menu/user/save", "token", token(app), "menuIds", menuId("网格员"));
        // Both preference values are reset, so the await below can only pass once this home screen
        // has written them from its own requests.
        PreferencesUtil.getInstatnce(app).save("presonState", 0);
        PreferencesUtil.getInstatnce(app).save("wangGeYuanType", "");
        MainActivity main = openMain();
        RecyclerView grid = awaitGrid(main, 2);
        // Grid-member type "0" and real-name state 3 are what this home screen must have stored
        // before a tap is acted on. Type "0" leads to the apply screen.
        StandIn.await(() -> "0".equals(PreferencesUtil.getInstatnce(app).getString("wangGeYuanType"))
                && app.getSharedPreferences("spsp", Context.MODE_PRIVATE).getInt("presonState", 0) == 3);

        // The grid-member cell is at index 0, ahead of "all".
        grid.getRecyclerView().getChildAt(0).performClick();
        assertEquals("请先申请网格员角色", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RoleApplyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("我的特权", next.getStringExtra("activityTitle"));

        // 提交了网格员申请（审核中）后重新进入首页
        HomeFixture.post("village/add", "token", token(app), "villageType", "2", "addressCode", "330102");
        // 新首页的 Fragment 在自己取到实名认证状态前（state 为 0）点菜单什么也不做；
        // 之前存下的 presonState 不算，清掉后等这次的两个回答都到
        PreferencesUtil.getInstatnce(app).save("presonState", 0);
        PreferencesUtil.getInstatnce(app).save("wangGeYuanType", "");
        // Same reset-and-wait as before, now expecting type "1" once the pending application
        // exists; with that type the tap leads to the role list and not the apply screen.
        MainActivity again = openMain();
        RecyclerView grid2 = awaitGrid(again, 2);
        StandIn.await(() -> "1".equals(PreferencesUtil.getInstatnce(app).getString("wangGeYuanType"))
                && app.getSharedPreferences("spsp", Context.MODE_PRIVATE).getInt("presonState", 0) == 3);
        grid2.getRecyclerView().getChildAt(0).performClick();
        assertEquals("网格员角色审核中，请耐心等待", ShadowToast.getTextOfLatestToast());
        assertEquals(RoleListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editingMyMenuSavesItAndReloadsTheHomeGrid() {
        HomeFixture.login(app, "首页丁");
        MainActivity main = openMain();
        // Eight cells: the user's seven menus and "all" at index 7.
        RecyclerView grid = awaitGrid(main, 8);

        // 最后一格“全部”打开全部功能，带上我的应用
        grid.getRecyclerView().getChildAt(7).performClick();
        // The all-functions screen receives the user's current menus as a JSON string extra named
        // topList, holding seven entries.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuAllActivity_V2.class.getName(), intent.getComponent().getClassName());
        assertEquals("全部功能", intent.getStringExtra("activityTitle"));
        assertEquals(7, com.alibaba.fastjson.JSON.parseArray(intent.getStringExtra("topList")).size());

        MenuAllActivity_V2 all = Robolectric.buildActivity(MenuAllActivity_V2.class, intent).setup().get();
        RecyclerView mine = (RecyclerView) all.findViewById(R.id.recycle_my);
        RecyclerView every = (RecyclerView) all.findViewById(R.id.recycle_all);
        int total = HomeFixture.post("menu/list").getJSONArray("data").size();
        // Waits until every server menu is in the all-functions list, then lays out so both lists
        // have attached rows.
        StandIn.await(() -> every.getRecyclerView().getAdapter().getItemCount() == total);
        HomeFixture.layout(all);
        // Snapshot of the user's menus as shown on screen, used to build the expected order after
        // the edits.
        List<String> before = texts(mine, R.id.title);

        // 移除第一项，加入“水电煤”；已在我的应用中的不再加入
        mine.getRecyclerView().getChildAt(0).performClick();
        // Each tap changes a list's contents, so a layout pass is needed before rows are read or
        // clicked again.
        HomeFixture.layout(all);
        // Row positions are found by title among the attached rows, so this depends on the entry
        // being laid out.
        every.getRecyclerView().getChildAt(texts(every, R.id.title).indexOf("水电煤")).performClick();
        HomeFixture.layout(all);
        // before.get(1) is still in the user's list after the first entry was removed, so adding
        // it again only shows a toast.
        every.getRecyclerView().getChildAt(texts(every, R.id.title).indexOf(before.get(1))).performClick();
        assertEquals("已在我的应用中", ShadowToast.getTextOfLatestToast());
        HomeFixture.layout(all);
        // Expected order: the old list without its first entry, with the new menu appended at the
        // end.
        List<String> edited = new ArrayList<>(before.subList(1, before.size()));
        edited.add("水电煤");
        assertEquals(edited, texts(mine, R.id.title));

        // Saving goes through the toolbar menu item. The screen finishes only after the save, and
        // then the server list must match what was shown.
        shadowOf(all).clickMenuItem(R.id.tb_save);
        StandIn.await(all::isFinishing);
        assertEquals(edited, names(HomeFixture.post("menu/user/list", "token", token(app)).getJSONArray("data")));

        // 首页收到 MenuSetOK 后重新加载
        StandIn.await(() -> {
            // With seven saved menus, the new menu is last at index 6 and "all" follows at index
            // 7, for eight cells.
            HomeFixture.layout(main);
            List<String> shown = texts(grid, R.id.title);
            return shown.size() == 8 && "水电煤".equals(shown.get(6));
        });
    }

    @Test
    public void loginGestureLetsTheUserInOnlyWhenTheLockScreenPasses() {
        JSONObject user = HomeFixture.login(app, "首页戊");
        // Gesture state 2 together with a stored password is what makes the main screen ask for
        // the lock screen; the user is saved back so the main screen reads these values.
        user.put("jewelryState", 2);
        user.put("jewelryPass", "0148");
        PreferencesUtil.getInstatnce(app).saveUser(app, user.toJSONString());

        MainActivity main = openMain();
        // The lock screen is started for a result with request code 1, a "login" origin and the
        // stored password.
        ShadowActivity.IntentForResult lock = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LockScreenActivity.class.getName(), lock.intent.getComponent().getClassName());
        assertEquals(1, lock.requestCode);
        assertEquals("login", lock.intent.getStringExtra("from"));
        assertEquals("0148", lock.intent.getStringExtra("password"));
        // RESULT_OK with the frommain extra counts as a passed gesture, so the main screen stays
        // open.
        shadowOf(main).receiveResult(lock.intent, Activity.RESULT_OK, new Intent().putExtra("frommain", "frommain"));
        assertFalse(main.isFinishing());

        // 没有通过（返回）时主界面关闭
        MainActivity other = openMain();
        ShadowActivity.IntentForResult lock2 = shadowOf(other).getNextStartedActivityForResult();
        // The saved user still has the gesture on, so a second main screen also asks for it. A
        // cancelled result closes that screen.
        shadowOf(other).receiveResult(lock2.intent, Activity.RESULT_CANCELED, null);
        assertTrue(other.isFinishing());
    }

    @Test
    public void mineTabShowsTheProfileWithPoints() {
        HomeFixture.login(app, "首页己");
        MainActivity main = openMain();
        // The profile loads after the tab switch, so the points text is awaited by its label
        // prefix and not by a value.
        main.findViewById(R.id.tab_mine).performClick();
        StandIn.await(() -> {
            TextView gold = (TextView) main.findViewById(R.id.tv_gold);
            return gold != null && gold.getText().toString().startsWith("平安币：");
        });
        assertEquals("首页己", ((TextView) main.findViewById(R.id.Nickname)).getText().toString());
        // Switching tabs hides the home fragment instead of removing it.
        assertTrue(main.getFragmentManager().findFragmentByTag("home").isHidden());
    }

    @Test
    public void companyMenuOfATradeShowsItsNoticeBeforeLookingForTheCompany() {
        HomeFixture.login(app, "首页庚");
        Intent intent = new Intent(app, MenuAllActivity.class);
        // Type "1" must list the same menus the server returns for category "1", in the same
        // order.
        intent.putExtra("type", "1");
        intent.putExtra("title", "企业服务");
        MenuAllActivity all = Robolectric.buildActivity(MenuAllActivity.class, intent).setup().get();
        assertEquals("企业服务", all.getTitle().toString());
        RecyclerView grid = (RecyclerView) all.findViewById(R.id.recycle);
        List<String> expected = names(HomeFixture.post("menu/list", "category", "1").getJSONArray("data"));
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == expected.size());
        HomeFixture.layout(all);
        assertEquals(expected, texts(grid, R.id.title));

        // 印章刻制有弹窗公告：显示公告页面，关闭后查找本人的印章刻制单位（没有则不打开）
        grid.getRecyclerView().getChildAt(expected.indexOf("印章刻制")).performClick();
        // The notice dialog is shown after the tap, possibly once a request returns, so the latest
        // dialog is polled until it is a ThPopDialog.
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof ThPopDialog);
        ThPopDialog dialog = (ThPopDialog) ShadowDialog.getLatestDialog();
        String url = shadowOf((android.webkit.WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl();
        // The notice page URL starts with the configured notice base and ends with this menu's
        // notice id.
        assertTrue(url, url.startsWith(com.dordator.android.spsp.base.utils.UrlConfig.thcmsInformation) && url.endsWith("&id=thcms-0001"));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // Closing the notice dismisses the dialog and, for this user, starts no further screen.
        assertNull(shadowOf(all).getNextStartedActivity());
    }
}
