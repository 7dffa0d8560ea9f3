/*
 * Tests the auction and pawn item registration form. recordFromMenu runs one flow for a company of
 * either category: open the form from the menu, fill a company-sourced item, pick an item kind,
 * add photos and save. It then reads the newest record back, and the first test compares the
 * category and image field each kind produces. The second test submits step by step, switching the
 * source to a person, to show each required field and its message in order.
 */
package com.dordator.android.spsp.app.activitys.tehang.Paimai;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.tehang.TradeFixture;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 拍卖典当：从菜单登记物品（来源、物品类型、描述、照片）；登记时的各项检查 */
@RunWith(RobolectricTestRunner.class)
public class PaimaiAddActivityTest {

    static {
        // Runs once when the class loads, before any test method.
        StandIn.start();
    }

    /**
     * The same form saves category 2 with its photo under aution for the auction company, and
     * category 1 with its photo under impawn for the pawn company.
     */
    @Test
    public void itemIsRecordedWithItsKind() throws Exception {
        JSONObject item = recordFromMenu(TradeFixture.AUCTION, "徽宝拍卖行", "拍卖登记", "标的物品");
        assertEquals("2", item.getString("category"));
        // The message argument is the actual value, so a failure shows the path that did not match
        // upload/<word characters>.png.
        assertTrue(item.getString("aution"), item.getString("aution").matches("upload/\\w+\\.png"));
        assertEquals("1", item.getString("source"));
        assertEquals("合肥古玩城", item.getString("enterpriseName"));
        assertEquals("MA2N00001", item.getString("regNum"));
        assertEquals("清代山水画一幅", item.getString("description"));
        // No suspicion choice is made in this flow, and isSuspicious comes back as 2.
        assertEquals("2", item.getString("isSuspicious"));

        item = recordFromMenu(TradeFixture.PAWN, "徽宝典当行", "典当登记", "典当物品");
        assertEquals("1", item.getString("category"));
        assertTrue(item.getString("impawn"), item.getString("impawn").matches("upload/\\w+\\.png"));
    }

    /** 某类单位从菜单 menu 登记一件物品（物品行的标题为 label），回答服务器上的记录 */
    private static JSONObject recordFromMenu(String category, String name, String menu, String label) throws Exception {
        JSONObject company = TradeFixture.company(category, name);
        PaimaiAddActivity add = TradeFixture.openScreenFromMenu(menu, PaimaiAddActivity.class);
        assertEquals(label, TestScreens.text(add, R.id.wuping));

        assertEquals("单位", TestScreens.text(add, R.id.paimai_add_source));
        fill(add, R.id.paimai_add_companyname, "合肥古玩城");
        fill(add, R.id.paimai_add_code, "MA2N00001");
        fill(add, R.id.paimai_add_userphone, "13912345678");
        // Here the clicked view and the text view share one id. The returned Bundle's id is what
        // the record saves under goods.
        String goods = TradeFixture.chooseShown(add, R.id.paimai_add_wuping, PaimaiWupType.class, "字画古玩", R.id.paimai_add_wuping).getString("id");
        fill(add, R.id.paimai_add_wupdesc, "清代山水画一幅");
        TestScreens.addPhoto(add, R.id.gridView);
        // 第二张还在上传时删去第一张：新照片仍占“添加”格，其后再有“添加”格
        RecyclerView grid = add.findViewById(R.id.gridView);
        TestScreens.deleteDuringUpload(add, grid, 1, 0);
        // Two adapter items remain: the photo that was uploading and the trailing add cell.
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 2);
        TradeFixture.submitAndFinish(add, R.id.paimai_add_commit);

        JSONObject item = TradeFixture.latestRecord("paimai", company);
        assertEquals(goods, item.getString("goods"));
        return item;
    }

    @Test
    public void formChecksTheSourceItemAndPhotos() throws Exception {
        PaimaiAddActivity add = Robolectric.buildActivity(PaimaiAddActivity.class).setup().get();
        int commit = R.id.paimai_add_commit;
        submitExpecting(add, commit, "请输入单位名称！");
        fill(add, R.id.paimai_add_companyname, "合肥古玩城");
        submitExpecting(add, commit, "请输入组织机构代码！");

        // 来源改为个人：检查姓名、身份证号
        add.findViewById(R.id.paimai_add_source).performClick();
        // The source picker is a dialog. Clicking source_person switches the form to ask for a
        // person's name and id number.
        ShadowDialog.getLatestDialog().findViewById(R.id.source_person).performClick();
        assertEquals("个人", TestScreens.text(add, R.id.paimai_add_source));
        submitExpecting(add, commit, "请输入姓名！");
        fill(add, R.id.paimai_add_username, "周敏");
        submitExpecting(add, commit, "请输入身份证号！");
        fill(add, R.id.paomai_add_userid, "340104199001011234");
        submitExpecting(add, commit, "输入的身份证号格式不正确!");
        fill(add, R.id.paomai_add_userid, AuthFixture.idCard());
        submitExpecting(add, commit, "请输入联系电话！");
        fill(add, R.id.paimai_add_userphone, "12345");
        submitExpecting(add, commit, "请输入正确格式的电话号码");
        fill(add, R.id.paimai_add_userphone, "13912345678");
        submitExpecting(add, commit, "请选择物品！");
        TestScreens.choose(add, R.id.paimai_add_wuping, PaimaiWupType.class, "机动车");
        submitExpecting(add, commit, "请输入物品描述！");
        fill(add, R.id.paimai_add_wupdesc, "二手轿车");
        // flag1 marks the item suspicious, which makes the flagmemo note required before the photo
        // check.
        add.findViewById(R.id.flag1).performClick();
        submitExpecting(add, commit, "请输入可疑说明");
        fill(add, R.id.flagmemo, "无行驶证");
        submitExpecting(add, commit, "请上传至少一张照片,最多上传3张");
    }
}
