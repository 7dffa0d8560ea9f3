/*
 * Shows a paged list of lost-and-found entries that are fetched by POST and rendered into a
 * pull-to-refresh table. Every fetch goes through getData, which reads three pieces of shared
 * state: the search text, the isMy filter and pageIndex. A refresh, search, filter change or
 * delete sets pageIndex back to 1 and replaces the list, while load-more appends the next page.
 * onBindData maps each JSON entry onto a row. A tap opens the modify or detail screen, and a long
 * press on the user's own entry offers a delete that reloads the list.
 */
package com.dordator.android.spsp.app.activitys.LostProperty;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.dordator.android.spsp.app.Interface.Lost;
import com.dordator.android.spsp.app.activitys.PopWindow.LostPopupWindow;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.widget.EasyDialog;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

/**
 * 失物招领列表.
 *
 */

@ContentView(R.layout.activity_lost_property_list)
public class LostPropertyListActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.uiTableView)
    private UITableView uiTableView;
    @ViewInject(R.id.edt_scan)
    private EditText edt_scan;
    @ViewInject(R.id.linMain)
    private ImageView linMain;
    /**
     * Next page number to request. It starts at 0 until a refresh, search, filter change or delete
     * sets it to 1, and it advances only when a response brings back at least one entry.
     */
    private int pageIndex;
    private int pageSize = 10;
    /**
     * Sent as the isMy parameter of each fetch. The popup menu sets it to true for the user's own
     * entries and back to false for all entries.
     */
    private boolean isMy = false;
    /**
     * Set at the start of getData and cleared in complete. It only stops onLoadMore from starting
     * a second request while one is still running.
     */
    private boolean isLoading = false;

    /**
     * The single array handed to the table as its data source. onBindData reads rows from it by
     * position, so every reload clears and refills this same object instead of replacing it.
     */
    private JSONArray list;

    @Override
    protected void init() {
        // The list must exist before setDataSource, because the table and onBindData both hold on
        // to this instance.
        list = new JSONArray();
        uiTableView.setDataSource(list);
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
                // A refresh restarts at page 1 and replaces the rows. Unlike load-more, it does
                // not check isLoading.
                pageIndex = 1;
                getData(false);
            }

            @Override
            public boolean isLoading() {
                return false;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return false;
            }
        });


        // A one-column grid, which gives a plain vertical list.
        uiTableView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        uiTableView.setDelegate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list is loaded again after returning from the add, detail
        // or modify screens.
        uiTableView.initLoad();
    }

    @Event(R.id.btn_search)
    private void onSearch(View view) {
        // The rows are cleared before the request is sent, so old results disappear at once when a
        // new search starts.
        list.clear();
        uiTableView.setDataSource(list);
        pageIndex = 1;
        getData(false);
    }

    /**
     * Builds the request from the current state. For example, pageIndex 2 with the text "bag"
     * sends page=2, size=10, name=bag, isMy=false. When append is false, the existing rows are
     * only dropped once the response arrives.
     */
    private void getData(final boolean append) {
        isLoading = true;
        final String name = edt_scan.getText().toString().trim();

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("page", pageIndex + "");
        para.addBodyParameter("size", pageSize + "");
        // The text is trimmed first, and a blank search sends no name parameter at all.
        if (!StringUtils.isEmpty(name)) para.addBodyParameter("name", name);
        para.addBodyParameter("isMy", isMy + "");

        HttpUtil.post(this, UrlConfig.LOST_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // A replacing load empties the list here, inside success, so the clear and the
                // refill happen in the same callback.
                if (!append) list.clear();
                JSONArray array = JSON.parseArray(response);
                // An empty or unparsable page leaves pageIndex unchanged. The next load-more then
                // asks for the same page again.
                if (array != null && array.size() > 0) {
                    pageIndex++;
                    list.addAll(array);
                }
                uiTableView.setDataSource(list);
            }

            @Override
            public void complete(String response) {
                // complete is where isLoading is reset and the table's loading indicator is ended.
                isLoading = false;
                uiTableView.setComplete();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mToolbarManager.createMenu(R.menu.menu_select);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The switch uses the item's group id, not its item id, so any item in that group opens
        // the popup.
        switch (item.getGroupId()) {
            case R.id.tb_group_select:
                LostPopupWindow popWindow = new LostPopupWindow(this);
                popWindow.showPopupWindow(linMain);
                popWindow.onLost(new Lost() {
                    @Override
                    public void onLost(int index) {
                        // Index 0 shows all entries and index 1 shows only the user's own. Both
                        // reset paging and reload from scratch, while index 2 opens the publish
                        // screen without touching the list.
                        switch (index) {
                            case 0:
                                isMy = false;
                                pageIndex = 1;
                                list.clear();
                                uiTableView.setDataSource(list);
                                getData(false);
                                break;
                            case 1:
                                isMy = true;
                                pageIndex = 1;
                                list.clear();
                                uiTableView.setDataSource(list);
                                getData(false);
                                break;
                            case 2:
                                startActivity(LostPropertyAddActivity.class, "招领发布");
                                break;
                        }
                    }
                });
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int viewType) {
        // The row is inflated without a parent. This means layout params from the item's root view
        // are not applied.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_lost, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int position) {
        final MyViewHolder holder = (MyViewHolder) baseViewHolder;
        // position indexes the shared list directly, so the table's item count must match this
        // array.
        final JSONObject object = (JSONObject) list.get(position);
        //状态为 2 时显示已认领
        if (object.getString("state").equals("2")) {
            holder.get_state.setImageResource(R.drawable.claimed_bg);
        } else {
            holder.get_state.setImageResource(R.drawable.unclaimed_bg);
        }
        //加载失物照片
        String sPic = object.getString("picturePath");
        // picturePath is a relative path joined onto the base image URL. When it is empty, the
        // default picture is shown instead.
        if (!StringUtils.isEmpty(sPic))
            ImageUtil.ShowIamge(holder.Lost_pic, UrlConfig.BASE_IMAGE_URL + sPic);
        else
            holder.Lost_pic.setImageResource(R.drawable.ic_chat_def_pic);

        holder.goods.setText(object.getString("name"));
        // getLongValue gives 0 when findTime is missing. The check then leaves the time text blank
        // rather than formatting a zero timestamp.
        long time = object.getLongValue("findTime");
        if (time > 0)
            holder.findtime.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", time));
        else
            holder.findtime.setText("");
        holder.found_address.setText(object.getString("findPlace"));
        holder.found_category.setText(object.getString("categoryName"));
        holder.found_trait.setText(object.getString("feature"));

        //消息来源为 1 时显示个人发布，否则显示公安发布
        if (object.getIntValue("msgsource") == 1) {
            holder.release_state.setText("个人发布");
            holder.release_state.setTextColor(Color.parseColor("#20B412"));

        } else {
            holder.release_state.setText("公安发布");
            holder.release_state.setTextColor(Color.parseColor("#f97878"));
        }

         /*
        启动详情页面
         */
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id", object.getString("id"));
                String wwstate = object.getString("state");
                boolean isSelf = object.getBooleanValue("isSelf");
                // Only the user's own entries with state "1" open the editable screen. Every other
                // case opens the read-only detail screen with the same id bundle.
                if (isSelf) {
                    if (wwstate.equals("1")) {
                        startActivity(LostPropertyModifyActivity.class, "失物招领详情页", bundle);
                    } else {
                        startActivity(LostPropertyDetailActivity.class, "失物招领详情页", bundle);

                    }
                } else {
                    startActivity(LostPropertyDetailActivity.class, "失物招领详情页", bundle);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean isSelf = object.getBooleanValue("isSelf");
                if (isSelf) {
                    // The tooltip is anchored above this row's layout and can be closed by
                    // touching outside it.
                    final EasyDialog dlog=new EasyDialog(LostPropertyListActivity.this);
                    dlog.setLayoutResourceId(R.layout.layout_tip_text)//布局视图
                            .setBackgroundColor(0xff555555)
                            .setLocationByAttachedView(holder.layoytlost)
                            .setGravity(EasyDialog.GRAVITY_TOP)
                            .setAnimationAlphaShow(600, 0.0f, 1.0f)
                            .setAnimationAlphaDismiss(600, 1.0f, 0.0f)
                            .setTouchOutsideDismiss(true)
                            .setMatchParent(false)
                            .setMarginLeftAndRight(24, 24)
                            .setOutsideColor(0x00000000)
                            .show();

                    // Tapping the tooltip text closes it first, then sends the delete request for
                    // this row's id.
                    dlog.getContentView().findViewById(R.id.tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlog.dismiss();
                            delete(object.getString("id"));
                        }
                    });
                    // For the user's own entries the long press is consumed. For other
                    // entries, true consumes it and nothing is shown.
                    return true;
                }

                return true;
            }
        });

    }

    /**
     * On success, the list is reloaded from page 1. complete does nothing, so a failed delete
     * leaves the rows as they were.
     */
    private void delete(String id) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);

        HttpUtil.post(this, UrlConfig.LOST_DELETE, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                showSuccess("删除成功！");
                list.clear();
                uiTableView.setDataSource(list);
                pageIndex = 1;
                getData(false);
            }

            @Override
            public void complete(String response) {
            }
        });
    }

    /**
     * Finds the row's child views once so that onBindData can fill them directly. Its own click
     * methods do nothing, because row taps are handled by the listeners set in onBindData.
     */
    private class MyViewHolder extends BaseViewHolder {
        private ImageView get_state;
        private ImageView Lost_pic;
        private TextView goods;
        private TextView findtime;
        private TextView found_address;
        private TextView found_category;
        private TextView found_trait;
        private TextView release_state;
        private RelativeLayout layoytlost;

        public MyViewHolder(View itemView) {
            super(itemView);
            get_state = (ImageView) itemView.findViewById(R.id.get_state);
            Lost_pic = (ImageView) itemView.findViewById(R.id.Lost_pic);
            goods = (TextView) itemView.findViewById(R.id.goods);
            findtime = (TextView) itemView.findViewById(R.id.findtime);
            found_address = (TextView) itemView.findViewById(R.id.found_address);
            found_category = (TextView) itemView.findViewById(R.id.found_category);
            found_trait = (TextView) itemView.findViewById(R.id.found_trait);
            release_state = (TextView) itemView.findViewById(R.id.release_state);
            layoytlost= (RelativeLayout) itemView.findViewById(R.id.layoytlost);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
