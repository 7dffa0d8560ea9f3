/*
 * Loads the user's real-name verification record once in init and shows it read-only. The
 * authState code picks the label, its color and whether the modify button appears. The name and ID
 * number are masked before display, and the certification time is formatted. The modify button
 * opens PersonAuthActivity and closes this screen.
 */
package com.dordator.android.spsp.app.activitys.PersonAuth;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.activity_person_auth_success)
public class PersonAuthSuccessActivity extends BaseAppActivity {

    @ViewInject(R.id.state)
    private TextView state;

    @ViewInject(R.id.date)
    private TextView date;

    @ViewInject(R.id.sfz)
    private TextView sfz;

    @ViewInject(R.id.name)
    private TextView name;

    @ViewInject(R.id.modify)
    private Button modify;

    @Override
    protected void init() {
        getData();
    }

    private void getData(){
        EGRequestParams para = new EGRequestParams();
        HttpUtil.post(this, UrlConfig.PERSON_QUERY, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject object = JSON.parseObject(str);
                JSONObject obj = object.getJSONObject("data");

                // getIntValue yields 0 for a missing value. Only 2, 3 and 4 change the label, and
                // only 2 and 4 show the modify button, so any other state keeps the layout's
                // defaults.
                int i = obj.getIntValue("authState");
                if (i ==2){
                    state.setText("认证中");
                    modify.setVisibility(View.VISIBLE);
                    state.setTextColor(Color.parseColor("#50a3ef"));
                }else if(i == 3){
                    state.setText("认证成功");
                    state.setTextColor(Color.parseColor("#fea545"));
                }else if(i == 4){
                    state.setText("认证失败");
                    modify.setVisibility(View.VISIBLE);
                    state.setTextColor(Color.parseColor("#d4d4d4"));
                }

                String strName = obj.getString("realName");
                if(!StringUtils.isEmpty(strName)){
                    // The first character is replaced by an asterisk, e.g. "ABC" shows as "*BC".
                    name.setText("*"+strName.substring(1,strName.length()));
                }

                String strSfz = obj.getString("idCard");
                if(!StringUtils.isEmpty(strSfz)){
                    // Keeps the first three and last three characters around six asterisks, e.g.
                    // "ABCDEFGHIJ" shows as "ABC******HIJ".
                    String start = strSfz.substring(0, 3);
                    String end = strSfz.substring(strSfz.length()-3, strSfz.length());
                    sfz.setText(start+"******"+end);
                }

                long l = obj.getLongValue("certificationTime");
                // A missing or zero time reads as 0, which leaves the date text as laid out.
                if(l > 0){
                    date.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss",l));
                }

            }

            @Override
            public void complete(String str) {

            }
        });
    }


    @Event(R.id.modify)
    private void onModify(View view) {
        startActivity(PersonAuthActivity.class, "实名认证");
        // Finishes so this status screen is not left under the form.
        finish();
    }

}
