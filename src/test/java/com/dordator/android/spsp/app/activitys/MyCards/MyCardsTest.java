/*
 * Robolectric tests of the card screens. The first test adds a card, swapping and deleting photos
 * while they upload. It then reads the card back from the server through myCards, opens it from
 * the list and detail screens, marks it failed on the server, edits it and checks that it returns
 * to the pending state. Both tests log in the same user, so the empty list asserted at the end of
 * the second depends on each test starting with no cards. The second test walks the add form's
 * checks in the order the screen applies them.
 */
package com.dordator.android.spsp.app.activitys.MyCards;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.addPhoto;

/** 我的证卡：添加 → 列表 → 详情（待核验不能改；核验未通过可改）→ 修改后重新待核验；添加时的检查 */
@RunWith(RobolectricTestRunner.class)
public class MyCardsTest {

    static {
        // Runs in the static initializer, so it happens once when the class loads, before any test
        // method builds an activity.
        StandIn.start();
    }

    @Test
    public void addListViewAndEditCard() throws Exception {
        // The returned user's id is what myCards sends to the server, so every later server check
        // reads this user's cards only.
        JSONObject user = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "card1234");

        MyCardsListActivity list = Robolectric.buildActivity(MyCardsListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.tb_add);
        // Returns the intent the list screen just started and consumes it, so the next call sees
        // only later launches; the add screen is then built from this same intent so any extras
        // carry over.
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(MyCardsAddActivity.class.getName(), addIntent.getComponent().getClassName());
        MyCardsAddActivity add = Robolectric.buildActivity(MyCardsAddActivity.class, addIntent).setup().get();
        TestScreens.choose(add, R.id.tv_type, MyCardsTypeActivity.class, "驾驶证");
        assertEquals("驾驶证", text(add, R.id.tv_type));
        ((TextView) add.findViewById(R.id.et_cardNum)).setText("11010519491231002X");
        addPhoto(add, R.id.lstView);
        // 再加第二张（已满），换它时删去第一张：换上的照片替换第二张，“添加”格回到最后
        RecyclerView grid = add.findViewById(R.id.lstView);
        // The awaits below poll this list for changes, so it has to be the list the screen itself
        // updates as uploads finish.
        List<ImageModel> pics = (List<ImageModel>) TestScreens.readField(add, "list");
        TestScreens.row(grid, 1).findViewById(R.id.addico).performClick();
        TestScreens.pickFromAlbum(add, TestScreens.png(16, 16, 0x3366CC));
        // Slot 1 stops being an add cell once the picked photo lands there; its url is kept so the
        // later checks can tell whether that photo survived.
        StandIn.await(() -> !pics.get(1).isAdd());
        String replaced = pics.get(1).getUrl();
        TestScreens.deleteDuringUpload(add, grid, 1, 0);
        // Either condition ends the wait: slot 0 now holds a different photo than the one
        // recorded, or slot 1 has turned back into an add cell.
        StandIn.await(() -> !replaced.equals(pics.get(0).getUrl()) || !pics.get(1).isAdd());
        assertTrue(pics.get(1).isAdd());
        add.findViewById(R.id.send_myCard).performClick();
        StandIn.await(add::isFinishing);

        JSONArray cards = myCards(user);
        assertEquals(1, cards.size());
        JSONObject card = cards.getJSONObject(0);
        // "3" is the stored category for the type picked on the type screen; the stored value is a
        // code, while the list shows the label.
        assertEquals("3", card.getString("category"));
        assertEquals("11010519491231002X", card.getString("cardNum"));
        assertEquals(1, card.getIntValue("authState"));
        // The pattern allows no comma, so exactly one image path was stored; the actual value is
        // used as the failure message.
        assertTrue(card.getString("images"), card.getString("images").matches("upload/\\w+\\.png"));
        assertFalse(card.getString("images").contains(replaced));

