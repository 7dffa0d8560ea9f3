/*
 * Shows one tenant's check-in record, loaded by id, and lets the user check that tenant out. init
 * reads the "id" extra and binds an empty JSONArray to the list widget, which uses a one-column
 * grid and this activity as its delegate. It then calls getData, which posts the id to the detail
 * endpoint, fills the text rows, sets row and button visibility from "state", and swaps in the
 * server's image array. The widget calls getItemViewHolder and onBindData, and both read the
 * shared list field; tapping an image opens the image browser. The checkout button asks for
 * confirmation, posts the id to the exit endpoint and closes the screen on success.
 */
package com.dordator.android.spsp.app.activitys.tehang.tenant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_rzk_detail)
public class TenantDetailActivity extends BaseAppActivity implements UITableViewDelegate {
    @ViewInject(R.id.NAME)
    private TextView name;
    @ViewInject(R.id.IDNO)
    private TextView idno;
    @ViewInject(R.id.ROOMNO)
    private TextView roomno;
    @ViewInject(R.id.CheckInLongTime)
    private TextView rztime;
    @ViewInject(R.id.CheckoutTime)
    private TextView CheckoutTime;
    @ViewInject(R.id.SUSPICIOUSREMARKS)
    private TextView kysm;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerview;
    @ViewInject(R.id.tixing)
    private TextView tixing;
    @ViewInject(R.id.ll_checkouttime)
    private LinearLayout ll_checkouttime;
    @ViewInject(R.id.commit)
    private Button commit;
    @ViewInject(R.id.ll_sfz)
    private LinearLayout ll_sfz;
    @ViewInject(R.id.ll_ky)
    private LinearLayout ll_ky;
    /**
     * Record id taken from the launching intent; it stays null when the intent carries no extras,
     * and it is sent unchanged by both getData and the checkout request.
     */
    String id;
    String time1;
    /**
     * Image records shown by the list widget. onBindData and its click handlers read this field,
     * so getData's reassignment is what they see afterwards.
     */
    JSONArray list;
    /**
     * Paths of every image in list, rebuilt on each bind and read by the click handler at tap
     * time.
     */
    private List<String> pathlist;

    @Override
    protected void init() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            id = b.getString("id");
        }
        list = new JSONArray();
        recyclerview.setDataSource(list);
        recyclerview.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(TenantDetailActivity.this, 1));
        recyclerview.setDelegate(TenantDetailActivity.this);

        getData();
    }

    @Event(R.id.commit)
    private void commit(View view) {
        // The labels are crossed with the button roles: the positive button reads "No" and only
        // dismisses, while the negative button reads "Yes" and runs the checkout.
        new AlertDialog.Builder(this).setMessage("您确定要退房吗？").setPositiveButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               EGRequestParams params = new EGRequestParams();
                params.addBodyParameter("id", id);
                HttpUtil.post(TenantDetailActivity.this, UrlConfig.RZ_EXIT, params, new HttpUtil.Ok() {
                    @Override
                    public void success(String response) {
                        showSuccess("退房成功");
                        // Hides the button before finish so it cannot be tapped again while the
                        // activity is closing.
                        commit.setVisibility(View.GONE);
                        finish();
                    }

                    @Override
                    public void complete(String response) {

                    }
                });
            }
        }).show();


    }

    void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(TenantDetailActivity.this, UrlConfig.RZ_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                name.setText(Helper.value(object.getString("name"), ""));
                // The ID-number row is made visible only when idNo is non-empty; otherwise it
                // keeps the visibility set in the layout.
                if (!StringUtils.isEmpty(object.getString("idNo"))) {
                    ll_sfz.setVisibility(View.VISIBLE);
                    idno.setText(Helper.value(object.getString("idNo"), ""));
                }
                String state = object.getString("state");
                // A state of "2" hides the checkout button and shows the checkout-time row, and
                // "1" does the reverse. Any other value leaves both as they were.
                if (state.equals("2")) {
                    commit.setVisibility(View.GONE);
                    ll_checkouttime.setVisibility(View.VISIBLE);
                    //退房时间
                    long checkouttime = object.getLongValue("checkOutTime");
                    // fastjson's getLongValue yields 0 for a missing key, so 0 leaves the checkout
                    // time blank instead of formatting the epoch.
                    if (checkouttime != 0) {
                        CheckoutTime.setText(Helper.value(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", checkouttime)));
                    }
                } else if (state.equals("1")) {
                    commit.setVisibility(View.VISIBLE);
                    ll_checkouttime.setVisibility(View.GONE);
                }
                roomno.setText(Helper.value(object.getString("roomNo"), ""));
                // Unlike the checkout time, the check-in time is formatted without a zero check
                // and is kept in time1.
                time1 = TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", object.getLongValue("checkInTime"));
                rztime.setText(time1);
                tixing.setText(Helper.value(object.getString("isSuspiciousStr")));
                // The remarks row is hidden when suspiciousRemarks is empty.
                if (!StringUtils.isEmpty(object.getString("suspiciousRemarks"))) {
                    kysm.setText(Helper.value(object.getString("suspiciousRemarks"), ""));
                } else {
                    ll_ky.setVisibility(View.GONE);
                }
                // The field is reassigned before the size check, so it can become null or empty.
                // The widget's data source is replaced only when the array has at least one entry.
                list = object.getJSONArray("imageList");
                if (list != null && list.size() > 0) {
                    recyclerview.setDataSource(list);
                }
            }

            @Override
            public void complete(String response) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mToolbarManager.createMenu(R.menu.menu_live_out);
        // Return true so that the menu pop up is opened
        return true;
    }

    /**
     * Nothing is handled here, so every menu selection falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getGroupId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout_ attributes from item_log_detail
        // are not applied from a parent.
        View view = LayoutInflater.from(this).inflate(R.layout.item_log_detail, null, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int position) {
        MyHolder item = (MyHolder) holder;
        // Each element of list must be a JSONObject, or the cast fails.
        final JSONObject object = (JSONObject) list.get(position);

        // The full path list is rebuilt on every bind. For example, with images a, b and c,
        // binding any row yields [a, b, c], so the album always opens with every image.
        pathlist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject object1 = (JSONObject) list.get(i);
            pathlist.add(object1.getString("path"));
        }

        // The image URL is BASE_IMAGE_URL followed directly by the record's path, with no
        // separator added here.
        ImageUtil.ShowIamge(item.pic, UrlConfig.BASE_IMAGE_URL + object.getString("path"));

        item.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // A single image opens in "image_photo" mode with its one path. Otherwise
                // "image_album" mode gets the tapped position and the whole path list; for
                // example, tapping the second of three images sends position 1.
                if (list.size() == 1) {
                    String url = null;
                    url = object.getString("path").toString();
                    bundle.putString("image_type", "image_photo");
                    bundle.putString("path", url);
                } else {
                    bundle.putString("image_type", "image_album");
                    bundle.putInt("position", position);
                    bundle.putSerializable("images", (Serializable) pathlist);
                }
                startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
            }
        });


    }

    /**
     * Holds the row's ImageView. Its click and long-click overrides do nothing, because onBindData
     * attaches the click listener to itemView; the long-click override returns false, so it does
     * not consume the event.
     */
    class MyHolder extends BaseViewHolder {
        private ImageView pic;

        public MyHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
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
