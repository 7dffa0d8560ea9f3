/*
 * Tests the same-name lookup. The first test opens the query screen from the home menu, picks a
 * city and queries a name. It checks the result counts for that city, then a name with no matches,
 * and that the screen's query count has grown by two. The second test checks the name validation
 * messages and that a refused query starts nothing and leaves the screen open.
 */
package com.dordator.android.spsp.app.activitys.SameName;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.CitySelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.utils.MenuHelper;
import com.dordator.android.spsp.app.xmpp.RefreshSender;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;

/**
 * 重名查询：首页菜单进入，选城市、输姓名查询，看该城市的同名人数；没有同名的姓名；姓名的检查
 */
@RunWith(RobolectricTestRunner.class)
public class SameNameQueryTest {

    static {
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Clears the RefreshSender observers left by this test's screens.
        RefreshSender.getInstances().deleteObservers();
    }

    @Test
    public void nameIsLookedUpAndCounted() {
        HomeFixture.login(app, "重名甲");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu entry is fetched from the server by name and passed to MenuHelper.open; the
        // screen it starts is then built from the captured intent.
        MenuHelper.open(home, 3, HomeFixture.post("menu/list", "name", "重名查询").getJSONArray("data").getJSONObject(0), 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        SameNameQueryActivity query = Robolectric.buildActivity(SameNameQueryActivity.class, intent).setup().get();
        StandIn.await(() -> !text(query, R.id.count).isEmpty());
        // The count shown before any query is the base for the later plus-two check.
        int before = Integer.parseInt(text(query, R.id.count));

        TestScreens.choose(query, R.id.ll_city, CitySelectActivity.class, "合肥市");
        assertEquals("合肥市", text(query, R.id.city));
        ((EditText) query.findViewById(R.id.name)).setText("张伟");
        query.findViewById(R.id.query).performClick();
        Intent resultIntent = shadowOf(query).getNextStartedActivity();
        assertEquals("张伟", resultIntent.getStringExtra("name"));
        // 只数所选城市的同名人数（芜湖市另有同名的人）
        assertEquals("合肥市", resultIntent.getStringExtra("city"));
        // The name field is emptied once a query is sent.
        assertEquals("", text(query, R.id.name));
        SameNameResultActivity result = Robolectric.buildActivity(SameNameResultActivity.class, resultIntent).setup().get();
        // For 张伟 in 合肥市 the expected totals are 3126 in all and 2871 male.
        StandIn.await(() -> "3126人".equals(text(result, R.id.tv_total)));
        assertEquals("2871人", text(result, R.id.tv_male));

        // 没有同名的姓名：0 人；回到查询界面时累计次数已加上两次查询
        SameNameResultActivity none = Robolectric.buildActivity(SameNameResultActivity.class,
                new Intent(app, SameNameResultActivity.class).putExtra("name", "欧阳无同名")).setup().get();
        // This result screen gets only a name extra and no city.
        StandIn.await(() -> "0人".equals(text(none, R.id.tv_total)));
        SameNameQueryActivity again = Robolectric.buildActivity(SameNameQueryActivity.class, intent).setup().get();
        // The screen is reopened with the original menu intent. For example, if before was 5, the
        // count must now read 7.
        StandIn.await(() -> String.valueOf(before + 2).equals(text(again, R.id.count)));
    }

    @Test
    public void nameMustBeChineseAndAtMostTwentyCharacters() {
        HomeFixture.login(app, "重名乙");
        // Built without an intent, so no menu data is passed in.
        SameNameQueryActivity query = Robolectric.buildActivity(SameNameQueryActivity.class).setup().get();
        EditText name = query.findViewById(R.id.name);
        queryExpecting(query, "请输入要查询的姓名");
        name.setText("Tom");
        queryExpecting(query, "姓名只能输入汉字");
        // A fresh char array of 21 NUL characters, with each replaced by 张, gives a 21-character
        // name, one over the limit.
        name.setText(new String(new char[21]).replace('\0', '张'));
        queryExpecting(query, "姓名最多可输入20个字符，请重新输入");
    }

    /**
     * A refused query must show the given toast, start no activity and leave the query screen
     * open.
     */
    private static void queryExpecting(SameNameQueryActivity query, String toast) {
        query.findViewById(R.id.query).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(query).getNextStartedActivity());
        assertFalse(query.isFinishing());
    }

}
