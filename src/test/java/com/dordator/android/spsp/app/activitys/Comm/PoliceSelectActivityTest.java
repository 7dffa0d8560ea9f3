/*
 * Checks that PoliceSelectActivity, given an area code, lists only the police stations the server
 * holds for that area. Tapping one finishes with RESULT_OK and returns type "police_select", the
 * station id and its name.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 派出所选择：列出所给地区（街道时按其区县）的派出所，返回 type=police_select、id、name */
@RunWith(RobolectricTestRunner.class)
public class PoliceSelectActivityTest {

    static {
        StandIn.start();
    }

    @Test
    public void listsTheStationsOfTheAreaAndReturnsTheChosenOne() {
        // The area passed is a street-level code; per the file's own comment, the stations are
        // listed by its county.
        Intent intent = new Intent().setClassName("com.dordator.android.spsp", PoliceSelectActivity.class.getName())
                .putExtra("area", "340104001");
        PoliceSelectActivity screen = Robolectric.buildActivity(PoliceSelectActivity.class, intent).setup().get();
        final RecyclerView list = screen.findViewById(R.id.recyclerView);
        StandIn.await(() -> TestScreens.row(list, 0) != null);
        // Exactly four stations are expected, and one station name is asserted absent, so the list
        // is filtered and not every station is shown.
        assertEquals(4, list.getRecyclerView().getAdapter().getItemCount());
        assertNull(TestScreens.withText(list.getRecyclerView(), "亳州路派出所"));

        ((View) TestScreens.withText(list.getRecyclerView(), "稻香村派出所").getParent()).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bundle result = shadowOf(screen).getResultIntent().getExtras();
        assertEquals("police_select", result.getString("type"));
        // The id returned is the one the server lists for the tapped station.
        assertEquals("pcs-340104002", result.getString("id"));
        assertEquals("稻香村派出所", result.getString("name"));
    }
}
