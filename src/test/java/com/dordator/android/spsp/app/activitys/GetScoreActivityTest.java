/*
 * Checks GetScoreActivity and the points list against task state held on the server. The first
 * test adds a car for a new user and reads the novice and daily groups from the list. It shows
 * that a finished task is disabled and marked 已完成, that an open task starts its screen, and that
 * the company task is refused before real-name approval. The second test approves a user and a
 * company, approves both a second time, and checks three things: both certification tasks show
 * done, JiFenActivity lists two point records, and the score is 40.
 */
package com.dordator.android.spsp.app.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.MyCards.MyCardsListActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.JiFenActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 挣积分：任务按类型分组，已得过平安币的任务显示“已完成”，其他任务打开对应界面 */
@RunWith(RobolectricTestRunner.class)
public class GetScoreActivityTest {

    static {
        // Runs once when the class loads, before any test in this class.
        StandIn.start();
    }

    @Test
    public void tasksShowDoneStateAndOpenTheirScreens() {
        JSONObject user = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "score123");
        // 添加一辆车即完成“添加车辆”任务
        TestUsers.post("car/add", "token", user.getString("token"), "carNum", "沪B12345", "carCode", "LSVAB2BR5CE123456");

        GetScoreActivity screen = Robolectric.buildActivity(GetScoreActivity.class).setup().get();
        RecyclerView groups = screen.findViewById(R.id.recyclerView);
        // Waiting for row 1 makes sure both the novice group and the daily group are bound before
        // either is read.
        StandIn.await(() -> TestScreens.row(groups, 1) != null);
        View novice = TestScreens.row(groups, 0);
        assertNotNull(TestScreens.withText(novice, "新手任务"));
        assertNotNull(TestScreens.withText(TestScreens.row(groups, 1), "日常任务"));
        // The 我帮破案 task does not appear in the novice group.
        assertNull(TestScreens.withText(novice, "我帮破案(+5)"));

        // Task labels are found by their text; two parents up from a label is the task row that
        // holds its state button.
        View carTask = (View) TestScreens.withText(novice, "添加车辆(+10)").getParent().getParent();
        TextView carState = carTask.findViewById(R.id.state);
        assertEquals("已完成", carState.getText().toString());
        // A done task's state button is disabled as well as relabelled.
        assertFalse(carState.isEnabled());

        View cardTask = (View) TestScreens.withText(novice, "添加证卡(+10)").getParent().getParent();
        TextView cardState = cardTask.findViewById(R.id.state);
        assertEquals("去添加", cardState.getText().toString());
        assertTrue(cardState.isEnabled());
        cardState.performClick();
        // An open task starts its screen from this activity; for the card task that screen is
        // MyCardsListActivity.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyCardsListActivity.class.getName(), next.getComponent().getClassName());

        // 企业认证要求实名认证通过
        View companyTask = (View) TestScreens.withText(novice, "企业认证(+20)").getParent().getParent();
        companyTask.findViewById(R.id.state).performClick();
        assertEquals("实名认证通过才可以进行相关操作！", ShadowToast.getTextOfLatestToast());
        // The refused task does not start any screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void approvedCertificationsAreAwardedOnce() throws Exception {
        JSONObject user = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "积分甲");
        JSONObject company = AuthFixture.company(user, "积分测试公司", true);
        // 再审核一次不再奖励
        TestUsers.post("user/auth/check", "id", user.getString("id"), "authState", "3");
        TestUsers.post("company/shenhe", "id", company.getString("id"), "authState", "3");

        GetScoreActivity screen = Robolectric.buildActivity(GetScoreActivity.class).setup().get();
        RecyclerView groups = screen.findViewById(R.id.recyclerView);
        StandIn.await(() -> TestScreens.row(groups, 0) != null);
        View novice = TestScreens.row(groups, 0);
        for (String task : new String[]{"实名认证(+20)", "企业认证(+20)"}) {
            TextView state = ((View) TestScreens.withText(novice, task).getParent().getParent()).findViewById(R.id.state);
            assertEquals("已完成", state.getText().toString());
        }

        JiFenActivity points = Robolectric.buildActivity(JiFenActivity.class).setup().get();
        RecyclerView rows = points.findViewById(R.id.recyclerView);
        StandIn.await(() -> TestScreens.row(rows, 0) != null);
        // The points list has two rows, one for each certification, so the repeated approvals
        // added no rows.
        assertEquals(2, rows.getRecyclerView().getAdapter().getItemCount());
        // 40 is 20 for real-name approval plus 20 for company approval, the two (+20) tasks above;
        // a second award for each would have made it 80.
        assertEquals(40, TestUsers.post("user/info", "token", user.getString("token"))
                .getJSONObject("data").getJSONObject("data").getIntValue("score"));
    }
}
