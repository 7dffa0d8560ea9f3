/*
 * Shows the user-centre page. On each resume it reads the cached user record from PreferencesUtil,
 * fills in the nickname and avatar, and posts to PERSON_QUERY to load the score and authState.
 * init posts once to COMPANY_AUTH_MY_UNIT and keeps its hasEnterprise flag in state. The click
 * handlers open other activities, and the QR code, cards, company and role handlers decide using
 * the authState and state values cached by those earlier responses. Until a response arrives, the
 * handlers act on the defaults. The share entry opens a Umeng share panel, and umShareListener
 * reports the result as a toast.
 */
package com.dordator.android.spsp.app.fragments;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.base.BaseFragment;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.CompanyAuth.CompanyAuthListActivity;
import com.dordator.android.spsp.app.activitys.MyCar.MyCarListActivity;
import com.dordator.android.spsp.app.activitys.MyCards.MyCardsListActivity;
import com.dordator.android.spsp.app.activitys.PersonAuth.PersonAuthActivity;
import com.dordator.android.spsp.app.activitys.PersonAuth.PersonAuthSuccessActivity;
import com.dordator.android.spsp.app.activitys.Role.RoleListActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.JiFenActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.MyTwoCodeActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.PersonalMessageActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.SettingActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.myCompany.MyCompanyActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

