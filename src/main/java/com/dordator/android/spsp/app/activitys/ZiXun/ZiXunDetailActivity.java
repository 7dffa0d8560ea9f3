/*
 * Shows one news article in a WebView, selected by an id from the launch extras, and lets the user
 * share it, comment on it or open its comments. init reads the extras, builds the share icon URL
 * and installs a WebViewClient that reloads in-page web links with the app's web-view path added.
 * It then builds url1 and loads it. share later reuses url1, title and icon, so init must run
 * before the menu is used. The menu opens a popup whose callback ids lead to sharing, to the
 * comment footer whose button PingJia posts the comment, or to PingLunActivity.
 */
package com.dordator.android.spsp.app.activitys.ZiXun;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.Interface.Lost;
import com.dordator.android.spsp.app.activitys.PopWindow.LostPopupWindow;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 描述：资讯详情页面
 */
@ContentView(R.layout.activity_zi_xun_detail)
public class ZiXunDetailActivity extends BaseAppActivity {
    @ViewInject(R.id.webViewShow)
    private WebView webViewShow;
    /**
     * 当前界面的类型
     */
    private boolean isTehang;
    @ViewInject(R.id.linMain)
    private ImageView linMain;
    @ViewInject(R.id.review_content)
    private EditText review_content;
    @ViewInject(R.id.lineFooter)
    private LinearLayout lineFooter;
    /**
     * Full article URL. It is loaded into the WebView and is also sent as the share target.
     */
    private String url1;
    /**
     * mID goes into the article URL, the comment post and the comment-list extras; title and icon
     * are used only by share.
     */
    private String mID,title,icon;

