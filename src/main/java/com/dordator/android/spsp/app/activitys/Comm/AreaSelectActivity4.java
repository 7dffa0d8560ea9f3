package com.dordator.android.spsp.app.activitys.Comm;

/**
 * 地区选择（租房地址）：与 AreaSelectActivity 相同，返回 type=area_select、area、area_id
 */
public class AreaSelectActivity4 extends AreaSelectActivity {
}
