/*
 * Robolectric tests of the nearby-places map screen. The first test logs in, fixes the location
 * and opens the screen through the home menu, then picks a place type and reads the result screen
 * that the map starts. It clicks the first row and checks that the Intent this starts carries the
 * place's coordinates and name, and that a map screen built from that Intent shows the name. The
 * second test opens the map directly and expects a toast, and no new screen, when no place of the
 * chosen type is near. Both tests use choose to press the search button and pick a type from the
 * dialog.
 */
package com.dordator.android.spsp.app.activitys.BMMap;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.utils.MenuHelper;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 便民地图：首页菜单进入并定位，按类型查找附近场所，结果里点一处在地图上标出；附近没有该类场所
 */
@RunWith(RobolectricTestRunner.class)
public class BMIndexTest {

    static {
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // RefreshSender is reached through a shared instance, so observers left behind by screens
        // of one test would otherwise still be registered in the next.
        RefreshSender.getInstances().deleteObservers();
    }

    @Test
    public void nearbyPlacesAreFoundAndShownOnTheMap() {
        HomeFixture.login(app, "地图甲");
        AuthFixture.locateAt(31.8660, 117.2815);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Uses the first entry that the menu/list call returns for the given name.
        MenuHelper.open(home, 3, HomeFixture.post("menu/list", "name", "便民地图").getJSONArray("data").getJSONObject(0), 1);
        BMIndexActivity map = Robolectric.buildActivity(BMIndexActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        choose(map, "派出所");
        // peek leaves the Intent queued, so the following getNextStartedActivity still returns it.
        StandIn.await(() -> shadowOf(map).peekNextStartedActivity() != null);
        Intent resultIntent = shadowOf(map).getNextStartedActivity();
        BMMapSearchResultDialog results = Robolectric.buildActivity(BMMapSearchResultDialog.class, resultIntent).setup().get();
        assertEquals("共找到2个相关结果", ((TextView) results.findViewById(R.id.txtResultCount)).getText().toString());
        RecyclerView rows = results.findViewById(R.id.recyListView);
        View first = TestScreens.row(rows, 0);
        assertNotNull(TestScreens.withText(first, "亳州路派出所"));
        assertNotNull(TestScreens.withText(first, "合肥市庐阳区亳州路120号"));
        assertTrue(((TextView) first.findViewById(R.id.txtDistances)).getText().toString().endsWith("M"));

        first.performClick();
        Intent pointIntent = shadowOf(results).getNextStartedActivity();
        // The default of 0 fails the match if the extra is absent; the 1e-9 tolerance allows only
        // rounding differences.
        assertEquals(31.8690, pointIntent.getDoubleExtra("lat", 0), 1e-9);
        assertEquals("亳州路派出所", pointIntent.getStringExtra("name"));
        assertTrue(results.isFinishing());
        BMIndexActivity point = Robolectric.buildActivity(BMIndexActivity.class, pointIntent).setup().get();
        assertNotNull(TestScreens.withText(point.findViewById(R.id.mapBaiDuView), "亳州路派出所"));
    }

    @Test
    public void nothingNearbyIsReported() {
        HomeFixture.login(app, "地图乙");
        AuthFixture.locateAt(31.8660, 117.2815);
        // Built straight from an Intent that carries a title extra, instead of through the home
        // menu.
        BMIndexActivity map = Robolectric.buildActivity(BMIndexActivity.class,
                new Intent(app, BMIndexActivity.class).putExtra("activityTitle", "便民地图")).setup().get();
        choose(map, "出入境办证点");
        StandIn.await(() -> "附近未查询出相关结果！".equals(ShadowToast.getTextOfLatestToast()));
        // Any started screen here would mean results were shown despite the toast.
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    /** 等定位后点查找，在类型弹窗里点 name */
    private static void choose(BMIndexActivity map, String name) {
        StandIn.await(() -> true);
        map.findViewById(R.id.btnStatus).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout items = dialog.findViewById(R.id.linItems);
        // The type labels may appear only after the dialog opens, so the click waits until the
        // label exists; the click then goes to the label's parent view, not the label itself.
        StandIn.await(() -> TestScreens.withText(items, name) != null);
        ((View) TestScreens.withText(items, name).getParent()).performClick();
    }
}
