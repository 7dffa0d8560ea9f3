/*
 * Shows one report fetched by its id and, in accept mode, lets the user submit an acceptance
 * opinion for it. init reads the report id and mode from the intent extras, shows or hides the
 * reporter section, then getData posts the id and fills the text views and image grid from the
 * JSON reply. The reply's state and the mode together decide whether the acceptance block or the
 * commit button shows. The commit button opens a bottom sheet whose confirm button calls nopass,
 * which checks the opinion, posts it with the id and closes the screen on success. The activity is
 * its own grid delegate, and each thumbnail opens ImageBrowserActivity.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage.JuBao;

import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.material.drawable.ThemeDrawable;
import com.dordator.android.material.util.ViewUtil;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.models.ImageModel;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述： 我的举报详情页
 *
 */
@ContentView(R.layout.activity_my_jubao_detail)
public class MyJuBaoDetailActivity extends BaseTackPhotoActivity implements UITableViewDelegate {


    @ViewInject(R.id.picRecyclerView)
    private RecyclerView picRecyclerView;
    /**
     * 举报id
     */
    private String id;
    /**
     * Mode: 2 is accept mode, which shows the reporter block and, for a pending report, the commit
     * button; any other value, including the 0 left when there are no extras, is detail mode.
     */
    private int type;


    @ViewInject(R.id.ll_jubao)
    private LinearLayout ll_jubao;
    @ViewInject(R.id.ll_shouli)
    private LinearLayout ll_shouli;

    @ViewInject(R.id.tv_jubao_detail_type)
    private TextView tv_jubao_detail_type;
    @ViewInject(R.id.tv_jubao_detail_time)
    private TextView tv_jubao_detail_time;
    @ViewInject(R.id.tv_jubao_detail_place)
    private TextView tv_jubao_detail_place;
    @ViewInject(R.id.tv_jubao_detail_feature)
    private TextView tv_jubao_detail_feature;
    @ViewInject(R.id.tv_jubao_detail_status)
    private TextView tv_jubao_detail_status;

    @ViewInject(R.id.tv_jubao_detail_deal_person)
    private TextView tv_jubao_detail_deal_person;
    @ViewInject(R.id.tv_jubao_detail_deal_company)
    private TextView tv_jubao_detail_deal_company;
    @ViewInject(R.id.tv_jubao_detail_deal_advice)
    private TextView tv_jubao_detail_deal_advice;
    @ViewInject(R.id.tv_jubao_detail_deal_time)
    private TextView tv_jubao_detail_deal_time;
    @ViewInject(R.id.tv_jubao_detail_jubaoname)
    private TextView tv_jubao_detail_jubaoname;
    @ViewInject(R.id.tv_jubao_detail_deal_jubaosfz)
    private TextView tv_jubao_detail_deal_jubaosfz;
    @ViewInject(R.id.tv_jubao_detail_deal_jubaotel)
    private TextView tv_jubao_detail_deal_jubaotel;

    @ViewInject(R.id.jubaodetail_commit)
    private Button jubaodetail_commit;

    /**
     * Made anew on each commit click; nopass cancels it after a successful post.
     */
    BottomSheetDialog mBottomSheetDialog;
    /**
     * Opinion field of the current sheet; setshouli sets it, so nopass relies on setshouli having
     * run first.
     */
    private EditText nopassopinion;
    private List<ImageModel> list;

    /**
     * Paths of all images in picList, in grid order, handed to the image browser in album mode.
     */
    private List<String> pathlist;
    /**
     * Image objects copied from the reply's imageList; the grid's data source, read by bind
     * position, with each entry's "path" used.
     */
    private JSONArray picList;

    @Override
    protected void init() {
        // With no extras, id stays null and type stays 0, so the page opens in detail mode and
        // getData still runs.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("juBaoId");
            type = bundle.getInt("type");
            if (type == 2) {
                ll_jubao.setVisibility(View.VISIBLE);
            } else {
                ll_jubao.setVisibility(View.GONE);
            }

        }
        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpUtil.post(MyJuBaoDetailActivity.this, UrlConfig.JUBAO_DETAILS, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject obj = JSON.parseObject(str);
                tv_jubao_detail_type.setText(Helper.value(obj.getString("reportRangeStr")));
                // happenTime is read as epoch milliseconds and shown to the minute by stampToDate
                // below.
                tv_jubao_detail_time.setText(stampToDate(Helper.value(obj.getString("happenTime"))));
                tv_jubao_detail_place.setText(Helper.value(obj.getString("reportPlace")));
                tv_jubao_detail_feature.setText(Helper.value(obj.getString("eventDesc")));
                tv_jubao_detail_status.setText(Helper.value(obj.getString("stateStr")));
                tv_jubao_detail_deal_person.setText(Helper.value(obj.getString("acceptUser")));
                tv_jubao_detail_deal_company.setText(Helper.value(obj.getString("acceptOrg")));
                tv_jubao_detail_deal_advice.setText(Helper.value(obj.getString("acceptOpinion")));

                // fastjson's getLongValue gives 0 for a missing key, so the deal time is only set
                // when a positive timestamp came back.
                long shenhetime = obj.getLongValue("acceptTime");

                if (shenhetime > 0) {
                    tv_jubao_detail_deal_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", shenhetime));
                }

                tv_jubao_detail_jubaoname.setText(Helper.value(obj.getString("name")));
                tv_jubao_detail_deal_jubaosfz.setText(Helper.value(obj.getString("idCard")));
                tv_jubao_detail_deal_jubaotel.setText(Helper.value(obj.getString("mobile")));

                // A new array is made on each reply and set as the data source before the
                // delegate, so binding and clicks read this same instance.
                picList = new JSONArray();
                list = new ArrayList<>();
                picRecyclerView.setDataSource(picList);
                picRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(MyJuBaoDetailActivity.this, 3));
                picRecyclerView.setDelegate(MyJuBaoDetailActivity.this);