    /**
     * Reports the share result with a toast; onError also logs the throwable's message when one is
     * given.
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

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mID = bundle.getString("id");
            //显示的标题
            title = bundle.getString("title");
            //分享的图标
            icon = bundle.getString("icon");
            //是否是危化品页面
            isTehang = bundle.getBoolean("isTehang", false);

            // An empty icon falls back to a fixed share image. Otherwise icon is taken as a path
            // under BASE_IMAGE_URL, so "a.png" becomes BASE_IMAGE_URL + "a.png".
            if (StringUtils.isEmpty(icon)){
                icon="http://www.share-host.example/app-api/images/apihtml/images/share-pic.png";
            }else{
                icon=UrlConfig.BASE_IMAGE_URL+icon;
            }
        }
        //为WebView设置监听
        webViewShow.setWebViewClient(new WebViewClient() {
            //页面内跳转时被调用
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view,
                                                    final String url) {
                // Every in-page web link is reloaded with the app's web-view path appended. Returning
                // true stops the WebView from also loading the bare link.
                if (!URLUtil.isNetworkUrl(url)) {
                    // Links that are not http or https are left for the WebView to handle itself.
                    return false;
                }
                String path = HttpUtil.getWebViewPath(ZiXunDetailActivity.this);
                // If the link already has a query, the path's leading "?" becomes "&". For
                // example, "x?a=1" plus "?t=2" gives "x?a=1&t=2".
                if (url.contains("?") && path != null && path.startsWith("?")) {
                    path = "&" + path.substring(1);
                }
                view.loadUrl(url + path);
                return true;// 已自行加载带参数的地址
            }
        });
        //设置URL
        if (isTehang) {//危化品
            // "&id=" is added right after the web-view path, so the id joins the query that path
            // starts. Without extras, mID is null and becomes the text "null".
            url1 = UrlConfig.thcmsInformation + HttpUtil.getWebViewPath(this) + "&id="+mID;
        } else {
            url1 = UrlConfig.ZIXUN_DETAIL + HttpUtil.getWebViewPath(this) + "&id="+mID;
        }
        LogUtil.e(url1);
        webViewShow.loadUrl(url1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The comment/share menu exists only for non-isTehang articles. The method returns true
        // either way.
        if (!isTehang)
            mToolbarManager.createMenu(R.menu.menu_select);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Matches on the group id, so any item in tb_group_select opens the popup.
        switch (item.getGroupId()) {
            case R.id.tb_group_select:
                // Shows all three rows with their icons and texts, anchors the popup on linMain,
                // then registers the callback.
                LostPopupWindow popWindow = new LostPopupWindow(this);
                LinearLayout all = (LinearLayout) popWindow.getConentView()
                        .findViewById(R.id.all);
                all.setVisibility(View.VISIBLE);
                ImageView img5 = (ImageView) popWindow.getConentView()
                        .findViewById(R.id.img5);
                img5.setImageResource(R.drawable.ckplico);
                ImageView img6 = (ImageView) popWindow.getConentView()
                        .findViewById(R.id.img6);
                img6.setImageResource(R.drawable.fbplico);
                ImageView img7 = (ImageView) popWindow.getConentView()
                        .findViewById(R.id.img7);
                img7.setImageResource(R.drawable.zfplico);
                img7.setVisibility(View.VISIBLE);
                TextView t1 = (TextView) popWindow.getConentView()
                        .findViewById(R.id.item_content);
                t1.setText("查看评论");
                TextView t2 = (TextView) popWindow.getConentView()
                        .findViewById(R.id.item_content1);
                t2.setText("发表评论");
                TextView t3 = (TextView) popWindow.getConentView()
                        .findViewById(R.id.item_content2);
                t3.setText("转发文章");
                t3.setVisibility(View.VISIBLE);
                popWindow.showPopupWindow(linMain);
                popWindow.onLost(new Lost() {
                    @Override
                    public void onLost(int id) {
                        // 0 hides the footer and shares, 1 shows the comment footer, and 2 hides
                        // the footer and opens the comment list for mID. Other ids do nothing.
                        switch (id) {
                            case 0:
                                lineFooter.setVisibility(View.GONE);
                                share();
                                break;
                            case 1:
                                lineFooter.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                lineFooter.setVisibility(View.GONE);
                                Bundle bundle=new Bundle();
                                bundle.putString("id",mID);
                                startActivity(PingLunActivity.class,"热门评论",bundle);
                                break;
                        }
                    }
                });
                break;
        }
        // Always reaches the superclass, including after the popup was shown.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 发表评论
     *
     * @param view
     */
    @Event(R.id.PingJia)
    private void PingJia(View view) {

        // Checks run in order: missing article id, then empty text, then length. Only when all
        // pass is the comment posted with informationRefId and content.
        EGRequestParams requestParams = new EGRequestParams();

        //提交信息
        if (StringUtils.isEmpty(mID)) {
            showCustomToast("未获取到资讯的id");
            return;
        }
        requestParams.addBodyParameter("informationRefId",mID);

        String reint = review_content.getText().toString().trim();
        // Effectively an empty check on the trimmed text, because an empty result has length 0.
        if (StringUtils.isEmpty(reint) && reint.length() <= 0) {
            showCustomToast("评论内容不能为空");
        } else if (reint.length() > 128) {
            showCustomToast("评论内容必须在128字符以内，请重新输入");
        } else {
            requestParams.addBodyParameter("content", reint);
            // On success the input is cleared so the same text is not posted twice; complete does
            // nothing.
            HttpUtil.post(this, UrlConfig.ZIXUN_PINGLUN_ADD, requestParams,
                    new HttpUtil.Ok() {
                        @Override
                        public void success(String result) {
                            showSuccess("评论成功");
                            review_content.setText("");
                        }

                        @Override
                        public void complete(String result) {

                        }
                    });
        }
    }

    /**
     * 分享功能
     */
    private void share() {
        Log.i("url", url1);
        // Offers QQ, QZone, WeChat and WeChat Moments, with url1 as the link. The outcome goes to
        // umShareListener.
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withTitle(title)
                .withText("——来自平安盾的平安播报")
                .withMedia(new UMImage(this, icon))
                .withTargetUrl(url1)
                .setCallback(umShareListener).open();
    }
}
