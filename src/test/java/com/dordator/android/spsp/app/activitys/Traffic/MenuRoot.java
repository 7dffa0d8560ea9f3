/*
 * Opens a screen the way the home menu does: it fetches the menu entry with the given name from
 * menu/list, starts MainActivity, and hands the entry to MenuHelper.open, which starts the target
 * screen. The started intent is checked for the expected class and the menu title before that
 * screen is built and returned.
 */
package com.dordator.android.spsp.app.activitys.Traffic;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.utils.MenuHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 测试用：像首页点菜单那样经 MenuHelper 打开个人用户（已实名，state 3）的菜单入口 */
public final class MenuRoot {

    private MenuRoot() {
    }

    /** 打开名为 name 的菜单，回答它要打开的界面 cls */
    public static <T extends Activity> T open(String name, Class<T> cls) {
        // Only the first entry in data is used, so name must select the wanted entry.
        JSONObject menu = HomeFixture.post("menu/list", "name", name).getJSONArray("data").getJSONObject(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        MenuHelper.open(main, 3, menu, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The menu name travels as the activityTitle extra, the same extra the tests set when
        // opening screens directly.
        assertEquals(name, intent.getStringExtra("activityTitle"));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
