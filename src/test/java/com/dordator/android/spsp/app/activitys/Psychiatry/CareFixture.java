/*
 * Helpers for the care tests that wait for list content before acting on it. sheet opens a bottom
 * option sheet whose list may fill only after a server reply, waits for the wanted option and
 * clicks it. awaitRow waits for a row in an activity's list and returns it. Both helpers find a
 * view containing the text inside the wrapper's inner RecyclerView. They then climb parents until
 * they reach that list's direct child, so the click or the returned view is the whole row rather
 * than a nested TextView.
 */
package com.dordator.android.spsp.app.activitys.Psychiatry;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.weight.listViews.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

/**
 * 社区关爱测试用：点开底部选项框（选项可能要等服务器回答）并选一项
 */
public final class CareFixture {

    private CareFixture() {
    }

    /** 点 viewId 打开底部选项框，等它的列表（recyclerView）排出含 name 的一行后点它 */
    public static void sheet(Activity activity, int viewId, String name) {
        activity.findViewById(viewId).performClick();
        // A one-element array lets the lambda store the dialog it found, so that dialog can be
        // used after the wait.
        final Dialog[] sheet = new Dialog[1];
        StandIn.await(() -> {
            sheet[0] = ShadowDialog.getLatestDialog();
            // Not ready while there is no dialog yet, it is not showing, or its recyclerView has
            // not been inflated.
            if (sheet[0] == null || !sheet[0].isShowing() || sheet[0].findViewById(R.id.recyclerView) == null) {
                return false;
            }
            RecyclerView list = sheet[0].findViewById(R.id.recyclerView);
            // The list must have a first row as well as a row with the wanted text.
            return TestScreens.row(list, 0) != null && TestScreens.withText(list.getRecyclerView(), name) != null;
        });
        RecyclerView list = sheet[0].findViewById(R.id.recyclerView);
        View item = TestScreens.withText(list.getRecyclerView(), name);
        // Climbs from the matched text view to the row item directly under the inner list, and
        // clicks that item.
        while (item.getParent() != list.getRecyclerView()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }
    /** 等界面 screen 的列表 listId 出现含文字 text 的一行（排版时让延迟的消息也执行），回答这一行 */
    public static View awaitRow(Activity screen, int listId, String text) {
        final RecyclerView list = screen.findViewById(listId);
        StandIn.await(() -> {
            // Each check advances the main looper by 100 ms so that delayed posted messages run.
            // It then lays the list out so newly bound rows can be found.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            TestScreens.layout(list);
            return TestScreens.withText(list.getRecyclerView(), text) != null;
        });
        View view = TestScreens.withText(list.getRecyclerView(), text);
        while (view.getParent() != list.getRecyclerView()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
