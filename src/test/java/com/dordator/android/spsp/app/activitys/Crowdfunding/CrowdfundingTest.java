/*
 * Drives the crowd-assist screens end to end under Robolectric. One test enters from the home
 * menu, checks a one-row list, narrows a second list with a keyword returned from the search
 * screen, opens a notice and files a tip-off. The other test opens the list directly and reports a
 * clue, meeting each validation message in turn. Every next screen is built from the intent the
 * previous one started, or gets a result through receiveResult, so screens connect only through
 * captured intents. After each submission the stored record is read back with HomeFixture.post and
 * its fields are checked.
 */
package com.dordator.android.spsp.app.activitys.Crowdfunding;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CluesReport.CluesReportAddActivity;
import com.dordator.android.spsp.app.activitys.CluesReport.CluesReportCategoryActivity;
import com.dordator.android.spsp.app.activitys.CluesReport.IsAnonymousActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.CommSearchActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.WantedBadly.WantedComplaintsAddActivity;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import com.dordator.android.spsp.app.activitys.PermitFixture;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;

/**
 * 全民协查：首页菜单进入，看三类通告、按标题搜索、打开通告发举报；从列表上报线索（匿名、类别、地区、照片、视频）
 */
@RunWith(RobolectricTestRunner.class)
public class CrowdfundingTest {

    static {
        // Runs once when the class loads, before any test method and before the instance field
        // below is initialised.
        StandIn.start();
    }

