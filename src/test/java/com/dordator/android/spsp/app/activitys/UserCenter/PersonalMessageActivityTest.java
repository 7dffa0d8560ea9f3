/*
 * Checks the personal-information screen. launch waits for the loaded profile, helpers drive the
 * toolbar save item and the area picker result, and the tests compare the server's user/info with
 * the stored local user. One test edits and saves every field and then reopens the screen to see
 * them again. One uploads a head photo. One walks the save-time checks in the order the screen
 * applies them.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity2;
import com.dordator.android.spsp.app.activitys.PersonAuth.PersonAuthActivity;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;

/** 个人资料：载入、修改保存（下次打开看到保存的内容）、上传头像、各字段检查 */
@RunWith(RobolectricTestRunner.class)
public class PersonalMessageActivityTest {

    /**
     * Reset in setUp. It is used for intents, the started-activity queue and PreferencesUtil.
     */
    private Application app;

    @Before
    public void setUp() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** 打开并等资料载入（手机号显示出来） */
    private PersonalMessageActivity launch(String phone) {
        // launch returns only after the tel view shows the given phone, so the profile is on
        // screen before any field is filled.
        Intent intent = new Intent(app, PersonalMessageActivity.class).putExtra("activityTitle", "个人信息");
        PersonalMessageActivity activity = Robolectric.buildActivity(PersonalMessageActivity.class, intent).setup().get();
        StandIn.await(() -> phone.equals(text(activity, R.id.tel)));
        return activity;
    }

    /** 点标题栏菜单里的“保存”（标题栏把点击交给界面的 onMenuItemSelected） */
    private static void save(Activity activity) {
        // Assumes the content view's first child holds the Toolbar as its own first child. The
        // main looper is idled before the menu is read, so work posted during setup has run.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = ((Toolbar) root.getChildAt(0)).getMenu().findItem(R.id.tb_save);
        // FEATURE_OPTIONS_PANEL with the save item is what the screen's onMenuItemSelected
        // receives.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** 从地区选择返回 */
    private void chooseArea(PersonalMessageActivity activity, String area, String areaId) {
        activity.findViewById(R.id.item_area).performClick();
        // Clicking the area row must start AreaSelectActivity2. That intent is consumed here, and
        // the picker's reply comes back through receiveResult.
        Intent picker = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(AreaSelectActivity2.class.getName(), picker.getComponent().getClassName());
        // The reply uses type area_select1 with a comma-separated area and its area_id. The screen
        // shows the area with the commas removed.
        Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("type", "area_select1").putExtra("area", area).putExtra("area_id", areaId));
    }

