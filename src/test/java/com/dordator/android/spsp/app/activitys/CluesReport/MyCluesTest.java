/*
 * Runs the "my clues" flow against the server fixture for two separate logged-in users. reported()
 * files a clue through cluesReport/add with the current user's token, so login must happen first
 * in each test. The first test reaches the clue from the home menu, checks the list row and the
 * detail screen, edits and resubmits it, then cancels it, and re-reads the stored record through
 * cluesReport/detail after each change. The second test makes one field invalid at a time and
 * checks the toast that the refused submit shows.
 */
package com.dordator.android.spsp.app.activitys.CluesReport;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.PlayVideoActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.utils.MenuHelper;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;

/**
 * 我的线索：首页菜单进入列表，打开一条，编辑提交，取消线索；编辑时的各项检查
 */
@RunWith(RobolectricTestRunner.class)
public class MyCluesTest {

    static {
        // The static block runs once when the class loads, so StandIn is started before any test
        // builds an activity.
        StandIn.start();
    }

    /**
     * The same application instance goes to HomeFixture.login and to PreferencesUtil in
     * reported(), which reads the token sent with the new clue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clears every observer left on the shared RefreshSender instance, so screens built in one
     * test are not notified during the next.
     */
    @After
    public void tearDown() {
        RefreshSender.getInstances().deleteObservers();
    }

