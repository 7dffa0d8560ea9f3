/*
 * Walks a logged-in user through the traffic-accident screens under Robolectric: the tips, photo
 * evidence, accident type, parties and responsibility, both signatures, the agreement page, the
 * insurance report and the read-only detail. Screens are chained by taking the intent the previous
 * screen started and building that activity, and the picker, camera and signature screens are
 * answered by handing their result intent back to the caller. Server replies arrive
 * asynchronously, so each step waits on a visible condition with StandIn.await or settle() instead
 * of assuming an order. Each test registers its own users through driver(), and static state is
 * cleared around every test so one test's data does not reach the next.
 */
package com.dordator.android.spsp.app.activitys.Traffic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.BaoxianCompanyActivity;
import com.dordator.android.spsp.app.activitys.Comm.SeleceChePaiActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.Comm.WeatherSelectActivity;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;

/**
 * 交通事故快处：从首页进入，温馨提示三页，拍照取证（天气），事故类型，双方当事人与责任，双方签字，协议书，
 * 我的事故中继续，保险报案，事故详情与理赔信息；各步骤自己的检查
 */
@RunWith(RobolectricTestRunner.class)
public class AccidentTest {

    static {
        // Runs once, when the class is first loaded, before the first setUp; the UserCenter tests
        // call it in every setUp instead.
        StandIn.start();
    }

    /**
     * One password is shared by every user that driver() registers and that logIn later uses.
     */
    private static final String PWD = "pwd123";
    /**
     * JUnit makes a new instance for each test, so this is read again for each test's own
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // FileProvider 把各 authority 的目录缓存在静态表里；每个测试的数据目录不同，先清掉上一个测试的
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // setAccessible lets get(null) read the field whatever its access modifier; null is the
        // receiver because the field is static, and a renamed field makes getDeclaredField throw,
        // failing every test here in setUp.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        // 请求答完再结束，回答不落到下一个测试里
        StandIn.settleRequests();
        // Drops every observer registered on the RefreshSender instance, so screens built in this
        // test get no refreshes sent during the next one.
        RefreshSender.getInstances().deleteObservers();
    }

    /** 一位已实名、在证卡中有驾驶证（号码 idCard）和行驶证照片的用户，回答手机号 */
    private static String driver(String name, String idCard) throws Exception {
        String phone = TestUsers.newPhone();
        TestUsers.register(phone, PWD);
        // The server token is needed only for the profile and card posts that follow; the app's
        // own login happens later through TestUsers.logIn.
        String token = TestUsers.serverUser(phone, PWD).getString("token");
        TestUsers.post("user/update", "token", token, "realName", name, "idCard", idCard);
        // The category "3" card reuses the ID number as its card number, which is what the parties
        // step later shows in et_jiashi_number.
        TestUsers.post("mycards/add", "token", token, "category", "3", "cardNum", idCard,
                "images", TestScreens.upload(TestScreens.png(40, 30, 0x2255AA)));
        // Each card gets a generated 40x30 image of a different colour, so the two uploads are not
        // identical.
        TestUsers.post("mycards/add", "token", token, "category", "4", "cardNum", "LSVAB2BR5CE123456",
                "images", TestScreens.upload(TestScreens.png(40, 30, 0xAA5522)));
        // Only the phone is returned; callers log in with it and PWD.
        return phone;
    }

