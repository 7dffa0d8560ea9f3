/*
 * Shows one police review record, lets the reviewer pass or reject it, and shows the record's
 * photos in two image lists. init reads the record id and list index from the intent, sets up the
 * person photo list with this activity as its delegate, then calls getData once. getData posts the
 * id and, on success, fills the text fields, toggles the optional rows, shows the review controls
 * only for state "1", and loads enterpriseList and personList into the two grids. The radio
 * buttons set state, and setCommit posts id and state, hands state and index back through
 * setResult and finishes. Tapping a photo opens ImageBrowserActivity with one path or with the
 * whole path list and the tapped position.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.KeZhang;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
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

@ContentView(R.layout.activity_kezhang_detail)
public class KeZhang_Police_Deatil extends BaseTackPhotoActivity implements UITableViewDelegate {

    @ViewInject(R.id.userid)
    private TextView userid;
    @ViewInject(R.id.detail_person)
    private TextView detail_person;
    @ViewInject(R.id.detail_company)
    private TextView detail_company;
    @ViewInject(R.id.detail_time)
    private TextView detail_time;
    @ViewInject(R.id.username)
    private TextView username;
    @ViewInject(R.id.usertel)
    private TextView usertel;
    @ViewInject(R.id.kezhang_detail_commit)
    private Button commit;
    @ViewInject(R.id.pass)
    private RadioButton pass;
    @ViewInject(R.id.nopass)
    private RadioButton nopass;
    @ViewInject(R.id.kezhang_shenheperson)
    private TextView kezhang_shenheperson;
    @ViewInject(R.id.kezhang_shenhecompany)
    private TextView kezhang_shenhecompany;
    @ViewInject(R.id.gridView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.showkezhangpolice_gridView)
    private RecyclerView showkezhangpolice_gridView;
    @ViewInject(R.id.yyzzh)
    private TextView yyzzh;// 营业执照号/组织机构代码
    @ViewInject(R.id.content)
    private TextView content;// 审核意见
    @ViewInject(R.id.ll_shperson)
    private LinearLayout ll_shperson;// 审核人员
    @ViewInject(R.id.ll_shcompany)
    private LinearLayout ll_shcompany;// 审核单位
    @ViewInject(R.id.ll_sh)
    private LinearLayout ll_sh;
    @ViewInject(R.id.ll_company)
    private LinearLayout ll_company;

    @ViewInject(R.id.tixing)
    private TextView tixing;// 是否可疑提醒
    @ViewInject(R.id.kysm)
    private TextView kysm;// 可疑说明
    @ViewInject(R.id.ll_police_kesm)
    private LinearLayout ll_kesm;// 可疑说明

    /**
     * Review result posted by setCommit: 2 by default or after the pass button is tapped, 3 after
     * the no-pass button is tapped.
     */
    int state;
    /**
     * Position passed in by the caller. It is returned unchanged in the result bundle after a
     * successful review.
     */
    private int index;

    @Override
    protected void init() {
        // The company row is always shown on this screen, whatever the layout default is.
        ll_company.setVisibility(View.VISIBLE);
        commit.setText("审     核");
        // Defaulting to 2 means a commit made without touching either radio button posts a pass.
        state = 2;// 通过
        Bundle bundle = getIntent().getExtras();
        // Without extras, id stays null and index stays 0, and both are still used by getData and
        // setCommit.
        if (bundle != null) {
            id = bundle.getString("id");
            index = bundle.getInt("index");
        }
        // The adapter is given this same array, so getData's success callback can append
        // personList into it and then rebind.
        list = new JSONArray();
        recyclerView.setDataSource(list);
        recyclerView.setDelegate(this);
        // A span count of 1 gives a single-column grid.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        getData();
    }

    String id;

    @Event(R.id.pass)
    private void setPass(View view) {
        state = 2;
    }

    @Event(R.id.nopass)
    private void setnoPass(View view) {
        state = 3;
    }

    /**
     * Posts the record id and the current state. Only the success callback acts: it hides the
     * review controls, returns state, index and fromType in a RESULT_OK intent, and closes the
     * screen. complete is left empty.
     */
    @Event(R.id.kezhang_detail_commit)
    private void setCommit(View view) {
        EGRequestParams eParams = new EGRequestParams();
        eParams.addBodyParameter("id", id);
        eParams.addBodyParameter("state", state + "");
        HttpUtil.post(KeZhang_Police_Deatil.this, UrlConfig.CONDUIT_POLICE_SHENHE, eParams, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                showSuccess("审核完成");
                ll_sh.setVisibility(View.GONE);
                commit.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putInt("state", state);
                bundle.putInt("index", index);
                bundle.putInt("fromType", 1);// 表示从审核返回
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                KeZhang_Police_Deatil.this.finish();
            }

            @Override
            public void complete(String data) {

            }
        });

    }

    JSONArray list;

    /**
     * Loads the record for id and fills the screen when the response arrives. It is called only
     * from init, so personList is appended to list only once.
     */
    private void getData() {
        EGRequestParams eParams = new EGRequestParams();
        eParams.addBodyParameter("id", id);
        HttpUtil.post(KeZhang_Police_Deatil.this, UrlConfig.CONDUIT_POLICE_DETAIL, eParams, new HttpUtil.Ok() {


            @Override
            public void success(String data) {
                JSONObject object = JSON.parseObject(data);
                username.setText(Helper.value(object.getString("handingName"), ""));
                usertel.setText(Helper.value(object.getString("handingTel"), ""));
                detail_person.setText(Helper.value(object.getString("realName")));
                detail_company.setText(Helper.value(object.getString("enterpriseName")));
                // getLongValue yields 0 when createTime is missing, and then the time field keeps
                // its layout text instead of showing a formatted date.
                long time = object.getLongValue("createTime");
                if (time != 0) {
                    detail_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", time));
                }
                userid.setText(Helper.value(object.getString("handingId"), ""));
                yyzzh.setText(Helper.value(object.getString("licenseNo"), ""));// 营业执照号/组织机构代码
                content.setText(Helper.value(object.getString("content"), ""));// 审核意见
                // The reviewer and review-unit rows are shown only when the server sends a
                // non-empty optUser or orgName.
                if (StringUtils.isEmpty(object.getString("optUser"))) {
                    ll_shperson.setVisibility(View.GONE);
                } else {
                    ll_shperson.setVisibility(View.VISIBLE);
                    kezhang_shenheperson.setText(Helper.value(object.getString("optUser"), ""));// 审核人员
                }
                if (StringUtils.isEmpty(object.getString("orgName"))) {
                    ll_shcompany.setVisibility(View.GONE);
                } else {
                    ll_shcompany.setVisibility(View.VISIBLE);
                    kezhang_shenhecompany.setText(Helper.value(object.getString("orgName"), ""));// 审核单位
                }
                // 是否可疑提醒*******************
                String istx = object.getString("isSuspicious");
                // "1" shows 是 and the explanation row, and "2" shows 否 and hides it. Any other
                // value leaves both as the layout set them, while kysm is filled in either case.
                if ("1".equals(istx)) {
                    tixing.setText("是");
                    ll_kesm.setVisibility(View.VISIBLE);
                } else if ("2".equals(istx)) {
                    tixing.setText("否");
                    ll_kesm.setVisibility(View.GONE);
                }
                kysm.setText(Helper.value(object.getString("suspiciousRemarks"), ""));// 可疑说明
                String types = object.getString("state");
                // The radio buttons and commit button are made visible only when the record state
                // is "1". For any other state they keep their layout visibility.
                if (types.equals("1")) {
                    ll_sh.setVisibility(View.VISIBLE);
                    commit.setVisibility(View.VISIBLE);
                }
                // showkezhangpic replaces showkezhanglist with a fresh array and a new delegate
                // before the items are copied in, so the grid is bound to that new array.
                JSONArray arrays = object.getJSONArray("enterpriseList");
                if (arrays != null) {
                    showkezhangpolice_gridView.setVisibility(View.VISIBLE);
                    showkezhangpic();
                    showkezhanglist.clear();
                    showkezhanglist.addAll(arrays);
                    if (showkezhanglist != null && showkezhanglist.size() > 0) {
                        showkezhangpolice_gridView.setDataSource(showkezhanglist);
                    }
                } else {
                    showkezhangpolice_gridView.setVisibility(View.GONE);
                }
                JSONArray array = object.getJSONArray("personList");
                if (array != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    list.addAll(array);
                    recyclerView.setDataSource(list);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void complete(String data) {

            }
        });
    }

    JSONArray showkezhanglist;

    /**
     * Sets up the enterpriseList grid with its own anonymous delegate. It reads from
     * showkezhanglist, which it assigns here and getData fills.
     */
    private void showkezhangpic() {
        showkezhanglist = new JSONArray();
        showkezhangpolice_gridView.setDataSource(showkezhanglist);
        showkezhangpolice_gridView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        showkezhangpolice_gridView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(KeZhang_Police_Deatil.this).inflate(R.layout.item_log_detail, null, false);
                return new MyHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int position) {
                MyHolder holder = (MyHolder) baseViewHolder;
                final JSONObject object = (JSONObject) showkezhanglist.get(position);
                // The full path list is rebuilt on every bind, so each click handler gets every
                // path in list order. For example, with three items, tapping the second one sends
                // position 1 and all three paths.
                pathlist = new ArrayList<>();
                for (int i = 0; i < showkezhanglist.size(); i++) {
                    JSONObject objects = (JSONObject) showkezhanglist.get(i);
                    pathlist.add(objects.getString("path"));
                }
                // The image URL is BASE_IMAGE_URL with the item's relative path appended.
                ImageUtil.ShowIamge(holder.pic, (UrlConfig.BASE_IMAGE_URL + object.getString("path")));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // A single image opens as image_photo with its path. Two or more open as
                        // image_album at the tapped position.
                        if (showkezhanglist.size() == 1) {
                            String path = object.getString("path").toString();
                            bundle.putString("image_type", "image_photo");
                            bundle.putString("path", path);
                        } else {
                            bundle.putString("image_type", "image_album");
                            bundle.putInt("position", position);
                            bundle.putSerializable("images", (Serializable) pathlist);
                        }
                        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                    }
                });
            }
        });
    }

    /**
     * Delegate for recyclerView, the personList grid. Both grids use the same item layout and
     * MyHolder.
     */
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_log_detail, null, false);
        return new MyHolder(view);
    }

    /**
     * Path lists handed to the image browser: pathlist for the enterprise grid and pathlist1 for
     * the person grid. Each is rebuilt whenever one of its items is bound.
     */
    private List<String> pathlist;
    private List<String> pathlist1;

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int position) {
        MyHolder holder = (MyHolder) baseViewHolder;
        final JSONObject object = (JSONObject) list.get(position);
        pathlist1 = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject objects = (JSONObject) list.get(i);
            pathlist1.add(objects.getString("path"));
        }
        ImageUtil.ShowIamge(holder.pic, (UrlConfig.BASE_IMAGE_URL + object.getString("path")));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The same single-or-album choice as in the enterprise grid, here counted over
                // list.
                if (list.size() == 1) {
                    String path = object.getString("path").toString();
                    bundle.putString("image_type", "image_photo");
                    bundle.putString("path", path);
                } else {
                    bundle.putString("image_type", "image_album");
                    bundle.putInt("position", position);
                    bundle.putSerializable("images", (Serializable) pathlist1);
                }
                startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
            }
        });
    }

    /**
     * Holds the item's ImageView. Its click and long-click overrides do nothing, because taps are
     * handled by the listener set on itemView in onBindData.
     */
    class MyHolder extends BaseViewHolder {
        private ImageView pic;

        public MyHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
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