    /**
     * Read per test instance, so each test uses the application of its own Robolectric
     * environment.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Clears every observer left on the shared RefreshSender instance, so activities built in
        // one test are not notified by refreshes sent in the next.
        RefreshSender.getInstances().deleteObservers();
    }

    @Test
    public void noticesAreSearchedOpenedAndTippedOff() throws Exception {
        // The returned user JSON is kept because its mobile must match the prefilled phone and its
        // id must match the saved record's userId.
        JSONObject user = HomeFixture.login(app, "协查甲");
        // The index screen gets the intent that PermitFixture.fromMenu builds for the menu title.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, PermitFixture.fromMenu("全民协查")).setup().get();
        index.findViewById(R.id.linCrow3).performClick();
        // The list is built from the intent the index actually started, so it receives exactly the
        // extras the index put in.
        ListAcitivity missing = Robolectric.buildActivity(ListAcitivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
        RecyclerView missingRows = missing.findViewById(R.id.listView);
        // Rows load asynchronously, so the count of exactly 1 is asserted only after the first row
        // exists.
        StandIn.await(() -> TestScreens.row(missingRows, 0) != null);
        assertEquals(1, missingRows.getRecyclerView().getAdapter().getItemCount());
        assertNotNull(TestScreens.withText(TestScreens.row(missingRows, 0), "寻找走失老人王某某"));

        index.findViewById(R.id.linCrow1).performClick();
        Intent wantedIntent = shadowOf(index).getNextStartedActivity();
        // The same list activity serves several notice kinds, and the kind shows in the
        // activityTitle extra chosen by the index.
        assertEquals("我要追逃", wantedIntent.getStringExtra("activityTitle"));
        ListAcitivity wanted = Robolectric.buildActivity(ListAcitivity.class, wantedIntent).setup().get();
        RecyclerView rows = wanted.findViewById(R.id.listView);
        // Waiting for 2 rows first makes the later drop to 1 a result of the keyword, not of
        // unfinished loading.
        StandIn.await(() -> rows.getRecyclerView().getAdapter().getItemCount() == 2);

        // 搜索：关键字由搜索界面交回，只列标题含它的
        wanted.findViewById(R.id.search).performClick();
        // The search screen is started for a result. receiveResult hands back the keyword under
        // the "value" key as if that screen had returned it.
        IntentForResult search = shadowOf(wanted).getNextStartedActivityForResult();
        assertEquals(CommSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        shadowOf(wanted).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("value", "李某"));
        StandIn.await(() -> rows.getRecyclerView().getAdapter().getItemCount() == 1);
        assertNotNull(TestScreens.withText(TestScreens.row(rows, 0), "协查在逃人员李某"));

        TestScreens.row(rows, 0).performClick();
        Intent detailIntent = shadowOf(wanted).getNextStartedActivity();
        assertEquals("我要追逃详情", detailIntent.getStringExtra("activityTitle"));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, detailIntent).setup().get();
        // Detail fields fill after an asynchronous load, so the test waits on the level text
        // before reading the contact.
        StandIn.await(() -> "B级".equals(text(detail, R.id.txtLevel)));
        assertEquals("陈警官", text(detail, R.id.txtLinkMan));

        detail.findViewById(R.id.btnReport).performClick();
        Intent tipIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(WantedComplaintsAddActivity.class.getName(), tipIntent.getComponent().getClassName());
        WantedComplaintsAddActivity tip = Robolectric.buildActivity(WantedComplaintsAddActivity.class, tipIntent).setup().get();
        // The tip form is prefilled with the notice name and its level, combined in the format
        // shown.
        assertEquals("李某(缉捕级别:B级)", text(tip, R.id.complaint_name));
        assertEquals(user.getString("mobile"), text(tip, R.id.complaint_phone));
        tip.findViewById(R.id.niming).performClick();
        // Tapping niming masks the reporter name field with six asterisks, and the saved record
        // then has isAnonymous "1".
        assertEquals("******", text(tip, R.id.edt_complaint_name));
        ((EditText) tip.findViewById(R.id.complaint_address)).setText("合肥市庐阳区长江中路1号");
        ((EditText) tip.findViewById(R.id.complaint_content)).setText("昨天在长江中路见过此人");
        tip.findViewById(R.id.complaint).performClick();
        // Address and content are already filled, so the photo requirement is the check that fails
        // on this first submit.
        assertEquals("请至少上传1张照片", ShadowToast.getTextOfLatestToast());
        addFile(tip, R.id.complaintRecyclerView, true);
        tip.findViewById(R.id.complaint).performClick();
        // A successful submit finishes the form; waiting for that ensures the record has been
        // posted before the query.
        StandIn.await(tip::isFinishing);

        // The tip is looked up by the reference id of the notice that was opened, and the first
        // row is taken.
        JSONObject saved = HomeFixture.post("wantedComplaint/list", "wantedRefId", "crow-zt-2").getJSONArray("data").getJSONObject(0);
        assertEquals(user.getString("id"), saved.getString("userId"));
        assertEquals("1", saved.getString("isAnonymous"));
        assertEquals("昨天在长江中路见过此人", saved.getString("intro"));
        // matches needs the whole string to fit, so the attachment must be a single upload path to
        // a .png.
        assertTrue(saved.getString("attchement").matches("upload/\\w+\\.png"));
    }

    @Test
    public void clueIsReportedFromTheListAnonymouslyWithPhotoAndVideo() throws Exception {
        JSONObject user = HomeFixture.login(app, "协查乙");
        // The list is opened without the index and without a title extra, only with the
        // FROM_TYPE_JZ source.
        Intent listIntent = new Intent(app, ListAcitivity.class).putExtra(ListAcitivity.FROM_TYPE, ListAcitivity.FROM_TYPE_JZ);
        ListAcitivity list = Robolectric.buildActivity(ListAcitivity.class, listIntent).setup().get();
        RecyclerView rows = list.findViewById(R.id.listView);
        StandIn.await(() -> TestScreens.row(rows, 0) != null);
        // The report link in a row starts the clue form and passes that notice's id as zcId.
        TestScreens.row(rows, 0).findViewById(R.id.txtJB).performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        assertEquals("crow-jz-1", addIntent.getStringExtra("zcId"));
        CluesReportAddActivity add = Robolectric.buildActivity(CluesReportAddActivity.class, addIntent).setup().get();

        // Each submitExpecting submits and expects one message. The order of calls mirrors the
        // form's own check order: anonymity, category, persons, area, address, content, photo.
        // Filling fields out of this order would make a later expectation fail.
        submitExpecting(add, R.id.submitBtn, "请选择是否匿名");
        add.findViewById(R.id.NMed).performClick();
        // The anonymity picker is built from the requested intent, and its own result intent is
        // passed back to the form, so the form reads the real choice.
        IntentForResult anonymous = shadowOf(add).getNextStartedActivityForResult();
        IsAnonymousActivity picker = Robolectric.buildActivity(IsAnonymousActivity.class, anonymous.intent).setup().get();
        picker.findViewById(R.id.tv_Anonymous_IsAnonymous).performClick();
        shadowOf(add).receiveResult(anonymous.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("匿名", text(add, R.id.NMed));
        submitExpecting(add, R.id.submitBtn, "请选择线索类别");
        // The category is picked by its label. The saved record later holds the code "3" for it.
        TestScreens.choose(add, R.id.et_type, CluesReportCategoryActivity.class, "事");
        submitExpecting(add, R.id.submitBtn, "请输入涉及人员！");
        ((EditText) add.findViewById(R.id.shejiName)).setText("两名年轻男子");
        submitExpecting(add, R.id.submitBtn, "请选择涉及区域");
        AuthFixture.chooseArea(add, R.id.areaName, AreaSelectActivity.class, "安徽省", "合肥市", "庐阳区", "双岗街道");
        submitExpecting(add, R.id.submitBtn, "请输入详细地址");
        ((EditText) add.findViewById(R.id.DetailAddress)).setText("长江中路与寿春路交口");
        submitExpecting(add, R.id.submitBtn, "请输入描述内容");
        ((TextView) add.findViewById(R.id.cluesContent)).setText("案发时有两人骑电动车向北逃离");
        submitExpecting(add, R.id.submitBtn, "请至少上传一张照片！");
        // The photo and the video go into two separate lists. Only the photo is reached by the
        // validation chain above.
        addFile(add, R.id.AddPrecyclerView, true);
        addFile(add, R.id.AddP1recyclerView, false);
        add.findViewById(R.id.submitBtn).performClick();
        StandIn.await(add::isFinishing);

        // The clue is found by the reporter's user id, and the first row is taken.
        JSONObject clue = HomeFixture.post("cluesReport/list", "userId", user.getString("id")).getJSONArray("data").getJSONObject(0);
        assertEquals("crow-jz-1", clue.getString("caseRefId"));
        assertEquals("1", clue.getString("isAnonymous"));
        assertEquals("3", clue.getString("category"));
        // relatedArea is stored as a JSON string inside the record, so it is parsed a second time.
        JSONObject area = JSONObject.parseObject(clue.getString("relatedArea"));
        assertEquals("长江中路与寿春路交口", area.getString("addressDetail"));
        assertTrue(area.getString("addressName").contains("双岗街道"));
        assertTrue(clue.getString("images").matches("upload/\\w+\\.png"));
        assertTrue(clue.getString("attchment").matches("upload/\\w+\\.mp4"));
        // 列表收到刷新后显示本人对该通告的线索数（未满 3 条仍可上报）
        JSONArray notices = HomeFixture.post("crowdfunding/list", "category", "2", "token", PreferencesUtil.getInstatnce(app).getToken()).getJSONArray("data");
        assertEquals(1, notices.getJSONObject(0).getIntValue("clueNum"));
    }

    /** 点照片格（photo）或视频格的“添加”，从相册选一个文件，等上传完 */
    static void addFile(Activity activity, int listId, boolean photo) throws Exception {
        // Each file list ends with an "add" cell, so the item count includes that cell.
        RecyclerView files = activity.findViewById(listId);
        int before = files.getRecyclerView().getAdapter().getItemCount();
        // Row before - 1 is the last row, which is the add cell whose icon opens the chooser.
        TestScreens.row(files, before - 1).findViewById(R.id.addico).performClick();
        if (photo) {
            // A photo comes through the album picker with a small generated 32×32 PNG.
            TestScreens.pickFromAlbum(activity, TestScreens.png(32, 32, 0x3366CC));
        } else {
            // A video is chosen through item 1 of the latest alert dialog. The screen then starts
            // an activity for a result, which is answered with a file Uri.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // The temporary file gets an .mp4 suffix and a few header bytes, and its Uri is
            // returned as the result data.
            File video = File.createTempFile("clip", ".mp4");
            java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        }
        // An upload counts as done once the list has one more item. The helper waits for that so
        // callers can submit right away.
        StandIn.await(() -> files.getRecyclerView().getAdapter().getItemCount() == before + 1);
    }

}