    /** from 最近打开的界面 */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the intent, so a second next() on the same screen sees
        // the second started activity; this is how the list screen opens two accidents in turn.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the returned screen has already sent its first
        // requests.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** 点照片格：打开相机，交回一张照片，等它上传 */
    private static void shoot(Activity activity, View cell, int rgb) throws Exception {
        cell.performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The cell must start an activity for result with request code 126, and the reply below is
        // routed back under that same request.
        assertEquals(126, started.requestCode);
        // RESULT_OK with a file URI of a fresh 64x48 image reaches the screen's onActivityResult;
        // the upload is not waited for here, so callers follow each shot with settle().
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(TestScreens.png(64, 48, rgb))));
    }

    /** 点 view 打开选择界面，选文字为 choice 的一项，结果交回 caller */
    private static void pick(Activity caller, View view, Class<? extends Activity> picker, String choice) {
        view.performClick();
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(picker, started.intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The picker's list loads asynchronously, so row 0 is awaited before searching for the
        // choice.
        StandIn.await(() -> TestScreens.row(list, 0) != null);
        ((View) TestScreens.withText(list.getRecyclerView(), choice).getParent()).performClick();
        // Passing the original request intent lets the caller match the reply to the request it
        // made.
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    /** 在签名界面上写几笔，按确定，签名交回 caller */
    private static void sign(Activity caller) {
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(SiginWriteActivity.class.getName(), started.intent.getComponent().getClassName());
        SiginWriteActivity pad = Robolectric.buildActivity(SiginWriteActivity.class, started.intent).setup().get();
        HomeFixture.layout(pad);
        View v = pad.findViewById(R.id.signature_pad);
        // The stroke goes down at (50,50), then ten moves at (50+15i, 50+8i) every 20 ms up to
        // (200,130) at 200 ms, then up at 220 ms, enough line for the pad to accept OK.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, 50 + i * 15, 50 + i * 8, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 220, MotionEvent.ACTION_UP, 200, 130, 0));
        pad.findViewById(R.id.btnOk).performClick();
        // The pad finishes only when it accepted a signature; an empty pad shows a message
        // instead, as the third test checks.
        assertTrue(pad.isFinishing());
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
    }

    private static JSONObject accident(String id) {
        // Reads the record straight from the server by id, with no token, returning the data
        // object with record and dataList.
        return TestUsers.post("traffic/detail", "id", id).getJSONObject("data");
    }

    @Test
    public void minorAccidentIsHandledFromTheTipsToTheInsuranceReportAndResumedFromMyAccidents() throws Exception {
        // 双方签字的照片先写到 /sdcard（Zrrd4Activity 的做法）
        new File("/sdcard").mkdirs();
        // Two drivers with cards: the first is logged in and fills the own row, and the second's
        // phone is typed into the other row.
        String myPhone = driver("张三", "340104199003071235");
        String otherPhone = driver("李四", "34010219851112456X");
        TestUsers.logIn(app, myPhone, PWD);
        // 更早的一起事故，拍照取证后离开（state 1）
        TestUsers.post("traffic/photo/save", "token", PreferencesUtil.getInstatnce(app).getToken(), "category", "1",
                "accidentPlace", "合肥市庐阳区", "accidentWeather", "01");

        AccidentProgressActivity progress = MenuRoot.open("交通事故快处", AccidentProgressActivity.class);
        // Opened from the menu with no accident id, the responsibility and report steps start
        // disabled.
        assertFalse(progress.findViewById(R.id.iv_zenren).isEnabled());
        assertFalse(progress.findViewById(R.id.iv_baoan).isEnabled());
        progress.findViewById(R.id.iv_quzheng).performClick();
        AccidentWarmPromptActivity1 tip1 = next(progress, AccidentWarmPromptActivity1.class);
        tip1.findViewById(R.id.btn_next).performClick();
        assertTrue(tip1.isFinishing());
        AccidentWarmPromptActivity2 tip2 = next(tip1, AccidentWarmPromptActivity2.class);
        tip2.findViewById(R.id.tv_call).performClick();
        // Consumes the dial intent so that next() below finds the third tip rather than the
        // dialer.
        assertEquals(Intent.ACTION_DIAL, shadowOf(tip2).getNextStartedActivity().getAction());
        tip2.findViewById(R.id.btn_next).performClick();
        AccidentWarmPromptActivity3 tip3 = next(tip2, AccidentWarmPromptActivity3.class);
        // btn_more chooses the two-party accident, which the saved category "2" below confirms.
        tip3.findViewById(R.id.btn_more).performClick();

        // 拍照取证：双方事故五张必拍照片，天气
        DPaiZhaoActivity photos = next(tip3, DPaiZhaoActivity.class);
        ((EditText) photos.findViewById(R.id.et_address)).setText("合肥市蜀山区长江西路与潜山路交口");
        TestScreens.choose(photos, R.id.et_weather, WeatherSelectActivity.class, "晴");
        RecyclerView grid = photos.findViewById(R.id.recyclerView);
        // A two-party accident has five photo cells; i from 0 to 4 gives colours 0x101010 up to
        // 0x505050, and settle() lets each upload close its progress dialog before the next click.
        for (int i = 0; i < 5; i++) {
            shoot(photos, TestScreens.row(grid, i), 0x101010 * (i + 1));
            settle();
        }
        photos.findViewById(R.id.commit).performClick();
        // Saving goes to the server first, so the screen finishes only once the reply has come
        // back.
        StandIn.await(photos::isFinishing);

        // 事故类型
        Zrrd1Activity type = next(photos, Zrrd1Activity.class);
        RecyclerView types = type.findViewById(R.id.recyclerView);
        // Waiting for the labelled row, not just any row, keeps the click below from looking up a
        // label that has not been bound yet.
        StandIn.await(() -> TestScreens.row(types, 0) != null && TestScreens.withText(types.getRecyclerView(), "追尾") != null);
        ((View) TestScreens.withText(types.getRecyclerView(), "追尾").getParent()).performClick();
        ((EditText) type.findViewById(R.id.et_describe)).setText("等红灯时被后车追尾");
        type.findViewById(R.id.commit).performClick();
        StandIn.await(type::isFinishing);
        // peek reads the new accident's id without consuming the intent, so next() below still
        // finds the parties screen.
        String id = shadowOf(type).peekNextStartedActivity().getStringExtra("id");

        // 双方当事人：本方由本人资料和证卡带出，对方输入手机号后带出证卡
        Zrrd2Activity parties = next(type, Zrrd2Activity.class);
        RecyclerView rows = parties.findViewById(R.id.recyclerView);
        // Two rows must exist and the own row's licence number must already have been filled from
        // the logged-in user's cards.
        StandIn.await(() -> party(rows, 1) != null && "340104199003071235".equals(text(party(rows, 0), R.id.et_jiashi_number)));
        assertEquals("张三", text(party(rows, 0), R.id.et_name));
        View other = party(rows, 1);
        ((EditText) other.findViewById(R.id.et_name)).setText("李四");
        // 手机号一次粘贴进去
        ((EditText) other.findViewById(R.id.et_tel)).setText(otherPhone);
        // Typing the other phone starts a lookup that fills that row's licence number from the
        // second driver's cards.
        StandIn.await(() -> "34010219851112456X".equals(text(party(rows, 1), R.id.et_jiashi_number)));
        String[] plates = {"A12345", "B67890"};
        String[] codes = {"PDAA2024001", "PDAA2024002"};
        // For both rows: plate region, plate number, insurer and policy code, e.g. region 皖 plus
        // A12345 is saved as licensePlateNumber 皖A12345.
        for (int i = 0; i < 2; i++) {
            pick(parties, party(rows, i).findViewById(R.id.city), SeleceChePaiActivity.class, "皖（安徽）");
            ((EditText) party(rows, i).findViewById(R.id.carNumber)).setText(plates[i]);
            pick(parties, party(rows, i).findViewById(R.id.et_baoxian_company), BaoxianCompanyActivity.class, "中国人民财产保险");
            ((EditText) party(rows, i).findViewById(R.id.et_baoxian_number)).setText(codes[i]);
        }
        parties.findViewById(R.id.next).performClick();
        // The first press of next raises a confirmation; its positive button moves the screen to
        // the responsibility stage, shown by the next button's new label.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> "无争议".equals(text(parties.getWindow().getDecorView(), R.id.next)));
        // 本方全责，对方随之无责
        party(rows, 0).findViewById(R.id.all).performClick();
        parties.findViewById(R.id.next).performClick();
        StandIn.await(parties::isFinishing);

        // 双方签字：对方先经短信验证码
        Zrrd4Activity signs = next(parties, Zrrd4Activity.class);
        signs.findViewById(R.id.self).performClick();
        sign(signs);
        // Waits for the own signature's upload before starting the other party's step.
        settle();
        signs.findViewById(R.id.other).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Asks for an SMS code for the other party; the countdown text appears once the request
        // has been answered.
        dialog.findViewById(R.id.tv_yzm).performClick();
        StandIn.await(() -> text(dialog.getWindow().getDecorView(), R.id.tv_yzm).endsWith("s后重新获取"));
        ((EditText) dialog.findViewById(R.id.et_yzm)).setText(TestUsers.code(otherPhone));
        dialog.findViewById(R.id.sure).performClick();
        // A correct code opens the signature pad; peek leaves the intent for sign() to consume.
        StandIn.await(() -> SiginWriteActivity.class.getName().equals(
                shadowOf(signs).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        sign(signs);
        settle();
        signs.findViewById(R.id.commit).performClick();
        StandIn.await(signs::isFinishing);
        Zrrd5Activity agreement = next(signs, Zrrd5Activity.class);
        String page = shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl();
        // Only the prefix with this accident's id and the token parameter name is checked, not the
        // token value; page is the failure message.
        assertTrue(page, page.startsWith(UrlConfig.TRAFFIC_ZRRD5 + "?id=" + id + "&token="));
        agreement.findViewById(R.id.btn).performClick();
        assertTrue(agreement.isFinishing());
        // The agreement hands on to the insurance report, but the test leaves here to check
        // resuming from the accident list.
        assertEquals(InsuranceReportActivity.class.getName(), shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());

        JSONObject saved = accident(id);
        assertEquals("2", saved.getJSONObject("record").getString("state"));
        assertEquals("2", saved.getJSONObject("record").getString("category"));
        assertEquals("晴", saved.getJSONObject("record").getString("accidentWeatherName"));
        assertEquals("追尾", saved.getJSONObject("record").getString("accidentTypeName"));
        JSONArray list = saved.getJSONArray("dataList");
        assertEquals("皖A12345", list.getJSONObject(0).getString("licensePlateNumber"));
        assertEquals("1", list.getJSONObject(0).getString("responsibilityType"));
        assertEquals("2", list.getJSONObject(1).getString("responsibilityType"));
        assertEquals(otherPhone, list.getJSONObject(1).getString("phone"));
        // The other party's signature has been uploaded, so its stored path sits under upload/.
        assertTrue(list.getJSONObject(1).getString("signatureImg").startsWith("upload/"));

        // 没有报案就离开，之后从我的事故继续：已签字，保险报案可用
        AccidentProgressActivity again = MenuRoot.open("交通事故快处", AccidentProgressActivity.class);
        // 没有事故 id 时标题栏有“列表”（我的事故）
        ViewGroup root = (ViewGroup) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
        // Runs pending main-looper work so the toolbar menu is present before findItem.
        shadowOf(Looper.getMainLooper()).idle();
        // The toolbar is taken as the first child of the layout's root view.
        MenuItem item = ((Toolbar) root.getChildAt(0)).getMenu().findItem(R.id.tb_list);
        // Selecting the item directly stands for tapping the list button in the toolbar.
        again.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        AccidentListActivity mine = next(again, AccidentListActivity.class);
        RecyclerView accidents = mine.findViewById(R.id.recyclerView);
        StandIn.await(() -> TestScreens.row(accidents, 0) != null);
        // Row 0 is the accident made in this test and row 1 the earlier one saved at the start, so
        // the list shows the newer one first here.
        assertEquals("合肥市蜀山区长江西路与潜山路交口", text(TestScreens.row(accidents, 0), R.id.tv_title));
        assertEquals("双方事故", text(TestScreens.row(accidents, 0), R.id.tv_summary));
        TestScreens.row(accidents, 0).performClick();
        AccidentProgressActivity resumed = next(mine, AccidentProgressActivity.class);
        // Resumed with both signatures done, the report step is enabled.
        assertTrue(resumed.findViewById(R.id.iv_baoan).isEnabled());
        resumed.findViewById(R.id.iv_baoan).performClick();
        InsuranceReportActivity report = next(resumed, InsuranceReportActivity.class);
        report.findViewById(R.id.btn_confirm).performClick();
        StandIn.await(report::isFinishing);
        assertEquals("3", accident(id).getJSONObject("record").getString("state"));
        // The report also writes the accident state into the locally stored user as trf_state.
        assertEquals(3, PreferencesUtil.getInstatnce(app).getUser(app).getIntValue("trf_state"));
        // 更早的那起从我的事故打开，接着它自己的一步：责任认定从事故类型开始
        assertEquals("合肥市庐阳区", text(TestScreens.row(accidents, 1), R.id.tv_title));
        // mine started one screen for row 0 already; that intent was consumed, so next() below
        // gets the one for row 1.
        TestScreens.row(accidents, 1).performClick();
        AccidentProgressActivity older = next(mine, AccidentProgressActivity.class);
        older.findViewById(R.id.iv_zenren).performClick();
        // The earlier accident stopped after photos, so its responsibility step opens at the
        // accident type screen.
        next(older, Zrrd1Activity.class);

        // 事故详情与理赔信息（只读）
        AccidentDetailActivity detail = next(report, AccidentDetailActivity.class);
        StandIn.await(() -> "追尾".equals(text(detail.getWindow().getDecorView(), R.id.tv_type)));
        assertEquals("晴", text(detail.getWindow().getDecorView(), R.id.tv_weather));
        // Parties are one line each, own party first, as name, plate and responsibility.
        assertEquals("本方：张三 皖A12345 全责\n对方：李四 皖B67890 无责", text(detail.getWindow().getDecorView(), R.id.tv_parties));
        RecyclerView claims = detail.findViewById(R.id.recyclerView);
        // Claim rows load asynchronously; waiting for row 1 ensures both parties' rows are bound.
        StandIn.await(() -> TestScreens.row(claims, 1) != null);
        assertEquals("甲方理赔信息", text(TestScreens.row(claims, 0), R.id.title));
        assertEquals(codes[1], text(TestScreens.row(claims, 1), R.id.pd_number));
        assertFalse(TestScreens.row(claims, 0).findViewById(R.id.money).isEnabled());
        // The detail is read-only: the claim amount cannot be edited and there is no submit
        // button.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.commit).getVisibility());
    }

    /** 从首页进入，经三页温馨提示打开拍照取证（more 为双方事故） */
    private static DPaiZhaoActivity openPhotoEvidence(boolean more) {
        AccidentProgressActivity progress = MenuRoot.open("交通事故快处", AccidentProgressActivity.class);
        progress.findViewById(R.id.iv_quzheng).performClick();
        AccidentWarmPromptActivity1 tip1 = next(progress, AccidentWarmPromptActivity1.class);
        tip1.findViewById(R.id.btn_next).performClick();
        AccidentWarmPromptActivity2 tip2 = next(tip1, AccidentWarmPromptActivity2.class);
        tip2.findViewById(R.id.btn_next).performClick();
        AccidentWarmPromptActivity3 tip3 = next(tip2, AccidentWarmPromptActivity3.class);
        // more picks the two-party entry, otherwise the simple one; the dial button on the second
        // tip is not pressed here.
        tip3.findViewById(more ? R.id.btn_more : R.id.btn_simple).performClick();
        return next(tip3, DPaiZhaoActivity.class);
    }

    @Test
    public void photoEvidenceChecksPlaceWeatherAndEachRequiredPhotoAndTheTypeStepChecksTheType() throws Exception {
        // A fresh user, so this user has no earlier accident.
        TestUsers.logIn(app, driver("王五", "340104199003071235"), PWD);
        DPaiZhaoActivity photos = openPhotoEvidence(false);
        ((EditText) photos.findViewById(R.id.et_address)).setText(" ");
        submitExpecting(photos, R.id.commit, "请输入事故地点！");
        ((EditText) photos.findViewById(R.id.et_address)).setText("合肥市包河区");
        submitExpecting(photos, R.id.commit, "请选择天气状况！");
        // The weather picker opens from R.id.weather here and from et_weather in the first test,
        // and either way the choice shows in et_weather.
        TestScreens.choose(photos, R.id.weather, WeatherSelectActivity.class, "雨");
        assertEquals("雨", text(photos.getWindow().getDecorView(), R.id.et_weather));
        String[] missing = {"请上传侧前方照片！", "请上传侧后方照片！", "请上传碰撞部位照片！"};
        RecyclerView grid = photos.findViewById(R.id.recyclerView);
        // The simple accident has three required photos; each submit names the first missing one
        // in grid order, and shooting that cell moves the message to the next.
        for (int i = 0; i < 3; i++) {
            submitExpecting(photos, R.id.commit, missing[i]);
            shoot(photos, TestScreens.row(grid, i), 0x203040);
            settle();
        }
        // With place, weather and all three photos the save goes through.
        photos.findViewById(R.id.commit).performClick();
        StandIn.await(photos::isFinishing);
        Zrrd1Activity type = next(photos, Zrrd1Activity.class);
        RecyclerView types = type.findViewById(R.id.recyclerView);
        StandIn.await(() -> TestScreens.row(types, 0) != null);
        // The type list is awaited so the message comes from the missing choice, not from an empty
        // list.
        submitExpecting(type, R.id.commit, "请选择事故类型！");
    }

    @Test
    public void partiesStepChecksEachFieldAndTheSignatureStepChecksBothSignatures() throws Exception {
        String myPhone = driver("赵六", "340104199003071235");
        TestUsers.logIn(app, myPhone, PWD);
        String token = PreferencesUtil.getInstatnce(app).getToken();
        // 拍照取证保存的事故（双方事故），像事故类型那一步那样带 id 打开当事人信息
        String id = TestUsers.post("traffic/photo/save", "token", token, "category", "2", "accidentPlace", "合肥市庐阳区",
                "accidentWeather", "01").getJSONObject("data").getString("id");
        Intent intent = new Intent(app, Zrrd2Activity.class).putExtra("id", id).putExtra("activityTitle", "当事人信息");
        Zrrd2Activity parties = Robolectric.buildActivity(Zrrd2Activity.class, intent).setup().get();
        RecyclerView rows = parties.findViewById(R.id.recyclerView);
        // 还要等按手机号取证件照和驾驶证号的回答（本方一行的驾驶证号随之锁定）：它晚到时会重新绑定各行，
        // 而第一次检查已把空的车牌拼成 licensePlateNumber，重新绑定会把它拆成所在地和号码，号码就不再为空
        StandIn.await(() -> party(rows, 1) != null && "340104199003071235".equals(text(party(rows, 0), R.id.et_jiashi_number))
                && !party(rows, 0).findViewById(R.id.et_jiashi_number).isEnabled());
        // Waits for any request still showing a progress dialog before the checks start.
        settle();

        // The checks run in a fixed order and each submit reports only the first failure, so each
        // fix below exposes the next message.
        submitExpecting(parties, R.id.next, "请选择本方驾驶人车牌所在地！");
        pick(parties, party(rows, 0).findViewById(R.id.city), SeleceChePaiActivity.class, "皖（安徽）");
        submitExpecting(parties, R.id.next, "请输入本方驾驶人车牌号码！");
        ((EditText) party(rows, 0).findViewById(R.id.carNumber)).setText("A1234");
        // Five characters are refused and six accepted: A1234 fails the format check, A12345
        // passes.
        submitExpecting(parties, R.id.next, "本方驾驶人车牌号码输入不正确！");
        ((EditText) party(rows, 0).findViewById(R.id.carNumber)).setText("A12345");
        submitExpecting(parties, R.id.next, "请选择本方驾驶人保险公司！");
        pick(parties, party(rows, 0).findViewById(R.id.et_baoxian_company), BaoxianCompanyActivity.class, "阳光财产保险");
        submitExpecting(parties, R.id.next, "请输入本方驾驶人保险凭证号");
        ((EditText) party(rows, 0).findViewById(R.id.et_baoxian_number)).setText("YG001");
        submitExpecting(parties, R.id.next, "请输入对方驾驶人姓名！");
        ((EditText) party(rows, 1).findViewById(R.id.et_name)).setText("钱七");
        pick(parties, party(rows, 1).findViewById(R.id.city), SeleceChePaiActivity.class, "皖（安徽）");
        ((EditText) party(rows, 1).findViewById(R.id.carNumber)).setText("A12345");
        // The other plate is first given the own plate to hit the same-plate check, then changed.
        submitExpecting(parties, R.id.next, "双方驾驶人车牌号相同，请仔细核对后再重新输入！");
        ((EditText) party(rows, 1).findViewById(R.id.carNumber)).setText("B67890");
        submitExpecting(parties, R.id.next, "请输入对方驾驶人手机号码！");
        EditText tel = party(rows, 1).findViewById(R.id.et_tel);
        // The phone goes in as setText of the first ten characters and then append of the rest,
        // unlike the single paste in the first test; the joined text equals the own phone, so the
        // same-number check fires.
        tel.setText(myPhone.substring(0, 10));
        tel.append(myPhone.substring(10));
        submitExpecting(parties, R.id.next, "双方驾驶人手机号码相同，请仔细核对后再重新输入！");

        // 签字：像当事人信息那一步那样带当事人和 id 打开
        JSONArray two = JSONArray.parseArray("[{\"driverName\":\"赵六\"},{\"driverName\":\"钱七\"}]");
        Intent signIntent = new Intent(app, Zrrd4Activity.class).putExtra("id", id).putExtra("list", two.toJSONString());
        Zrrd4Activity signs = Robolectric.buildActivity(Zrrd4Activity.class, signIntent).setup().get();
        // With two parties the second signature frame is shown.
        assertEquals(View.VISIBLE, signs.findViewById(R.id.fr2).getVisibility());
        submitExpecting(signs, R.id.commit, "请本方驾驶人签字！");
        signs.findViewById(R.id.self).performClick();
        SiginWriteActivity pad = Robolectric.buildActivity(SiginWriteActivity.class,
                shadowOf(signs).getNextStartedActivityForResult().intent).setup().get();
        // OK on an empty pad is refused and the pad stays open.
        submitExpecting(pad, R.id.btnOk, "请签名！");
        pad.findViewById(R.id.btnReturn).performClick();
        assertTrue(pad.isFinishing());
    }

    /**
     * 当事人列表的第 i 行。按屏幕那样给出确定的高度排版（行里的输入框各自记住所在行的数据，
     * 不确定高度时列表为量高度会把同一行视图先后绑到两行上）
     */
    private static View party(RecyclerView rows, int i) {
        // The root is laid out at an exact 480x8000 so both rows fit and are bound once each, then
        // the child is read.
        View root = rows.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 8000);
        // getChildAt returns null while fewer than i+1 rows are attached, which the await
        // conditions rely on.
        return rows.getRecyclerView().getChildAt(i);
    }

    /** 等刚发出的请求（带进度框）回答 */
    private static void settle() {
        // Captures the latest dialog now; with none shown the wait returns at once, otherwise it
        // lasts until that dialog closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        StandIn.await(() -> progress == null || !progress.isShowing());
    }
}
