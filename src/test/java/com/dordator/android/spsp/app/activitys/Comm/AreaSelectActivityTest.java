/*
 * Checks several area pickers by tapping names level by level and reading the extras each picker
 * puts on its result intent. Each picker is opened through open(). AuthFixture.walkAreas walks a
 * full path down to a street and returns the result Bundle; the other tests tap rows themselves
 * and press the toolbar tb_ok item to return a partial path. The least3 picker must refuse a
 * city-level choice and accept a county-level one, and the second picker must echo the flag it was
 * given.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** 地区选择：逐级点到街道返回，或按“确定”返回已选的一级；各选择界面返回调用方读取的 type、area、area_id（、flag） */
@RunWith(RobolectricTestRunner.class)
public class AreaSelectActivityTest {

    static {
        // The static block runs once per class load, so StandIn is up before the first picker
        // requests its areas.
        StandIn.start();
    }

    /**
     * Builds an explicit intent that names the picker class under the app package, adds any
     * extras, and runs the full lifecycle through setup(). A null Bundle means no extras.
     */
    private static <T extends Activity> T open(Class<T> picker, Bundle extras) {
        Intent intent = new Intent();
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(picker, intent.setClassName("com.dordator.android.spsp", picker.getName())).setup().get();
    }

    @Test
    public void walkingToAStreetReturnsTheCommaJoinedPath() {
        // "area" joins the names of every level tapped with commas, and "area_id" is the id
        // returned for the deepest level.
        Bundle result = AuthFixture.walkAreas(open(AreaSelectActivity.class, null), "安徽省", "合肥市", "蜀山区", "三里庵街道");
        assertEquals("area_select", result.getString("type"));
        assertEquals("安徽省,合肥市,蜀山区,三里庵街道", result.getString("area"));
        assertEquals("340104001", result.getString("area_id"));
    }

    @Test
    public void okReturnsTheLevelChosenSoFar() {
        AreaSelectActivity screen = open(AreaSelectActivity.class, null);
        final RecyclerView list = screen.findViewById(R.id.recyclerView);
        for (final String name : new String[]{"安徽省", "芜湖市"}) {
            // Each tap reloads the list with the next level, so the test waits until the list has
            // rows and the wanted name is among them. The click goes to the text view's parent,
            // the row.
            StandIn.await(() -> TestScreens.row(list, 0) != null && TestScreens.withText(list.getRecyclerView(), name) != null);
            ((View) TestScreens.withText(list.getRecyclerView(), name).getParent()).performClick();
        }
        // Waiting for a district under 芜湖市 ensures the city tap has taken effect before OK. OK
        // then returns just the two levels chosen, "安徽省,芜湖市".
        StandIn.await(() -> TestScreens.withText(list.getRecyclerView(), "镜湖区") != null);
        shadowOf(screen).clickMenuItem(R.id.tb_ok);
        Bundle result = shadowOf(screen).getResultIntent().getExtras();
        assertEquals("安徽省,芜湖市", result.getString("area"));
        assertEquals("340200", result.getString("area_id"));
    }

    @Test
    public void secondPickerReturnsAreaSelect1AndEchoesFlag() {
        Bundle extras = new Bundle();
        // The flag passed in must come back unchanged in the result, next to type "area_select1".
        extras.putInt("flag", 2);
        Bundle result = AuthFixture.walkAreas(open(AreaSelectActivity2.class, extras), "安徽省", "安庆市", "大观区", "德宽路街道");
        assertEquals("area_select1", result.getString("type"));
        assertEquals("安徽省,安庆市,大观区,德宽路街道", result.getString("area"));
        assertEquals("340803001", result.getString("area_id"));
        assertEquals(2, result.getInt("flag"));
    }

    @Test
    public void psychiatryPickerReturnsAreaSelect() {
        // The Psychiatry picker shares its simple name with this package's AreaSelectActivity2, so
        // it is named in full. It returns type "area_select", not "area_select1".
        Bundle result = AuthFixture.walkAreas(open(com.dordator.android.spsp.app.activitys.Psychiatry.AreaSelectActivity2.class, null),
                "安徽省", "合肥市", "长丰县", "水湖镇");
        assertEquals("area_select", result.getString("type"));
        assertEquals("340121001", result.getString("area_id"));
    }

    @Test
    public void least3PickerRefusesAreasAboveCounty() {
        Bundle extras = new Bundle();
        extras.putInt("flag", 1);
        AreaSelectLeast3Activity screen = open(AreaSelectLeast3Activity.class, extras);
        final RecyclerView list = screen.findViewById(R.id.recyclerView);
        for (final String name : new String[]{"安徽省", "合肥市"}) {
            StandIn.await(() -> TestScreens.row(list, 0) != null && TestScreens.withText(list.getRecyclerView(), name) != null);
            ((View) TestScreens.withText(list.getRecyclerView(), name).getParent()).performClick();
        }
        StandIn.await(() -> TestScreens.withText(list.getRecyclerView(), "包河区") != null);
        shadowOf(screen).clickMenuItem(R.id.tb_ok);
        // At city level OK is refused with a toast and the picker stays open.
        assertEquals("请选择到区/县一级", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        TestScreens.row(list, 0);
        ((View) TestScreens.withText(list.getRecyclerView(), "包河区").getParent()).performClick();
        // Once the county is tapped and its streets have appeared, OK returns the path up to the
        // county and does not include a street.
        StandIn.await(() -> TestScreens.withText(list.getRecyclerView(), "包公街道") != null);
        shadowOf(screen).clickMenuItem(R.id.tb_ok);
        Bundle result = shadowOf(screen).getResultIntent().getExtras();
        assertEquals("area_select", result.getString("type"));
        assertEquals("安徽省,合肥市,包河区", result.getString("area"));
        assertEquals("340111", result.getString("area_id"));
    }
}
