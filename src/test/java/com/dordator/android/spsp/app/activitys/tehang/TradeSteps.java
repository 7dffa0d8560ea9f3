/*
 * Provides static steps shared by the trade screen tests. One set of steps drives the UI: opening
 * a home-screen menu entry that first shows a notice dialog, and running ID-card recognition
 * through a camera or album result until the failure toast appears. Another set posts to the
 * server through HomeFixture to review, create or read records, and returns the "data" object of
 * each reply. The UI steps poll with StandIn.await because dialogs, started activities and toasts
 * appear asynchronously. record needs a company object that carries an owner token and an id, so
 * that company must be set up first.
 */
package com.dordator.android.spsp.app.activitys.tehang;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.utils.MenuHelper;
import com.dordator.android.spsp.app.widget.views.ThPopDialog;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 特行（二）测试用：身份证识别（拍照或相册交回一张图片，替身服务器答“未识别”），选日期，
 * 以警察账号审核一条记录，以单位法人的 token 直接登记一条记录（作为测试的前提）。
 */
public final class TradeSteps {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private TradeSteps() {
    }

    /**
     * 像 TradeFixture.fromMenu 那样从首页打开企业菜单 name，但该行业有特行公告（如印章刻制）：
     * 先弹出公告，点“确定”关闭后才打开；回答打开的界面的 Intent
     */
    public static Intent fromMenuAfterNotice(String name) {
        // setup() takes the home activity through create, start and resume, so the menu opens on a
        // live screen.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the first menu the server lists for this name, so the name must match at least one
        // menu.
        JSONObject menu = HomeFixture.post("menu/list", "name", name).getJSONArray("data").getJSONObject(0);
        MenuHelper.open(home, 3, menu, 0);
        // Checks the dialog type as well as isShowing, so an earlier dialog of another kind is
        // never clicked by mistake.
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof ThPopDialog && ShadowDialog.getLatestDialog().isShowing());
        // The target screen starts only after the notice is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // peek leaves the intent queued; the following getNextStartedActivity removes it, so later
        // checks on home do not see it again.
        StandIn.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        // The title extra must equal the menu name, which confirms that the right entry opened.
        assertEquals(name, next.getStringExtra("activityTitle"));
        return next;
    }

    /** 点 viewId 识别身份证：交回一张图片，等上传后识别失败的提示 */
    public static void ocrFails(Activity screen, int viewId) throws Exception {
        // FileProvider 按授权缓存各目录（静态），而每个测试的应用目录不同：先清掉上一个测试留下的
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it must be made accessible before it is read.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        screen.findViewById(viewId).performClick();
        File photo = TestScreens.png(16, 16, 0x999999);
        // The click may start the camera, start an album picker, or start nothing for result; only
        // a camera capture intent takes the first branch.
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        if (camera != null && android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            // The camera branch answers with the photo's file URI as the result data.
            shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        } else {
            TestScreens.pickFromAlbum(screen, photo);
        }
        // Waits for that exact toast text, which comes only after the photo has been uploaded and
        // recognition has failed.
        StandIn.await(() -> "识别失败，请重新上传！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 警察审核：path（如 tenant/check）把记录 id 设为 state */
    public static void policeCheck(String path, String id, String state) {
        // Logs in as the police user on every call to get a current token.
        String token = TestUsers.serverUser("police", "police123").getString("token");
        // The server's reply is ignored; callers read the record again when they need it.
        HomeFixture.post(path, "token", token, "id", id, "state", state);
    }

    /** 单位（TradeFixture.company 的，带 owner）登记一条记录：path 新增接口，名、值交替；回答记录 */
    public static JSONObject record(JSONObject company, String path, String... kv) {
        // Reserves four leading slots for the token and enterpriseRefId pairs; for example, kv of
        // length 4 gives an array of length 8.
        String[] all = new String[kv.length + 4];
        all[0] = "token";
        all[1] = company.getJSONObject("owner").getString("token");
        all[2] = "enterpriseRefId";
        all[3] = company.getString("id");
        // The caller's pairs follow the four fixed entries, so names and values keep alternating.
        System.arraycopy(kv, 0, all, 4, kv.length);
        return HomeFixture.post(path, all).getJSONObject("data");
    }

    /** 服务器上的一条记录 */
    public static JSONObject detail(String collection, String id) {
        // Builds the path from the collection; "consignment" becomes "consignment/detail".
        return HomeFixture.post(collection + "/detail", "id", id).getJSONObject("data");
    }
}
