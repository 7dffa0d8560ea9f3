/*
 * Lets a newly registered user pick either a personal or a company account before continuing. The
 * field position records the choice: 0 for none, 1 for person and 2 for company. Tapping an option
 * toggles it or moves the selection from the other one, restyling both options and the next button
 * to match. The next button opens the home screen for a person or company authentication for a
 * company, and does nothing while no choice is made.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.CompanyAuth.CompanyAuth2Activity;
import com.dordator.android.spsp.app.activitys.MainActivity;

@ContentView(value = R.layout.activity_select_user_type)
public class SelectUserTypeActivity extends BaseAppActivity {
    @ViewInject(value = R.id.company)
    private TextView company;
    @ViewInject(value = R.id.person)
    private TextView person;
    @ViewInject(value = R.id.next)
    private Button next;
    /**
     * Only the values 0, 1 and 2 are ever assigned.
     */
    private int position=0;
    @Override
    protected void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the toolbar navigation icon, so the toolbar offers no way back either.
        toolbar.setNavigationIcon(null);
    }

    @Event(value = R.id.person)
    private void onPerson(View view){
        // From 0 this selects person, from 1 it deselects person and restores the inactive next
        // background, and from 2 it moves the selection from company to person.
        if(position==0){
            person.setBackgroundResource(R.drawable.blue_circle_solid);
            position=1;
            person.setTextColor(Color.parseColor("#ffffff"));
            next.setBackgroundResource(R.drawable.blue_bg3);
        }else  if(position==1){
            position=0;
            person.setBackgroundResource(R.drawable.gray_circle_stroke);
            person.setTextColor(Color.parseColor("#333333"));
            next.setBackgroundResource(R.drawable.blue_bg2);
        }else {
            position=1;
            person.setBackgroundResource(R.drawable.blue_circle_solid);
            person.setTextColor(Color.parseColor("#ffffff"));
            company.setTextColor(Color.parseColor("#333333"));
            company.setBackgroundResource(R.drawable.gray_circle_stroke);
            next.setBackgroundResource(R.drawable.blue_bg3);
        }
    }

    @Event(value = R.id.company)
    private void onCompany(View view){
        // From 0 this selects company, from 1 it moves the selection from person, and from 2 it
        // deselects company. For example, tapping person and then company gives 1 and then 2, with
        // person restyled gray.
        if(position==0){
            position=2;
            company.setBackgroundResource(R.drawable.blue_circle_solid);
            company.setTextColor(Color.parseColor("#ffffff"));
            next.setBackgroundResource(R.drawable.blue_bg3);
        }else  if(position==1){
            position=2;
            person.setBackgroundResource(R.drawable.gray_circle_stroke);
            person.setTextColor(Color.parseColor("#333333"));
            company.setTextColor(Color.parseColor("#ffffff"));
            company.setBackgroundResource(R.drawable.blue_circle_solid);
            next.setBackgroundResource(R.drawable.blue_bg3);
        }else  if(position==2){
            position=0;
            company.setBackgroundResource(R.drawable.gray_circle_stroke);
            company.setTextColor(Color.parseColor("#333333"));
            next.setBackgroundResource(R.drawable.blue_bg2);
        }
    }

    @Event(value = R.id.next)
    private void onNext(View view){
        // With position 0 the click has no effect.
        if(position==1){
            startActivity(MainActivity.class,"首页");
        }else if(position==2){
            startActivity(CompanyAuth2Activity.class,"单位认证");
        }
    }

    /**
     * 监听返回按钮
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        //监听返回键,提示选择用户类型
        if(e.getKeyCode() == KeyEvent .KEYCODE_BACK){
            // dispatchKeyEvent returns true for back, so back is swallowed here while other
            // keys pass on. The screen is left only through next.
            showCustomToast("请选择用户类型");
            return true;
        }
        return super.dispatchKeyEvent(e);

    }
}
