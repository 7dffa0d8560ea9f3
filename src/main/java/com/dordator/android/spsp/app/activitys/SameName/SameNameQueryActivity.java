/*
 * Collects a Chinese name and an optional city, checks the name, and opens SameNameResultActivity
 * with both values in a Bundle. The city comes back from CitySelectActivity through
 * onActivityResult. On every resume, a POST to SAME_NAME_QUERY_COUNT fetches a count, and its
 * "sysConfig.value" is shown in the count view.
 */
package com.dordator.android.spsp.app.activitys.SameName;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.dordator.android.spsp.app.activitys.Comm.CitySelectActivity;
import com.dordator.android.spsp.app.utils.NameUtils;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.activity_same_name_select)
public class SameNameQueryActivity extends BaseAppActivity {
    @ViewInject(R.id.city)
    private TextView city;
    @ViewInject(R.id.name)
    private EditText name;
    @ViewInject(R.id.count)
    private TextView count;

    @Override
    protected void init() {
    }

    @Event(R.id.query)
    private void onQuery(View view) {
        // The city is not checked, so an empty city is passed on as it is.
        String cName = city.getText().toString();
        String sName = name.getText().toString().trim();
        // Only the first failing check shows a toast, in this order: empty, then NameUtils.isname,
        // then length.
        if(StringUtils.isEmpty(sName)) {
            showCustomToast("请输入要查询的姓名");
        }else if(!NameUtils.isname(sName)) {
            showCustomToast("姓名只能输入汉字");
        }else if(sName.length()>20){
            showCustomToast("姓名最多可输入20个字符，请重新输入");
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("name",sName);
            bundle.putString("city",cName);
            startActivity(SameNameResultActivity.class, "重名查询", bundle);
            // Both fields are cleared after the launch, so going back shows an empty form.
            city.setText("");
            name.setText("");
        }
    }

    @Event(R.id.ll_city)
    private void onCity(View view) {
        startActivityForResult(CitySelectActivity.class, "选择城市", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with non-null data is handled, and the city text is taken from the
        // "name" extra.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                city.setText(bundle.getString("name"));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request is sent with empty parameters on every resume, so the count refreshes each
        // time the screen comes back.
        EGRequestParams para = new EGRequestParams();
        HttpUtil.post(SameNameQueryActivity.this, UrlConfig.SAME_NAME_QUERY_COUNT, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {

                JSONObject json = JSON.parseObject(s);
                JSONObject scObj = json.getJSONObject("sysConfig");
                // If "sysConfig" is missing or its value is empty, the method returns early and
                // the count view keeps its previous text.
                if (scObj == null) return;
                String value = Helper.value(scObj.getString("value"), "");
                if (StringUtils.isEmpty(value) || value.length() <= 0) return;
                count.setText(value);
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    /**
     * 通过正则表达式的限制不能输入特殊字符
     */
    private void compileExChar(String str) {
        String limitEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(limitEx);
        Matcher m = p.matcher(str);
        if (m.find()) {
            showCustomToast("不可输入特殊字符及数字");
        }
    }
}
