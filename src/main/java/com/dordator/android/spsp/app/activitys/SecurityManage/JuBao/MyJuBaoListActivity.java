/*
 * Lists reports page by page and, by mode, sends taps to the add/edit screen or the detail screen.
 * init reads the mode, enterprise id and stored user id, sets list as the table's data source and
 * installs a pull callback. Refresh, search and delete reset pageIndex to 1 and call
 * getData(false), while load more calls getData(true). getData posts page, size, search text and,
 * for modes 0 and 2, the enterprise id; a reply replaces or extends the rows and moves pageIndex
 * on only when it was not empty. In mode 0 the menu offers adding, and a long press on a report
 * that is not accepted offers deleting it through a popup.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage.JuBao;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dordator.android.spsp.app.widget.EasyDialog;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述： 我的举报
 *
 */
@ContentView(R.layout.activity_baoan_my_jubao_list)
public class MyJuBaoListActivity extends BaseAppActivity implements UITableViewDelegate {


    @ViewInject(R.id.uiTableView)
    private UITableView uiTableView;

    @ViewInject(R.id.edt_scan)
    private EditText edt_scan;
    @ViewInject(R.id.linMain)
    private ImageView linMain;


    /**
     * 列表类别：0可新增、编辑、删除举报，2为受理举报
     */
    private int type;
    /**
     * Rows asked for per request.
     */
    private int pageSize = 10;
    /**
     * Next page to ask for: starts at 0, set to 1 by refresh, search and delete, and raised after
     * each non-empty page, so a refresh loads page 1 and the next load more asks for page 2.
     */
    private int pageIndex;

    private boolean isMy = false;
    private String owner;
    private String enterpriseRefId;
    /**
     * Set when a request starts and cleared in complete; onLoadMore skips while it is set so
     * overlapping load-mores do not ask for one page twice, while refresh ignores it.
     */
    private boolean isLoading = false;
    /**
     * 数据
     */
    private JSONArray list;
    private JSONObject user;
    /**
     * Stored user's id, compared with a report's createUserId to choose between editing and
     * viewing.
     */
    private String userid;

