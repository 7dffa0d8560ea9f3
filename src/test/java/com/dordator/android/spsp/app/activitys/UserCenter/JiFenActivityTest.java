/*
 * Checks that the points-record screen lists only entries earned by the current user. Another user
 * earns an entry by adding a car, then a second login adds a card. The screen must show a single
 * row for the card with +10, and the server score for that user must be exactly 10.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** 平安币记录：只列本人得到的平安币 */
@RunWith(RobolectricTestRunner.class)
public class JiFenActivityTest {

    static {
        // Runs once at class load, before the only test.
        StandIn.start();
    }

    @Test
    public void listsOnlyMyPoints() {
        JSONObject other = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "jifen123");
        TestUsers.post("car/add", "token", other.getString("token"), "carNum", "苏E12345");
        // This second loggedIn call is the account whose records the screen shows: its card row
        // appears and the other user's car row does not.
        JSONObject me = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "jifen123");
        TestUsers.post("mycards/add", "token", me.getString("token"), "category", "4", "cardNum", "XS0001");

        JiFenActivity screen = Robolectric.buildActivity(JiFenActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // Rows load asynchronously, so the test waits until the first child row exists before
        // counting the adapter's items.
        StandIn.await(() -> TestScreens.row(rows, 0) != null);
        assertEquals(1, rows.getRecyclerView().getAdapter().getItemCount());
        View row = TestScreens.row(rows, 0);
        assertNotNull(TestScreens.withText(row, "添加证卡"));
        assertNotNull(TestScreens.withText(row, "+10"));
        assertNull(TestScreens.withText(row, "添加车辆"));
        // user/info nests the user object under data.data. The score of 10 matches the single +10
        // row, so nothing from the other user's car was credited here.
        assertEquals(10, TestUsers.post("user/info", "token", me.getString("token"))
                .getJSONObject("data").getJSONObject("data").getIntValue("score"));
    }
}
