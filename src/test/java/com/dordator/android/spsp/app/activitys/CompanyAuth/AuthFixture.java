/*
 * Builds the server-side state that unit-certification tests need, and drives the area and map
 * pickers. call is the common path to the server: it adds the user's token and asserts success.
 * pendingUser, certifiedUser, company and removeStaff build on call, and each step reads fields
 * that an earlier step put on the user object (mobile, realName, idCard). pickPhoto,
 * chooseMapPoint and chooseArea/walkAreas work the screens, and locateAt sets the device position
 * before the map opens.
 */
package com.dordator.android.spsp.app.activitys.CompanyAuth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.weight.listViews.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.security.SecureRandom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试用：已实名认证的用户、已提交或已审核的单位认证（直接向替身服务器，作为测试的前提），
 * 合格的身份证号，经地区选择界面逐级点选。
 */
public final class AuthFixture {

    /** 一般企业 */
    public static final String COMPANY = "A018F91A92182F73D5474920DF0D393A";
    /**
     * Shared random source for ID-card digits and photo colours.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * One weight for each of the first 17 ID digits.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private AuthFixture() {
    }

    /** 一个新的合格身份证号（合肥蜀山，1990 年生） */
    public static String idCard() {
        // A fixed 6-digit region and year-month, a day from 01 to 28 and a random 3-digit sequence
        // make up 17 digits.
        String first = "340104" + "199001" + String.format("%02d", 1 + RANDOM.nextInt(28)) + String.format("%03d", RANDOM.nextInt(1000));
        int sum = 0;
        // The weighted digit sum mod 11 picks the check character from the table. For
        // 34010419900115123 the sum is 209, and 209 mod 11 is 0, so the number ends in 1.
        for (int i = 0; i < 17; i++) {
            sum += (first.charAt(i) - '0') * WEIGHTS[i];
        }
        return first + "10X98765432".charAt(sum % 11);
    }

    /** 以 token 调用接口，回答 data */
    public static Object call(JSONObject user, String path, String... kv) {
        // kv is a flat key, value, key, value list; the token pair is put in front, so call(u,
        // "user/info") posts only the token.
        String[] all = new String[kv.length + 2];
        all[0] = "token";
        all[1] = user.getString("token");
        System.arraycopy(kv, 0, all, 2, kv.length);
        JSONObject envelope = TestUsers.post(path, all);
        // Any failed reply fails the test, with the path and the reply in the message.
        assertTrue(path + " " + envelope, envelope.getBooleanValue("success"));
        return envelope.get("data");
    }

    /** owner 从单位 company 的员工中删去姓名为 realName 的人 */
    public static void removeStaff(JSONObject owner, JSONObject company, String realName) {
        // Lists the unit's staff by authId and deletes every entry whose realName matches, so
        // duplicates are all removed.
        JSONArray staff = (JSONArray) call(owner, "user/staff/list", "authId", company.getString("id"));
        for (int i = 0; i < staff.size(); i++) {
            if (realName.equals(staff.getJSONObject(i).getString("realName"))) {
                call(owner, "user/staff/delete", "id", staff.getJSONObject(i).getString("id"));
            }
        }
    }

    /** 注册、登录（存入本机）并通过实名认证的用户，带 realName、idCard、mobile */
    public static JSONObject certifiedUser(Context context, String realName) throws Exception {
        // Builds on pendingUser, then approves the real-name record with authState 3 directly on
        // the server; the returned object is the same one pendingUser filled.
        JSONObject user = pendingUser(context, realName);
        // 派出所审核通过
        TestUsers.post("user/auth/check", "id", user.getString("id"), "authState", "3");
        return user;
    }

    /** 注册、登录（存入本机）并已提交实名认证（待审核）的用户，带 realName、idCard、mobile */
    public static JSONObject pendingUser(Context context, String realName) throws Exception {
        // Logs in a fresh user and stores it on the device; the two uploaded 8×8 photos differ in
        // colour, so front and back are separate files.
        JSONObject user = TestUsers.loggedIn(context, "pass1234");
        String front = TestScreens.upload(TestScreens.png(8, 8, 0x3366cc));
        String back = TestScreens.upload(TestScreens.png(8, 8, 0xcc6633));
        // realName and idCard are kept on the user object because company() later reads them as
        // the legal person's details.
        user.put("realName", realName);
        user.put("idCard", idCard());
        // The SMS code is read from the server for the user's mobile; the photos are sent as
        // "front,back".
        call(user, "user/auth/save", "msgCode", TestUsers.code(user.getString("mobile")), "realName", realName,
                "idCard", user.getString("idCard"), "idPhotos", front + "," + back, "isLongTime", "1",
                "idAddress", "{\"addressName\":\"安徽省,合肥市,蜀山区\",\"addressCode\":\"340104\",\"addressDetail\":\"黄山路1号\"}");
        return user;
    }

    /** 服务器上该用户的当前资料（实名认证查询的 data） */
    public static JSONObject serverUser(JSONObject user) {
        // The info reply nests the record one level down, under data.data.
        return ((JSONObject) call(user, "user/info")).getJSONObject("data");
    }

    /** owner 提交的单位认证（合肥蜀山三里庵派出所），approved 时已审核通过 */
    public static JSONObject company(JSONObject owner, String name, boolean approved) {
        // Uses the COMPANY category.
        return company(owner, name, COMPANY, approved);
    }