    @Override
    protected void init() {
        uiTableView.setTextViewMessage("暂无举报数据！");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getInt("type");
            enterpriseRefId = bundle.getString("enterpriseRefId");
            owner = bundle.getString("owner");
            // The user is read only when extras exist; without them userid stays null, and mode-0
            // taps on pending rows then open nothing.
            user = PreferencesUtil.getInstatnce(this).getUser(this);
            if (user != null) {
                userid = user.getString("id");
            }
        }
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
                pageIndex = 1;
                getData(false);

            }

            // Both answers are fixed at false; the isLoading field is what gates load more.
            @Override
            public boolean isLoading() {
                return false;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return false;
            }
        });
        // Single-column grid, so each report fills one row.
        uiTableView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        uiTableView.setDelegate(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from add, edit or detail reloads the table.
        uiTableView.initLoad();
    }


    /**
     * 执行搜索
     *
     * @param view
     */
    @Event(R.id.linMain)
    private void onSearch(View view) {

        //清除历史静态数据
        list.clear();
        uiTableView.setDataSource(list);
        //清除此页之前的页码参数
        pageIndex = 1;
        //根据条件获取列表
        getData(false);

    }


    /**
     * 根据查询参数执行查询
     *
     * @param isLoadMore 是否加载更多
     */
    private void getData(final boolean isLoadMore) {
        // Cleared in complete, which ends each request.
        isLoading = true;
        String queryString = edt_scan.getText().toString().trim();
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("page", "" + pageIndex);
        para.addBodyParameter("size", "" + pageSize);
        // The search text matches the report place; an empty one lists every report.
        para.addBodyParameter("reportPlace", queryString);
        // Mode 2 sends flag "1" with the enterprise id, mode 0 the enterprise id alone, and other
        // modes neither.
        if (type == 2) {
            para.addBodyParameter("flag", "1");
            para.addBodyParameter("enterpriseRefId", enterpriseRefId);
        }
        if (type == 0) {
            para.addBodyParameter("enterpriseRefId", enterpriseRefId);
        }
        HttpUtil.post(MyJuBaoListActivity.this, UrlConfig.JUBAO_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // A refresh or search drops the old rows, so the reply replaces them instead of
                // being appended.
                if (!isLoadMore) {
                    list.clear();
                }
                JSONArray array = JSON.parseArray(str);
                // An empty or unparsable page leaves pageIndex unchanged, so the next load more
                // asks for the same page again.
                if (array != null && array.size() > 0) {
                    pageIndex++;
                    list.addAll(array);
                }
                uiTableView.setDataSource(list);
            }

            @Override
            public void complete(String str) {
                isLoading = false;
                // Ends the table's refresh or load-more indicator.
                uiTableView.setComplete();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add button exists only in mode 0.
        if (type == 0) {
            getMenuInflater().inflate(R.menu.menu_add, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tb_add:
                Bundle bundle = new Bundle();
                // The add screen gets only the enterprise id, with no report id.
                bundle.putString("enterpriseRefId", enterpriseRefId);
                startActivity(MyJuBaoAddActivity.class, "举报新增", bundle);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_baoan_my_jubao, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int position) {
        final MyViewHolder holder = (MyViewHolder) baseViewHolder;
        final JSONObject object = (JSONObject) list.get(position);

        holder.tv_jubao_type.setText(Helper.value(object.getString("reportRangeStr")));
        // An empty happenTime shows blank instead of being parsed, since stampToDate needs a
        // number.
        if (!StringUtils.isEmpty(object.getString("happenTime"))) {
            holder.tv_jubao_time.setText(stampToDate(object.getString("happenTime")));
        } else {
            holder.tv_jubao_time.setText("");
        }
        holder.tv_jubao_find_address.setText(Helper.value(object.getString("reportPlace")));
        final String state = object.getString("state");
        if (!StringUtils.isEmpty(state)) {
            // "1" shows the pending icon, "2" the accepted one, and any other non-empty state the
            // in-progress one.
            if ("1".equals(state)) {
                holder.iv_jubao_status.setImageResource(R.drawable.jubao_nodeal);
            } else if ("2".equals(state)) {
                holder.iv_jubao_status.setImageResource(R.drawable.jubao_dealed);
            } else {
                holder.iv_jubao_status.setImageResource(R.drawable.jubao_dealing);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0: a pending report made by the current user opens for editing, one made by
                // another user opens as details, an accepted one opens as details, and other
                // states open nothing; type 1 puts the detail page in detail mode.
                if (type == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("juBaoId", object.getString("id"));
                    bundle.putString("enterpriseRefId", enterpriseRefId);
                    bundle.putInt("type", 1);
                    if ("1".equals(state)) {
                        if (!StringUtils.isEmpty(userid)) {
                            if (userid.equals(object.getString("createUserId"))) {
                                startActivity(MyJuBaoAddActivity.class, "编辑", bundle);
                            } else {
                                startActivity(MyJuBaoDetailActivity.class, "我的举报详情页", bundle);
                            }
                        }
                    } else if ("2".equals(state)) {
                        startActivity(MyJuBaoDetailActivity.class, "我的举报详情页", bundle);
                    }
                } else if (type == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type",2);
                    bundle.putString("state",state);
                    bundle.putString("juBaoId", object.getString("id"));
                    startActivity(MyJuBaoDetailActivity.class, "我的举报详情页", bundle);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only mode 0 offers deletion; an accepted report is refused with a toast, others
                // show a popup above the address, and tapping its text deletes.
                if (type == 0) {
                    if ("2".equals(state)) {
                        showCustomToast("已经通过审核不能删除！");
                    } else {
                        final EasyDialog dlog = new EasyDialog(MyJuBaoListActivity.this);
                        dlog.setLayoutResourceId(R.layout.layout_tip_text)//布局
                                .setBackgroundColor(0xff555555)
                                .setLocationByAttachedView(holder.tv_jubao_find_address)
                                .setGravity(EasyDialog.GRAVITY_TOP)
                                .setAnimationAlphaShow(600, 0.0f, 1.0f)
                                .setAnimationAlphaDismiss(600, 1.0f, 0.0f)
                                .setTouchOutsideDismiss(true)
                                .setMatchParent(false)
                                .setMarginLeftAndRight(24, 24)
                                .setOutsideColor(0x00000000)
                                .show();

                        dlog.getContentView().findViewById(R.id.tv).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlog.dismiss();
                                delete(object.getString("id"));
                            }
                        });
                    }

                }
                // Returning true consumes the long press, so the click handler does not fire as
                // well.
                return true;
            }
        });
    }

    /**
     * Sends the report id and enterprise id; on success the table is emptied and reloaded from
     * page 1.
     */
    private void delete(String id) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        para.addBodyParameter("enterpriseRefId", enterpriseRefId);
        HttpUtil.post(MyJuBaoListActivity.this, UrlConfig.JUBAO_DEL, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                showSuccess("删除成功！");
                list.clear();
                uiTableView.setDataSource(list);
                pageIndex = 1;
                getData(false);
            }

            @Override
            public void complete(String str) {

            }
        });
    }


    /**
     * Same parsing as the detail screen's version: decimal epoch milliseconds shown to the minute
     * in the default time zone.
     */
    public static String stampToDate(String stamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long time = new Long(stamp);
        Date date = new Date(time);
        String res = simpleDateFormat.format(date);
        return res;
    }


    /**
     * Holds a row's status icon and text views; its own click handlers do nothing because
     * onBindData sets the row listeners.
     */
    private class MyViewHolder extends BaseViewHolder {

        private ImageView iv_jubao_status;
        private TextView tv_jubao_type;
        private TextView tv_jubao_time;
        private TextView tv_jubao_find_address;


        public MyViewHolder(View itemView) {
            super(itemView);
            iv_jubao_status = (ImageView) itemView.findViewById(R.id.iv_jubao_status);
            tv_jubao_type = (TextView) itemView.findViewById(R.id.tv_jubao_type);
            tv_jubao_time = (TextView) itemView.findViewById(R.id.tv_jubao_time);
            tv_jubao_find_address = (TextView) itemView.findViewById(R.id.tv_jubao_find_address);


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