                JSONArray array = obj.getJSONArray("imageList");
                // Clearing and then copying imageList leaves the grid empty when the reply has no
                // image list.
                picList.clear();
                if (array != null) {
                    picList.addAll(array);
                }
                if (picList != null && picList.size() > 0) {
                    picRecyclerView.setDataSource(picList);
                }

                // "1" is pending and "2" is accepted; any other state changes no visibility here,
                // so the layout's defaults stay.
                String state = obj.getString("state");

                if ("1".equals(state)) {//为未受理
                    // A pending report never shows the acceptance block; only accept mode offers
                    // the commit button.
                    if (type != 2){//为详情时
                        ll_shouli.setVisibility(View.GONE);
                        jubaodetail_commit.setVisibility(View.GONE);
                    }else {//为受理时
                        ll_shouli.setVisibility(View.GONE);
                        jubaodetail_commit.setVisibility(View.VISIBLE);
                    }
                } else if ("2".equals(state)){//为已受理
                    // An accepted report shows the acceptance details and hides the button in both
                    // modes.
                    ll_shouli.setVisibility(View.VISIBLE);
                    jubaodetail_commit.setVisibility(View.GONE);
                }


            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Event(R.id.jubaodetail_commit)
    private void setshouli(View view) {
        // Each click builds a fresh sheet and points nopassopinion at its new EditText.
        mBottomSheetDialog = new BottomSheetDialog(MyJuBaoDetailActivity.this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(MyJuBaoDetailActivity.this).inflate(R.layout.myjubao_onpass, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        nopassopinion= (EditText) v.findViewById(R.id.opinion);
        Button nopass_sure = (Button) v.findViewById(R.id.nopass_sure);
        nopass_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nopass();
            }
        });
        mBottomSheetDialog.contentView(v).show();
    }

    private void nopass() {
        // Checks run on the trimmed text: "  ab " becomes "ab", length 2.
        String nopassion = nopassopinion.getText().toString().trim();
        if (StringUtils.isEmpty(nopassion)) {
            showCustomToast("请输入受理意见！");
        } else if (nopassion.length() > 100) {
            showCustomToast("受理意见最多输入100字符!");
        } else {
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("id", id);
            params.addBodyParameter("acceptOpinion", nopassion);
            // Only a successful post closes the sheet and the screen; the list screen then reloads
            // in its onResume.
            HttpUtil.post(MyJuBaoDetailActivity.this, UrlConfig.JUBAO_DETAILS_AUTH, params, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    mBottomSheetDialog.cancel();
                    finish();
                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }

    /**
     * Parses the string as a decimal millisecond count and formats it in the device's default time
     * zone; "60000" gives 1970-01-01 00:01 in UTC. Text that is not a number makes the Long
     * constructor throw NumberFormatException.
     */
    public static String stampToDate(String stamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long time = new Long(stamp);
        Date date = new Date(time);
        String res = simpleDateFormat.format(date);
        return res;
    }


    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int viewType) {
        // Each cell uses list_item_picture, inflated without a parent.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_picture, null,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int position) {
        MyViewHolder holder = (MyViewHolder) baseViewHolder;
        final JSONObject object = (JSONObject) picList.get(position);

        // Rebuilt from the whole picList on each bind so its order matches the grid positions.
        pathlist = new ArrayList<>();
        for (int j = 0; j < picList.size(); j++) {
                JSONObject object1= (JSONObject) picList.get(j);
            pathlist.add(object1.getString("path"));
        }

            // The delete icon is hidden so the grid is view-only.
            holder.delete.setVisibility(View.INVISIBLE);
            // Stored paths are relative and get BASE_IMAGE_URL prefixed.
            ImageUtil.ShowIamge(holder.addico, UrlConfig.BASE_IMAGE_URL + object.getString("path"));
            holder.addico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    // One image opens as a single photo by path; otherwise album mode gets the
                    // tapped index and all paths, e.g. tapping the second of three sends position
                    // 1 with [p0, p1, p2].
                    if (picList.size() == 1) {
                        String str = object.getString("path").toString();
                        bundle.putString("image_type", "image_photo");
                        bundle.putString("path", str);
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
     * Holds the thumbnail and delete icon; its own click handlers do nothing because clicks are
     * set in onBindData.
     */
    private class MyViewHolder extends BaseViewHolder {

        private ImageView addico;
        private ImageView delete;

        public MyViewHolder(View itemView) {
            super(itemView);

            addico = (ImageView) itemView.findViewById(R.id.addico);
            delete = (ImageView) itemView.findViewById(R.id.delete);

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
