/*
 * Area picker identical to the base except that its result is tagged area_select1. It is the same
 * tag AreaSelectActivity2 uses, without the flag echo.
 */
package com.dordator.android.spsp.app.activitys.Comm;

/**
 * 地区选择（随手拍的行政区划）：与 AreaSelectActivity 相同，返回 type=area_select1、area、area_id
 */
public class AreaSelectActivityPatRandom extends AreaSelectActivity {

    @Override
    protected String resultType() {
        return "area_select1";
    }
}
