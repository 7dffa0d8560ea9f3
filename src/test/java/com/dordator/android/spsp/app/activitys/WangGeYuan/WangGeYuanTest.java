/*
 * Robolectric tests that drive the grid-member screens end to end against the server reached
 * through HomeFixture. gridMember prepares a certified user whose grid role has been reviewed, and
 * tapGridMenu opens the home screen, waits until the role state is stored in preferences, then
 * opens the "网格员" menu. Each form is filled and sent through saved. latest reads the newest
 * matching record back from the server, and police opens the matching detail screen by id so that
 * the shown fields can be compared with what was typed. Server data, toasts, started intents and
 * RefreshSender observers are all shared state, so tearDown settles them between tests.
 */
package com.dordator.android.spsp.app.activitys.WangGeYuan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceHome;
import com.dordator.android.spsp.app.activitys.Psychiatry.AreaSelectActivity2;
import com.dordator.android.spsp.app.activitys.Psychiatry.CareFixture;
import com.dordator.android.spsp.app.activitys.Role.RoleListActivity;
import com.dordator.android.spsp.app.utils.MenuHelper;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.pickDate;

/**
 * 网格员（网格员角色已通过的个人）：信息采集入口，登记出租房屋、自助房屋、人员、事件物品（选类别、视频），
 * 民警按记录 id 查看；角色未通过时的去向；各表单自己的检查
 */
@RunWith(RobolectricTestRunner.class)
public class WangGeYuanTest {

    static {
        // The static initializer runs once, when the test class is initialized, so StandIn.start
        // is called before the runner builds any test instance or activity.
        StandIn.start();
    }

    /**
     * Each form is considered ready only when its tv_area shows exactly this comma-joined string.
     * The same string is also placed in the role application's villageArea JSON.
     */
    private static final String AREA = "安徽省,合肥市,蜀山区,琥珀街道";

    /**
     * This is the single Robolectric application that gives the tests the preferences, the started
     * intents and the context for intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // 请求答完再结束，回答不落到下一个测试里
        StandIn.settleRequests();
        // Observers registered by activities in one test are removed here, so a refresh sent later
        // cannot reach screens left over from an earlier test.
        RefreshSender.getInstances().deleteObservers();
    }

    /** 已实名认证、申请了网格员角色（管琥珀街道）的用户；state 为申请的审核结果 */
    private JSONObject gridMember(String name, String state) throws Exception {
        // The role application is posted with this user's token, so the user must already be
        // certified and logged in before the role exists.
        JSONObject user = AuthFixture.certifiedUser(app, name);
        // The villageArea value is a JSON array with one entry, pairing AREA with the same address
        // code that is sent as addressCode. The created role's "data" object supplies the id that
        // the check call needs.
        JSONObject role = HomeFixture.post("village/add", "token", user.getString("token"), "villageType", "2", "addressCode", "340104003",
                "villageArea", "[{\"addressName\":\"" + AREA + "\",\"addressCode\":\"340104003\"}]").getJSONObject("data");
        // The tests pass "2" for the approved path and "3" for the rejected path. The state is set
        // on the server before the home screen loads, so the home screen reads the final value.
        HomeFixture.post("village/check", "id", role.getString("id"), "state", state);
        return user;
    }

