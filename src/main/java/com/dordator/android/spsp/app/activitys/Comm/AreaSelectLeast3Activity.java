/*
 * Area picker that keeps the base result type but refuses both OK and a leaf until three levels
 * are chosen.
 */
package com.dordator.android.spsp.app.activitys.Comm;

/**
 * 地区选择：至少选到区/县（第三级），返回 type=area_select、area、area_id
 */
public class AreaSelectLeast3Activity extends AreaSelectActivity {

    @Override
    protected int leastLevel() {
        return 3;
    }
}
