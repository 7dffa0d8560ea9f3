/*
 * Checks the company map picker in two cases. With a faked location fix, the screen centres on
 * that point, and the OK menu item finishes with RESULT_OK and the point in string extras. With
 * the GPS provider disabled, the same item shows a toast, finishes with RESULT_CANCELED and starts
 * the system location settings. Each test builds its own screen through open().
 */
package com.dordator.android.spsp.app.activitys.CompanyAuth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 单位地图：定位到当前位置，“确定”返回 type=map_type 与经纬度；GPS 关闭时提示并去设置 */
@RunWith(RobolectricTestRunner.class)
public class CompanyAuthMapActivityTest {

    static {
        StandIn.start();
    }

    /**
     * setup() takes the screen through create, start and resume, so the map is live when the test
     * starts interacting; only a title extra is passed.
     */
    private static CompanyAuthMapActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyAuthMapActivity.class).putExtra("activityTitle", "单位地图");
        return Robolectric.buildActivity(CompanyAuthMapActivity.class, intent).setup().get();
    }

    @Test
    public void okReturnsTheLocatedPoint() {
        // The fix is set before the screen opens, so the first location the screen receives is
        // this point.
        AuthFixture.locateAt(31.8206, 117.2272);
        CompanyAuthMapActivity map = open();
        // The test waits until the map centre is within 0.001 degrees of the fix before pressing
        // OK.
        StandIn.await(() -> Math.abs(AuthFixture.centerLatitude(map) - 31.8206) < 1e-3);
        shadowOf(map).clickMenuItem(R.id.tb_ok);
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals("map_type", result.getStringExtra("type"));
        // The coordinates come back as string extras, so they are parsed and compared to the fix
        // within 1e-9.
        assertEquals(31.8206, Double.parseDouble(result.getStringExtra("data_latitude")), 1e-9);
        assertEquals(117.2272, Double.parseDouble(result.getStringExtra("data_longitude")), 1e-9);
    }

    @Test
    public void gpsOffAsksToTurnItOn() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is disabled on the shadow LocationManager before open(), so the screen
        // sees it off from the start.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        CompanyAuthMapActivity map = open();
        shadowOf(map).clickMenuItem(R.id.tb_ok);
        assertEquals("请开启GPS定位服务", ShadowToast.getTextOfLatestToast());
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
    }
}
