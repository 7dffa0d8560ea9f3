/*
 * Robolectric tests of the news detail screen, opened from the home list or straight from an
 * intent carrying id and title. The page loads in a WebView with a token added to the URL, and a
 * link that already has a query string gets the token added after "&". openPopup fills and selects
 * the toolbar menu by hand, and the popup it opens either shows the comment bar for posting or
 * starts PingLunActivity for the comment list. Comments are checked against the server's
 * newsComment/list, including the rejection of blank text and of text over 128 characters.
 */
package com.dordator.android.spsp.app.activitys.ZiXun;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 资讯：首页资讯打开详情页面，发表评论，查看评论
 */
@RunWith(RobolectricTestRunner.class)
public class ZiXunDetailActivityTest {

    static {
        // StandIn.start runs once, when the class is initialized, before any detail screen is
        // built.
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Observers registered by the home, detail or comment screens are removed after each test.
        RefreshSender.getInstances().deleteObservers();
    }

    /** 标题栏右上角菜单弹出的窗口 */
    private static PopupWindow openPopup(ZiXunDetailActivity detail) {
        // The toolbar is found by searching the decor view, because the activity exposes no direct
        // field for it here.
        Toolbar toolbar = find(detail.getWindow().getDecorView());
        Menu menu = toolbar.getMenu();
        // onCreateOptionsMenu is called on the toolbar's menu so that tb_select exists before it
        // is selected. Selecting it shows a popup, which is read back from the application shadow.
        detail.onCreateOptionsMenu(menu);
        detail.onOptionsItemSelected(menu.findItem(R.id.tb_select));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static Toolbar find(View view) {
        // The search is depth-first in child order and returns the first Toolbar it finds, or null
        // if the tree contains none.
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar t = find(group.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static ZiXunDetailActivity openDetail(String id, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZiXunDetailActivity.class);
        intent.putExtra("activityTitle", "详情");
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        // setup builds the activity through resume, so the page load and the menu wiring have run
        // before the caller uses it.
        return Robolectric.buildActivity(ZiXunDetailActivity.class, intent).setup().get();
    }

    @Test
    public void newsOnTheHomeOpensItsPage() {
        HomeFixture.login(app, "资讯甲");
        Intent main = new Intent(app, MainActivity.class);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Element 0 of the unfiltered news list is expected to be the first row shown on the home
        // screen.
        JSONObject first = HomeFixture.post("news/list").getJSONArray("data").getJSONObject(0);
        RecyclerView news = (RecyclerView) home.findViewById(R.id.recycle2);
        StandIn.await(() -> news.getRecyclerView().getAdapter().getItemCount() > 0);
        // Layout is forced so that row 0 has a view with an ll_main to click.
        HomeFixture.layout(home);

        news.getRecyclerView().getChildAt(0).findViewById(R.id.ll_main).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ZiXunDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(first.getString("id"), intent.getStringExtra("id"));
        assertEquals(first.getString("title"), intent.getStringExtra("title"));

        ZiXunDetailActivity detail = Robolectric.buildActivity(ZiXunDetailActivity.class, intent).setup().get();
        String url = shadowOf((WebView) detail.findViewById(R.id.webViewShow)).getLastLoadedUrl();
        // The first load places the token right after "?" and ends with "&id=" plus the item id.
        assertTrue(url, url.startsWith(UrlConfig.ZIXUN_DETAIL + "?token=") && url.endsWith("&id=" + first.getString("id")));
        // 页内带查询串的链接：token 参数接在 & 后
        WebView web = detail.findViewById(R.id.webViewShow);
        String link = UrlConfig.ZIXUN_DETAIL + "?id=" + first.getString("id");
        // The link already has "?id=...", so the overriding client adds the token with "&": the
        // result starts with link + "&token=".
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        String opened = shadowOf(web).getLastLoadedUrl();
        assertTrue(opened, opened.startsWith(link + "&token="));
    }

    @Test
    public void commentIsPostedAndShownInTheCommentList() {
        HomeFixture.login(app, "资讯乙");
        JSONObject item = HomeFixture.post("news/list").getJSONArray("data").getJSONObject(1);
        String id = item.getString("id");
        ZiXunDetailActivity detail = openDetail(id, item.getString("title"));

        // 菜单“发表评论”显示评论栏
        View footer = detail.findViewById(R.id.lineFooter);
        // The comment bar starts hidden, and it becomes visible only through the popup's "发表评论"
        // item.
        assertEquals(View.GONE, footer.getVisibility());
        PopupWindow popup = openPopup(detail);
        assertEquals("发表评论", ((TextView) popup.getContentView().findViewById(R.id.item_content1)).getText().toString());
        popup.getContentView().findViewById(R.id.ll_item1).performClick();
        assertEquals(View.VISIBLE, footer.getVisibility());

        // nanoTime makes the text unique, so filtering the server list by content finds exactly
        // this one comment.
        String text = "提醒很及时 " + System.nanoTime();
        EditText content = (EditText) detail.findViewById(R.id.review_content);
        content.setText(text);
        detail.findViewById(R.id.PingJia).performClick();
        // Posting is asynchronous, so the success toast is waited for. The input is cleared only
        // after success.
        StandIn.await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", content.getText().toString());
        JSONArray comments = HomeFixture.post("newsComment/list", "informationRefId", id, "content", text).getJSONArray("data");
        assertEquals(1, comments.size());
        // The comment carries the nickname of the logged-in user.
        assertEquals("资讯乙", comments.getJSONObject(0).getString("nickName"));

        // 菜单“查看评论”打开这条资讯的评论
        openPopup(detail).getContentView().findViewById(R.id.ll_item).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PingLunActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
        PingLunActivity list = Robolectric.buildActivity(PingLunActivity.class, intent).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.uiTableView);
        StandIn.await(() -> rows.getRecyclerView().getAdapter().getItemCount() > 0);
        // Layout is forced so the rows exist as child views to search.
        HomeFixture.layout(list);
        boolean shown = false;
        for (int i = 0; i < rows.getRecyclerView().getChildCount(); i++) {
            View row = rows.getRecyclerView().getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.tv_content)).getText().toString())) {
                // shown is set by the last laid-out row whose content matches, and is true only if
                // that row's name is the poster's.
                shown = "资讯乙".equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            }
        }
        assertTrue(shown);
    }

    @Test
    public void emptyOrTooLongCommentIsNotSent() {
        HomeFixture.login(app, "资讯丙");
        String id = HomeFixture.post("news/list").getJSONArray("data").getJSONObject(2).getString("id");
        ZiXunDetailActivity detail = openDetail(id, "");
        EditText content = (EditText) detail.findViewById(R.id.review_content);
        // The comment count before the attempts is kept so that the test can show no comment was
        // added.
        int before = HomeFixture.post("newsComment/list", "informationRefId", id).getJSONArray("data").size();

        // Text of only spaces counts as empty and gets the empty-content message.
        content.setText("   ");
        detail.findViewById(R.id.PingJia).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        StringBuilder longText = new StringBuilder();
        // 129 characters is one over the 128 limit, which triggers the length message.
        for (int i = 0; i < 129; i++) {
            longText.append('字');
        }
        content.setText(longText);
        detail.findViewById(R.id.PingJia).performClick();
        assertEquals("评论内容必须在128字符以内，请重新输入", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt reached the server, so the count is unchanged.
        assertEquals(before, HomeFixture.post("newsComment/list", "informationRefId", id).getJSONArray("data").size());
    }
}
