/*
 * Checks that CompanyTypeAcyivity lists unit types from its data once loaded, and that tapping one
 * finishes with RESULT_OK and returns type "company_type", the tapped name and its companyValue.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 单位类型选择：字典里的单位类型，返回 type=company_type、name、companyValue（调用方按值区分爆破、宗教、免执照） */
@RunWith(RobolectricTestRunner.class)
public class CompanyTypeAcyivityTest {

    static {
        StandIn.start();
    }

    @Test
    public void returnsTheChosenTypeWithItsValue() {
        Intent intent = new Intent().setClassName("com.dordator.android.spsp", CompanyTypeAcyivity.class.getName());
        CompanyTypeAcyivity screen = Robolectric.buildActivity(CompanyTypeAcyivity.class, intent).setup().get();
        final RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The list loads asynchronously; the test waits for a first row before looking for names.
        StandIn.await(() -> TestScreens.row(list, 0) != null);
        assertNotNull(TestScreens.withText(list.getRecyclerView(), "爆破作业单位"));

        ((View) TestScreens.withText(list.getRecyclerView(), "宗教活动场所").getParent()).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bundle result = shadowOf(screen).getResultIntent().getExtras();
        assertEquals("company_type", result.getString("type"));
        assertEquals("宗教活动场所", result.getString("name"));
        // companyValue is the value stored for that type, which callers compare to tell unit types
        // apart.
        assertEquals("0E5C55F1F708451AB2A97115CB456A1F", result.getString("companyValue"));
    }
}
