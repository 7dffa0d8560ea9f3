/*
 * Robolectric tests for the seal engraving screens. The form is reached only after the agreement
 * screen, which must be ticked and confirmed and then passes the company id on. One test adds an
 * engraving. Another seeds a record, approves it, completes it from the detail screen with photos
 * and edits it from the list. The third checks the agreement and every form message in order and
 * confirms that nothing was saved.
 */
package com.dordator.android.spsp.app.activitys.tehang.kezhang;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.material.widget.CheckBox;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.tehang.TradeFixture;
import com.dordator.android.spsp.app.activitys.tehang.TradeSteps;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.HomeFixture;

/** 印章刻制：同意协议后登记刻章；刻章记录列表、详情中完成刻章、修改；登记与完成时的各项检查 */
@RunWith(RobolectricTestRunner.class)
public class KeZhangTest {

    /**
     * Passed to TradeFixture.company as the trade for every company these tests create.
     */
    private static final String KEZHANG = "D367BE8BDFC8EB554500F6F53509DDAB";

    static {
        // Runs once when the class is loaded, before any test method.
        StandIn.start();
    }

    @Test
    public void engravingIsRecordedAfterAgreeing() throws Exception {
        JSONObject company = TradeFixture.company(KEZHANG, "金印刻章社");
        // Goes through the agreement screen and returns the form opened with this company's id.
        KeZhangActivity add = agreeAndOpenForm(company);

        // 身份证识别无法替代，提示未识别，由用户手动填写
        TradeSteps.ocrFails(add, R.id.sfz);
        // Read once so that the same number is typed into the form and compared with handingId
        // afterwards.
        String idCard = AuthFixture.idCard();
        fill(add, R.id.username, "刘经办");
        fill(add, R.id.usertel, "13912345678");
        fill(add, R.id.userid, idCard);
        fill(add, R.id.yyzzh, "91340100MA2N000009");
        fill(add, R.id.content, "公章、财务章各一枚");
        // flag1 marks the engraving suspicious, which requires flagmemo and gives isSuspicious 1
        // in the record.
        add.findViewById(R.id.flag1).performClick();
        fill(add, R.id.flagmemo, "委托书印章模糊");
        TestScreens.addPhoto(add, R.id.gridView);
        // 第二张还在上传时删去第一张：新照片仍成为“添加”格前的那张
        RecyclerView grid = add.findViewById(R.id.gridView);
        // The URL of the first photo is read from the screen's alist field before it is deleted,
        // so the saved images can later be checked not to contain it.
        String removed = ((List<ImageModel>) TestScreens.readField(add, "alist")).get(0).getUrl();
        TestScreens.deleteDuringUpload(add, grid, 1, 0);
        // Two items is one photo plus the add cell, reached only after the upload settles and the
        // deletion is applied.
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 2);
        TradeFixture.submitAndFinish(add, R.id.add_kezhang_commit);

