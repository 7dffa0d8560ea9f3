/*
 * Shared helpers for the special-trade tests. company registers a certified owner and company
 * through AuthFixture. fromMenu and its wrappers build the home screen and open an enterprise
 * menu, fetched from the server, through MenuHelper. The other helpers move from screen to screen
 * by reading the Intent a screen started and building the next activity from it; they also submit
 * forms, pick dictionary entries and read a company's records back.
 */
package com.dordator.android.spsp.app.activitys.tehang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.utils.MenuHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;

/**
 * 特行测试用：某行业已通过认证的单位（法人已登录），经首页 MenuHelper 打开企业菜单，
 * 界面间的跳转（列表“添加”、点行、点按钮），选字典项，添加照片，提交（提示或成功关闭），服务器上的记录。
 */
public final class TradeFixture {

    /**
     * Category ids passed to company as the company's category; the values are used as given.
     */
    public static final String BATTERYCAR = "22B87C9D05F2E44E8DF85F8FD9F67094";
    public static final String AUCTION = "8C37329755B0E8876C51A08B1E4F82E0";
    public static final String PAWN = "F0AF37F2B0F4C5293346ED8DB3CD3638";
    public static final String CONSIGNMENT = "1A8C5E422531598F3B673414A3F3BAA0";
    public static final String GAS = "59D3489A77F6B1A5E3A2624C1994D572";
    public static final String JEWELRY = "2821F8078872D10E4A5A934C331043E1";
    public static final String JUNK = "AE90A2A44A27D73D26BEB80F7AB484D3";

    /**
     * Only static members, so the class is never instantiated.
     */
    private TradeFixture() {
    }

    /** 新注册的法人（已登录、已实名）及其已通过认证的类别为 category 的单位 */
    public static JSONObject company(String category, String name) throws Exception {
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "王经理");
        JSONObject company = AuthFixture.company(owner, name, category, true);
        company.put("owner", owner);
        return company;
    }

    /** 从首页经 MenuHelper 打开名为 name 的企业菜单，回答打开的界面的 Intent（标题为菜单名） */
    public static Intent fromMenu(String name) {
        // A fresh home screen is built on each call. Anything it started during setup is drained
        // first, so the Intent read below is the one MenuHelper opens.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition itself pops each queued Intent until none are left, so the loop body stays
        // empty.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // 先前界面打开过的不算
        }
        // Only the first menu returned for this name is used.
        JSONObject menu = HomeFixture.post("menu/list", "name", name).getJSONArray("data").getJSONObject(0);
        MenuHelper.open(home, 3, menu, 0);
        // The screen is started asynchronously. peek waits without consuming the Intent, and the
        // get below then takes it off the queue.
        StandIn.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        // The opened screen's activityTitle extra must equal the menu name.
        assertEquals(name, next.getStringExtra("activityTitle"));
        return next;
    }

    /** 用 intent 打开界面 screen（已 setup） */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume, so the returned screen is
        // ready for clicks.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** 从首页打开企业菜单 name，以打开的 Intent 建界面 screen */
    public static <T extends Activity> T openFromMenu(String name, Class<T> screen) {
        return open(screen, fromMenu(name));
    }

    /** 从首页打开企业菜单 name，应打开 screen，回答打开的 Intent */
    public static Intent menuOpens(String name, Class<? extends Activity> screen) {
        Intent intent = fromMenu(name);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** 从首页打开企业菜单 name，应打开 screen，回答这个界面 */
    public static <T extends Activity> T openScreenFromMenu(String name, Class<T> screen) {
        return open(screen, menuOpens(name, screen));
    }

    /** from 接着打开的应是 screen，回答它的 Intent */
    public static Intent nextScreen(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity removes the Intent from the queue, so a later check sees the next
        // started screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** 点 from 上的 viewId，应打开 screen，回答它的 Intent */
    public static Intent clickOpens(Activity from, int viewId, Class<? extends Activity> screen) {
        from.findViewById(viewId).performClick();
        return nextScreen(from, screen);
    }

    /** 等列表 listId 出现含 text 的一行，点它，应打开 screen，回答它的 Intent */
    public static Intent rowOpens(Activity list, int listId, String text, Class<? extends Activity> screen) {
        HomeFixture.awaitRow(list, listId, text).performClick();
        return nextScreen(list, screen);
    }

    /** 点列表界面标题栏的“添加”，应打开 addScreen，回答这个界面 */
    public static <T extends Activity> T addFromList(Activity list, Class<T> addScreen) {
        // Clicks tb_add through the shadow, which passes it to the activity's options-item
        // handling.
        shadowOf(list).clickMenuItem(R.id.tb_add);
        return open(addScreen, nextScreen(list, addScreen));
    }

    /** 点 buttonId 提交，等界面关闭（提交成功） */
    public static void submitAndFinish(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Finishing is the only success signal checked. A form that stays open on a validation
        // message keeps this waiting.
        StandIn.await(activity::isFinishing);
    }

    /** 点 viewId 从字典界面 picker 选 choice，选后 textId 上显示 choice；回答选择界面交回的结果 */
    public static android.os.Bundle chooseShown(Activity activity, int viewId, Class<? extends Activity> picker, String choice, int textId) {
        // The text is read right after choose returns, so the choice must already be shown by
        // then.
        android.os.Bundle chosen = TestScreens.choose(activity, viewId, picker, choice);
        assertEquals(choice, text(activity, textId));
        return chosen;
    }

    /** 服务器上该单位在集合 collection 中最新的一条记录 */
    public static JSONObject latestRecord(String collection, JSONObject company) {
        // Index 0 is the newest entry because records lists newest first.
        return records(collection, company).getJSONObject(0);
    }

    /** 服务器上集合 collection 中该单位（enterpriseRefId）的记录，新的在前 */
    public static JSONArray records(String collection, JSONObject company) {
        // Posts to the collection's list path filtered by the company id, for example
        // batterycarSale/list.
        return HomeFixture.post(collection + "/list", "enterpriseRefId", company.getString("id")).getJSONArray("data");
    }

    /** 点标题栏菜单中的 itemId（菜单项带着它的分组） */
    public static void clickToolbarItem(Activity activity, int itemId) {
        // Searches the decor view tree for the first android.widget.Toolbar.
        android.widget.Toolbar toolbar = findToolbar(activity.getWindow().getDecorView());
        // performIdentifierAction runs the menu item's action by its id, with flags 0.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * Depth-first search in child order that returns the first Toolbar met, or null when the tree
     * has none.
     */
    private static android.widget.Toolbar findToolbar(View view) {
        if (view instanceof android.widget.Toolbar) {
            return (android.widget.Toolbar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.Toolbar found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
