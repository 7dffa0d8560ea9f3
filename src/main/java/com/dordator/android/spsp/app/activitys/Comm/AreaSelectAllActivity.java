/*
 * Area picker identical to the base except that the result type is area_selectall. The depth rule
 * and the returned fields are unchanged.
 */
package com.dordator.android.spsp.app.activitys.Comm;

/**
 * 地区选择（户籍地址）：与 AreaSelectActivity 相同，返回 type=area_selectall、area、area_id
 */
public class AreaSelectAllActivity extends AreaSelectActivity {

    @Override
    protected String resultType() {
        return "area_selectall";
    }
}
