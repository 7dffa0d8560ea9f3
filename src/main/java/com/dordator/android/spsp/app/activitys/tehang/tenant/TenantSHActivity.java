/*
 * Shows a tenant record that is awaiting review, loaded by id, and for state 5 lets the user enter
 * a room number and move the tenant to checked-in. init reads the "id" and "state" extras, binds
 * an empty image array to a one-column grid list with this activity as delegate, starts getData,
 * and shows or hides the room-number row and the commit button. getData posts the id to the
 * tenant-detail endpoint and fills the name, reviewer, organization, submit time, remarks and
 * images. The commit handler validates the room number, then posts the id and the room number to
 * the change endpoint and finishes on success.
 */
package com.dordator.android.spsp.app.activitys.tehang.tenant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.dordator.android.spsp.app.utils.IDCardUtils;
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

@ContentView(R.layout.activity_tenant_sh)
public class TenantSHActivity extends BaseAppActivity implements UITableViewDelegate {
    @ViewInject(R.id.zfh)
    private EditText zfh;
    @ViewInject(R.id.commit_time)
    private TextView commit_time;
    @ViewInject(R.id.commit)
    private Button commit;
    @ViewInject(R.id.rzk)
    private TextView rzk;
    @ViewInject(R.id.kysm)
    private TextView kysm;
    @ViewInject(R.id.ll_kysm)
    private LinearLayout ll_kysm;
    @ViewInject(R.id.tv_pic)
    private TextView tv_pic;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.ll_shenhecompany)
    private LinearLayout shenhecompany;
    @ViewInject(R.id.ll_shenheperson)
    private LinearLayout shenheperson;
    /**
     * Record id from the intent extras; it is null when the intent has no extras.
     */
    String id;
    @ViewInject(R.id.rzk_shenheperson)
    private TextView rzk_shenheperson;
    @ViewInject(R.id.rzk_shenhecompany)
    private TextView rzk_shenhecompany;
    /**
     * Image records read by onBindData. getData refills this same array object in place instead of
     * replacing it.
     */
    JSONArray list;

    /**
     * Record state from the intent. Bundle.getInt yields 0 when the key is absent, so the
     * room-number input and the commit button stay hidden.
     */
    private int state;
    @ViewInject(R.id.fanghao)
    private LinearLayout fanghao;
    /**
     * Paths of all images, rebuilt on each bind and read by the click handler when an image is
     * tapped.
     */
    private List<String> pathlist;

    @Override
    protected void init() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            id = b.getString("id");
            state = b.getInt("state");
        }
        list = new JSONArray();
        recyclerView.setDataSource(list);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(TenantSHActivity.this, 1));
        recyclerView.setDelegate(TenantSHActivity.this);
        getData();
        // Visibility depends only on the state extra, never on the server response, so it holds
        // whatever getData returns.
        if (state == 5) {
            fanghao.setVisibility(View.VISIBLE);
            commit.setVisibility(View.VISIBLE);
        } else {
            fanghao.setVisibility(View.GONE);
            commit.setVisibility(View.GONE);
        }
    }

    void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.ZUKE_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                // An empty name clears the text instead of leaving the layout's placeholder.
                if (!StringUtils.isEmpty(object.getString("name"))) {
                    rzk.setText(object.getString("name"));
                } else {
                    rzk.setText("");
                }
                // Each of the reviewer and organization rows is shown only when its field is
                // non-empty and hidden otherwise.
                if (StringUtils.isEmpty(object.getString("optUser"))) {
                    shenheperson.setVisibility(View.GONE);
                } else {
                    shenheperson.setVisibility(View.VISIBLE);
                    rzk_shenheperson.setText(Helper.value(object.getString("optUser")));
                }if (StringUtils.isEmpty(object.getString("orgName"))) {
                    shenhecompany.setVisibility(View.GONE);
                } else {
                    shenhecompany.setVisibility(View.VISIBLE);
                    rzk_shenhecompany.setText(Helper.value(object.getString("orgName")));
                }
                // fastjson's getLongValue returns 0 for a missing createTime, and that 0 is
                // formatted as is.
                commit_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", object.getLongValue("createTime")));
                // The remarks row is only ever made visible here, never hidden, so an empty value
                // leaves the layout's default visibility.
                if (!StringUtils.isEmpty(object.getString("suspiciousRemarks"))) {
                    ll_kysm.setVisibility(View.VISIBLE);
                    kysm.setText(object.getString("suspiciousRemarks"));
                }
                // Clearing and refilling the array the widget already holds keeps that reference
                // valid. A missing imageList leaves it empty, and then setDataSource is skipped.
                list.clear();
                JSONArray imageList = object.getJSONArray("imageList");
                if (imageList != null) {
                    list.addAll(imageList);
                }
                if (list != null && list.size() > 0) {
                    recyclerView.setDataSource(list);
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Event(R.id.commit)
    private void setCommit_time(View view) {
        // The id is added before validation, but roomNo is added and the request sent only on the
        // final branch.
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        // The checks run in order: empty, then not numeric according to IDCardUtils.isNumeric,
        // then longer than 10 characters. For example, an 11-character number is rejected by the
        // length check, while a 10-character one passes it.
        String fh = zfh.getText().toString().trim();
        if (StringUtils.isEmpty(fh)) {
            showCustomToast("请输入房号");
        } else if (!IDCardUtils.isNumeric(fh)) {
            showCustomToast("房号只能输入数字!");
        } else if (fh.length() > 10) {
            showCustomToast("房号最多输入10位！");
        } else {
            params.addBodyParameter("roomNo", fh);
            HttpUtil.post(this, UrlConfig.RZ_CHANGE, params, new HttpUtil.Ok() {
                @Override
                public void success(String response) {
                    showSuccess("转入住成功");
                    finish();
                }

                @Override
                public void complete(String response) {

                }
            });
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mToolbarManager.createMenu(R.menu.menu_live_in);
        // Return true so that the menu pop up is opened
        return true;
    }

    /**
     * The group id is read and ignored, and all selections go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getGroupId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, layout_ attributes on the item's root are not applied from a parent.
        View view = LayoutInflater.from(this).inflate(R.layout.item_log_detail, null, false);
        return new MyHoler(view);
    }


    @Override
    public void onBindData(BaseViewHolder holder, final int position) {
        final MyHoler item = (MyHoler) holder;
        // The cast requires each element of list to be a JSONObject.
        final JSONObject object = (JSONObject) list.get(position);
        // The path list is rebuilt in full on each bind, so the album always contains every image
        // in list order.
        pathlist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject object1 = (JSONObject) list.get(i);
            pathlist.add(object1.getString("path"));
        }
        ImageUtil.ShowIamge(item.pic, UrlConfig.BASE_IMAGE_URL + object.getString("path"));
        item.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // A single image opens as "image_photo" with its path. Two or more open as
                // "image_album" with the tapped position and every path; for example, tapping the
                // third of four sends position 2.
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
     * Holds the row's ImageView. Its click and long-click overrides do nothing, since the listener
     * is attached to itemView in onBindData.
     */
    class MyHoler extends BaseViewHolder {
        private ImageView pic;

        public MyHoler(View itemView) {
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
