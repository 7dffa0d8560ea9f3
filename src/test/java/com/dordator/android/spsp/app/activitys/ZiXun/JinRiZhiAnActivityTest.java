/*
 * A Robolectric test of the "今日治安" entry on the home screen. Tapping rl_hot1 starts
 * JinRiZhiAnActivity with its title. The list's row titles are compared, in order, with the
 * server's news/list answer for category "2", and tapping the second row starts
 * ZiXunDetailActivity with that item's id and the title "详情".
 */
package com.dordator.android.spsp.app.activitys.ZiXun;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 今日治安：首页入口打开治安资讯列表，点选打开资讯详情
 */
@RunWith(RobolectricTestRunner.class)
public class JinRiZhiAnActivityTest {

    static {
        // StandIn.start runs once, when the class is initialized, before the home screen is built.
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Observers that the home and list screens registered are removed after the test.
        RefreshSender.getInstances().deleteObservers();
    }

    @Test
    public void todaysSecurityNewsListOpensTheDetail() {
        // A logged-in user is needed for the home screen to show the entry and for the list to
        // load.
        HomeFixture.login(app, "治安甲");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        home.findViewById(R.id.rl_hot1).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(JinRiZhiAnActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("今日治安", intent.getStringExtra("activityTitle"));

        JinRiZhiAnActivity list = Robolectric.buildActivity(JinRiZhiAnActivity.class, intent).setup().get();
        // The expected rows come from the same server query that the list is assumed to make,
        // namely category "2".
        JSONArray news = HomeFixture.post("news/list", "category", "2").getJSONArray("data");
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.uiTableView);
        // The adapter filling up to the server's count marks that the list has loaded.
        StandIn.await(() -> rows.getRecyclerView().getAdapter().getItemCount() == news.size());
        // Layout is forced so the RecyclerView creates child views. The title comparison holds
        // only if every row got a view.
        HomeFixture.layout(list);
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < news.size(); i++) {
            expected.add(news.getJSONObject(i).getString("title"));
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getRecyclerView().getChildCount(); i++) {
            shown.add(((android.widget.TextView) rows.getRecyclerView().getChildAt(i).findViewById(R.id.xinwen)).getText().toString());
        }
        assertEquals(expected, shown);

        // Child 1 is the second row, so the started intent must carry the id of news element 1.
        rows.getRecyclerView().getChildAt(1).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ZiXunDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(news.getJSONObject(1).getString("id"), detail.getStringExtra("id"));
        assertEquals("详情", detail.getStringExtra("activityTitle"));
    }
}
