/*
 * Checks the keyword mode of CommSearchActivity: pressing search on an empty field shows "请输入搜索内容"
 * and keeps the screen open, while a filled field finishes it with RESULT_OK and returns the
 * keyword, trimmed, as "value".
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 通用搜索的关键字方式（众筹寻人列表用）：返回输入的关键字 value；不输入不返回 */
@RunWith(RobolectricTestRunner.class)
public class CommSearchActivityTest {

    static {
        StandIn.start();
    }

    @Test
    public void keywordModeReturnsTheKeyword() {
        Intent intent = new Intent().setClassName("com.dordator.android.spsp", CommSearchActivity.class.getName())
                .putExtra("fromType", 273);
        CommSearchActivity screen = Robolectric.buildActivity(CommSearchActivity.class, intent).setup().get();

        // Nothing has been typed yet, so this press must be refused.
        screen.findViewById(R.id.search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.edtKey)).setText(" 走失老人 ");
        // The text typed was " 走失老人 ", and the returned "走失老人" shows that surrounding spaces are
        // trimmed before return.
        screen.findViewById(R.id.search).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("走失老人", shadowOf(screen).getResultIntent().getStringExtra("value"));
    }
}
