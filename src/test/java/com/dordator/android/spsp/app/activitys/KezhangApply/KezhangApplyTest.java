/*
 * Drives the seal-engraving application flow. The test agrees on the terms screen, fills
 * KezhangApplyAddActivity and submits, then opens the saved application from the list and edits it
 * in KezhangApplyModifyActivity. Each step is checked against the server's kezhangApply records.
 * Photos are added, and one is deleted while another is still uploading, to show the deleted photo
 * never reaches the images field. The second test starts from a nearly empty form and fills one
 * field at a time, so the expected messages show the order in which the form is checked.
 */
package com.dordator.android.spsp.app.activitys.KezhangApply;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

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
import com.dordator.android.weight.listViews.RecyclerView;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 刻章申请：同意协议，选地区和刻章企业、上传照片后申请，从我的刻章申请中修改；申请表的检查 */
@RunWith(RobolectricTestRunner.class)
public class KezhangApplyTest {

    static {
        // Runs once when the class loads, before the app field is set.
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void applicationIsSubmittedAndEdited() throws Exception {
        // A separate certified user owns the seal company, so the applicant and the company owner
        // are different accounts.
        JSONObject company = PermitFixture.company(AuthFixture.certifiedUser(app, "刻章店主"), "蜀山刻章社", PermitFixture.SEAL);
        JSONObject user = AuthFixture.certifiedUser(app, "赵刻章");

        KezhangApply_CopyrightActivity copyright = Robolectric.buildActivity(KezhangApply_CopyrightActivity.class, fromMenu("刻章申请")).setup().get();
        ((CheckBox) copyright.findViewById(R.id.ckXY)).setChecked(true);
        copyright.findViewById(R.id.kz_btn_copyright).performClick();
        // Agreeing finishes the terms screen as it starts the form.
        assertTrue(copyright.isFinishing());
        KezhangApplyAddActivity add = Robolectric.buildActivity(KezhangApplyAddActivity.class, shadowOf(copyright).getNextStartedActivity()).setup().get();
        // The name and ID card are filled in from the certified user, and the name shows up only
        // after a wait.
        StandIn.await(() -> "赵刻章".equals(text(add, R.id.kez_name)));
        assertEquals(user.getString("idCard"), text(add, R.id.kez_id));
        AuthFixture.chooseArea(add, R.id.kez_area, AreaSelectActivity2.class, "安徽省", "合肥市", "蜀山区", "三里庵街道");
        TestScreens.choose(add, R.id.kez_company, KezhangApplyCompanyActivity.class, "蜀山刻章社");
        fill(add, R.id.kez_des, "赵刻章");
        TestScreens.addPhoto(add, add.findViewById(R.id.recyclerView));
        // 第二张还在上传时删去第一张：新照片仍成为照片，后面另有“添加”格
        RecyclerView grid = add.findViewById(R.id.recyclerView);
        // Kept so the test can show below that the deleted first photo's path is not among the
        // saved images.
        String removed = add.alist.get(0).getUrl();
        TestScreens.deleteDuringUpload(add, grid, 1, 0);
        // The two items are the one remaining photo plus the add cell.
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 2);
        add.findViewById(R.id.submit).performClick();
        StandIn.await(add::isFinishing);

        JSONArray mine = HomeFixture.post("kezhangApply/list", "userId", user.getString("id")).getJSONArray("data");
        assertEquals(1, mine.size());
        JSONObject saved = mine.getJSONObject(0);
        assertEquals(company.getString("id"), saved.getString("enterpriseAuthRefId"));
        assertEquals("蜀山刻章社", saved.getString("enterpriseName"));
        assertEquals("340104001", JSON.parseObject(saved.getString("enterpriseAddress")).getString("addressCode"));
        // The pattern allows only a single upload path with no separator, so exactly one image was
        // saved.
        assertTrue(saved.getString("images").matches("upload/\\w+\\.png"));
        assertFalse(saved.getString("images").contains(removed));

        // 我的刻章申请 → 修改刻章内容
        KezhangApplyListActivity list = Robolectric.buildActivity(KezhangApplyListActivity.class, fromMenu("我的刻章申请")).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        StandIn.await(() -> TestScreens.row(rows, 0) != null);
        assertNotNull(TestScreens.withText(TestScreens.row(rows, 0), "蜀山刻章社"));
        TestScreens.row(rows, 0).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        // Clicking the row passes the application's id to the edit screen.
        assertEquals(saved.getString("id"), edit.getStringExtra("id"));
        KezhangApplyModifyActivity modify = Robolectric.buildActivity(KezhangApplyModifyActivity.class, edit).setup().get();
        StandIn.await(() -> "蜀山刻章社".equals(text(modify, R.id.kez_company)));
        // Here the area shows as one joined string, while the saved addressName below separates
        // the levels with commas.
        assertEquals("安徽省合肥市蜀山区三里庵街道", text(modify, R.id.kez_area));
        fill(modify, R.id.kez_des, "赵刻章印");
        // 另加一张，再一张还在上传时删去它：新照片仍加在“添加”格之前（随后删去，照片不变）
        TestScreens.addPhoto(modify, R.id.recyclerView);
        RecyclerView pics = modify.findViewById(R.id.recyclerView);
        TestScreens.deleteDuringUpload(modify, pics, 2, 1);
        // The three items are the original photo, the photo just added and the add cell; deleting
        // row 1 then removes the added photo again.
        StandIn.await(() -> pics.getRecyclerView().getAdapter().getItemCount() == 3);
        TestScreens.row(pics, 1).findViewById(R.id.delete).performClick();
        modify.findViewById(R.id.kezhangapply_add_commit).performClick();
        StandIn.await(modify::isFinishing);

        JSONObject changed = HomeFixture.post("kezhangApply/detail", "id", saved.getString("id")).getJSONObject("data");
        assertEquals("赵刻章印", changed.getString("content"));
        // The images field matches the first save exactly, so the photos added and removed while
        // editing left no trace.
        assertEquals(saved.getString("images"), changed.getString("images"));
        assertEquals("安徽省,合肥市,蜀山区,三里庵街道", JSON.parseObject(changed.getString("enterpriseAddress")).getString("addressName"));
    }

