/*
 * Drives the electric-bike trade screens end to end under Robolectric. Each test creates a
 * certified company through TradeFixture, then opens each screen from the Intent the previous
 * screen started. It fills the forms and checks the records the server returns for that company.
 * The sale test scans a code, registers a sale, then reopens the list and edits that same record.
 * The purchase test walks the suspicion checks before saving. The last two tests post a record
 * straight to the server and open its modify screen by id.
 */
package com.dordator.android.spsp.app.activitys.tehang.Batterycar;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.CommonScanActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.tehang.TradeFixture;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** 电动车买卖：从菜单进入，登记销售（扫码、品牌、买方）并在列表中修改；登记收购；登记与修改时的各项检查 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatterycarTest {

    static {
        // Runs once when the class loads, so it happens before the first test builds any activity.
        StandIn.start();
    }

    /**
     * Registers one sale through the add screen, then edits its model from the list. The record
     * count stays at 1 after the edit, which shows the modify screen changes the existing record
     * instead of adding another.
     */
    @Test
    public void saleIsRecordedListedAndEdited() throws Exception {
        JSONObject company = TradeFixture.company(TradeFixture.BATTERYCAR, "飞驰电动车行");
        // openList checks that both the main screen and the list carry this company's id in
        // enterpriseRefId. The same listIntent is reused later to reopen the list.
        Intent listIntent = openList(company, R.id.batterycar_main_sail, BatterycarSaleListActivity.class);
        BatterycarSaleListActivity list = TradeFixture.open(BatterycarSaleListActivity.class, listIntent);
        BatterycarSaleAddActivity add = TradeFixture.addFromList(list, BatterycarSaleAddActivity.class);

        // 扫车辆二维码，取最后一段
        add.findViewById(R.id.batterysale_add_scan).performClick();
        // The scan button starts the scanner for a result, so the pending request is read from the
        // shadow here and answered later with receiveResult.
        IntentForResult scanStart = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(CommonScanActivity.class.getName(), scanStart.intent.getComponent().getClassName());
        CommonScanActivity scan = Robolectric.buildActivity(CommonScanActivity.class, scanStart.intent).setup().get();
        // The decoded text is a URL, and only its last path segment is expected in the scan field
        // below.
        TestScreens.pickFromAlbum(scan, TestScreens.qr("http://qr.example/ebike/DC2024000123"));
        // Hands the scanner's result Intent back to the add screen with RESULT_OK, as if the
        // scanner had finished on its own.
        shadowOf(add).receiveResult(scanStart.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        assertEquals("DC2024000123", text(add, R.id.batterysale_add_scan));

        String idCard = AuthFixture.idCard();
        fill(add, R.id.batterysale_add_Id, idCard);
        fill(add, R.id.batterysale_add_name, "李明");
        fill(add, R.id.batterysale_add_phone, "13912345678");
        fill(add, R.id.batterysale_add_num, "LSVAB2BR5CE1234");
        // choose returns the picker's result Bundle. Its id, not the shown name, is what the saved
        // record holds under brand.
        String brand = TestScreens.choose(add, R.id.batterysale_add_brand, BatteryBrand.class, "雅迪").getString("id");
        fill(add, R.id.batterysale_add_typenum, "DE3");
        fill(add, R.id.batterysale_add_value, "2999");
        TestScreens.addPhoto(add, R.id.batterysale_add_recyclerview);
        // 第二张还在上传时删去第一张：新照片仍占“添加”格，其后再有“添加”格
        RecyclerView grid = add.findViewById(R.id.batterysale_add_recyclerview);
        // Reads the private field list by reflection to keep the first photo's URL, so the later
        // check can show that photo was dropped from the saved images.
        String removed = ((List<ImageModel>) TestScreens.readField(add, "list")).get(0).getUrl();
        TestScreens.deleteDuringUpload(add, grid, 1, 0);
        // Waits until the adapter holds 2 items: the photo that survived and the trailing add
        // cell.
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 2);
        // submitAndFinish returns only once the activity is finishing, which the add screen
        // reaches after a successful save.
        TradeFixture.submitAndFinish(add, R.id.batterysale_add_commit);

        // records lists this company's entries, newest first. A size of exactly 1 means a single
        // save happened despite the deleted photo.
        JSONArray sales = TradeFixture.records("batterycarSale", company);
        assertEquals(1, sales.size());
        JSONObject sale = sales.getJSONObject(0);
        assertEquals("DC2024000123", sale.getString("qrcode"));
        assertEquals("LSVAB2BR5CE1234", sale.getString("frameNum"));
        assertEquals(brand, sale.getString("brand"));
        assertEquals(idCard, sale.getString("buyerId"));
        assertEquals("李明", sale.getString("buyerName"));
        assertEquals("2999", sale.getString("value"));
        // images is one string, and the removed photo's URL must not appear anywhere in it.
        assertFalse(sale.getString("images").contains(removed));

        // 列表中点这条销售记录修改型号
        BatterycarSaleListActivity list2 = TradeFixture.open(BatterycarSaleListActivity.class, listIntent);
        // The row is found by its buyer text. Its Intent must carry the record's server id in the
        // extra id, which is what the modify screen loads.
        Intent editIntent = TradeFixture.rowOpens(list2, R.id.recyclerView, "购买人：李明", BatterycarSaleModifyActivity.class);
        assertEquals(sale.getString("id"), editIntent.getStringExtra("id"));
        BatterycarSaleModifyActivity edit = TradeFixture.open(BatterycarSaleModifyActivity.class, editIntent);
        // The modify screen fills its fields only after loading the record, so the test waits for
        // the frame number before reading or changing anything.
        StandIn.await(() -> "LSVAB2BR5CE1234".equals(text(edit, R.id.batterysale_add_num)));
        assertEquals("雅迪", text(edit, R.id.batterysale_add_brand));
        assertEquals("DC2024000123", text(edit, R.id.batterysale_add_scan));
        fill(edit, R.id.batterysale_add_typenum, "DE5");
        TradeFixture.submitAndFinish(edit, R.id.batterysale_add_commit);

        // After the edit the count is still 1 and model holds the new value, while frameNum keeps
        // what was entered at registration.
        sales = TradeFixture.records("batterycarSale", company);
        assertEquals(1, sales.size());
        assertEquals("DE5", sales.getJSONObject(0).getString("model"));
        assertEquals("LSVAB2BR5CE1234", sales.getJSONObject(0).getString("frameNum"));
        assertEquals("雅迪", sales.getJSONObject(0).getString("brand"));
    }

    /**
     * Registers a purchase marked suspicious. It checks in turn that an empty suspicion note and a
     * missing photo each stop submission, then finds the saved row in the list.
     */
    @Test
    public void purchaseIsRecordedWithSuspicionAndListed() throws Exception {
        JSONObject company = TradeFixture.company(TradeFixture.BATTERYCAR, "顺达电动车回收");
        Intent listIntent = openList(company, R.id.batterycar_main_buy, BatterycarBuyListActivity.class);
        BatterycarBuyListActivity list = TradeFixture.open(BatterycarBuyListActivity.class, listIntent);
        BatterycarBuyAddActivity add = TradeFixture.addFromList(list, BatterycarBuyAddActivity.class);

        fill(add, R.id.batterybuy_add_Id, AuthFixture.idCard());
        fill(add, R.id.batterybuy_add_name, "赵强");
        fill(add, R.id.batterybuy_add_phone, "13812345678");
        fill(add, R.id.batterybuy_add_num, "TL2023A88");
        String brand = TradeFixture.chooseShown(add, R.id.batterysale_add_brand, BatteryBrand.class, "爱玛", R.id.batterybuy_add_brand).getString("id");
        fill(add, R.id.batterybuy_add_typenum, "A500");
        fill(add, R.id.batterybuy_add_value, "800");
        // Choosing yes for suspicion makes the note required, so the next submit is refused with
        // the note message.
        add.findViewById(R.id.batterybuy_add_desyes).performClick();
        submitExpecting(add, R.id.batterybuy_add_commit, "可疑说明不可为空！");
        fill(add, R.id.batterybuy_add_des, "无购车发票");
        // With the note filled, the next unmet requirement is a photo, and the message gives the 1
        // to 3 range.
        submitExpecting(add, R.id.batterybuy_add_commit, "请上传至少一张照片,最多上传3张！");
        TestScreens.addPhoto(add, R.id.batterybuy_add_recyclerview);
        // 第二张还在上传时删去第一张：新照片仍占“添加”格，其后再有“添加”格
        RecyclerView grid = add.findViewById(R.id.batterybuy_add_recyclerview);
        String removed = ((List<ImageModel>) TestScreens.readField(add, "list")).get(0).getUrl();
        TestScreens.deleteDuringUpload(add, grid, 1, 0);
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 2);
        TradeFixture.submitAndFinish(add, R.id.batterybuy_add_commit);

        // latestRecord takes element 0, which is the newest entry for this company.
        JSONObject buy = TradeFixture.latestRecord("batterycarBuy", company);
        assertEquals("赵强", buy.getString("sellerName"));
        assertEquals("TL2023A88", buy.getString("frameNum"));
        assertEquals(brand, buy.getString("brand"));
        // After the yes choice, isSuspicious is saved as the string 1 and the note is saved
        // unchanged in suspiciousRemarks.
        assertEquals("1", buy.getString("isSuspicious"));
        assertEquals("无购车发票", buy.getString("suspiciousRemarks"));
        assertFalse(buy.getString("images").contains(removed));
        BatterycarBuyListActivity list2 = TradeFixture.open(BatterycarBuyListActivity.class, listIntent);
        // Reopening the list with the same Intent and waiting for the seller row shows that the
        // new purchase is listed.
        HomeFixture.awaitRow(list2, R.id.recyclerView, "出售人：赵强");
    }

    /**
     * Builds the sale add screen without an Intent and submits after each single fix. Each
     * expected message therefore pins down the order in which the form checks its fields.
     */
    @Test
    public void saleFormChecksEachFieldAndTheFrameNumber() throws Exception {
        TradeFixture.company(TradeFixture.BATTERYCAR, "飞驰电动车行");
        BatterycarSaleAddActivity add = Robolectric.buildActivity(BatterycarSaleAddActivity.class).setup().get();
        int commit = R.id.batterysale_add_commit;
        submitExpecting(add, commit, "二维码不可为空");
        fill(add, R.id.batterysale_add_scan, "DC2024000123");
        submitExpecting(add, commit, "请输入身份证号");
        // This 18-character number is rejected by the format check, while AuthFixture.idCard
        // supplies one the form accepts.
        fill(add, R.id.batterysale_add_Id, "340104199001011234");
        submitExpecting(add, commit, "身份证格式不正确");
        fill(add, R.id.batterysale_add_Id, AuthFixture.idCard());
        submitExpecting(add, commit, "请输入姓名");
        fill(add, R.id.batterysale_add_name, "李明");
        submitExpecting(add, commit, "请输入联系电话");
        // A 5-digit value is rejected as a phone number. The 11-digit mobile number entered next
        // passes.
        fill(add, R.id.batterysale_add_phone, "12345");
        submitExpecting(add, commit, "联系电话格式不正确");
        fill(add, R.id.batterysale_add_phone, "13912345678");
        submitExpecting(add, commit, "请输入车架号");
        // 18 characters exceed the 17-character limit. Next, a 7-character value with a hyphen
        // passes the length check but fails the letters-and-digits check, and LSV123 passes both.
        fill(add, R.id.batterysale_add_num, "LSVAB2BR5CE1234567");
        submitExpecting(add, commit, "请输入小于等于17位数字和字母的车架号");
        fill(add, R.id.batterysale_add_num, "LSV-123");
        submitExpecting(add, commit, "车架号应支持数字和字母，请重新输入");
        fill(add, R.id.batterysale_add_num, "LSV123");
        submitExpecting(add, commit, "请选择车品牌");
        TestScreens.choose(add, R.id.batterysale_add_brand, BatteryBrand.class, "雅迪");
        submitExpecting(add, commit, "请输入型号");
        fill(add, R.id.batterysale_add_typenum, "DE3");
        submitExpecting(add, commit, "请输入交易价格");
        fill(add, R.id.batterysale_add_value, "2999");
        submitExpecting(add, commit, "请至少上传一张照片，最多上传3张！");
    }

    /**
     * The modify screen uses its own messages for the frame number. It checks the characters
     * first; once they are valid, it checks the length.
     */
    @Test
    public void editRefusesAFrameNumberOfOtherCharacters() throws Exception {
        JSONObject company = TradeFixture.company(TradeFixture.BATTERYCAR, "飞驰电动车行");
        JSONObject owner = company.getJSONObject("owner");
        // A small 8x8 PNG is uploaded first, and the returned path is put into the record's
        // images.
        String photo = TestScreens.upload(TestScreens.png(8, 8, 0x3366CC));
        JSONObject sale = HomeFixture.post("batterycarSale/add", "token", owner.getString("token"), "frameNum", "LSV123",
                "model", "DE3", "brand", "1", "value", "2999", "buyerId", AuthFixture.idCard(), "buyerName", "李明",
                "buyerTel", "13912345678", "qrcode", "DC2024000123", "images", photo,
                "enterpriseRefId", company.getString("id")).getJSONObject("data");
        Intent intent = new Intent().putExtra("id", sale.getString("id"));
        BatterycarSaleModifyActivity edit = TradeFixture.open(BatterycarSaleModifyActivity.class, intent);
        StandIn.await(() -> "LSV123".equals(text(edit, R.id.batterysale_add_num)));
        fill(edit, R.id.batterysale_add_num, "LSV-123");
        submitExpecting(edit, R.id.batterysale_add_commit, "车架号包含数字和字母，请重新输入");
        // 19 letters and digits, over the 17-character limit, so the length message appears now
        // that the characters are valid.
        fill(edit, R.id.batterysale_add_num, "LSV1234567890123456");
        submitExpecting(edit, R.id.batterysale_add_commit, "车架号最多输入17位！");
    }

    /**
     * The record starts with the same photo three times, so any slot whose URL differs from photo
     * must have been replaced.
     */
    @Test
    public void editReplacesOneOfThreePhotos() throws Exception {
        JSONObject company = TradeFixture.company(TradeFixture.BATTERYCAR, "飞驰电动车行");
        String photo = TestScreens.upload(TestScreens.png(8, 8, 0x3366CC));
        // images is sent as a comma-separated list, and three copies fill the 3-photo limit.
        JSONObject sale = HomeFixture.post("batterycarSale/add", "token", company.getJSONObject("owner").getString("token"), "frameNum", "LSV123",
                "model", "DE3", "brand", "1", "value", "2999", "buyerId", AuthFixture.idCard(), "buyerName", "李明",
                "buyerTel", "13912345678", "qrcode", "DC2024000123", "images", photo + "," + photo + "," + photo,
                "enterpriseRefId", company.getString("id")).getJSONObject("data");
        BatterycarSaleModifyActivity edit = TradeFixture.open(BatterycarSaleModifyActivity.class, new Intent().putExtra("id", sale.getString("id")));
        StandIn.await(() -> "LSV123".equals(text(edit, R.id.batterysale_add_num)));
        // 第三张换照片还在上传时删去第一张：换掉的仍是原第三张，再补一张凑足三张
        RecyclerView grid = edit.findViewById(R.id.batterysale_add_recyclerview);
        TestScreens.deleteDuringUpload(edit, grid, 2, 0);
        // alist is read directly. With alist.size() at 3 the index read is 1, and the wait ends
        // once that slot no longer holds the original photo URL.
        StandIn.await(() -> !photo.equals(edit.alist.get(edit.alist.size() - 2).getUrl()));
        assertEquals(3, edit.alist.size());
        TestScreens.addPhoto(edit, grid);
        // 已有三张时点第一张换一张照片
        TestScreens.row(edit.findViewById(R.id.batterysale_add_recyclerview), 0).findViewById(R.id.addico).performClick();
        TestScreens.pickFromAlbum(edit, TestScreens.png(16, 16, 0x993366));
        StandIn.await(() -> !photo.equals(edit.alist.get(0).getUrl()));
        TradeFixture.submitAndFinish(edit, R.id.batterysale_add_commit);
        // The saved images string is split on commas. It must still hold 3 entries, with the new
        // slot-0 URL first.
        String[] images = TradeFixture.records("batterycarSale", company).getJSONObject(0).getString("images").split(",");
        assertEquals(3, images.length);
        assertEquals(edit.alist.get(0).getUrl(), images[0]);
    }

    /** 从菜单进入电动车首页，点 buttonId 打开记录列表（带单位 id），回答列表的 Intent */
    private static Intent openList(JSONObject company, int buttonId, Class<? extends Activity> listClass) {
        // The menu is looked up by its title, and the returned Intent must target
        // BatterycarMainActivity.
        Intent mainIntent = TradeFixture.menuOpens("电瓶车买卖", BatterycarMainActivity.class);
        assertEquals(company.getString("id"), mainIntent.getStringExtra("enterpriseRefId"));
        BatterycarMainActivity main = TradeFixture.open(BatterycarMainActivity.class, mainIntent);
        Intent listIntent = TradeFixture.clickOpens(main, buttonId, listClass);
        assertEquals(company.getString("id"), listIntent.getStringExtra("enterpriseRefId"));
        return listIntent;
    }
}
