/*
 * Checks that a friend and a group found by keyword from the home screen's "+" menu both end up in
 * the contacts list. fromAddMenu opens the popup, clicks one of its rows, and returns the intent
 * the home screen started. searchAndAdd types the keyword, searches, waits for a single result,
 * and taps that result's add button until it reads 已添加. A second user is logged in first so there
 * is someone to find, and the test user logs in last.
 */
package com.dordator.android.spsp.app.activitys.FriendsCircle;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 通讯录：首页“+”添加好友和群，通讯录列出加入的好友和群
 */
@RunWith(RobolectricTestRunner.class)
public class AddGroupAndFriendActivityTest {

    static {
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Removes observers registered on the shared RefreshSender instance, so screens built in
        // this test receive no later notifications.
        RefreshSender.getInstances().deleteObservers();
    }

    /** 首页“+”弹出菜单中的一项打开的界面 */
    private Intent fromAddMenu(MainActivity home, int row) {
        home.findViewById(R.id.iv_add).performClick();
        // The menu is a PopupWindow, so it is read from the application shadow, not from the
        // activity.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(row).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** 查找 keyword，等到有结果后点第一行的“添加” */
    private static void searchAndAdd(AddGroupAndFriendActivity add, String keyword) {
        ((EditText) add.findViewById(R.id.edt_search)).setText(keyword);
        add.findViewById(R.id.btn_search).performClick();
        RecyclerView list = (RecyclerView) add.findViewById(R.id.recycle);
        // The keyword must match exactly one entry, because the wait asks for an item count of 1.
        StandIn.await(() -> list.getRecyclerView().getAdapter().getItemCount() == 1);
        // Child rows exist only after layout; getChildAt(0) depends on HomeFixture.layout having
        // run first.
        HomeFixture.layout(add);
        Button button = (Button) list.getRecyclerView().getChildAt(0).findViewById(R.id.btn_add);
        button.performClick();
        StandIn.await(() -> "已添加".equals(button.getText().toString()));
    }

    @Test
    public void friendAndGroupFoundByKeywordAreAddedToTheContacts() {
        // The nanoTime suffix keeps this name unique across runs, so the friend search finds a
        // single match.
        String friendName = "好友乙" + System.nanoTime();
        HomeFixture.login(app, friendName);
        // This user logs in last, so it is the current user whose contacts are added and listed.
        JSONObject me = HomeFixture.login(app, "通讯录甲");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();

        Intent friendIntent = fromAddMenu(home, R.id.rl_1);
        assertEquals(AddGroupAndFriendActivity.class.getName(), friendIntent.getComponent().getClassName());
        assertEquals("姓名/昵称/手机号/用户名", friendIntent.getStringExtra("hintStr"));
        AddGroupAndFriendActivity addFriend = Robolectric.buildActivity(AddGroupAndFriendActivity.class, friendIntent).setup().get();
        // An empty keyword is rejected with a toast before any search is made.
        addFriend.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入查找的关键字", ShadowToast.getTextOfLatestToast());
        searchAndAdd(addFriend, friendName);

        Intent groupIntent = fromAddMenu(home, R.id.rl_3);
        assertEquals("群名称", groupIntent.getStringExtra("hintStr"));
        AddGroupAndFriendActivity addGroup = Robolectric.buildActivity(AddGroupAndFriendActivity.class, groupIntent).setup().get();
        searchAndAdd(addGroup, "志愿者");
        // The friend/list data for this user now holds the friend and the group.
        assertEquals(2, HomeFixture.post("friend/list", "userId", me.getString("id")).getJSONArray("data").size());

        // 首页的通讯录图标打开通讯录，列出好友和群
        home.findViewById(R.id.iv_contract).performClick();
        Intent contacts = shadowOf(home).getNextStartedActivity();
        assertEquals(FriendsListActivity.class.getName(), contacts.getComponent().getClassName());
        FriendsListActivity list = Robolectric.buildActivity(FriendsListActivity.class, contacts).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.uiTableView);
        StandIn.await(() -> rows.getRecyclerView().getAdapter().getItemCount() == 2);
        HomeFixture.layout(list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getRecyclerView().getChildCount(); i++) {
            View row = rows.getRecyclerView().getChildAt(i);
            // Each row is reduced to "name/type", so both the order and the kind of each entry are
            // compared at once.
            shown.add(((TextView) row.findViewById(R.id.tv_name)).getText() + "/" + ((TextView) row.findViewById(R.id.tv_type)).getText());
        }
        // The group row comes before the friend row.
        assertEquals(java.util.Arrays.asList("平安社区志愿者群/群", friendName + "/好友"), shown);
    }
}