    /** owner 提交的某类别（category：字典 companyType 的 value，定行业 enterpriseType）的单位认证 */
    public static JSONObject company(JSONObject owner, String name, String category, boolean approved) {
        String phone = owner.getString("mobile");
        // The owner's mobile serves as both legal-person phone and link phone; owner must already
        // carry realName and idCard, as set by pendingUser or certifiedUser.
        JSONObject company = (JSONObject) call(owner, "company/save", "msgCode", TestUsers.code(phone), "name", name,
                "category", category, "regNum", "91340100MA2N000001",
                "address", "{\"addressName\":\"安徽省,合肥市,蜀山区,三里庵街道\",\"addressCode\":\"340104001\",\"addressDetail\":\"长江西路1号\"}",
                "orgRefId", "pcs-340104001", "lat", "31.86", "lng", "117.25", "legalPerson", owner.getString("realName"),
                "legalPersonId", owner.getString("idCard"), "legalPersonPhone", phone, "linkPhone", phone);
        if (approved) {
            // Approval is posted without a token. authState is also set on the returned object, so
            // callers see 3 without reading the server again.
            TestUsers.post("company/shenhe", "id", company.getString("id"), "authState", "3", "checkOpinion", "材料齐全");
            company.put("authState", 3);
        }
        return company;
    }

    /** 点 activity 上的图片 viewId，从相册选一张新图片，等它上传完（图片换成服务器上的） */
    public static void pickPhoto(Activity activity, int viewId) throws Exception {
        final android.widget.ImageView view = activity.findViewById(viewId);
        // Keeps the old drawable so the wait below can tell when the view shows a new one.
        final android.graphics.drawable.Drawable before = view.getDrawable();
        view.performClick();
        // A random colour makes each picked image distinct.
        TestScreens.pickFromAlbum(activity, TestScreens.png(16, 16, RANDOM.nextInt(0xffffff)));
        // Compares by reference, so any new drawable object counts as the upload having finished.
        StandIn.await(() -> view.getDrawable() != before);
    }

    /** 打开定位（GPS 开启、已授权），设备的当前位置为 (lat, lng) */
    public static void locateAt(double lat, double lng) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Sets the permission, the enabled provider and a last-known fix, which together make a
        // GPS position available.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // A current timestamp keeps the fix from looking old.
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, location);
    }

    /** 地图中心的纬度 */
    public static double centerLatitude(Activity map) {
        com.baidu.mapapi.map.MapView view = map.findViewById(R.id.bmapView);
        // Projects the pixel at the view's centre to map coordinates and keeps its latitude.
        return view.getMap().getProjection().fromScreenLocation(new android.graphics.Point(view.getWidth() / 2, view.getHeight() / 2)).latitude;
    }

    /** 点 caller 上的 viewId 打开单位地图，定位到 (lat, lng) 后点“确定”，把结果交回 caller；回答结果 */
    public static Intent chooseMapPoint(Activity caller, int viewId, final double lat, double lng) {
        // The position is set before the map screen is created.
        locateAt(lat, lng);
        caller.findViewById(viewId).performClick();
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CompanyAuthMapActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        final CompanyAuthMapActivity map = Robolectric.buildActivity(CompanyAuthMapActivity.class, started.intent).setup().get();
        // Only latitude is checked, to within 1e-3 degrees, before confirming.
        StandIn.await(() -> Math.abs(centerLatitude(map) - lat) < 1e-3);
        // Confirms with the tb_ok menu item; the map's result intent is then handed back with
        // RESULT_OK.
        shadowOf(map).clickMenuItem(R.id.tb_ok);
        Intent result = shadowOf(map).getResultIntent();
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, result);
        return result;
    }

    /** 服务器上的单位认证记录 */
    public static JSONObject serverCompany(String id) {
        // Posted without a token; the record sits under data.data.
        return TestUsers.post("company/detail", "id", id).getJSONObject("data").getJSONObject("data");
    }

    /**
     * 点 caller 上的 viewId 打开地区选择界面 picker（请求码 1），依次点 names 中的地区（最后一级点完即返回），
     * 把结果交回 caller；回答结果的 extras
     */
    public static Bundle chooseArea(Activity caller, int viewId, Class<? extends Activity> picker, String... names) {
        caller.findViewById(viewId).performClick();
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        // The picker is built from the started intent, so it gets the same extras the caller sent.
        Bundle result = walkAreas(Robolectric.buildActivity(picker, started.intent).setup().get(), names);
        // The extras are repacked into a new Intent for the caller.
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtras(result));
        return result;
    }

    /** 在打开的地区选择界面上依次点 names，等它返回，回答结果的 extras */
    public static Bundle walkAreas(Activity screen, String... names) {
        final RecyclerView list = screen.findViewById(R.id.recyclerView);
        for (final String name : names) {
            // Each click loads the next level, so before each click it waits until rows exist and
            // one of them shows this name.
            StandIn.await(() -> TestScreens.row(list, 0) != null && TestScreens.withText(list.getRecyclerView(), name) != null);
            TextView item = TestScreens.withText(list.getRecyclerView(), name);
            ((View) item.getParent()).performClick();
        }
        // Clicking the last name should close the picker on its own, with RESULT_OK.
        StandIn.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getExtras();
    }
}
