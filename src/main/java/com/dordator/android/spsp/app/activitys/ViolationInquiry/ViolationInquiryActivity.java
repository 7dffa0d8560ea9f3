/*
 * Lets the user look up vehicle violations behind an SMS-style verification code. One button posts
 * the stored user's mobile number to request a code and, on success, starts a countdown on the
 * Handler that disables that button. A second button validates the entered vehicle identifier and
 * code, then posts a violation query; a non-empty JSON array opens the list screen, otherwise the
 * form is reset. The flags and time fields are shared by the HTTP callbacks, the Handler and the
 * EventBus subscriber, and empty() is the single reset path. onCreate registers with EventBus, and
 * onDestroy unregisters it and drops pending countdown messages.
 */
package com.dordator.android.spsp.app.activitys.ViolationInquiry;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

@ContentView(R.layout.activity_violation_inquiry)
public class ViolationInquiryActivity extends BaseAppActivity {


    @ViewInject(R.id.violation_cheliang_shibiehao)
    private EditText violation_cheliang_shibiehao;
    @ViewInject(R.id.violation_yzm)
    private EditText violation_yzm;
    @ViewInject(R.id.violation_main_send_yzm)
    private TextView violation_main_send_yzm;
    private String phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending countdown ticks so handleMessage cannot update views after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void init() {
        // If no user is stored, phone stays null and getYZM posts it unchanged.
        JSONObject json = PreferencesUtil.getInstatnce(this).getUser(this);

        if (json != null) {
            phone = json.getString("mobile");
        }
    }


    @Event(R.id.violation_main_send_yzm)//获取验证码
    private void getYZM(View view) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("phone", phone);
        HttpUtil.post(this, UrlConfig.USER_YZM, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // Clearing flags lets the countdown run again after empty() has set it true.
                flags = false;
                // Removing any queued tick first keeps only one countdown chain alive; two chains
                // would decrement time twice per second.
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void complete(String message) {

            }
        });
    }

    @Event(R.id.violation_main_yanzheng_land)//验证登陆
    private void YanZheng(View view) {
        String chejiaNumber= violation_cheliang_shibiehao.getText().toString().trim();
        // The length must be exactly 6, so both "12345" and "1234567" are rejected.
        if(chejiaNumber.length()!=6){
            showCustomToast("请输入车辆识别号码后6位(车架号)");
        }else{
              String yzm =violation_yzm.getText().toString().trim();
              if(StringUtils.isEmpty(yzm)){
                  showCustomToast("请输入验证码");
              }else{
                  EGRequestParams params = new EGRequestParams();
                  params.addBodyParameter("page","1");
                  params.addBodyParameter("size","10");
                  params.addBodyParameter("carCode",chejiaNumber);
                  params.addBodyParameter("flag","1");
                  params.addBodyParameter("msgCode", yzm);
                  // The query is fixed to the first page of 10 results, filtered by the identifier
                  // and the entered code.
                  HttpUtil.post(this, UrlConfig.VIOLATION_LIST, params, new HttpUtil.Ok() {
                      @Override
                      public void success(String response) {
                          JSONArray getArray = JSON.parseArray(response);
                          // A null or empty array counts as "no violations" and resets the form
                          // through empty().
                          if (getArray != null && getArray.size() != 0) {
                              Bundle b = new Bundle();
                              b.putString("number",chejiaNumber);
                              startActivity(ViolationInquiryListActivity.class, "机动车违章", b);
                          }else{
                              showCustomToast("无违章信息!");
                              empty();
                          }
                      }

                      @Override
                      public void complete(String message) {

                      }
                  });
              }
        }
    }
    /**
     * 清空
     * */
    private void empty(){
        // Setting flags makes any pending tick a no-op, which ends the countdown chain.
        flags=true;
        time=120;
        violation_main_send_yzm.setText("发送验证码");
        violation_main_send_yzm.setEnabled(true);
        violation_cheliang_shibiehao.setText("");
        violation_yzm.setText("");
    }
    // 点击登陆控制验证码控件时间
    private boolean flags = false;

    private int time = 120;// 倒计时获取验证码时间
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each tick schedules the next one a second later, so starting from 120 the button
            // shows 120s down to 0s. The next tick sees -1 and restores the button.
            switch (msg.what) {

                case 1:
                    // While flags is true, ticks are dropped without rescheduling, so nothing
                    // further is queued.
                    if (!flags) {
                        if (time < 0) {
                            time = 120;
                            violation_main_send_yzm.setText("发送验证码");
                            violation_main_send_yzm.setEnabled(true);
                        } else {
                            violation_main_send_yzm.setEnabled(false);
                            violation_main_send_yzm.setText(time + "s后重新获取");
                            time--;
                            sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                    break;

                default:
                    break;
            }
        };
    };
    /**
     * Runs on the main thread, so empty() can touch views directly; only a message equal to "1"
     * triggers the reset.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(MessageEvent messageEvent) {
        String result = messageEvent.getMsg();
        if (!StringUtils.isEmpty(result)) {
            if("1".equals(result)){
                empty();
            }

        }

    }




}