    @Test
    public void editAndSaveShowsOnTheNextVisit() {
        JSONObject user = TestUsers.loggedIn(app, "me123456");
        String phone = user.getString("mobile");
        PersonalMessageActivity activity = launch(phone);
        fill(activity, R.id.nickName, "小明");
        fill(activity, R.id.phone, "0311-86012345");
        fill(activity, R.id.email, "xiaoming@example.com");
        fill(activity, R.id.youzheng, "050000");
        fill(activity, R.id.detailAddress, "长安路1号");
        chooseArea(activity, "河北省,石家庄市,长安区", "130102");
        assertEquals("河北省石家庄市长安区", text(activity, R.id.area));
        // 性别：底部列表选“女”
        activity.findViewById(R.id.item_sex).performClick();
        // The sex options appear in a dialog whose RecyclerView has no size yet. It is measured at
        // 480 wide and up to 800 high, then laid out, so a view holder exists for position 1.
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        android.support.v7.widget.RecyclerView rv = list.getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("女", text(activity, R.id.sex));
        save(activity);
        StandIn.await(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject saved = TestUsers.post("user/info", "token", user.getString("token")).getJSONObject("data").getJSONObject("data");
        assertEquals("小明", saved.getString("nickName"));
        // Choosing position 1, shown as 女, is saved on the server as sex "2".
        assertEquals("2", saved.getString("sex"));
        assertEquals("0311-86012345", saved.getString("tel"));
        assertEquals("xiaoming@example.com", saved.getString("email"));
        assertEquals("050000", saved.getString("zipcode"));
        // The address is saved as a JSON string in nowAddress. It holds the comma-separated name,
        // the area code and the detail line.
        JSONObject address = JSON.parseObject(saved.getString("nowAddress"));
        assertEquals("河北省,石家庄市,长安区", address.getString("addressName"));
        assertEquals("130102", address.getString("addressCode"));
        assertEquals("长安路1号", address.getString("addressDetail"));
        JSONObject stored = PreferencesUtil.getInstatnce(app).getUser(app);
        assertEquals("小明", stored.getString("nickName"));
        // After saving, the stored local user has the new nickname but keeps its token.
        assertEquals(user.getString("token"), stored.getString("token"));

        PersonalMessageActivity again = launch(phone);
        // The nickname is awaited separately because launch waits only for tel.
        StandIn.await(() -> "小明".equals(text(again, R.id.nickName)));
        assertEquals("女", text(again, R.id.sex));
        assertEquals("0311-86012345", text(again, R.id.phone));
        assertEquals("xiaoming@example.com", text(again, R.id.email));
        assertEquals("050000", text(again, R.id.youzheng));
        assertEquals("河北省石家庄市长安区", text(again, R.id.area));
        assertEquals("长安路1号", text(again, R.id.detailAddress));
    }

    @Test
    public void newHeadPhotoIsUploadedAndSet() throws Exception {
        JSONObject user = TestUsers.loggedIn(app, "me123456");
        PersonalMessageActivity activity = launch(user.getString("mobile"));
        // An 8×8 JPEG at quality 90 is written to a temp file. takeSuccess is given that path
        // directly, without going through a picker.
        File photo = File.createTempFile("head", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.takeSuccess(photo.getPath());
        StandIn.await(() -> "头像上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        String path = TestUsers.post("user/info", "token", user.getString("token")).getJSONObject("data").getJSONObject("data").getString("photo");
        // The server path must start with upload/ and end with .jpg. The same path is stored
        // locally and returned by user/header/get for the account.
        assertTrue(path, path.startsWith("upload/") && path.endsWith(".jpg"));
        assertEquals(path, PreferencesUtil.getInstatnce(app).getUser(app).getString("photo"));
        // 登录页按账号取到的也是新头像
        assertEquals(path, TestUsers.post("user/header/get", "account", user.getString("mobile")).getString("data"));
    }

    @Test
    public void fieldsAreCheckedBeforeSaving() {
        JSONObject user = TestUsers.loggedIn(app, "me123456");
        PersonalMessageActivity activity = launch(user.getString("mobile"));
        // 未实名认证时二维码先去实名认证
        activity.findViewById(R.id.item_twocode).performClick();
        assertEquals("请先进行实名认证才能进行相关操作", ShadowToast.getTextOfLatestToast());
        assertEquals(PersonAuthActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Checks fire one at a time in this order: empty nickname; an emoji, written as a
        // surrogate pair; contact phone format; email format; a zip code that is not 6 digits; no
        // area; no detail address. Phone, email and zip are cleared after each check, so empty
        // values are allowed for them.
        save(activity);
        assertEquals("请输入昵称!", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.nickName, "小明\uD83D\uDE00");
        save(activity);
        assertEquals("昵称不允许有表情，请重新输入!", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.nickName, "小明");
        fill(activity, R.id.phone, "12");
        save(activity);
        assertEquals("联系电话格式不正确!", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.phone, "");
        fill(activity, R.id.email, "xiaoming.example.com");
        save(activity);
        assertEquals("请输入正确格式的邮箱", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.email, "");
        fill(activity, R.id.youzheng, "05000");
        save(activity);
        assertEquals("邮政编码必须是6位数!", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.youzheng, "");
        save(activity);
        assertEquals("请选择地区!", ShadowToast.getTextOfLatestToast());
        chooseArea(activity, "河北省,石家庄市,长安区", "130102");
        save(activity);
        assertEquals("请输入详细地址!", ShadowToast.getTextOfLatestToast());
        // None of the rejected saves reached the server, since the nickname there is still null.
        assertNull(TestUsers.post("user/info", "token", user.getString("token")).getJSONObject("data").getJSONObject("data").getString("nickName"));
        // 没选性别也能保存，性别不存成文字 null
        fill(activity, R.id.detailAddress, "长安路1号");
        save(activity);
        StandIn.await(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = TestUsers.post("user/info", "token", user.getString("token")).getJSONObject("data").getJSONObject("data");
        assertEquals("小明", saved.getString("nickName"));
        // Saving without choosing a sex stores an empty string, not the text "null".
        assertEquals("", saved.getString("sex"));
    }
}