        JSONObject rec = TradeFixture.latestRecord("kezhang", company);
        assertEquals("刘经办", rec.getString("handingName"));
        assertEquals(idCard, rec.getString("handingId"));
        assertEquals("公章、财务章各一枚", rec.getString("content"));
        assertEquals("1", rec.getString("isSuspicious"));
        assertEquals("委托书印章模糊", rec.getString("suspiciousRemarks"));
        // A newly added engraving is expected to be stored with state 1; the completion test
        // expects 4 after completing.
        assertEquals("1", rec.getString("state"));
        // One entry, matching the single photo left before the add cell.
        assertEquals(1, rec.getJSONArray("personList").size());
        assertFalse(rec.getString("images").contains(removed));
    }

    @Test
    public void approvedEngravingIsCompletedWithPhotosAndEdited() throws Exception {
        JSONObject company = TradeFixture.company(KEZHANG, "银印刻章社");
        // The record is created directly from key/value pairs, skipping the form; isSuspicious 2
        // is why the detail later shows 否 and the edit screen has flag0 checked.
        JSONObject rec = TradeSteps.record(company, "kezhang/add", "handingName", "赵经办", "handingTel", "13912345678",
                "handingId", AuthFixture.idCard(), "licenseNo", "91340100MA2N000008", "content", "合同专用章",
                "isSuspicious", "2", "images", "upload/a.png");
        // Approval with result 2 is what the list row then shows as 审核通过 before the detail is
        // opened.
        TradeSteps.policeCheck("kezhang/shenhe", rec.getString("id"), "2");

        // The list must receive the company id under enterpriseRefId, as the next line asserts.
        Intent listIntent = TradeSteps.fromMenuAfterNotice("刻章记录");
        assertEquals(company.getString("id"), listIntent.getStringExtra("enterpriseRefId"));
        KeZhangListActivity list = TradeFixture.open(KeZhangListActivity.class, listIntent);
        // The row text is the name, two spaces and the status.
        Intent detailIntent = TradeFixture.rowOpens(list, R.id.recyclerView, "赵经办  审核通过", KeZhangDetail.class);
        assertEquals(rec.getString("id"), detailIntent.getStringExtra("id"));

        KeZhangDetail detail = TradeFixture.open(KeZhangDetail.class, detailIntent);
        // Waiting for the name shows that the detail has loaded before its other fields are read.
        StandIn.await(() -> "赵经办".equals(text(detail, R.id.username)));
        assertEquals("合同专用章", text(detail, R.id.content));
        assertEquals("否", text(detail, R.id.tixing));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.kezhang_detail_commit2).getVisibility());
        // Completing with no photos is expected to fail with the 1 to 3 photos message.
        submitExpecting(detail, R.id.kezhang_detail_commit2, "请至少上传1张照片，最多3张!");
        TestScreens.addPhoto(detail, R.id.kezhang_gridView);
        // 第二张还在上传时删去第一张
        RecyclerView grid = detail.findViewById(R.id.kezhang_gridView);
        String removed = ((List<ImageModel>) TestScreens.readField(detail, "alist")).get(0).getUrl();
        TestScreens.deleteDuringUpload(detail, grid, 1, 0);
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 2);
        TradeFixture.submitAndFinish(detail, R.id.kezhang_detail_commit2);
        // The record is fetched again after completion to see the stored state.
        JSONObject done = TradeSteps.detail("kezhang", rec.getString("id"));
        // The detail commit moves the approved record to state 4, which the list then shows as
        // 已完成.
        assertEquals("4", done.getString("state"));
        assertEquals(1, done.getJSONArray("enterpriseList").size());
        assertFalse(done.getString("enterpriseList").contains(removed));

        // 列表中点“修改”，改刻章内容后保存
        KeZhangListActivity list2 = TradeFixture.open(KeZhangListActivity.class, listIntent);
        // The list is opened again so the row shows the updated status; tv_link in that row opens
        // the edit screen.
        HomeFixture.awaitRow(list2, R.id.recyclerView, "赵经办  已完成").findViewById(R.id.tv_link).performClick();
        Intent editIntent = TradeFixture.nextScreen(list2, KeZhangModifyActivity.class);
        KeZhangModifyActivity edit = TradeFixture.open(KeZhangModifyActivity.class, editIntent);
        // Waiting for the stored content shows that the edit screen has loaded the record before
        // it is changed.
        StandIn.await(() -> "合同专用章".equals(text(edit, R.id.content)));
        // isSuspicious 2 in the seeded record shows as flag0 being checked.
        assertTrue(((android.widget.RadioButton) edit.findViewById(R.id.flag0)).isChecked());
        fill(edit, R.id.content, "合同专用章、发票专用章");
        // 新照片还在上传时删去原有的一张
        RecyclerView editGrid = edit.findViewById(R.id.gridView);
        // Removes the seeded photo while a new one uploads; the saved images must then no longer
        // include upload/a.png.
        TestScreens.deleteDuringUpload(edit, editGrid, 1, 0);
        StandIn.await(() -> editGrid.getRecyclerView().getAdapter().getItemCount() == 2);
        // On the edit screen the save button has the id loginbutton.
        TradeFixture.submitAndFinish(edit, R.id.loginbutton);
        JSONObject edited = TradeSteps.detail("kezhang", rec.getString("id"));
        assertEquals("合同专用章、发票专用章", edited.getString("content"));
        // Fields that are not edited, such as handingName, must keep their values after the save.
        assertEquals("赵经办", edited.getString("handingName"));
        assertEquals(1, edited.getJSONArray("personList").size());
        assertFalse(edited.getString("images").contains("upload/a.png"));
    }

    @Test
    public void agreementAndFormCheckEachField() throws Exception {
        JSONObject company = TradeFixture.company(KEZHANG, "铜印刻章社");
        // The agreement is opened without ticking ckXY, so confirming must show the read-and-agree
        // message.
        KeZhangCopyRightActivity agree = TradeFixture.open(KeZhangCopyRightActivity.class, TradeSteps.fromMenuAfterNotice("印章刻制"));
        submitExpecting(agree, R.id.btnok, "请阅读并同意本协议！");

        // A second agreement screen is opened and ticked to reach the form itself.
        KeZhangActivity add = agreeAndOpenForm(company);
        // Each submit is expected to stop on the first field still missing or wrong, so the fill
        // order here must match the order of the checks.
        submitExpecting(add, R.id.add_kezhang_commit, "请输入姓名！");
        fill(add, R.id.username, "刘经办");
        submitExpecting(add, R.id.add_kezhang_commit, "请输入电话！");
        fill(add, R.id.usertel, "123");
        submitExpecting(add, R.id.add_kezhang_commit, "联系电话格式不正确");
        fill(add, R.id.usertel, "13912345678");
        submitExpecting(add, R.id.add_kezhang_commit, "请输入身份证号");
        // This fixed number is expected to fail the ID format check.
        fill(add, R.id.userid, "340104199001011230");
        submitExpecting(add, R.id.add_kezhang_commit, "输入的身份证号格式不正确");
        fill(add, R.id.userid, AuthFixture.idCard());
        submitExpecting(add, R.id.add_kezhang_commit, "请输入营业执照或者批准文号！");
        fill(add, R.id.yyzzh, "91340100MA2N000009");
        submitExpecting(add, R.id.add_kezhang_commit, "请输入刻章内容！");
        fill(add, R.id.content, "公章");
        // flag1 requires a suspicious note; flag0 then drops that requirement, so the next submit
        // reaches the photo check.
        add.findViewById(R.id.flag1).performClick();
        submitExpecting(add, R.id.add_kezhang_commit, "请输入可疑说明！");
        add.findViewById(R.id.flag0).performClick();
        submitExpecting(add, R.id.add_kezhang_commit, "请至少上传1张照片，最多3张!");
        // No submit in this test passed every check, so the company must have no engraving
        // records.
        assertEquals(0, TradeFixture.records("kezhang", company).size());
    }

    /** 从菜单打开协议，勾选后进入登记界面 */
    private static KeZhangActivity agreeAndOpenForm(JSONObject company) {
        // Opened from the menu after the notice; the returned intent starts the agreement screen.
        Intent agreeIntent = TradeSteps.fromMenuAfterNotice("印章刻制");
        KeZhangCopyRightActivity agree = TradeFixture.open(KeZhangCopyRightActivity.class, agreeIntent);
        ((CheckBox) agree.findViewById(R.id.ckXY)).setChecked(true);
        // Confirming with ckXY ticked must close the agreement screen and start the form.
        agree.findViewById(R.id.btnok).performClick();
        assertTrue(agree.isFinishing());
        Intent addIntent = TradeFixture.nextScreen(agree, KeZhangActivity.class);
        // The company id has to travel from the agreement screen to the form under
        // enterpriseRefId.
        assertEquals(company.getString("id"), addIntent.getStringExtra("enterpriseRefId"));
        return TradeFixture.open(KeZhangActivity.class, addIntent);
    }
}
