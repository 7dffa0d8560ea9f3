/*
 * Robolectric tests of the locksmith request screens. Each flow test creates an approved locksmith
 * company with PermitFixture.company, then a certified requester. Because fillOwner reads the user
 * currently stored in preferences, the requester has to be the last user created. The area form
 * picks a region before a company; the personal form picks from a company list screen. request()
 * returns the requester's single stored request for checking. The third test walks the form's
 * checks in order.
 */
package com.dordator.android.spsp.app.activitys.PersionKaiSuo;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity2;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.PermitFixture;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.PermitFixture.fromMenu;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 个人开锁、区域开锁：选开锁企业（区域开锁先选地区），填屋主和地址后提交开锁请求；表单的检查 */
@RunWith(RobolectricTestRunner.class)
public class PKaiSuoTest {

    static {
        // Static initializer: runs once per class load, before any test.
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Removes every observer registered on the RefreshSender instance, so screens from one
        // test stay out of the next.
        RefreshSender.getInstances().deleteObservers();
    }

    @Test
    public void areaUnlockGoesToTheChosenLocksmith() throws Exception {
        // The company owner is certified first, so the requester created next is the user
        // fillOwner finds.
        JSONObject company = PermitFixture.company(AuthFixture.certifiedUser(app, "锁匠甲"), "蜀山开锁铺", PermitFixture.LOCKSMITH);
        JSONObject user = AuthFixture.certifiedUser(app, "孙开锁");
        PKaiSuoAddActivity2 add = Robolectric.buildActivity(PKaiSuoAddActivity2.class, fromMenu("区域开锁")).setup().get();
        // Area chosen for the company search; it is distinct from the owner's address chosen in
        // fillOwner.
        AuthFixture.chooseArea(add, R.id.ks_area, AreaSelectActivity2.class, "安徽省", "合肥市", "蜀山区", "三里庵街道");
        TestScreens.choose(add, R.id.qiye, PKaiSuoCompanyActivity.class, "蜀山开锁铺");
        fillOwner(add);
        // 选过屋主地址后再选企业，仍列企业地区的企业
        TestScreens.choose(add, R.id.qiye, PKaiSuoCompanyActivity.class, "蜀山开锁铺");
        add.findViewById(R.id.commit_data).performClick();
        StandIn.await(add::isFinishing);

        JSONObject request = request(user);
        assertEquals(company.getString("id"), request.getString("enterpriseRefId"));
        assertEquals("待开锁", request.getString("executeStateStr"));
        assertEquals(user.getString("idCard"), request.getString("houseOwnerId"));
        // The company sits at street code 340104001, while the owner picked a different street in
        // the same district, so 340104002 shows the stored address is the owner's.
        assertEquals("340104002", JSON.parseObject(request.getString("address")).getString("addressCode"));
    }

    @Test
    public void personalUnlockPicksFromTheLocksmithList() throws Exception {
        JSONObject company = PermitFixture.company(AuthFixture.certifiedUser(app, "锁匠乙"), "包河开锁铺", PermitFixture.LOCKSMITH);
        JSONObject user = AuthFixture.certifiedUser(app, "周开锁");
        PKaiSuoAddActivity add = Robolectric.buildActivity(PKaiSuoAddActivity.class, fromMenu("个人开锁")).setup().get();
        add.findViewById(R.id.qiye).performClick();
        // Clicking the company field starts the list screen; the list is built from that intent.
        Intent listIntent = shadowOf(add).getNextStartedActivity();
        assertEquals(PKaiSuoListActivity2.class.getName(), listIntent.getComponent().getClassName());
        PKaiSuoListActivity2 list = Robolectric.buildActivity(PKaiSuoListActivity2.class, listIntent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        StandIn.await(() -> TestScreens.row(rows, 0) != null && TestScreens.withText(rows, "包河开锁铺") != null);
        ((android.view.View) TestScreens.withText(rows, "包河开锁铺").getParent()).performClick();
        // Picking a row finishes the list, and the name is already shown on the form with no
        // result delivered by the test.
        assertTrue(list.isFinishing());
        assertEquals("包河开锁铺", text(add, R.id.qiye));
        fillOwner(add);
        add.findViewById(R.id.commit_data).performClick();
        StandIn.await(add::isFinishing);
        // This flow stores the company id under a different field name than the area flow.
        assertEquals(company.getString("id"), request(user).getString("enterpriseAuthRefId"));
    }

    @Test
    public void requestChecksCompanyOwnerAndAddress() throws Exception {
        AuthFixture.certifiedUser(app, "吴开锁");
        PKaiSuoAddActivity2 add = Robolectric.buildActivity(PKaiSuoAddActivity2.class).setup().get();
        // The company field is refused until a region is chosen.
        submitExpecting(add, R.id.qiye, "请先选择企业地区");
        submitExpecting(add, R.id.commit_data, "请选择开锁企业");
        ((android.widget.TextView) add.findViewById(R.id.qiye)).setText("某开锁铺");
        submitExpecting(add, R.id.commit_data, "请输入屋主姓名！");
        fill(add, R.id.kaisuo_wuzhu_name, "吴屋主");
        // A landline number is rejected; the owner's phone must be a mobile number.
        fill(add, R.id.kaisuo_wuzhu_phone, "0551-1234567");
        submitExpecting(add, R.id.commit_data, "请输入正确格式的屋主手机号码");
        fill(add, R.id.kaisuo_wuzhu_phone, "13900004444");
        fill(add, R.id.kaisuo_wuzhu_ID, "340104199001011230");
        submitExpecting(add, R.id.commit_data, "输入身份证号格式不正确，请重新输入");
        fill(add, R.id.kaisuo_wuzhu_ID, AuthFixture.idCard());
        submitExpecting(add, R.id.commit_data, "请选择地址");
        AuthFixture.chooseArea(add, R.id.kaisuo_wuzhu_address, AreaSelectActivity2.class, "安徽省", "合肥市", "包河区", "望湖街道");
        // 81 characters, one over the 80 limit.
        fill(add, R.id.kaisuo_wuzhu_detail_address, new String(new char[81]).replace('\0', '号'));
        submitExpecting(add, R.id.commit_data, "请输入80字符以内的详细地址");
    }

    /** 屋主为本人（手机、身份证号），开锁地址为合肥蜀山稻香村街道 */
    private void fillOwner(android.app.Activity add) {
        // Reads the logged-in user from preferences, then fetches the server's record of that user
        // for name, mobile and id number.
        JSONObject me = com.dordator.android.spsp.base.utils.PreferencesUtil.getInstatnce(app).getUser(app);
        JSONObject server = AuthFixture.serverUser(me);
        fill(add, R.id.kaisuo_wuzhu_name, server.getString("realName"));
        fill(add, R.id.kaisuo_wuzhu_phone, server.getString("mobile"));
        fill(add, R.id.kaisuo_wuzhu_ID, server.getString("idCard"));
        // Owner address in the same district as the company but on a different street.
        AuthFixture.chooseArea(add, R.id.kaisuo_wuzhu_address, AreaSelectActivity2.class, "安徽省", "合肥市", "蜀山区", "稻香村街道");
        fill(add, R.id.kaisuo_wuzhu_detail_address, "稻香村路3号");
    }

    private static JSONObject request(JSONObject user) {
        JSONArray mine = HomeFixture.post("unlock/list", "userId", user.getString("id")).getJSONArray("data");
        // Asserts exactly one request, so each test's requester must have made only this one.
        assertEquals(1, mine.size());
        return mine.getJSONObject(0);
    }
}
