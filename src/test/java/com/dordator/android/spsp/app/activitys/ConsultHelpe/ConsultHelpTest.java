/*
 * Tests the consultation flow from start to end. The first test submits a consultation from the
 * home menu and reads it back through the list API. It then opens it from the my-consultations
 * list, checks that rating is refused before it is handled, and sends a comment by clicking the
 * comment box. Last, it marks the consultation handled through the check API and rates it on a
 * newly built detail screen. The second test drives submit through each validation toast in order
 * and checks that an empty comment is refused. RefreshSender observers are cleared after each
 * test.
 */
package com.dordator.android.spsp.app.activitys.ConsultHelpe;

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

/**
 * 咨询求助：首页菜单提交（问题类型、标题、内容、照片）；我的咨询求助：详情、评论、处理后评价；提交和评论的检查
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultHelpTest {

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
    public void consultationIsSubmittedCommentedAndRated() throws Exception {
        JSONObject user = HomeFixture.login(app, "咨询甲");
        ConsultHelpAddActivity add = Robolectric.buildActivity(ConsultHelpAddActivity.class, fromMenu("咨询求助")).setup().get();
        // choose() opens the category screen from the type field and picks the named entry.
        TestScreens.choose(add, R.id.et_type, ConsultHelpCategoryActivity.class, "交通");
        ((EditText) add.findViewById(R.id.et_title)).setText("驾驶证到期如何换证");
        ((EditText) add.findViewById(R.id.content)).setText("驾驶证下月到期，需要带哪些材料");
        TestScreens.addPhoto(add, add.findViewById(R.id.HelprecyclerView));
        add.findViewById(R.id.commitM).performClick();
        StandIn.await(add::isFinishing);

        // Index 0 of the user's list is taken as the record just submitted, with recType and
        // category stored as strings.
        JSONObject saved = HomeFixture.post("consultHelp/list", "userId", user.getString("id")).getJSONArray("data").getJSONObject(0);
        assertEquals("3", saved.getString("recType"));
        assertEquals("1", saved.getString("category"));
        assertEquals("驾驶证到期如何换证", saved.getString("title"));
        // The image is stored as a single upload path of word characters ending in .png.
        assertTrue(saved.getString("images").matches("upload/\\w+\\.png"));

        MyConsultListActivity list = Robolectric.buildActivity(MyConsultListActivity.class, fromMenu("我的咨询求助")).setup().get();
        // Opening the list row yields the detail intent, which must carry the saved record's id.
        Intent detailIntent = PermitFixture.openFirstRow(list, R.id.recyclerView, "驾驶证到期如何换证");
        assertEquals(saved.getString("id"), detailIntent.getStringExtra("id"));
        ConsultHelpDetailActivity detail = Robolectric.buildActivity(ConsultHelpDetailActivity.class, detailIntent).setup().get();
        StandIn.await(() -> "未处理".equals(text(detail, R.id.consult_state)));
        assertEquals("交通", text(detail, R.id.consult_type));
        // The rate button is refused while the consultation is unhandled, with a toast worded
        // differently from the complaint screen.
        detail.findViewById(R.id.manyi).performClick();
        assertEquals("未受理不能评价", ShadowToast.getTextOfLatestToast());

        // 评论框点一下即发送
        EditText review = detail.findViewById(R.id.review);
        review.setText("请问周末能办吗");
        review.performClick();
        RecyclerView reviews = detail.findViewById(R.id.ConsultReview);
        // The comment shows only after the review list reloads asynchronously.
        StandIn.await(() -> reviews.getRecyclerView().getAdapter().getItemCount() == 1);
        assertNotNull(TestScreens.withText(TestScreens.row(reviews, 0), "咨询甲"));
        assertNotNull(TestScreens.withText(TestScreens.row(reviews, 0), "请问周末能办吗"));

        // 公安后台答复后（状态 2）可评价
        HomeFixture.post("consultHelp/check", "id", saved.getString("id"), "state", "2");
        // A new detail screen is built from the same intent, so it loads the handled state.
        ConsultHelpDetailActivity handled = Robolectric.buildActivity(ConsultHelpDetailActivity.class, detailIntent).setup().get();
        RecyclerView reviews2 = handled.findViewById(R.id.ConsultReview);
        // The test waits for both the state and the review list, so the rating click happens after
        // loading.
        StandIn.await(() -> "已处理".equals(text(handled, R.id.consult_state)) && reviews2.getRecyclerView().getAdapter().getItemCount() == 1);
        // The yiban button gives the average rating, which is confirmed in the dialog below.
        handled.findViewById(R.id.yiban).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> "已评价".equals(text(handled, R.id.consult_state)));
        assertEquals("一般", text(handled, R.id.xianshi));
        // The average rating is stored on the server as evaluationRank "1".
        assertEquals("1", HomeFixture.post("consultHelp/detail", "id", saved.getString("id")).getJSONObject("data").getString("evaluationRank"));
    }

    @Test
    public void submitAndCommentCheckTheirFields() {
        HomeFixture.login(app, "咨询乙");
        // The add screen is built without a menu intent, and each submit below meets the next
        // check in order.
        ConsultHelpAddActivity add = Robolectric.buildActivity(ConsultHelpAddActivity.class).setup().get();
        submitExpecting(add, R.id.commitM, "请选择问题类型");
        TestScreens.choose(add, R.id.et_type, ConsultHelpCategoryActivity.class, "户政");
        submitExpecting(add, R.id.commitM, "请输入标题");
        ((EditText) add.findViewById(R.id.et_title)).setText(new String(new char[101]).replace('\0', '题'));
        submitExpecting(add, R.id.commitM, "请输入100字符以内的标题");
        ((EditText) add.findViewById(R.id.et_title)).setText("新生儿落户");
        submitExpecting(add, R.id.commitM, "请输入详细内容");
        ((EditText) add.findViewById(R.id.content)).setText("需要准备哪些材料");
        // With no photo the photo rule fires, which allows one to three photos.
        submitExpecting(add, R.id.commitM, "请至少上传一张最多上传三张照片");

        // A record is created through the API with recType 12, and the detail screen shows its
        // type as 其他.
        JSONObject rec = HomeFixture.post("consultHelp/add", "title", "t", "content", "c", "recType", "12").getJSONObject("data");
        Intent intent = new Intent(app, ConsultHelpDetailActivity.class).putExtra("id", rec.getString("id"));
        ConsultHelpDetailActivity detail = Robolectric.buildActivity(ConsultHelpDetailActivity.class, intent).setup().get();
        StandIn.await(() -> "其他".equals(text(detail, R.id.consult_type)));
        // Here the comment box is clicked with nothing typed, and that click sends, so the
        // empty-comment toast follows at once.
        detail.findViewById(R.id.review).performClick();
        assertEquals("输入评论内容不能为空", ShadowToast.getTextOfLatestToast());
    }
}
