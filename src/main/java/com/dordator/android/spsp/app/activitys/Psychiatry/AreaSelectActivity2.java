package com.dordator.android.spsp.app.activitys.Psychiatry;

import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity;

/**
 * 地区选择（户籍地、居住地、辖区等）：与 Comm.AreaSelectActivity 相同，返回 type=area_select、area、area_id
 */
public class AreaSelectActivity2 extends AreaSelectActivity {
}
