/*
 * Tests the complaint and report flow from start to end. The first test submits a complaint from
 * the home menu and reads it back through the list API. It then opens the complaint from the
 * my-complaints list, checks that rating is refused while it is unhandled, and posts a comment.
 * Last, it marks the complaint handled through the check API and rates it on a newly built detail
 * screen. The second test drives the submit button through each validation toast in order and
 * checks that a blank comment is refused. RefreshSender observers are cleared after each test.
 */
package com.dordator.android.spsp.app.activitys.ComplaintsReport;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.PermitFixture.fromMenu;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 投诉举报：首页菜单提交（类型、标题、内容、照片）；我的投诉举报：详情、评论、处理后评价；提交和评论的检查
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintsReportTest {

    static {
        StandIn.start();
    }

    /**
     * The application context is shared by the login fixture and the intents built in both tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // RefreshSender is reached through a shared instance, so observers left by one test's
        // screens are removed before the next test.
        RefreshSender.getInstances().deleteObservers();
    }

    @Test
    public void complaintIsSubmittedCommentedAndRated() throws Exception {
        JSONObject user = HomeFixture.login(app, "投诉甲");
        ComplaintsReportAddActivity add = Robolectric.buildActivity(ComplaintsReportAddActivity.class, fromMenu("投诉举报")).setup().get();
        // choose() opens the category screen from the type field and picks the named entry.
        TestScreens.choose(add, R.id.edt_type, ComplaintsReportCategoryActivity.class, "举报犯罪");
        ((EditText) add.findViewById(R.id.edt_title)).setText("小区附近有人聚众赌博");
        ((EditText) add.findViewById(R.id.content)).setText("每晚十点后在幸福小区3栋地下室");
        TestScreens.addPhoto(add, add.findViewById(R.id.AddrecyclerView));
        add.findViewById(R.id.tv_commit).performClick();
        StandIn.await(add::isFinishing);

        // Index 0 of the user's list is taken as the record just submitted.
        JSONObject saved = HomeFixture.post("complaintsReport/list", "userId", user.getString("id")).getJSONArray("data").getJSONObject(0);
        assertEquals("2", saved.getString("recType"));
        assertEquals("2", saved.getString("category"));
        assertEquals("小区附近有人聚众赌博", saved.getString("title"));
        // The image is stored as a single upload path of word characters ending in .png, so a null
        // or a list of several would fail here.
        assertTrue(saved.getString("images").matches("upload/\\w+\\.png"));

        MyComplaintsListActivity list = Robolectric.buildActivity(MyComplaintsListActivity.class, fromMenu("我的投诉举报")).setup().get();
        // Opening the list row yields the detail intent, which must carry the saved record's id.
        Intent detailIntent = PermitFixture.openFirstRow(list, R.id.recyclerView, "小区附近有人聚众赌博");
        assertEquals(saved.getString("id"), detailIntent.getStringExtra("id"));
        ComplaintsReportDetailActivity detail = Robolectric.buildActivity(ComplaintsReportDetailActivity.class, detailIntent).setup().get();
        StandIn.await(() -> "未处理".equals(text(detail, R.id.complaints_state)));
        assertEquals("举报犯罪", text(detail, R.id.complaints_type));
        // Rating is refused while the complaint is still unhandled.
        detail.findViewById(R.id.manyis).performClick();
        assertEquals("未受理不可评价", ShadowToast.getTextOfLatestToast());

        ((EditText) detail.findViewById(R.id.Comreview)).setText("请尽快处理");
        detail.findViewById(R.id.review).performClick();
        RecyclerView reviews = detail.findViewById(R.id.ComplaintReview);
        // The new comment appears only after the review list reloads asynchronously.
        StandIn.await(() -> reviews.getRecyclerView().getAdapter().getItemCount() == 1);
        assertNotNull(TestScreens.withText(TestScreens.row(reviews, 0), "投诉甲"));
        assertNotNull(TestScreens.withText(TestScreens.row(reviews, 0), "请尽快处理"));

        // 公安后台处理后（状态 2）可评价
        HomeFixture.post("complaintsReport/check", "id", saved.getString("id"), "state", "2");
        // A new detail screen is built from the same intent, so it loads the state set by the
        // check call above.
        ComplaintsReportDetailActivity handled = Robolectric.buildActivity(ComplaintsReportDetailActivity.class, detailIntent).setup().get();
        RecyclerView reviews2 = handled.findViewById(R.id.ComplaintReview);
        // The test waits for both the state and the review list, so the rating click happens after
        // the screen has fully loaded.
        StandIn.await(() -> "已处理".equals(text(handled, R.id.complaints_state)) && reviews2.getRecyclerView().getAdapter().getItemCount() == 1);
        handled.findViewById(R.id.manyis).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的评价是满意?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> "已评价".equals(text(handled, R.id.complaints_state)));
        assertEquals("满意", text(handled, R.id.xianshis));
        JSONObject rated = HomeFixture.post("complaintsReport/detail", "id", saved.getString("id")).getJSONObject("data");
        // The satisfied rating is stored on the server as evaluationRank "2".
        assertEquals("2", rated.getString("evaluationRank"));
    }

    @Test
    public void submitAndCommentCheckTheirFields() {
        HomeFixture.login(app, "投诉乙");
        // The add screen is built without a menu intent.
        ComplaintsReportAddActivity add = Robolectric.buildActivity(ComplaintsReportAddActivity.class).setup().get();
        // Fields are filled one at a time, so each submit meets the next check in order: type,
        // title, content, length, photo.
        submitExpecting(add, R.id.tv_commit, "请选择举报类型");
        TestScreens.choose(add, R.id.edt_type, ComplaintsReportCategoryActivity.class, "投诉警员");
        submitExpecting(add, R.id.tv_commit, "请输入标题");
        ((EditText) add.findViewById(R.id.edt_title)).setText("窗口民警态度差");
        submitExpecting(add, R.id.tv_commit, "请输入详细内容");
        ((EditText) add.findViewById(R.id.content)).setText(new String(new char[201]).replace('\0', '差'));
        submitExpecting(add, R.id.tv_commit, "详细内容不超过200个字符");
        ((EditText) add.findViewById(R.id.content)).setText("办理户口迁移时被无故拒绝");
        // With every text field valid but no photo, the photo check is the one that fires.
        submitExpecting(add, R.id.tv_commit, "请至少上传一张照片！");

        // A record is created directly through the API with recType 3, and the detail screen shows
        // its type as 其他.
        JSONObject rec = HomeFixture.post("complaintsReport/add", "title", "t", "content", "c", "recType", "3").getJSONObject("data");
        Intent intent = new Intent(app, ComplaintsReportDetailActivity.class).putExtra("id", rec.getString("id"));
        ComplaintsReportDetailActivity detail = Robolectric.buildActivity(ComplaintsReportDetailActivity.class, intent).setup().get();
        StandIn.await(() -> "其他".equals(text(detail, R.id.complaints_type)));
        ((EditText) detail.findViewById(R.id.Comreview)).setText("   ");
        detail.findViewById(R.id.review).performClick();
        assertEquals("输入评论内容不能为空", ShadowToast.getTextOfLatestToast());
    }
}
