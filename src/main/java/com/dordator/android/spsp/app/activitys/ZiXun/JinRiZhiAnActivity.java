/*
 * Shows a paged, pull-to-refresh list of news items requested with category 2, and opens the
 * detail screen when a row is tapped. The PullCallback and getData() share page and isLoading.
 * Refresh resets page to 1 and replaces the rows, load-more appends, and page only advances when a
 * response brings items. isLoading is set before each request and cleared in complete(), which
 * also ends the pull indicator.
 */
package com.dordator.android.spsp.app.activitys.ZiXun;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

/**
 * 今日治安：治安类资讯列表，点选打开资讯详情
 */
@ContentView(R.layout.activity_jin_ri_zhi_an)
public class JinRiZhiAnActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.uiTableView)
    private UITableView uiTableView;

    /**
     * Single array shared with the table view and changed in place by getData().
     */
    private JSONArray list;
    /**
     * Next page to request, starting at 1. size is the page length sent with every request.
     */
    private int page = 1;
    private int size = 10;
    /**
     * True while a request is out. Load-more checks it to avoid overlapping requests, and
     * isLoading() reports it to the table view.
     */
    private boolean isLoading = false;

    @Override
    protected void init() {
        list = new JSONArray();
        uiTableView.setTextViewMessage("暂无治安资讯");
        uiTableView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        uiTableView.setDataSource(list);
        uiTableView.setDelegate(this);
        uiTableView.isLoadMoreEnabled(true);
        uiTableView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                if (!isLoading) {
                    getData(true);
                }
            }

            @Override
            public void onRefresh() {
                page = 1;
                getData(false);
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public boolean hasLoadedAllItems() {
                // Always returning false keeps load-more active. An empty page leaves page
                // unchanged, so the next load-more asks for the same page again.
                return false;
            }
        });
        uiTableView.initLoad();
    }

    private void getData(final boolean append) {
        isLoading = true;
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("category", "2");
        // After a refresh that returns items, page becomes 2, so the next load-more sends page 2.
        para.addBodyParameter("page", page + "");
        para.addBodyParameter("size", size + "");
        HttpUtil.postNoProcess(this, UrlConfig.NEWS_ZHIAN_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                // On refresh the old rows are cleared only when the response arrives, so they stay
                // visible until then.
                if (!append) {
                    list.clear();
                }
                JSONArray array = JSON.parseArray(s);
                // page advances only on a non-empty array. A refresh that returns nothing leaves
                // an empty list with page still 1.
                if (array != null && array.size() > 0) {
                    page++;
                    list.addAll(array);
                }
                uiTableView.setDataSource(list);
            }

            @Override
            public void complete(String s) {
                // Clearing the flag here lets the next load-more or refresh start, and
                // setComplete() stops the pull indicator.
                isLoading = false;
                uiTableView.setComplete();
            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout's root params, so the next line sets
        // match-parent width and wrap-content height by hand.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_fragment1_zixun, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int position) {
        MyViewHolder holder = (MyViewHolder) baseViewHolder;
        final JSONObject object = list.getJSONObject(position);
        holder.xinwen.setText(object.getString("title"));
        holder.tv_from.setText(Helper.value(object.getString("author"), ""));
        String num = object.getString("commentNum");
        // An empty or missing comment count shows as 0.
        holder.tongji.setText(TextUtils.isEmpty(num) ? "0" : num);
        long time = object.getLongValue("createTime");
        // A zero or missing createTime shows nothing instead of the epoch date.
        holder.Time.setText(time > 0 ? DateUtils.ParseLongDate12(time) : "");
        ImageUtil.ShowIamge(holder.imageZiXun, UrlConfig.BASE_IMAGE_URL + object.getString("showPic"));
        // The listener is set on every bind and captures this row's object, so a recycled view
        // opens the item it currently shows. The holder's own onClick stays empty.
        holder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id", object.getString("id"));
                bundle.putString("title", object.getString("title"));
                bundle.putString("icon", object.getString("showPic"));
                // The detail screen receives id, title, and showPic under the key icon.
                startActivity(ZiXunDetailActivity.class, "详情", bundle);
            }
        });
    }

    private static class MyViewHolder extends BaseViewHolder {
        TextView tongji, tv_from, Time, xinwen;
        ImageView imageZiXun;
        LinearLayout ll_main;

        public MyViewHolder(View itemView) {
            super(itemView);
            tongji = (TextView) itemView.findViewById(R.id.tongji);
            tv_from = (TextView) itemView.findViewById(R.id.tv_from);
            Time = (TextView) itemView.findViewById(R.id.Time);
            xinwen = (TextView) itemView.findViewById(R.id.xinwen);
            imageZiXun = (ImageView) itemView.findViewById(R.id.imageZiXun);
            ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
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
