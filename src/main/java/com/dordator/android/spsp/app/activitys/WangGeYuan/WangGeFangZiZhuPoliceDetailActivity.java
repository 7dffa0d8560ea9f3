package com.dordator.android.spsp.app.activitys.WangGeYuan;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.spsp.R;

/**
 * 自助网格房屋详情（民警查看）：网格员登记的自助房屋（extras id）及其承租方；
 * 接口、界面和显示与 WangGeFangPoliceDetailActivity 相同，消息中心按类名打开，故单独保留此类
 */
@ContentView(R.layout.activity_wangge_fang_police_detail)
public class WangGeFangZiZhuPoliceDetailActivity extends WangGeFangPoliceDetailActivity {
}
