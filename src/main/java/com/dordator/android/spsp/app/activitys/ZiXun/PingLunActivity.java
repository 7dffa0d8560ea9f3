/*
 * Shows a paged, pull-to-refresh list of entries for the item whose id comes in the launching
 * intent. init wires the UITableView to one shared JSONArray and to this activity as its delegate,
 * then starts the first load. Refresh and load-more both go through getData, which posts
 * informationRefId, page and size and merges the returned JSON array into that list. The page
 * counter and the isLoading flag are shared between the pull callback and the request callbacks,
 * so a load-more is skipped while a request is still pending.
 */
package com.dordator.android.spsp.app.activitys.ZiXun;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.DateUtils;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

/**
 * 一条资讯（extra id）的评论列表
 */
@ContentView(R.layout.activity_ping_lun)
public class PingLunActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.uiTableView)
    private UITableView uiTableView;

    /**
     * Reference id of the item whose entries are listed; it stays null when the intent carries no
     * extras.
     */
    private String id;
    /**
     * The one backing array, used as the table's data source; getData clears or extends it in
     * place and onBindData reads rows from it by position, so its indexes must match what the
     * table shows.
     */
    private JSONArray list;
    /**
     * Next page to request, starting at 1; refresh resets it to 1, and it moves forward only after
     * a non-empty page arrives.
     */
    private int page = 1;
    private int size = 20;
    /**
     * True from the start of getData until its complete callback; load-more is ignored while it is
     * set, and the pull view reads it through isLoading().
     */
    private boolean isLoading = false;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }
        // Created before setDataSource so the table and getData share this same instance.
        list = new JSONArray();
        uiTableView.setTextViewMessage("暂无评论");
        uiTableView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        uiTableView.setDataSource(list);
        uiTableView.setDelegate(this);
        uiTableView.isLoadMoreEnabled(true);
        uiTableView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                // Stops a second load-more from posting the same page again while one request is
                // still pending.
                if (!isLoading) {
                    getData(true);
                }
            }

            @Override
            public void onRefresh() {
                // Refresh restarts from page 1, and getData(false) clears list only when the
                // response arrives, so old rows stay on screen until then.
                page = 1;
                getData(false);
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public boolean hasLoadedAllItems() {
                // Returns a constant false, so the view never treats the list as finished; after
                // an empty page, page is unchanged and the next load-more asks for that same page
                // again.
                return false;
            }
        });
        uiTableView.initLoad();
    }

    private void getData(final boolean append) {
        // Set before the post so overlapping load-more calls see a request as pending.
        isLoading = true;
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("informationRefId", id);
        para.addBodyParameter("page", page + "");
        para.addBodyParameter("size", size + "");
        HttpUtil.postNoProcess(this, UrlConfig.ZIXUN_PINGLUN_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                // Clearing happens inside success, so rows are replaced only once a response has
                // arrived.
                if (!append) {
                    list.clear();
                }
                // The body must be a JSON array of row objects; fastjson returns null for an empty
                // body, and the check below treats null the same as an empty page.
                JSONArray array = JSON.parseArray(s);
                if (array != null && array.size() > 0) {
                    // Example: 20 rows back from page 2 make the next request page 3, while an
                    // empty reply leaves page at 2.
                    page++;
                    list.addAll(array);
                }
                // Handed back to the table after every response, including when nothing was added.
                uiTableView.setDataSource(list);
            }

            @Override
            public void complete(String s) {
                // Reset in complete rather than in success, and the pull indicator is ended at the
                // same point.
                isLoading = false;
                uiTableView.setComplete();
            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout's own root parameters, so full-width,
        // wrap-content parameters are set on the next line.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_ping_lun, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int position) {
        // The cast holds because getItemViewHolder only ever creates MyViewHolder.
        MyViewHolder holder = (MyViewHolder) baseViewHolder;
        JSONObject object = list.getJSONObject(position);
        holder.tv_name.setText(Helper.value(object.getString("nickName"), "匿名用户"));
        holder.tv_content.setText(object.getString("content"));
        // getLongValue gives 0 when createTime is missing, and any time that is not positive shows
        // as blank instead of a formatted date.
        long time = object.getLongValue("createTime");
        holder.tv_time.setText(time > 0 ? DateUtils.ParseLongDate12(time) : "");
    }

    /**
     * Looks up the three text views of a row once per inflated view; its click handler is empty,
     * and its long-click returns false, so it does not consume the event.
     */
    private static class MyViewHolder extends BaseViewHolder {
        TextView tv_name, tv_content, tv_time;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
