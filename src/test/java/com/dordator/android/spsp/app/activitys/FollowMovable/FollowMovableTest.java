/*
 * Follows one 活动圈动态 alert from the message list into its detail screen. There, the same btn_sign
 * button first signs, then opens a handling dialog, then disappears once the alert is handled.
 * From the detail screen the test opens the sign and handling history lists, opens a handling
 * record, and rates it through a dialog. The star bar in that dialog is tapped at a computed x
 * position. Results are checked on screen and through TestUsers.post reads of the stored records.
 */
package com.dordator.android.spsp.app.activitys.FollowMovable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.Message.MessageListActivityTest;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.widget.views.RatingBar;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;

/**
 * 活动圈动态（消息 code 43）：详情、签收、受理，签收记录与办理记录，办理详情中打星评价
 */
@RunWith(RobolectricTestRunner.class)
public class FollowMovableTest {

    static {
        StandIn.start();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent, Class<T> cls) {
        // Checks the target class before building, so wrong navigation fails with a clear message
        // rather than as a start of the wrong screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** 等列表 listId 出现文字 text，回答它所在的行 */
    private static View row(Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Waits for a first row and then for the text anywhere inside the inner RecyclerView,
        // because rows load asynchronously.
        StandIn.await(() -> TestScreens.row(list, 0) != null && TestScreens.withText(list.getRecyclerView(), text) != null);
        View view = TestScreens.withText(list.getRecyclerView(), text);
        // Climbs from the matched text view to the inner RecyclerView's direct child, which is the
        // row view that carries the click handler.
        while (view.getParent() != list.getRecyclerView()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void alertIsSignedAcceptedAndItsHandlingRated() {
        MessageListActivityTest.police();
        Intent alert = MessageListActivityTest.tap(MessageListActivityTest.openMessages(), "活动圈动态",
                FollowMovableDetailActivity.class, "活动圈详情");
        // The detail intent carries the alert's record id, which is reused below for the detail
        // and sign queries.
        assertEquals("fm-0001", alert.getStringExtra("id"));
        FollowMovableDetailActivity detail = start(alert, FollowMovableDetailActivity.class);
        StandIn.await(() -> "孙某某".equals(text(detail, R.id.detail_follow_movable_name)));
        assertEquals("皖A12345", text(detail, R.id.detail_follow_movable_chepaihao));
        assertEquals("合肥—南京", text(detail, R.id.detail_follow_movable_banche_xianlu));
        assertEquals("签收", text(detail, R.id.btn_sign));

        detail.findViewById(R.id.btn_sign).performClick();
        // After a successful sign, the same button is relabelled 受理, and the next click opens the
        // handling dialog instead.
        StandIn.await(() -> "受理".equals(text(detail, R.id.btn_sign)));
        assertEquals("签收成功", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btn_sign).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.handle_btn_commit).performClick();
        assertEquals("请输入受理内容", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.handle_opinion)).setText("已通知南京警方落地核查");
        sheet.findViewById(R.id.handle_btn_commit).performClick();
        // Once handling succeeds, the button is hidden, and the stored alert reports state "3".
        StandIn.await(() -> detail.findViewById(R.id.btn_sign).getVisibility() == View.GONE);
        assertEquals("受理成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3", TestUsers.post("followMovable/detail", "id", "fm-0001").getJSONObject("data").getString("state"));

        detail.findViewById(R.id.detail_follow_movable_sign_record).performClick();
        Intent signs = shadowOf(detail).getNextStartedActivity();
        assertEquals("fm-0001", signs.getStringExtra("id"));
        row(start(signs, FollowMovableSignHistoryRecordActivity.class), "赵警官");

        detail.findViewById(R.id.detail_follow_movable_handle_record).performClick();
        Intent handles = shadowOf(detail).getNextStartedActivity();
        FollowMovableHandleHistoryRecordActivity history = start(handles, FollowMovableHandleHistoryRecordActivity.class);
        row(history, "已通知南京警方落地核查").performClick();
        Intent handleIntent = shadowOf(history).getNextStartedActivity();
        // The history list opens the handling detail with type 0.
        assertEquals(0, handleIntent.getIntExtra("type", -1));
        FollowMovableHandleDetailActivity handle = start(handleIntent, FollowMovableHandleDetailActivity.class);
        StandIn.await(() -> "已通知南京警方落地核查".equals(text(handle, R.id.detail_follow_movable_handle_content)));
        assertEquals("赵警官", text(handle, R.id.detail_follow_movable_handle_name));

        // 打过星后关掉的评价弹窗不算：重新打开时星为空
        handle.findViewById(R.id.btn_evaluate).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        // Stars are set to 2.3/5 of the width and the dialog is cancelled; the reopened dialog
        // must again report that no score was chosen.
        tapStars(first, 2.3f / 5);
        first.cancel();
        handle.findViewById(R.id.btn_evaluate).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        ((EditText) rate.findViewById(R.id.evaluate_content)).setText("处置及时");
        rate.findViewById(R.id.evaluate_btn_commit).performClick();
        assertEquals("请选择评分", ShadowToast.getTextOfLatestToast());
        // 点在第 4 颗星的左半边：3.5 星
        tapStars(rate, 3.3f / 5);
        rate.findViewById(R.id.evaluate_btn_commit).performClick();
        StandIn.await(() -> handle.findViewById(R.id.btn_evaluate).getVisibility() == View.GONE);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        JSONObject record = TestUsers.post("followMovableHandle/detail", "id", handleIntent.getStringExtra("id")).getJSONObject("data");
        assertEquals("3.5", record.getString("appraiseScore"));
        assertEquals("处置及时", record.getString("appraiseRemark"));
    }

    /** 在评价弹窗的星条上点宽度的 part 处 */
    private static void tapStars(Dialog rate, float part) {
        RatingBar stars = rate.findViewById(R.id.ratingbar);
        View root = rate.getWindow().getDecorView();
        // The decor view is measured at exactly 480 wide and at most 800 tall, then laid out, so
        // the star bar gets a real width; otherwise getWidth is 0 and every tap lands at x 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        float x = stars.getWidth() * part;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same x and y 5, 10 ms apart, make one tap on the bar.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 5, 0));
    }
}
