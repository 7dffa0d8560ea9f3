/*
 * Drives the case-query screens under Robolectric with a logged-in test user. One test goes from
 * the home menu through the notice screen into QueryInFoActivity, then opens an alert detail and a
 * case detail from two numbers. The other test checks the input rules and the no-match reply. Each
 * screen is built from the intent the previous screen started, so each step consumes one started
 * intent. The chooseType helper opens the type picker and clicks one entry in the latest dialog.
 */
package com.dordator.android.spsp.app.activitys.FunctionModule;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.utils.MenuHelper;
import com.dordator.android.spsp.app.xmpp.RefreshSender;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;

/**
 * 警情查询：首页菜单进入须知，按编号查报警信息和案件信息并打开结果；查不到的编号；未选类型、未填编号
 */
@RunWith(RobolectricTestRunner.class)
public class CaseQueryTest {

    static {
        // Runs once when the class loads, before any instance field such as app is set, so every
        // test in the class shares this StandIn setup.
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Screens built in a test may stay registered as observers on the instance getInstances
        // returns; removing them stops one test's activities from reacting to refreshes in the
        // next test.
        RefreshSender.getInstances().deleteObservers();
    }

    @Test
    public void alertAndCaseProgressAreLookedUpByNumber() {
        HomeFixture.login(app, "查询甲");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The entry passed in is the first item the server returns for the name 警情查询; opening it
        // from the home screen starts the notice screen that the next line builds.
        MenuHelper.open(home, 3, HomeFixture.post("menu/list", "name", "警情查询").getJSONArray("data").getJSONObject(0), 1);
        CaseNoticeActivity notice = Robolectric.buildActivity(CaseNoticeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        notice.findViewById(R.id.next).performClick();
        QueryInFoActivity query = Robolectric.buildActivity(QueryInFoActivity.class, shadowOf(notice).getNextStartedActivity()).setup().get();

        chooseType(query, R.id.baojing);
        assertEquals("警情编号", text(query, R.id.tvBaojing));
        ((EditText) query.findViewById(R.id.anjianBianHao)).setText("J3401002025110001");
        query.findViewById(R.id.btnNext).performClick();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below still returns the detail intent once the wait ends.
        StandIn.await(() -> shadowOf(query).peekNextStartedActivity() != null);
        Intent alert = shadowOf(query).getNextStartedActivity();
        JingQingDetailActivity alertDetail = Robolectric.buildActivity(JingQingDetailActivity.class, alert).setup().get();
        assertEquals("刘警官", text(alertDetail, R.id.handlePerson));
        assertEquals("庐阳区公安分局亳州路派出所", text(alertDetail, R.id.Receivedpt));
        assertEquals("已出警调解，双方达成和解。", text(alertDetail, R.id.handleDecide));

        chooseType(query, R.id.anjian);
        // Switching the query type empties the number field, so the case number has to be typed
        // again.
        assertEquals("", text(query, R.id.anjianBianHao));
        ((EditText) query.findViewById(R.id.anjianBianHao)).setText("A3401002025110001");
        query.findViewById(R.id.btnNext).performClick();
        StandIn.await(() -> shadowOf(query).peekNextStartedActivity() != null);
        AnJianDetailActivity caseDetail = Robolectric.buildActivity(AnJianDetailActivity.class, shadowOf(query).getNextStartedActivity()).setup().get();
        assertEquals("蜀山区公安分局", text(caseDetail, R.id.handle_unit));
        assertEquals("刑事拘留", text(caseDetail, R.id.measure));
        caseDetail.findViewById(R.id.btnNext).performClick();
        // The detail screen's next button closes that screen rather than starting another one.
        assertEquals(true, caseDetail.isFinishing());
    }

    @Test
    public void queryChecksTypeAndNumberAndReportsNoMatch() {
        HomeFixture.login(app, "查询乙");
        QueryInFoActivity query = Robolectric.buildActivity(QueryInFoActivity.class).setup().get();
        query.findViewById(R.id.btnNext).performClick();
        // The type is checked before the number: with neither set, the type message is the one
        // shown.
        assertEquals("请选择查询类型!", ShadowToast.getTextOfLatestToast());
        chooseType(query, R.id.anjian);
        query.findViewById(R.id.btnNext).performClick();
        assertEquals("请输入查询编号!", ShadowToast.getTextOfLatestToast());
        // 报警编号当作案件编号查：没有相符的记录
        ((EditText) query.findViewById(R.id.anjianBianHao)).setText("J3401002025110001");
        query.findViewById(R.id.btnNext).performClick();
        StandIn.await(() -> "未查询到相关信息，请核对编号".equals(ShadowToast.getTextOfLatestToast()));
        // A lookup with no match only shows a toast; no detail screen is queued.
        assertNull(shadowOf(query).getNextStartedActivity());
    }

    /** 点查询类型，在弹出的底部菜单里点 id 一项 */
    private static void chooseType(QueryInFoActivity query, int id) {
        // The type entries live in the dialog that the category view opens, so the click goes to
        // ShadowDialog.getLatestDialog and not to the activity.
        query.findViewById(R.id.category).performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

}