@ContentView(R.layout.fragment_4)
public class Fragment4 extends BaseFragment {

    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.Nickname)
    private TextView Nickname;
    @ViewInject(R.id.base_set)
    private View base_set;
    @ViewInject(R.id.tv_gold)
    private TextView tv_gold;

    /**
     * Read from the cached user record on every onResume and passed to getDatas as the userId body
     * parameter.
     */
    private String userId;

    /**
     * Set only by the getDatas response. It stays 0 until that response arrives, so the QR code,
     * cards, company and role actions show the refusal toast until then.
     */
    private int authState;

    /**
     * Holds hasEnterprise from the getMyUnit response. It stays null until that response arrives,
     * and may stay null if the key is absent.
     */
    private Boolean state;

    @Override
    protected void init(View view) {

        // The unit lookup runs once per view creation, not on every resume. A change made
        // elsewhere is therefore seen only after the view is rebuilt.
        getMyUnit();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The user record is re-read on each resume, so edits made in PersonalMessageActivity show
        // up when the user returns.
        JSONObject object  =PreferencesUtil.getInstatnce(getContext()).getUser(getContext());
        userId = object.getString("id");

        // Refreshes the score text and authState asynchronously. Clicks made before this response
        // arrives use the previous authState value.
        getDatas(userId);
        Nickname.setText(Helper.value(object.getString("nickName"),"暂无"));
        String imgurl = object.getString("photo");
        // With no stored photo path, a drawable background is used instead of loading
        // BASE_IMAGE_URL plus the path.
        if(!StringUtils.isEmpty(imgurl)) {
            ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_URL+imgurl);
        }
        else{
            head.setBackgroundResource(R.drawable.log_oval);
        }
    }

    @Event(R.id.head)
    private void onHeadClicked(View view){
        startActivity(PersonalMessageActivity.class,"个人资料");
    }

    @Event(R.id.llSetting)
    private void onSettingClicked(View view){
        startActivity(SettingActivity.class,"系统设置");
    }

    @Event(R.id.company_auth)
    private void onCompanyAuth(View view){
        startActivity(CompanyAuthListActivity.class,"单位认证");
    }

    @Event(R.id.my_cards)
    private void mycards(View view){
        getData("我的证卡");
    }

    @Event(R.id.jifenrecord)
    private void jifenrecord(View view){
        startActivity(JiFenActivity.class,"平安币记录");
    }

    @Event(R.id.myTwoCode)
    private void myTwoCode(View view){
        // Only authState 3 opens the QR code page; any other value, including the initial 0, shows
        // the toast.
        if (authState==3){
            startActivity(MyTwoCodeActivity.class,"我的二维码");
        }else {
            showCustomToast("实名认证通过才可以进行相关操作！");
        }
    }


    @Event(R.id.personal_auth)
    private void onPersonAuth(View view) {
        getPersonAuth();
    }
    /**
     * Asks the server for the current authState on every click rather than using the cached field,
     * so this path never waits on getDatas.
     */
    private void getPersonAuth(){
        //请求服务器获取实名认证数据
        EGRequestParams para = new EGRequestParams();
        HttpUtil.post((BaseAppActivity) getActivity(), UrlConfig.PERSON_QUERY, para, new HttpUtil.Ok() {

            @Override
            public void success(String s) {
                // fastjson's getIntValue gives 0 for a missing key, so the string is never null.
                // For example, a missing authState becomes "0" and leads to PersonAuthActivity.
                String state = JSON.parseObject(s).getJSONObject("data").getIntValue("authState")+"";
                // Values 2, 3 and 4 open the success page; every other value opens the form.
                if("2".equals(state)||"3".equals(state)||"4".equals(state)){
                    ((BaseAppActivity) getActivity()).startActivity(PersonAuthSuccessActivity.class,"实名认证");
                }else{
                    ((BaseAppActivity) getActivity()).startActivity(PersonAuthActivity.class,"实名认证");
                }
            }

            @Override
            public void complete(String s) {

            }
        });
    }


    @Event(R.id.mycar)
    private void onMyCar(View view) {
        startActivity(MyCarListActivity.class,"我的车辆");
    }

    @Event(R.id.my_company)
    private void onMyCompany(View view) {
        getData("我的单位");
    }

    /**
     * Shared by the cards, company and role clicks. The label passed in selects the target page
     * and must match one of the three literals below exactly, or nothing opens.
     */
    private void getData(final String string) {
        //请求服务器获取实名认证数据
        EGRequestParams para = new EGRequestParams();
        HttpUtil.post((BaseAppActivity) getActivity(), UrlConfig.PERSON_QUERY, para, new HttpUtil.Ok() {

            @Override
            public void success(String s) {
                // The response body is not read here. The decision uses authState cached by
                // getDatas and state cached by getMyUnit.
                if (authState==3){
                if ("我的单位".equals(string)) {
                    // Boolean.TRUE.equals treats a null state like false. So before getMyUnit
                    // answers, or if the key is absent, the company click opens MyCompanyActivity.
                    if (Boolean.TRUE.equals(state)) {
                        startActivity(CompanyAuthListActivity.class, "单位认证");
                    } else {
                        startActivity(MyCompanyActivity.class, "我的单位");
                    }
                }else if ("我的证卡".equals(string)){
                    startActivity(MyCardsListActivity.class,"我的证卡");
                }else if ("我的特权".equals(string)){
                    startActivity(RoleListActivity.class,"我的特权");
                }
                }else {
                    showCustomToast("实名认证通过才可以做相关操作！");
                }
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    //获取平安币
    private void getDatas(String useId) {
        // Runs on every onResume and is the only place that writes authState, which the click
        // handlers above depend on.
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("userId", useId);
        HttpUtil.post((BaseAppActivity) getActivity(), UrlConfig.PERSON_QUERY, params, new HttpUtil.Ok() {

            @Override
            public void success(String s) {
                JSONObject jsonObject = JSON.parseObject(s).getJSONObject("data");
                String score = jsonObject.getString("score");
                authState=jsonObject.getIntValue("authState");
                // The score is shown as returned; a missing score makes the text end in "null".
                tv_gold.setText("平安币：" + score);
            }
            @Override
            public void complete(String s) {
            }

        });
    }

    //判断 "单位认证" 根据有无单位判断跳转
    private void getMyUnit(){
        // Posts with no body parameters, so the server must identify the user by some means other
        // than this request's body.
        EGRequestParams params = new EGRequestParams();
        HttpUtil.post((BaseAppActivity) getActivity(), UrlConfig.COMPANY_AUTH_MY_UNIT, params, new HttpUtil.Ok() {

            @Override
            public void success(String s) {
                JSONObject object = JSON.parseObject(s);
                // getBoolean yields null when hasEnterprise is absent; getData treats that the
                // same as false.
                state = object.getBoolean("hasEnterprise");

                }

            @Override
            public void complete(String s) {

            }

        });


    }


    @Event(R.id.base_set)
    private void onbaseSetClicked(View view) {
    }


    /**
     * Kept as a field so the same listener instance is handed to every ShareAction opened by
     * onShare.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            showCustomToast("分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showCustomToast("分享失败啦");
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showCustomToast("分享取消了");
        }
    };


    /**
     * Offers QQ, QZone, WeChat and WeChat Moments only. Success, failure and cancel each come back
     * through umShareListener as a toast.
     */
    @Event(R.id.ll_share)
    private void onShare(View view) {
        new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withTitle("平安盾下载分享")
                .withText("——平安盾安全出行，你不再是一个人出行了。实时预警，安全出行的必备伙伴！")
                .withMedia(new UMImage(getActivity(), "http://www.app-share.example/api/images/apihtml/images/share-pic.png"))
                .withTargetUrl("http://www.app-share.example/api/images/apihtml/load.html")
                .setCallback(umShareListener)
                .open();

    }

    @Event(R.id.ll_role)
    private void onRole(View view) {
        getData("我的特权");
    }
}