        // 列表：类型、号码、状态；点它进详情
        MyCardsListActivity list2 = Robolectric.buildActivity(MyCardsListActivity.class).setup().get();
        RecyclerView rows = list2.findViewById(R.id.recyclerView);
        // Rows load asynchronously, so a fresh list screen has none until the server reply
        // arrives.
        StandIn.await(() -> TestScreens.row(rows, 0) != null);
        View row = TestScreens.row(rows, 0);
        assertNotNull(TestScreens.withText(row, "驾驶证"));
        assertNotNull(TestScreens.withText(row, "11010519491231002X"));
        assertNotNull(TestScreens.withText(row, "待核验"));
        row.performClick();
        Intent detailIntent = shadowOf(list2).getNextStartedActivity();
        assertEquals(MyCardsDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        // The detail screen is addressed by the card's server id, passed as the "id" extra.
        assertEquals(card.getString("id"), detailIntent.getStringExtra("id"));

        // 待核验：不能修改；点照片看大图
        MyCardsDetailActivity detail = Robolectric.buildActivity(MyCardsDetailActivity.class, detailIntent).setup().get();
        // The state text is filled in after the detail loads, so waiting for it also ensures the
        // modify button's visibility has been settled.
        StandIn.await(() -> "待核验".equals(text(detail, R.id.audit_state)));
        assertEquals("驾驶证", text(detail, R.id.card_type));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_modify).getVisibility());
        TestScreens.row(detail.findViewById(R.id.card_pic), 0).performClick();
        Intent browse = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("image_photo", browse.getStringExtra("image_type"));
        // The browser receives the stored images string unchanged as "path".
        assertEquals(card.getString("images"), browse.getStringExtra("path"));

        // 公安核验未通过后可以修改
        TestUsers.post("mycards/check", "id", card.getString("id"), "authState", "3", "authIntro", "照片不清晰");
        MyCardsDetailActivity detail2 = Robolectric.buildActivity(MyCardsDetailActivity.class, detailIntent).setup().get();
        StandIn.await(() -> "未通过".equals(text(detail2, R.id.audit_state)));
        assertEquals("照片不清晰", text(detail2, R.id.examine_idea));
        detail2.findViewById(R.id.btn_modify).performClick();
        Intent modifyIntent = shadowOf(detail2).getNextStartedActivity();
        assertEquals(MyCardsModifyActivity.class.getName(), modifyIntent.getComponent().getClassName());
        assertEquals("驾驶证", modifyIntent.getStringExtra("type"));
        assertEquals("11010519491231002X", modifyIntent.getStringExtra("num"));
        // Launching the modify screen also finishes the detail screen.
        assertTrue(detail2.isFinishing());

        MyCardsModifyActivity modify = Robolectric.buildActivity(MyCardsModifyActivity.class, modifyIntent).setup().get();
        RecyclerView photos = modify.findViewById(R.id.ShowMCrecyclerView);
        // The card holds one stored image, so a count of 2 means that photo plus one other cell
        // are shown; typing before this point could race the load.
        StandIn.await(() -> photos.getRecyclerView().getAdapter().getItemCount() == 2);
        ((TextView) modify.findViewById(R.id.Met_cardNum)).setText("440304199001011233");
        addPhoto(modify, R.id.ShowMCrecyclerView);
        modify.findViewById(R.id.btn_complete2).performClick();
        StandIn.await(modify::isFinishing);

        cards = myCards(user);
        assertEquals(1, cards.size());
        assertEquals("440304199001011233", cards.getJSONObject(0).getString("cardNum"));
        // One old photo and one newly added photo give two comma-separated paths.
        assertEquals(2, cards.getJSONObject(0).getString("images").split(",").length);
        // Editing sends the card back to authState 1, which the list shows as pending.
        assertEquals(1, cards.getJSONObject(0).getIntValue("authState"));
    }

    @Test
    public void addChecksTypeNumberAndPhoto() throws Exception {
        JSONObject user = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "card1234");
        MyCardsAddActivity add = Robolectric.buildActivity(MyCardsAddActivity.class).setup().get();
        TextView number = add.findViewById(R.id.et_cardNum);

        submitExpecting(add, R.id.send_myCard, "请选择证卡类型");
        TestScreens.choose(add, R.id.tv_type, MyCardsTypeActivity.class, "驾驶证");
        submitExpecting(add, R.id.send_myCard, "请输入证卡号");
        number.setText("110105194912310021");
        submitExpecting(add, R.id.send_myCard, "请输入正确格式的驾驶证号！");
        TestScreens.choose(add, R.id.tv_type, MyCardsTypeActivity.class, "行驶证");
        // The surrogate pair forms a single emoji character, which the emoji check rejects.
        number.setText("行驶证\uD83D\uDE00");
        submitExpecting(add, R.id.send_myCard, "证卡号不能输入表情，请重新输入");
        // A new char array is all '\0'; replacing with '8' gives 51 digits, one over the 50 limit.
        number.setText(new String(new char[51]).replace('\0', '8'));
        submitExpecting(add, R.id.send_myCard, "请输入少于50位的证卡号");
        number.setText("XS20240001");
        submitExpecting(add, R.id.send_myCard, "请至少上传一张照片！");

        // No failed attempt reached the server.
        assertEquals(0, myCards(user).size());
    }

    private static JSONArray myCards(JSONObject user) {
        // Sends the user's id to mycards/list and returns the "data" array of that user's cards.
        return TestUsers.post("mycards/list", "userId", user.getString("id")).getJSONArray("data");
    }
}
