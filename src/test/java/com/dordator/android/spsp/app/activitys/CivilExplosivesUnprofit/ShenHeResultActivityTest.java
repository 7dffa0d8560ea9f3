/*
 * Opens the review-result picker once for each choice and checks that clicking "通过" or "不通过"
 * finishes it with RESULT_OK. It also checks the name, type and PoliceValue extras that each
 * choice returns.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit;

import android.app.Activity;
import android.os.Bundle;

import com.dordator.android.spsp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 审核结果选择（代码中没有界面打开它）：点“通过”或“不通过”，以 RESULT_OK 返回名称、type 和 PoliceValue */
@RunWith(RobolectricTestRunner.class)
public class ShenHeResultActivityTest {

    @Test
    public void passAndFailReturnTheirNameAndValue() {
        // Each row holds the name, type and PoliceValue expected for the button with the same
        // index in ids.
        String[][] choices = {{"通过", "shehe_yes", "1"}, {"不通过", "shehe_no", "2"}};
        int[] ids = {R.id.shenhe_yes, R.id.shenhe_no};
        for (int i = 0; i < ids.length; i++) {
            // The picker finishes after one click, so a fresh activity is built for each choice.
            ShenHeResultActivity picker = Robolectric.buildActivity(ShenHeResultActivity.class).setup().get();
            picker.findViewById(ids[i]).performClick();
            assertTrue(picker.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            // All three values come back as string extras on the result intent.
            Bundle result = shadowOf(picker).getResultIntent().getExtras();
            assertEquals(choices[i][0], result.getString("name"));
            assertEquals(choices[i][1], result.getString("type"));
            assertEquals(choices[i][2], result.getString("PoliceValue"));
        }
    }
}
