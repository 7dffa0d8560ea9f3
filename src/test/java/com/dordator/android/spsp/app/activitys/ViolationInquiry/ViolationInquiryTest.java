/*
 * Tests the violation query. The query screen is reached from the home menu through MenuHelper or
 * built directly. A code is sent, read back with TestUsers.code, and a valid query opens
 * ViolationInquiryListActivity carrying the entered number. HomeFixture.login prepares a logged-in
 * user in each test, and StandIn is started once in a static block. tearDown removes observers
 * from RefreshSender.getInstances() so none added by one test's screens remain for the next.
 * Checks made on the device are asserted right after the click, those involving the server are
 * awaited.
 */
package com.dordator.android.spsp.app.activitys.ViolationInquiry;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.utils.MenuHelper;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;

/**
 * 违章查询：首页菜单进入，发验证码，按车架号后 6 位查询并列出违章；没有违章的车辆；车架号、验证码的检查
 */
@RunWith(RobolectricTestRunner.class)
public class ViolationInquiryTest {

    static {
        StandIn.start();
    }

    /**
     * Set for each test instance when it is created.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // RefreshSender.getInstances() is reached statically and outlives each test, so its
        // observers are cleared after every test.
        RefreshSender.getInstances().deleteObservers();
    }

    @Test
    public void violationsAreLookedUpAndListed() {
        JSONObject user = HomeFixture.login(app, "违章甲");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu entry named for violation query is looked up through menu/list and its first
        // data item passed to MenuHelper.open, which starts the query screen from home.
        MenuHelper.open(home, 3, HomeFixture.post("menu/list", "name", "违章查询").getJSONArray("data").getJSONObject(0), 1);
        ViolationInquiryActivity query = Robolectric.buildActivity(ViolationInquiryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        query.findViewById(R.id.violation_main_send_yzm).performClick();
        // The send button shows a countdown ending in "s后重新获取" and is disabled while it runs.
        StandIn.await(() -> text(query, R.id.violation_main_send_yzm).endsWith("s后重新获取"));
        assertFalse(query.findViewById(R.id.violation_main_send_yzm).isEnabled());

        ((EditText) query.findViewById(R.id.violation_cheliang_shibiehao)).setText("654321");
        ((EditText) query.findViewById(R.id.violation_yzm)).setText(TestUsers.code(user.getString("mobile")));
        query.findViewById(R.id.violation_main_yanzheng_land).performClick();
        // peek leaves the intent queued, so the next line still receives it.
        StandIn.await(() -> shadowOf(query).peekNextStartedActivity() != null);
        Intent listIntent = shadowOf(query).getNextStartedActivity();
        assertEquals("654321", listIntent.getStringExtra("number"));

        // The controller is kept so the list screen can be destroyed later.
        ActivityController<ViolationInquiryListActivity> controller = Robolectric.buildActivity(ViolationInquiryListActivity.class, listIntent).setup();
        RecyclerView rows = controller.get().findViewById(R.id.recyclerView);
        // Waits for exactly two rows.
        StandIn.await(() -> rows.getRecyclerView().getAdapter().getItemCount() == 2);
        assertNotNull(TestScreens.withText(TestScreens.row(rows, 0), "违法行为：机动车违反禁令标志指示"));
        assertNotNull(TestScreens.withText(TestScreens.row(rows, 1), "已处理"));
        // 关闭列表后查询表单清空
        controller.pause().stop().destroy();
        // Both the number field and the send button label are back to their initial text.
        assertEquals("", text(query, R.id.violation_cheliang_shibiehao));
        assertEquals("发送验证码", text(query, R.id.violation_main_send_yzm));
    }

    @Test
    public void queryChecksNumberCodeAndReportsNoViolations() {
        JSONObject user = HomeFixture.login(app, "违章乙");
        ViolationInquiryActivity query = Robolectric.buildActivity(ViolationInquiryActivity.class).setup().get();
        EditText number = query.findViewById(R.id.violation_cheliang_shibiehao);
        EditText code = query.findViewById(R.id.violation_yzm);
        // "12345" has 5 characters, short of the required 6, and is refused on the device.
        number.setText("12345");
        queryExpecting(query, "请输入车辆识别号码后6位(车架号)");
        // Six digits pass the number check, and the empty code is refused next.
        number.setText("000000");
        queryExpecting(query, "请输入验证码");
        // "000000x" passes the device checks but is refused by the server.
        code.setText("000000x");
        query.findViewById(R.id.violation_main_yanzheng_land).performClick();
        StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        code.setText(TestUsers.code(user.getString("mobile")));
        query.findViewById(R.id.violation_main_yanzheng_land).performClick();
        // With no violations, the toast is shown, the number is cleared and no list opens.
        StandIn.await(() -> "无违章信息!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", number.getText().toString());
        assertNull(shadowOf(query).getNextStartedActivity());
    }

    /**
     * For checks refused before any request: the toast is asserted at once and no activity must
     * have started.
     */
    private static void queryExpecting(ViolationInquiryActivity query, String toast) {
        query.findViewById(R.id.violation_main_yanzheng_land).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(query).getNextStartedActivity());
    }

}
