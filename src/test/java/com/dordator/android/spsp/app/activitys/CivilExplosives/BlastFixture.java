package com.dordator.android.spsp.app.activitys.CivilExplosives;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.activitys.tehang.ShebaoListActivity;
import com.dordator.android.spsp.app.utils.MenuHelper;
import com.dordator.android.weight.listViews.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.SecureRandom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 民爆测试用：已审核通过的爆破作业单位及其法人、警察登录、经首页菜单打开涉爆单位、从相册加照片、
 * 点提示框的确定、找列表中含某文字的一行、取服务器上的申请
 */
public final class BlastFixture {

    /** 单位类别：爆破作业单位 */
    public static final String BLAST_UNIT = "0E52D4AB60CC4CCCB116B93187BDD310";
    /**
     * Shared by unitName and by the random colors of the added photos.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private BlastFixture() {
    }

    /** 一个不重复的单位名称 */
    public static String unitName() {
        // A random number below 1000000 makes the name differ between runs and between tests.
        return "淮南爆破工程" + RANDOM.nextInt(1000000) + "公司";
    }

    /** 注册、登录并通过实名认证的法人，和他已审核通过的爆破作业单位 name（合肥蜀山三里庵派出所）；回答法人，单位在 company 下 */
    public static JSONObject blastUnit(String name) throws Exception {
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "张法人");
        // The company object is stored on the owner under "company"; application and the tests
        // read its id from there.
        owner.put("company", AuthFixture.company(owner, name, BLAST_UNIT, true));
        return owner;
    }

    /** 法人重新登录 */
    public static void logIn(JSONObject owner) {
        TestUsers.logIn(RuntimeEnvironment.getApplication(), owner.getString("mobile"), "pass1234");
    }

    /** 警察（王警官）登录 */
    public static void police() {
        TestUsers.logIn(RuntimeEnvironment.getApplication(), "police", "police123");
    }

    /** 像首页那样经 MenuHelper 打开菜单 menuName（单位菜单 type 0，公安菜单 type 2），回答打开的涉爆单位界面 */
    public static ShebaoListActivity openMenu(String menuName, int type) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSONObject menu = null;
        JSONArray menus = HomeFixture.post("menu/list", "name", menuName).getJSONArray("data");
        // The loop does not stop at the first match, so with several exact matches the last one
        // wins; with none, menu stays null.
        for (int i = 0; i < menus.size(); i++) {
            if (menuName.equals(menus.getJSONObject(i).getString("name"))) {
                menu = menus.getJSONObject(i);
            }
        }
        // Each call removes one queued Intent, so the loop empties the queue and the next Intent
        // read is the one the menu opened.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // 首页自己打开的界面不算
        }
        MenuHelper.open(home, 3, menu, type);
        // peek leaves the Intent queued, so that next can take it and check its class.
        StandIn.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ShebaoListActivity.class, next(home, ShebaoListActivity.class)).setup().get();
    }

    /** screen 打开的下一个界面应为 cls，回答它的 Intent */
    public static Intent next(Activity screen, Class<? extends Activity> cls) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Fails the test when the screen started some other class.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** 按 Intent 打开界面 */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** list 的行数 */
    public static int count(RecyclerView list) {
        // Counts adapter items, including rows not laid out on screen.
        return list.getRecyclerView().getAdapter().getItemCount();
    }

    /** 点 screen 上的 viewId 从相册选一张新图片，等它上传完、list 多出一行 */
    public static void addPhoto(Activity screen, int viewId, RecyclerView list) throws Exception {
        int before = count(list);
        screen.findViewById(viewId).performClick();
        // A random color gives each picked image different bytes, so two photos added in one test
        // are distinct files.
        TestScreens.pickFromAlbum(screen, TestScreens.png(8, 8, RANDOM.nextInt(0xffffff)));
        // before is read prior to the click, so the wait ends once exactly one row has been added.
        StandIn.await(() -> count(list) == before + 1);
    }

    /** 等出现内容含 message 的提示框，点“确定”；回答提示的内容 */
    public static String confirm(String message) {
        StandIn.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog still showing counts, so a latest dialog that was already dismissed
            // cannot end the wait; a null message is compared as the text "null".
            return dialog != null && dialog.isShowing() && String.valueOf(shadowOf(dialog).getMessage()).contains(message);
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button's click before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    /** 等 list 中出现含文字 text 的一行，回答这一行 */
    public static View rowWith(RecyclerView list, String text) {
        // Requiring row 0 first keeps the search from running on a list that has not filled yet.
        StandIn.await(() -> TestScreens.row(list, 0) != null && find(list, text) != null);
        return find(list, text);
    }

    private static View find(RecyclerView list, String text) {
        // Laying out first turns the adapter's rows into child views; only attached children are
        // scanned, so a row that is not laid out is not found.
        TestScreens.layout(list);
        android.support.v7.widget.RecyclerView rows = list.getRecyclerView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (contains(rows.getChildAt(i), text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean contains(View view, String text) {
        // Depth first: a view matches when it, or any TextView below it, contains the text.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 服务器上该单位的唯一一条申请（collection：civil、profit、civilApply、civilBg） */
    public static JSONObject application(String collection, JSONObject owner) {
        JSONArray list = TestUsers.post(collection + "/list", "enterpriseRefId",
                owner.getJSONObject("company").getString("id")).getJSONArray("data");
        // Fails unless the company has exactly one application in that collection.
        assertEquals(1, list.size());
        return list.getJSONObject(0);
    }

    /** 以 user 的令牌向服务器提交 */
    public static JSONObject call(JSONObject user, String path, String... kv) {
        // The cast assumes the path answers with a JSON object.
        return (JSONObject) AuthFixture.call(user, path, kv);
    }
}