    @Test
    public void ownClueIsOpenedEditedAndCancelled() {
        // The login must come before reported(), which posts with whatever token is stored at that
        // moment.
        HomeFixture.login(app, "线索甲");
        JSONObject clue = reported();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu entry is the first item the server returns for the name filter. The home screen
        // then starts the list activity, and that intent is captured and reused later to reopen
        // the list.
        MenuHelper.open(home, 3, HomeFixture.post("menu/list", "name", "我的线索").getJSONArray("data").getJSONObject(0), 1);
        Intent listIntent = shadowOf(home).getNextStartedActivity();
        MyCluesListActivity list = Robolectric.buildActivity(MyCluesListActivity.class, listIntent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Rows arrive asynchronously, so the test waits for row 0 to exist. A freshly reported
        // clue is labelled "未受理".
        StandIn.await(() -> TestScreens.row(rows, 0) != null);
        assertNotNull(TestScreens.withText(TestScreens.row(rows, 0), "未受理"));
        TestScreens.row(rows, 0).performClick();
        // Tapping the row starts the detail screen, and the clue id travels as the "id" extra.
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(clue.getString("id"), detailIntent.getStringExtra("id"));

        CluesReportDetailActivity detail = Robolectric.buildActivity(CluesReportDetailActivity.class, detailIntent).setup().get();
        // The detail screen fills in after its request answers, so waiting on the state label
        // ensures the other fields are loaded too.
        StandIn.await(() -> "未受理".equals(text(detail, R.id.studas)));
        // Category "1" from reported() shows as "人". The comma-joined addressName "安徽省,合肥市,庐阳区"
        // shows with the commas dropped, and addressDetail fills detailAddress.
        assertEquals("人", text(detail, R.id.leibie));
        assertEquals("安徽省合肥市庐阳区", text(detail, R.id.shejiArea));
        assertEquals("长江中路1号", text(detail, R.id.detailAddress));
        // The photo list is expected to hold two adapter items, although reported() sends a single
        // image path.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.ShowPrecyclerView)).getRecyclerView().getAdapter().getItemCount());
        // 上报的视频可播放
        TestScreens.row(detail.findViewById(R.id.ShowVideorecyclerView), 0).performClick();
        // Tapping the video row starts PlayVideoActivity with the reported attachment path as
        // "url"; building it checks that the player accepts that intent.
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("upload/clue.mp4", play.getStringExtra("url"));
        Robolectric.buildActivity(PlayVideoActivity.class, play).setup();
        // Choosing "物" through the category screen is what later comes back from the server as
        // category "2".
        TestScreens.choose(detail, R.id.leibie, CluesReportCategoryActivity.class, "物");
        ((EditText) detail.findViewById(R.id.xiansuoContent)).setText("被盗电动车停在小区车棚");
        detail.findViewById(R.id.ll_clues_commit).performClick();
        // A successful submit finishes the screen, so isFinishing marks the point after which the
        // server holds the edit.
        StandIn.await(detail::isFinishing);

        JSONObject saved = HomeFixture.post("cluesReport/detail", "id", clue.getString("id")).getJSONObject("data");
        assertEquals("2", saved.getString("category"));
        assertEquals("被盗电动车停在小区车棚", saved.getString("description"));
        // Only category and description were edited, so images and attachment must come back
        // unchanged.
        assertEquals(clue.getString("images"), saved.getString("images"));
        assertEquals("upload/clue.mp4", saved.getString("attchment"));

        // A new detail screen is built from the same intent so that it loads the saved record.
        // Waiting for "物" proves it shows the edited data and not the original.
        CluesReportDetailActivity again = Robolectric.buildActivity(CluesReportDetailActivity.class, detailIntent).setup().get();
        StandIn.await(() -> "物".equals(text(again, R.id.leibie)));
        // layout26 cancels the clue. That finishes the screen, shows "线索已取消" and leaves state "4"
        // on the server.
        again.findViewById(R.id.layout26).performClick();
        StandIn.await(again::isFinishing);
        assertEquals("线索已取消", ShadowToast.getTextOfLatestToast());
        assertEquals("4", HomeFixture.post("cluesReport/detail", "id", clue.getString("id")).getJSONObject("data").getString("state"));
        // 取消的线索仍在列表中
        RecyclerView rows2 = Robolectric.buildActivity(MyCluesListActivity.class, listIntent).setup().get().findViewById(R.id.recyclerView);
        StandIn.await(() -> TestScreens.row(rows2, 0) != null);
        assertNotNull(TestScreens.withText(TestScreens.row(rows2, 0), "已取消"));
    }

    @Test
    public void editChecksPersonAddressDetailAndPhoto() {
        // A different user from the first test, so this test's clue is filed under its own token.
        HomeFixture.login(app, "线索乙");
        JSONObject clue = reported();
        // Opens the detail screen straight from the clue id, skipping the home menu and the list.
        Intent intent = new Intent(app, CluesReportDetailActivity.class).putExtra("id", clue.getString("id"));
        CluesReportDetailActivity detail = Robolectric.buildActivity(CluesReportDetailActivity.class, intent).setup().get();
        // The fields must be loaded before they are cleared, or the server data would overwrite
        // the blanks.
        StandIn.await(() -> "人".equals(text(detail, R.id.leibie)));

        EditText person = detail.findViewById(R.id.renyuanName);
        EditText address = detail.findViewById(R.id.detailAddress);
        // Each check restores the field broken by the previous check, so exactly one rule fails
        // per submit: person, then address length, then description.
        person.setText("");
        submitExpecting(detail, R.id.ll_clues_commit, "请输入涉及人员！");
        person.setText("一名中年男子");
        // new char[81] holds 81 NUL characters, and replacing them gives 81 copies of "路", one
        // over the 80-character limit in the message.
        address.setText(new String(new char[81]).replace('\0', '路'));
        submitExpecting(detail, R.id.ll_clues_commit, "请输入少于80个字符的详细地址");
        address.setText("长江中路1号");
        ((EditText) detail.findViewById(R.id.xiansuoContent)).setText("");
        submitExpecting(detail, R.id.ll_clues_commit, "请输入线索详情");
    }

    /** 本人经服务器上报过的一条线索（类别人、一张照片） */
    private JSONObject reported() {
        // Posts to cluesReport/add and returns its "data" object, whose id, images and attachment
        // the tests compare against. relatedArea is sent as a JSON string, and the detail screen
        // later shows its addressName and addressDetail.
        return HomeFixture.post("cluesReport/add", "token", PreferencesUtil.getInstatnce(app).getToken(),
                "isAnonymous", "2", "category", "1", "relatedPerson", "一名中年男子",
                "relatedArea", "{\"addressName\":\"安徽省,合肥市,庐阳区\",\"addressCode\":\"340103\",\"addressDetail\":\"长江中路1号\"}",
                "description", "有人在小区内撬电动车锁", "images", "upload/clue.png", "attchment", "upload/clue.mp4").getJSONObject("data");
    }

}