    /** 首页取到网格员角色状态后，经 MenuHelper 点“网格员” */
    private MainActivity tapGridMenu(String state) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both conditions must hold before the menu is opened: the stored wangGeYuanType equals
        // the expected state, and presonState in the "spsp" preferences equals 3. Opening earlier
        // would let MenuHelper read values the home screen has not stored yet.
        StandIn.await(() -> state.equals(PreferencesUtil.getInstatnce(app).getString("wangGeYuanType"))
                && app.getSharedPreferences("spsp", Context.MODE_PRIVATE).getInt("presonState", 0) == 3);
        // The menu entry is the first element of the server's menu/list answer when filtered by
        // the name "网格员". MenuHelper.open then starts the next activity from home, which the
        // callers read off home's shadow.
        MenuHelper.open(home, 3, HomeFixture.post("menu/list", "name", "网格员").getJSONArray("data").getJSONObject(0), 1);
        return home;
    }

    /**
     * The form must already pass its own checks. A failed check shows a different toast and leaves
     * the activity open.
     */
    private static void saved(Activity form) {
        form.findViewById(R.id.btn_submit).performClick();
        // Submission is asynchronous, so the form finishing is the signal that the server
        // answered. The toast is read only after that.
        StandIn.await(form::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }

    /** 服务器上本人在集合 collection 的最新记录 */
    private static JSONObject latest(String collection, JSONObject user, String... kv) {
        // The extra two slots hold the userId pair, which always comes first. For example, kv =
        // {"category","1"} gives all = {"userId", id, "category", "1"}, which has 4 elements.
        String[] all = new String[kv.length + 2];
        all[0] = "userId";
        all[1] = user.getString("id");
        System.arraycopy(kv, 0, all, 2, kv.length);
        // Element 0 of the returned list is taken as the newest record for this user and these
        // filters.
        return HomeFixture.post(collection + "/list", all).getJSONArray("data").getJSONObject(0);
    }

    /**
     * The detail screens are opened straight from an intent that carries the title "详情" and the
     * record id, without going through the hub. The screen then loads the record by that id.
     */
    private static <T extends Activity> T police(Class<T> cls, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("activityTitle", "详情").putExtra("id", id);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** 在出租房屋、自助房屋表单上填出租方和第一个承租方 */
    private static void fillHouse(Activity form, String lessor, String tenant) {
        // Typing waits until the form has loaded its area.
        StandIn.await(() -> AREA.equals(text(form, R.id.tv_area)));
        fill(form, R.id.et_name, lessor);
        fill(form, R.id.et_cardNum, AuthFixture.idCard());
        fill(form, R.id.et_tel, "13800001111");
        // The address area is a separate pick. Each of the four levels is chosen in turn through
        // AreaSelectActivity2.
        AuthFixture.chooseArea(form, R.id.rl_adress_area, AreaSelectActivity2.class, "安徽省", "合肥市", "蜀山区", "琥珀街道");
        fill(form, R.id.et_address, "琥珀路5号");
        // The month argument is zero-based here: (2026, 0, 15) later shows as "2026-01-15" on the
        // police detail screen.
        pickDate(form, R.id.tv_time, 2026, 0, 15);
        // The first child of ll_contain is the card for the first tenant. Its fields are set
        // directly on the card's own views, because the same ids also exist on the form itself.
        View card = ((ViewGroup) form.findViewById(R.id.ll_contain)).getChildAt(0);
        ((TextView) card.findViewById(R.id.et_name)).setText(tenant);
        ((TextView) card.findViewById(R.id.et_cardNum)).setText(AuthFixture.idCard());
        ((TextView) card.findViewById(R.id.et_tel)).setText("13800002222");
    }

    @Test
    public void approvedGridMemberRegistersHousesThatThePoliceCanView() throws Exception {
        // State "2" is the approved review result, and the same value is the state that
        // tapGridMenu waits for.
        JSONObject user = gridMember("网格甲", "2");
        MainActivity home = tapGridMenu("2");
        // The approved path must start the hub activity, WangGeYuanMainActivity, from home.
        Intent hubIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(WangGeYuanMainActivity.class.getName(), hubIntent.getComponent().getClassName());
        // PoliceHome.start turns the recorded intent into a running activity of the expected type,
        // so the hub's own clicks can be followed.
        WangGeYuanMainActivity hub = PoliceHome.start(hubIntent);

        hub.findViewById(R.id.ll_fang).performClick();
        WangGeFangAddDetailActivity rental = PoliceHome.start(shadowOf(hub).getNextStartedActivity());
        fillHouse(rental, "房东甲", "租客甲");
        saved(rental);
        // Rental houses are stored in tfGridLessor with category "1", and self-built houses with
        // category "2". The category filter keeps the two records apart for the same user.
        JSONObject house = latest("tfGridLessor", user, "category", "1");
        assertEquals("房东甲", house.getString("lessorName"));
        // The saved grid address code is the role's addressCode, not one taken from the picked
        // area.
        assertEquals("340104003", house.getString("gridAddressCode"));
        WangGeFangPoliceDetailActivity shown = police(WangGeFangPoliceDetailActivity.class, house.getString("id"));
        StandIn.await(() -> "房东甲".equals(text(shown, R.id.tv_name)));
        assertEquals("2026-01-15", text(shown, R.id.tv_time));
        // The tenant line reads "承租方1：" followed by name, ID number and phone, separated by two
        // spaces. The ID number is read back from the saved tenantryList rather than generated
        // again.
        assertNotNull(TestScreens.withText(shown.findViewById(R.id.ll_tenants), "承租方1：租客甲  " + ((JSONObject) house.getJSONArray("tenantryList").get(0)).getString("tenantryIdNo") + "  13800002222"));

        hub.findViewById(R.id.ll_zizhu).performClick();
        WangGeFangAddDetailZiZhuActivity self = PoliceHome.start(shadowOf(hub).getNextStartedActivity());
        fillHouse(self, "房东乙", "租客乙");
        saved(self);
        // The second house, registered through ll_zizhu, is found by category "2", so the rental
        // record from earlier in this test is not returned.
        JSONObject selfHouse = latest("tfGridLessor", user, "category", "2");
        assertEquals("房东乙", selfHouse.getString("lessorName"));
        WangGeFangZiZhuPoliceDetailActivity selfShown = police(WangGeFangZiZhuPoliceDetailActivity.class, selfHouse.getString("id"));
        StandIn.await(() -> "房东乙".equals(text(selfShown, R.id.tv_name)));
        // The self-built detail screen joins the four area levels and the street address with no
        // separators.
        assertEquals("安徽省合肥市蜀山区琥珀街道琥珀路5号", text(selfShown, R.id.tv_address));
    }

    @Test
    public void approvedGridMemberRegistersAPersonAndAnEventWithPhotosAndAVideo() throws Exception {
        JSONObject user = gridMember("网格乙", "2");
        // The same role setup as the house test is used here, with the hub taken straight from the
        // intent that home started.
        WangGeYuanMainActivity hub = PoliceHome.start(shadowOf(tapGridMenu("2")).getNextStartedActivity());

        hub.findViewById(R.id.ll_ren).performClick();
        WangGeRenAddDetailActivity person = PoliceHome.start(shadowOf(hub).getNextStartedActivity());
        StandIn.await(() -> AREA.equals(text(person, R.id.tv_area)));
        fill(person, R.id.et_name, "住户丙");
        fill(person, R.id.et_cardNum, AuthFixture.idCard());
        fill(person, R.id.et_tel, "13800003333");
        fill(person, R.id.et_company, "琥珀商店");
        // The date picker here sits on rl_type. (2025, 2, 1) is shown later as "2025-03-01",
        // because the month is zero-based.
        pickDate(person, R.id.rl_type, 2025, 2, 1);
        com.dordator.android.weight.listViews.RecyclerView photos = person.findViewById(R.id.lstView);
        TestScreens.row(photos, 0).findViewById(R.id.addico).performClick();
        TestScreens.pickFromAlbum(person, TestScreens.png(16, 16, 0x336699));
        // After one photo is picked the adapter holds 2 items, yet the saved imageList has size 1.
        // The extra item is the add cell in row 0.
        StandIn.await(() -> photos.getRecyclerView().getAdapter().getItemCount() == 2);
        saved(person);
        JSONObject rec = latest("tfGridPerson", user);
        assertEquals("琥珀商店", rec.getString("enterpriseName"));
        // Exactly one uploaded image is attached to the person record, and the police detail
        // screen shows exactly one child in ll_images.
        assertEquals(1, rec.getJSONArray("imageList").size());
        WangGeRenPoliceDetailActivity personShown = police(WangGeRenPoliceDetailActivity.class, rec.getString("id"));
        StandIn.await(() -> "住户丙".equals(text(personShown, R.id.tv_name)));
        assertEquals("2025-03-01", text(personShown, R.id.tv_time));
        assertEquals(1, ((ViewGroup) personShown.findViewById(R.id.ll_images)).getChildCount());

        // 事件物品：类别经 WangGeChoose 选，带照片和视频
        RefreshSender.getInstances().deleteObservers();
        hub.findViewById(R.id.ll_wushi).performClick();
        WangGeWuShiAddActivity thing = PoliceHome.start(shadowOf(hub).getNextStartedActivity());
        StandIn.await(() -> AREA.equals(text(thing, R.id.tv_area)));
        // 类别要等服务器回答后才打开；之前从相册选照片留下的 PICK 意图（只取走了 ForResult 的那一份）不算
        shadowOf(app).clearNextStartedActivities();
        thing.findViewById(R.id.rl_type).performClick();
        // Clicking rl_type starts WangGeChooseActivity only after the server answers, so the test
        // waits for a started intent to appear before taking it.
        StandIn.await(() -> shadowOf(thing).peekNextStartedActivity() != null);
        Intent chooseIntent = shadowOf(thing).getNextStartedActivity();
        // The intent's text is used as the failure message, so a component-less intent, such as a
        // leftover PICK intent, would show what was started instead.
        assertNotNull(chooseIntent.toString(), chooseIntent.getComponent());
        WangGeChooseActivity choose = PoliceHome.start(chooseIntent);
        // Choosing a row in WangGeChooseActivity updates tv_type on the form synchronously, so the
        // next assertion needs no wait.
        CareFixture.awaitRow(choose, R.id.recyclerView, "消防隐患").performClick();
        assertEquals("消防隐患", text(thing, R.id.tv_type));
        fill(thing, R.id.et_content, "楼道堆放杂物");
        com.dordator.android.weight.listViews.RecyclerView pics = thing.findViewById(R.id.lstView);
        TestScreens.row(pics, 0).findViewById(R.id.addico).performClick();
        TestScreens.pickFromAlbum(thing, TestScreens.png(16, 16, 0x993366));
        StandIn.await(() -> pics.getRecyclerView().getAdapter().getItemCount() == 2);
        thing.findViewById(R.id.rl_video).performClick();
        // Item 1 of the video dialog is the choice that starts a for-result pick, which the next
        // line takes from the shadow.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The result is delivered back against this exact intent, so receiveResult can match it to
        // the activity's pending request.
        IntentForResult pick = shadowOf(thing).getNextStartedActivityForResult();
        // The file only needs the ".mp4" suffix and a little content. tv_video is checked by its
        // ending, and the same text is later compared with the uploaded path.
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(thing).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // The upload is asynchronous. tv_video ends with ".mp4" only once the server-side path has
        // been written into it.
        StandIn.await(() -> text(thing, R.id.tv_video).endsWith(".mp4"));
        saved(thing);
        JSONObject event = latest("tfGridThing", user);
        // Choosing "消防隐患" is stored as type "3" in the tfGridThing record.
        assertEquals("3", event.getString("type"));
        // The first attachment's path is exactly the text that the form shows in tv_video.
        assertEquals(text(thing, R.id.tv_video), event.getJSONArray("attachmentList").getJSONObject(0).getString("path"));
        WangGeWuShiPoliceDetailActivity eventShown = police(WangGeWuShiPoliceDetailActivity.class, event.getString("id"));
        StandIn.await(() -> "消防隐患".equals(text(eventShown, R.id.tv_type)));
        assertEquals("楼道堆放杂物", text(eventShown, R.id.tv_content));
        eventShown.findViewById(R.id.tv_video).performClick();
        Intent play = shadowOf(eventShown).getNextStartedActivity();
        // Tapping the video on the police detail screen starts a player whose "url" extra is the
        // same stored path.
        assertEquals(text(thing, R.id.tv_video), play.getStringExtra("url"));
    }

    @Test
    public void rejectedGridMemberIsSentToTheRoleList() throws Exception {
        // State "3" is the rejected result. The returned user is not needed, because only the home
        // screen's reaction is checked.
        gridMember("网格丙", "3");
        MainActivity home = tapGridMenu("3");
        // A rejected role shows this toast and sends the user to RoleListActivity instead of
        // starting the hub.
        assertEquals("网格员角色审核失败，请重新申请", ShadowToast.getTextOfLatestToast());
        assertEquals(RoleListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridFormsCheckTheirFields() throws Exception {
        gridMember("网格丁", "2");
        // These forms are opened directly from intents, so only the field checks run, without the
        // hub or the menu path.
        Intent fangIntent = new Intent(app, WangGeFangAddDetailActivity.class).putExtra("activityTitle", "出租房屋登记");
        WangGeFangAddDetailActivity rental = Robolectric.buildActivity(WangGeFangAddDetailActivity.class, fangIntent).setup().get();
        StandIn.await(() -> AREA.equals(text(rental, R.id.tv_area)));
        rental.findViewById(R.id.btn_submit).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        fill(rental, R.id.et_name, "房东丁");
        // A five-digit ID number fails the format check, which comes after the name check.
        fill(rental, R.id.et_cardNum, "12345");
        rental.findViewById(R.id.btn_submit).performClick();
        assertEquals("出租方身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        fill(rental, R.id.et_cardNum, AuthFixture.idCard());
        rental.findViewById(R.id.btn_submit).performClick();
        // tv_area is already filled, yet the check still asks for an area, because the
        // rl_adress_area pick has not been made.
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());

        Intent renIntent = new Intent(app, WangGeRenAddDetailActivity.class).putExtra("activityTitle", "人员登记");
        WangGeRenAddDetailActivity person = Robolectric.buildActivity(WangGeRenAddDetailActivity.class, renIntent).setup().get();
        StandIn.await(() -> AREA.equals(text(person, R.id.tv_area)));
        fill(person, R.id.et_name, "住户丁");
        person.findViewById(R.id.btn_submit).performClick();
        // With only the name filled, the first message concerns the employer field (et_company).
        assertEquals("就职企业不能为空", ShadowToast.getTextOfLatestToast());

        Intent thingIntent = new Intent(app, WangGeWuShiAddActivity.class).putExtra("activityTitle", "事件物品登记");
        WangGeWuShiAddActivity thing = Robolectric.buildActivity(WangGeWuShiAddActivity.class, thingIntent).setup().get();
        StandIn.await(() -> AREA.equals(text(thing, R.id.tv_area)));
        thing.findViewById(R.id.btn_submit).performClick();
        assertEquals("类别不能为空", ShadowToast.getTextOfLatestToast());
        // A failed check leaves the form open. The earlier forms' failures are shown only by their
        // toasts.
        assertFalse(thing.isFinishing());
    }
}
