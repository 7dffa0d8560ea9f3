/*
 * Drives the lost-and-found screens end to end and checks both what they show and what the server
 * then returns. The first test follows one item through the home menu, the list's popup, the add
 * form, search and the owner's edit screen. The second publishes an item as one user and claims it
 * as another. The third walks the add form's checks one at a time. Each step reads its data from
 * the screen before it, such as the Intent that screen started or the id of the saved record, so
 * the steps only work in the order written.
 */
package com.dordator.android.spsp.app.activitys.LostProperty;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.ProductTypeSelectActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.addPhoto;

/**
 * 失物招领：首页菜单进入列表，发布招领（类别、时间、照片），搜索，打开本人的修改；打开别人发布的认领；发布和认领的检查
 */
@RunWith(RobolectricTestRunner.class)
public class LostPropertyTest {

    static {
        // Runs once, when the class is loaded, which is before the first test and before
        // Robolectric sets up that test's application.
        StandIn.start();
    }

    /**
     * Each test gets a fresh instance, so this is the application Robolectric created for the
     * running test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // RefreshSender is a process-wide singleton. Activities built in one test can register on
        // it, so clearing its observers keeps them from receiving another test's refreshes.
        RefreshSender.getInstances().deleteObservers();
    }

    @Test
    public void foundItemIsPublishedSearchedAndEdited() throws Exception {
        JSONObject user = HomeFixture.login(app, "招领甲");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Looks the menu entry up on the server by its name and opens it the way the home grid
        // does; the Intent this starts is then used to build the list screen.
        MenuHelper.open(home, 3, HomeFixture.post("menu/list", "name", "失物招领").getJSONArray("data").getJSONObject(0), 1);
        LostPropertyListActivity list = Robolectric.buildActivity(LostPropertyListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Robolectric does not inflate the options menu by itself here, so the toolbar's menu is
        // found and passed to onCreateOptionsMenu by hand before the tb_select item is selected.
        android.view.Menu menu = toolbar(list.getWindow().getDecorView()).getMenu();
        list.onCreateOptionsMenu(menu);
        list.onOptionsItemSelected(menu.findItem(R.id.tb_select));
        // Selecting tb_select shows a popup window, and clicking its first ll_item view is what
        // starts the add screen checked below.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_item).performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(LostPropertyAddActivity.class.getName(), addIntent.getComponent().getClassName());

        LostPropertyAddActivity add = Robolectric.buildActivity(LostPropertyAddActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.name)).setText("棕色钱包");
        ((EditText) add.findViewById(R.id.findplace)).setText("天鹅湖公园东门");
        // Picks the category through the shared type-select screen; the server record must later
        // hold category "2" for this choice.
        TestScreens.choose(add, R.id.tv_type, ProductTypeSelectActivity.class, "钱包");
        add.findViewById(R.id.findtime).performClick();
        // The find-time field opens the picker dialog, which is the most recent dialog shown.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2025, 10, 28);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setHour(9);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(5);
        picker.findViewById(R.id.btn_ok).performClick();
        // DatePicker months count from 0, so month argument 10 appears as month 11 in the text.
        // Hour 9 and minute 5 are padded to two digits.
        assertEquals("2025-11-28 09:05", text(add, R.id.findtime));
        ((EditText) add.findViewById(R.id.featrue)).setText("内有身份证一张");
        ((EditText) add.findViewById(R.id.contactname)).setText("赵先生");
        ((EditText) add.findViewById(R.id.contactadd)).setText("合肥市蜀山区天鹅湖路1号");
        ((EditText) add.findViewById(R.id.contacttel)).setText("13912345678");
        // The form refuses to submit without a photo (see publishChecksItsFields), so one photo is
        // added before commit.
        addPhoto(add, R.id.picRecyclerView);
        add.findViewById(R.id.commit).performClick();
        // The add screen finishes only after a successful save, so waiting for that is what marks
        // the upload and submit as done.
        StandIn.await(add::isFinishing);

        // Lists only this user's items through the token saved at login, and takes the first entry
        // as the item just published.
        JSONObject saved = HomeFixture.post("lost/list", "token", token(), "isMy", "true").getJSONArray("data").getJSONObject(0);
        assertEquals("棕色钱包", saved.getString("name"));
        assertEquals("2", saved.getString("category"));
        // Ties the record to the logged-in user's server id, not to any contact name typed into
        // the form.
        assertEquals(user.getString("id"), saved.getString("userId"));

        // 回到列表：按名称搜索，只列出这一件；点开本人未认领的进入修改
        LostPropertyListActivity list2 = Robolectric.buildActivity(LostPropertyListActivity.class, new Intent(app, LostPropertyListActivity.class)).setup().get();
        // A fresh list screen, built straight from an Intent instead of through the menu, so it
        // loads the full list again.
        RecyclerView rows = list2.findViewById(R.id.uiTableView);
        // Waiting for more than one row shows the list holds other items too, so the later drop to
        // one row proves the search filtered it.
        StandIn.await(() -> rows.getRecyclerView().getAdapter().getItemCount() > 1);
        ((EditText) list2.findViewById(R.id.edt_scan)).setText("棕色钱包");
        list2.findViewById(R.id.btn_search).performClick();
        // The count alone could reach one while an old row is still bound, so the row's text is
        // checked in the same condition.
        StandIn.await(() -> rows.getRecyclerView().getAdapter().getItemCount() == 1 && TestScreens.withText(TestScreens.row(rows, 0), "棕色钱包") != null);
        // The row carries the own-publication label, and tapping it on the owner's unclaimed item
        // leads to the modify screen and not the detail screen.
        assertNotNull(TestScreens.withText(TestScreens.row(rows, 0), "个人发布"));
        TestScreens.row(rows, 0).performClick();
        Intent modifyIntent = shadowOf(list2).getNextStartedActivity();
        assertEquals(LostPropertyModifyActivity.class.getName(), modifyIntent.getComponent().getClassName());
        LostPropertyModifyActivity modify = Robolectric.buildActivity(LostPropertyModifyActivity.class, modifyIntent).setup().get();
        // The modify screen fills its fields from the server after it opens, so the category text
        // is awaited before the time is read.
        StandIn.await(() -> "钱包".equals(text(modify, R.id.lostmodify_type)));
        assertEquals("2025-11-28 09:05", text(modify, R.id.lostmodify_time));
        ((EditText) modify.findViewById(R.id.lostmodify_feature)).setText("内有身份证和银行卡");
        // 另加一张，再一张还在上传时删去它：新照片仍加在“添加”格之前（随后删去，照片不变）
        addPhoto(modify, R.id.picRecyclerView);
        // The grid starts with the one saved photo and the add cell, then gains the photo just
        // added.
        RecyclerView pics = modify.findViewById(R.id.picRecyclerView);
        TestScreens.deleteDuringUpload(modify, pics, 2, 1);
        // Three cells means the original photo, the added photo and the add cell, with the add
        // cell last as the comment above requires.
        StandIn.await(() -> pics.getRecyclerView().getAdapter().getItemCount() == 3);
        // Row 1 is the photo added in this edit; deleting it leaves only the saved photo, which is
        // why the images are expected unchanged on the server.
        TestScreens.row(pics, 1).findViewById(R.id.delete).performClick();
        modify.findViewById(R.id.lostmodify_save).performClick();
        StandIn.await(modify::isFinishing);
        JSONObject edited = HomeFixture.post("lost/detail", "id", saved.getString("id")).getJSONObject("data");
        assertEquals("内有身份证和银行卡", edited.getString("feature"));
        assertEquals(saved.getString("images"), edited.getString("images"));
    }

    @Test
    public void othersItemIsOpenedAndClaimed() {
        HomeFixture.login(app, "招领乙");
        // token() reads the first user's token here, before the second login, so the item belongs
        // to a different user from the one who opens it.
        JSONObject item = HomeFixture.post("lost/add", "token", token(), "name", "蓝色雨伞", "findPlace", "地铁1号线大东门站",
                "category", "6", "findTime", "2025-11-20 18:30:00", "feature", "折叠伞", "linkman", "钱女士",
                "linkAddress", "合肥市包河区", "linkPhone", "13800001111", "images", "upload/umbrella.png", "msgsource", "1").getJSONObject("data");
        // Logging in as a second user makes the detail screen offer a claim instead of an edit.
        HomeFixture.login(app, "招领丙");
        Intent intent = new Intent(app, LostPropertyDetailActivity.class).putExtra("id", item.getString("id"));
        LostPropertyDetailActivity detail = Robolectric.buildActivity(LostPropertyDetailActivity.class, intent).setup().get();
        // The status text appears only after the detail loads from the server. Category "6" is
        // expected to show as the "other" type, and the seconds are dropped from the find time.
        StandIn.await(() -> "未认领".equals(text(detail, R.id.tv_statu)));
        assertEquals("其他", text(detail, R.id.tv_type));
        assertEquals("2025-11-20 18:30", text(detail, R.id.tv_time));

        detail.findViewById(R.id.btn_true).performClick();
        AlertDialog claim = ShadowAlertDialog.getLatestAlertDialog();
        claim.findViewById(R.id.save).performClick();
        // The claim dialog stays open on each failed check, so the same dialog is reused. The
        // checks come in order: name, then ID number, then phone.
        assertEquals("认领人姓名不可为空", ShadowToast.getTextOfLatestToast());
        ((EditText) claim.findViewById(R.id.et_name)).setText("孙六");
        claim.findViewById(R.id.save).performClick();
        assertEquals("身份证号不可为空", ShadowToast.getTextOfLatestToast());
        ((EditText) claim.findViewById(R.id.et_id)).setText("340104199001011239");
        ((EditText) claim.findViewById(R.id.et_tel)).setText("12345");
        claim.findViewById(R.id.save).performClick();
        // A five-digit number is rejected even though the name and ID are already filled.
        assertEquals("认领人电话错误,请重新输入", ShadowToast.getTextOfLatestToast());
        ((EditText) claim.findViewById(R.id.et_tel)).setText("13700002222");
        claim.findViewById(R.id.save).performClick();
        // Once the claim is saved, the detail screen shows the claimed status and the claimant's
        // name, and the claim button is disabled.
        StandIn.await(() -> "已认领".equals(text(detail, R.id.tv_statu)));
        assertEquals("孙六", text(detail, R.id.tv_claimantname));
        assertFalse(detail.findViewById(R.id.btn_true).isEnabled());
        JSONObject claimed = HomeFixture.post("lost/detail", "id", item.getString("id")).getJSONObject("data");
        // The server records a claimed item with state "2" and keeps the claimant's phone.
        assertEquals("2", claimed.getString("state"));
        assertEquals("13700002222", claimed.getString("claimTel"));
    }

    @Test
    public void publishChecksItsFields() {
        HomeFixture.login(app, "招领丁");
        // Built without extras, and each submit below must stop at the next unmet check in the
        // form's order.
        LostPropertyAddActivity add = Robolectric.buildActivity(LostPropertyAddActivity.class).setup().get();
        // With nothing filled in, the name is the first check to fail. Name and place are then
        // filled together, so no step here checks the place by itself.
        submitExpecting(add, R.id.commit, "请输入物品名称！");
        ((EditText) add.findViewById(R.id.name)).setText("钥匙");
        ((EditText) add.findViewById(R.id.findplace)).setText("小区门口");
        submitExpecting(add, R.id.commit, "请选择物品类别！");
        TestScreens.choose(add, R.id.tv_type, ProductTypeSelectActivity.class, "钥匙");
        // The find time is written straight into the field instead of through the picker, as only
        // its presence is checked next.
        submitExpecting(add, R.id.commit, "请选择发现时间！");
        ((TextView) add.findViewById(R.id.findtime)).setText("2025-11-1 08:00");
        ((EditText) add.findViewById(R.id.featrue)).setText("三把");
        ((EditText) add.findViewById(R.id.contactname)).setText(new String(new char[21]).replace('\0', '名'));
        // new char[21] holds 21 NUL characters and replace turns each into one Chinese character,
        // giving 21 characters, one over the 20-character limit.
        submitExpecting(add, R.id.commit, "联系人最多输入20字符！");
        ((EditText) add.findViewById(R.id.contactname)).setText("李先生");
        ((EditText) add.findViewById(R.id.contactadd)).setText("门卫室");
        ((EditText) add.findViewById(R.id.contacttel)).setText("1234");
        // A four-digit number fails the phone format. A valid number then leaves only the photo
        // check, the last one before upload.
        submitExpecting(add, R.id.commit, "电话格式不正确");
        ((EditText) add.findViewById(R.id.contacttel)).setText("13912345678");
        submitExpecting(add, R.id.commit, "您至少要上传一张照片");
    }

    /**
     * Depth-first, pre-order search from a view down through ViewGroup children. It returns the
     * first android.widget.Toolbar found, or null when there is none; support-library toolbars are
     * not matched.
     */
    private static android.widget.Toolbar toolbar(android.view.View view) {
        if (view instanceof android.widget.Toolbar) {
            return (android.widget.Toolbar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.Toolbar found = toolbar(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns whatever token the most recent login saved in preferences, so its result depends on
     * which user was logged in last.
     */
    private String token() {
        return PreferencesUtil.getInstatnce(app).getToken();
    }

}
