/*
 * A Robolectric test of the tip-off form reached from a wanted notice. The form is opened with the
 * notice id, the person's name and a level state. Submit is clicked after each field is set, and
 * the checks fire in a fixed order: phone, phone format, address, content, content length, photo.
 * Once a photo is added the form submits, finishes, and the server record is read back by the
 * user's id.
 */
package com.dordator.android.spsp.app.activitys.WantedBadly;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;

/**
 * 信息举报（协查通告详情的我要举报）：电话、地址、内容、照片的检查；不匿名时实名提交
 */
@RunWith(RobolectricTestRunner.class)
public class WantedComplaintsAddTest {

    static {
        // StandIn.start runs once, when the class is initialized, before any activity is built.
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Observers that the form registered are removed, so they do not carry into the next test
        // class run in the same process.
        RefreshSender.getInstances().deleteObservers();
    }

    @Test
    public void tipOffChecksItsFieldsAndIsSentUnderRealNameWhenNotAnonymous() throws Exception {
        // The login gives the token used for submission, and the user id used to find the saved
        // record.
        JSONObject user = HomeFixture.login(app, "举报甲");
        // "id" becomes the record's wantedRefId. "name" and "state" build the header line.
        Intent intent = new Intent(app, WantedComplaintsAddActivity.class)
                .putExtra("id", "crow-zt-1").putExtra("name", "张某某").putExtra("state", "1");
        WantedComplaintsAddActivity tip = Robolectric.buildActivity(WantedComplaintsAddActivity.class, intent).setup().get();
        // State "1" is shown as level "A级" in parentheses after the name.
        assertEquals("张某某(缉捕级别:A级)", ((TextView) tip.findViewById(R.id.complaint_name)).getText().toString());
        EditText phone = tip.findViewById(R.id.complaint_phone);
        // The phone field is emptied so the first check to fire is the empty-phone message.
        phone.setText("");
        submitExpecting(tip, R.id.complaint, "请输入联系电话");
        // "123" is too short to be a valid phone, so the format check fires before the address
        // check.
        phone.setText("123");
        submitExpecting(tip, R.id.complaint, "请输入正确格式的联系电话");
        phone.setText("13912345678");
        submitExpecting(tip, R.id.complaint, "请输入联系地址");
        ((EditText) tip.findViewById(R.id.complaint_address)).setText("合肥市蜀山区");
        submitExpecting(tip, R.id.complaint, "请输入举报内容");
        ((EditText) tip.findViewById(R.id.complaint_content)).setText(new String(new char[501]).replace('\0', '见'));
        submitExpecting(tip, R.id.complaint, "请输入500字符以内的联系地址");
        ((EditText) tip.findViewById(R.id.complaint_content)).setText("在菜市场见过此人");
        // All text fields now pass, so the only remaining check is the photo requirement.
        submitExpecting(tip, R.id.complaint, "请至少上传1张照片");

        RecyclerView files = tip.findViewById(R.id.complaintRecyclerView);
        TestScreens.row(files, 0).findViewById(R.id.addico).performClick();
        TestScreens.pickFromAlbum(tip, TestScreens.png(32, 32, 0x339966));
        // One picked photo plus the add cell gives an adapter count of 2.
        StandIn.await(() -> files.getRecyclerView().getAdapter().getItemCount() == 2);
        tip.findViewById(R.id.complaint).performClick();
        // Submission is asynchronous, and the activity finishing marks the server's answer.
        StandIn.await(tip::isFinishing);
        JSONObject saved = HomeFixture.post("wantedComplaint/list", "userId", user.getString("id")).getJSONArray("data").getJSONObject(0);
        assertEquals("crow-zt-1", saved.getString("wantedRefId"));
        // A tip sent without choosing anonymity is stored with isAnonymous "2", and the phone is
        // stored as typed.
        assertEquals("2", saved.getString("isAnonymous"));
        assertEquals("13912345678", saved.getString("linkPhone"));
    }

}
