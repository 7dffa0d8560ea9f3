/*
 * Shows the agreement page and opens the add page only when the agreement box is checked, closing
 * itself so that Back skips the agreement.
 */
package com.dordator.android.spsp.app.activitys.KezhangApply;

import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.material.widget.CheckBox;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

/**
 * 版权声明
 */
@ContentView(R.layout.activity_kezhang_copyright)
public class KezhangApply_CopyrightActivity extends BaseAppActivity {

    @ViewInject(R.id.ckXY)
    private CheckBox ckXY;	//是否勾选协议

    @Override
    protected void init() {

    }

    /**
     * 同意协议后进入添加页面
     * @param v
     */
    @Event(R.id.kz_btn_copyright)
    private void ckXY(View v){
        // If the box is unchecked, a toast asks the user to read and agree, and the page stays
        // open.
        if (ckXY.isChecked()) {
            startActivity(KezhangApplyAddActivity.class, "个人印章刻字添加");
            this.finish();
        }else{
            showCustomToast("请阅读并同意协议");
        }
    }
}
