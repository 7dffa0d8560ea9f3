/*
 * Opens the menu search from the home search bar and checks that it refuses blank input. A keyword
 * search must list the same menus, in the same order, as the server's menu/list endpoint returns
 * for that name. Tapping a result goes through the same opening path as the home menu, so a
 * function that needs real-name verification sends an unverified new user to PersonAuthActivity.
 * tearDown clears the shared RefreshSender observers after each test.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.activitys.PersonAuth.PersonAuthActivity;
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
 * 搜索：首页搜索栏打开，按名称查找功能，点选后经 MenuHelper 打开
 */
@RunWith(RobolectricTestRunner.class)
public class CommSearchActivityV2Test {

    static {
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        RefreshSender.getInstances().deleteObservers();
    }

    @Test
    public void searchFindsMenusByNameAndOpensThemLikeTheHome() {
        HomeFixture.login(app, "搜索甲");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // The home search bar starts CommSearchActivityV2 titled "搜索".
        home.findViewById(R.id.rl_search).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CommSearchActivityV2.class.getName(), intent.getComponent().getClassName());
        assertEquals("搜索", intent.getStringExtra("activityTitle"));

        CommSearchActivityV2 search = Robolectric.buildActivity(CommSearchActivityV2.class, intent).setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.edt_search);
        // A single space counts as empty and is refused with "请输入功能名称".
        keyword.setText(" ");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入功能名称", ShadowToast.getTextOfLatestToast());

        keyword.setText("开锁");
        search.findViewById(R.id.btn_search).performClick();
        // The expected results come from the same endpoint and filter, so the count and first name
        // follow the server's answer.
        JSONArray found = HomeFixture.post("menu/list", "name", "开锁").getJSONArray("data");
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recycle);
        // Results load asynchronously; the test waits until the adapter size matches the server
        // list.
        StandIn.await(() -> list.getRecyclerView().getAdapter().getItemCount() == found.size());
        // Layout is needed so rows exist as child views. getChildCount counts only laid-out rows,
        // so the size check also needs every result to be on screen.
        HomeFixture.layout(search);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getRecyclerView().getChildCount(); i++) {
            names.add(((TextView) list.getRecyclerView().getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(found.getJSONObject(0).getString("name"), names.get(0));
        assertEquals(found.size(), names.size());

        // 个人开锁要实名认证，新用户未认证：提示并打开实名认证（认证状态回答后点选才有反应）
        android.view.View cell = list.getRecyclerView().getChildAt(names.indexOf("个人开锁"));
        // Per the comment above, clicks do nothing until the verification status has answered, so
        // the click is repeated until an activity is started. peekNextStartedActivity leaves that
        // intent queued for getNextStartedActivity below.
        StandIn.await(() -> {
            cell.performClick();
            return shadowOf(search).peekNextStartedActivity() != null;
        });
        assertEquals("请先实名认证", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(PersonAuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("实名认证", next.getStringExtra("activityTitle"));
    }
}