    @Test
    public void applicationChecksEachField() throws Exception {
        AuthFixture.certifiedUser(app, "钱刻章");
        KezhangApply_CopyrightActivity copyright = Robolectric.buildActivity(KezhangApply_CopyrightActivity.class).setup().get();
        // Without ticking the agreement box, the terms button shows the agreement message.
        submitExpecting(copyright, R.id.kz_btn_copyright, "请阅读并同意协议");

        KezhangApplyAddActivity add = Robolectric.buildActivity(KezhangApplyAddActivity.class).setup().get();
        StandIn.await(() -> "钱刻章".equals(text(add, R.id.kez_name)));
        // The area is checked first, and tapping the company field before an area is chosen shows
        // its own message.
        submitExpecting(add, R.id.submit, "请选择印章刻字企业所属地区");
        submitExpecting(add, R.id.kez_company, "请先选择企业地区");
        AuthFixture.chooseArea(add, R.id.kez_area, AreaSelectActivity2.class, "安徽省", "芜湖市", "镜湖区", "汀棠街道");
        submitExpecting(add, R.id.submit, "请选择企业！");
        // 该地区没有刻章企业
        add.findViewById(R.id.kez_company).performClick();
        KezhangApplyCompanyActivity picker = Robolectric.buildActivity(KezhangApplyCompanyActivity.class,
                shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView none = picker.findViewById(R.id.recyclerView);
        // The picker's adapter exists but is empty for this area, so the test sets the company
        // name directly on the field to get past the company check.
        StandIn.await(() -> none.getRecyclerView().getAdapter() != null && none.getRecyclerView().getAdapter().getItemCount() == 0);
        ((android.widget.TextView) add.findViewById(R.id.kez_company)).setText("某刻章社");
        fill(add, R.id.kez_id, "34010419900101123");
        // A 17-character number fails the ID format check.
        submitExpecting(add, R.id.submit, "输入的身份证号格式不正确");
        fill(add, R.id.kez_id, AuthFixture.idCard());
        // new char[21] with each '\0' replaced gives 21 copies of 钱, one more than the
        // 20-character limit.
        fill(add, R.id.kez_name, new String(new char[21]).replace('\0', '钱'));
        submitExpecting(add, R.id.submit, "姓名不可以超过20个字符");
        fill(add, R.id.kez_name, "钱刻章");
        fill(add, R.id.kez_photo, "12345");
        // The five-digit 12345 fails the contact format check, while the eleven-digit mobile
        // number set next passes it.
        submitExpecting(add, R.id.submit, "联系方式格式不正确");
        fill(add, R.id.kez_photo, "13900003333");
        submitExpecting(add, R.id.submit, "请输入刻章内容！");
        fill(add, R.id.kez_des, "钱刻章");
        // Photos are checked last, once every text field is valid.
        submitExpecting(add, R.id.submit, "请至少上传1张照片，最多3张!");
    }
}
