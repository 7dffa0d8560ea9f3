/*
 * Shows one electronic residence-permit application for review and lets the reviewer either record
 * a pass or fail opinion or move the application to another police station. init takes the
 * application id from the intent extras and binds six picture grids and one opinion list to
 * JSONArray fields, then calls getData. getData posts that id and fills the text views, the
 * identity-card images and the section for the application type, refilling those same arrays in
 * place. The trimmed label of check_modify picks the action. With "审   核", qushenhe first requests
 * an opinion record id into shenheId, and the dialog's submit button then sends that id with the
 * chosen status and opinion. With "修   改", which onActivityResult sets after a different station
 * is picked, the county and station ids are posted. Fields carry state between these calls, mainly
 * mID, gajId, pcsId, station, shenheId and shenhe.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.elctronicresidence_check;

import android.content.Intent;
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
import com.dordator.android.material.widget.RadioButton;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.activitys.Comm.PoliceSelectActivity;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.utils.ValueUtils;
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

/**
 * 电子居住证审核
 */

@ContentView(R.layout.activity_elctronicresidence_check)
public class ElctronicresidenceCheckActivity extends BaseAppActivity {
    /**
     * Created again on each click of check_modify while its label reads "审   核"; nothing else in
     * this class reads it.
     */
    private BottomSheetDialog mBottomSheetDialog;
    @ViewInject(R.id.check_name)
    private TextView check_name;
    @ViewInject(R.id.check_ID)
    private TextView check_ID;
    @ViewInject(R.id.img3_ID)
    private ImageView img3_ID;//身份证正面
    @ViewInject(R.id.img4_ID)
    private ImageView img4_ID;//身份证反面
    @ViewInject(R.id.img5_ID)
    private ImageView img5_ID;//人证合一
    @ViewInject(R.id.check_sex)
    private TextView check_sex;
    @ViewInject(R.id.check_phone)
    private TextView check_phone;
    @ViewInject(R.id.check_now_address)
    private TextView check_now_address;
    @ViewInject(R.id.check_detail_address)
    private TextView check_detail_address;
    @ViewInject(R.id.check_police)
    private TextView check_police;
    @ViewInject(R.id.check_police_station)
    private TextView check_police_station;
    @ViewInject(R.id.check_hystate)
    private TextView check_hystate;
    @ViewInject(R.id.check_apply_type)
    private TextView check_apply_type;



    /**
     * Container for the "就居" details; getData makes it visible only when jzzType is 3 and hides it
     * for types 1 and 2.
     */
    @ViewInject(R.id.check_live)
    private LinearLayout check_live;
    @ViewInject(R.id.check_txtLiveType)
    private TextView check_txtLiveType;
    /**
     * Rental sub-section, shown only when jjlx is 1.
     */
    @ViewInject(R.id.check_zu_family)
    private LinearLayout check_zu_family;
    @ViewInject(R.id.check_zf_time)
    private TextView check_zf_time;
    @ViewInject(R.id.check_houseCardRecycleView)
    private RecyclerView check_houseCardRecycleView;
    /**
     * Purchase sub-section; jjlx 2 and jjlx 3 both show it and fill it from the same fields, gfsj
     * and gfhtlist.
     */
    @ViewInject(R.id.check_buy_family)
    private LinearLayout check_buy_family;
    @ViewInject(R.id.check_buy_time)
    private TextView check_buy_time;
    @ViewInject(R.id.check_buyHouseCardRecycleView)
    private RecyclerView check_buyHouseCardRecycleView; //自有房产照片
    /**
     * Employment section, shown only when jzzType is 1.
     */
    @ViewInject(R.id.check_job)
    private LinearLayout check_job;
    @ViewInject(R.id.check_company_name)
    private TextView check_company_name;
    @ViewInject(R.id.check_rs_time)
    private TextView check_rs_time;
    @ViewInject(R.id.check_jobRecycleView)
    private RecyclerView check_jobRecycleView;
    /**
     * School section, shown only when jzzType is 2.
     */
    @ViewInject(R.id.check_school)
    private LinearLayout check_school;
    @ViewInject(R.id.check_school_name)
    private TextView check_school_name;
    @ViewInject(R.id.check_rx_time)
    private TextView check_rx_time;
    @ViewInject(R.id.check_studentCardRecycleView)
    private RecyclerView check_studentCardRecycleView;//学生证
    @ViewInject(R.id.check_liveCardRecycleView)
    private RecyclerView check_liveCardRecycleView; //暂住证
    /**
     * Sub-section for the other living type, shown only when jjlx is 4.
     */
    @ViewInject(R.id.check_qita)
    private LinearLayout check_qita;
    @ViewInject(R.id.check_buyHouseQiTaRecycleView)
    private RecyclerView check_buyHouseQiTaRecycleView; //其他
    /**
     * Overall review stage, set from the detail's state field for values 2 to 5; any other value
     * leaves the layout's text.
     */
    @ViewInject(R.id.check_shtype)
    private TextView check_shtype;

    @ViewInject(R.id.check_shenheResult_RecycleView)
    private RecyclerView check_shenheResult_RecycleView; //审核结果
    /**
     * Its label text selects what shenhe(View) does, and getData hides it when the detail's check
     * field is 1.
     */
    @ViewInject(R.id.check_modify)
    private TextView check_modify;

    /**
     * County id from the detail's "xj" field; it is sent as "area" to the station picker and as
     * xjId by updatePolice, so it stays null until getData's reply arrives.
     */
    private String gajId;
    /**
     * Starts as the detail's "pcs" value and is replaced by the id returned from the station
     * picker.
     */
    private String pcsId;
    /**
     * Set only in qushenhe's success callback; until that reply arrives it is null, and
     * shenheCommitMessage then leaves out the tfDzjzzAuditOpinionId parameter.
     */
    private String shenheId;
    /**
     * Station name loaded by getData; onActivityResult compares the picked name against it to
     * decide whether to switch the button to "修   改".
     */
    private String station;

    /**
     * Backing array of the opinion list; it keeps the same instance, and getData clears and
     * refills it because the delegate reads this field by index.
     */
    private JSONArray list;


    /**
     * Paths of picList1 in display order, rebuilt on every bind in the job grid and passed to the
     * image browser as the album.
     */
    private List<String> pathlist1;
    private List<String> pathlist2;
    private List<String> pathlist3;
    private List<String> pathlist4;
    private List<String> pathlist5;
    private List<String> pathlist6;

    /**
     * Employment pictures from "ldhtlist"; like picList2 to picList6, it is created once in init
     * and only cleared and refilled later, so the delegate that captured the field keeps seeing
     * current data.
     */
    private JSONArray picList1;
    /**
     * Student-card pictures from "xszlist".
     */
    private JSONArray picList2;
    /**
     * Temporary residence pictures from "zszmlist".
     */
    private JSONArray picList3;
    /**
     * Rental contract pictures from "zfhtlist".
     */
    private JSONArray picList4;
    /**
     * Purchase pictures from "gfhtlist", shared by jjlx values 2 and 3.
     */
    private JSONArray picList5;

    /**
     * District part of the current address from the parsed nowAddress; address holds the detail
     * line.
     */
    private String sArea;
    private String address;

    /**
     * Pictures for the other living type from "qtlist".
     */
    private JSONArray picList6;
    /**
     * Every array must exist and be handed to its grid before getData runs, because the network
     * callback only refills these arrays and never creates new ones.
     */
    @Override
    protected void init() {

        // Without extras mID stays null, and getData, qushenhe and updatePolice then send that
        // null as the "id" parameter.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mID = bundle.getString("id");
        }

        picList1 = new JSONArray();
        // The grid gets the empty array now; getData later fills this same instance.
        check_jobRecycleView.setDataSource(picList1);
        // Three columns, so thumbnails wrap three per row: seven pictures take three rows.
        check_jobRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        check_jobRecycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(ElctronicresidenceCheckActivity.this).inflate(R.layout.list_item_picture, parent, false);
                return new MyViewHolder(v);
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int i) {
                // Each cell reads its own entry by adapter position i from the field array.
                final JSONObject object = picList1.getJSONObject(i);

                // The full path list is rebuilt on each bind, so when a cell is tapped it holds
                // every current path; with 3 pictures it becomes [p0, p1, p2].
                pathlist1 = new ArrayList<>();
                for (int j = 0; j < picList1.size(); j++) {
                    JSONObject obj = picList1.getJSONObject(j);
                    pathlist1.add(obj.getString("path"));
                }

                MyViewHolder viewHolder = (MyViewHolder) holder;
                // These thumbnails are read-only here, so the shared picture layout's delete icon
                // is hidden.
                viewHolder.delete.setVisibility(View.GONE);
                // The stored path is relative and is appended to BASE_IMAGE_URL to form the URL
                // that is loaded.
                ImageUtil.ShowIamge(viewHolder.addico, UrlConfig.BASE_IMAGE_URL + object.getString("path"));

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        // One picture opens in single-photo mode with its own path; with more, the
                        // album opens at the tapped index. With 3 pictures, tapping the second
                        // sends position 1 and all three paths.
                        if (picList1.size() == 1) {
                            String path = object.getString("path").toString();
                            bundle.putString("image_type", "image_photo");
                            bundle.putString("path", path);
                        } else {
                            bundle.putString("image_type", "image_album");
                            bundle.putInt("position", i);
                            bundle.putSerializable("images", (Serializable) pathlist1);
                        }
                        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                    }
                });
            }
        });
        //学生证
        picList2 = new JSONArray();
        // Student-card grid; it follows the same bind and tap pattern as the job grid, over
        // picList2 and pathlist2.
        check_studentCardRecycleView.setDataSource(picList2);
        check_studentCardRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        check_studentCardRecycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(ElctronicresidenceCheckActivity.this).inflate(R.layout.list_item_picture, parent, false);
                return new MyViewHolder(v);
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int i) {
                final JSONObject object = picList2.getJSONObject(i);

                // Rebuilt on each bind so the album passed on tap matches picList2's current
                // contents.
                pathlist2 = new ArrayList<>();
                for (int j = 0; j < picList2.size(); j++) {
                    JSONObject obj = picList2.getJSONObject(j);
                    pathlist2.add(obj.getString("path"));
                }

                MyViewHolder viewHolder = (MyViewHolder) holder;
                viewHolder.delete.setVisibility(View.GONE);
                ImageUtil.ShowIamge(viewHolder.addico, UrlConfig.BASE_IMAGE_URL + object.getString("path"));

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        // A single picture opens as one photo, otherwise the album opens at index
                        // i.
                        if (picList2.size() == 1) {
                            String path = object.getString("path").toString();
                            bundle.putString("image_type", "image_photo");
                            bundle.putString("path", path);
                        } else {
                            bundle.putString("image_type", "image_album");
                            bundle.putInt("position", i);
                            bundle.putSerializable("images", (Serializable) pathlist2);
                        }
                        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                    }
                });
            }
        });

        //暂住证
        picList3 = new JSONArray();
        // Temporary residence grid, filled only for jzzType 2 along with the student-card grid.
        check_liveCardRecycleView.setDataSource(picList3);
        check_liveCardRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        check_liveCardRecycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(ElctronicresidenceCheckActivity.this).inflate(R.layout.list_item_picture, parent, false);
                return new MyViewHolder(v);
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int i) {
                final JSONObject object = picList3.getJSONObject(i);

                // Same per-bind rebuild, over picList3.
                pathlist3 = new ArrayList<>();
                for (int j = 0; j < picList3.size(); j++) {
                    JSONObject obj = picList3.getJSONObject(j);
                    pathlist3.add(obj.getString("path"));
                }

                MyViewHolder viewHolder = (MyViewHolder) holder;
                viewHolder.delete.setVisibility(View.GONE);
                ImageUtil.ShowIamge(viewHolder.addico, UrlConfig.BASE_IMAGE_URL + object.getString("path"));

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        // A single picture opens as one photo, otherwise the album opens at index
                        // i.
                        if (picList3.size() == 1) {
                            String path = object.getString("path").toString();
                            bundle.putString("image_type", "image_photo");
                            bundle.putString("path", path);
                        } else {
                            bundle.putString("image_type", "image_album");
                            bundle.putInt("position", i);
                            bundle.putSerializable("images", (Serializable) pathlist3);
                        }
                        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                    }
                });
            }
        });

        //租房合同
        picList4 = new JSONArray();
        // Rental contract grid, filled only when jjlx is 1.
        check_houseCardRecycleView.setDataSource(picList4);
        check_houseCardRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        check_houseCardRecycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(ElctronicresidenceCheckActivity.this).inflate(R.layout.list_item_picture, parent, false);
                return new MyViewHolder(v);
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int i) {
                final JSONObject object = picList4.getJSONObject(i);

                // Same per-bind rebuild, over picList4.
                pathlist4 = new ArrayList<>();
                for (int j = 0; j < picList4.size(); j++) {
                    JSONObject obj = picList4.getJSONObject(j);
                    pathlist4.add(obj.getString("path"));
                }

                MyViewHolder viewHolder = (MyViewHolder) holder;
                viewHolder.delete.setVisibility(View.GONE);
                ImageUtil.ShowIamge(viewHolder.addico, UrlConfig.BASE_IMAGE_URL + object.getString("path"));

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        // A single picture opens as one photo, otherwise the album opens at index
                        // i.
                        if (picList4.size() == 1) {
                            String path = object.getString("path").toString();
                            bundle.putString("image_type", "image_photo");
                            bundle.putString("path", path);
                        } else {
                            bundle.putString("image_type", "image_album");
                            bundle.putInt("position", i);
                            bundle.putSerializable("images", (Serializable) pathlist4);
                        }
                        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                    }
                });
            }
        });

        //房产证明
        picList5 = new JSONArray();
        // Purchase grid, filled for jjlx 2 and 3 from gfhtlist.
        check_buyHouseCardRecycleView.setDataSource(picList5);
        check_buyHouseCardRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        check_buyHouseCardRecycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(ElctronicresidenceCheckActivity.this).inflate(R.layout.list_item_picture, parent, false);
                return new MyViewHolder(v);
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int i) {
                final JSONObject object = picList5.getJSONObject(i);

                // Same per-bind rebuild, over picList5.
                pathlist5 = new ArrayList<>();
                for (int j = 0; j < picList5.size(); j++) {
                    JSONObject obj = picList5.getJSONObject(j);
                    pathlist5.add(obj.getString("path"));
                }

                MyViewHolder viewHolder = (MyViewHolder) holder;
                viewHolder.delete.setVisibility(View.GONE);
                ImageUtil.ShowIamge(viewHolder.addico, UrlConfig.BASE_IMAGE_URL + object.getString("path"));

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        // A single picture opens as one photo, otherwise the album opens at index
                        // i.
                        if (picList5.size() == 1) {
                            String path = object.getString("path").toString();
                            bundle.putString("image_type", "image_photo");
                            bundle.putString("path", path);
                        } else {
                            bundle.putString("image_type", "image_album");
                            bundle.putInt("position", i);
                            bundle.putSerializable("images", (Serializable) pathlist5);
                        }
                        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                    }
                });
            }
        });
        //其他
        picList6 = new JSONArray();
        // Grid for the other living type, filled only when jjlx is 4.
        check_buyHouseQiTaRecycleView.setDataSource(picList6);
        check_buyHouseQiTaRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        check_buyHouseQiTaRecycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(ElctronicresidenceCheckActivity.this).inflate(R.layout.list_item_picture, parent, false);
                return new MyViewHolder(v);
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int i) {
                final JSONObject object = picList6.getJSONObject(i);

                // Same per-bind rebuild, over picList6.
                pathlist6 = new ArrayList<>();
                for (int j = 0; j < picList6.size(); j++) {
                    JSONObject obj = picList6.getJSONObject(j);
                    pathlist6.add(obj.getString("path"));
                }

                MyViewHolder viewHolder = (MyViewHolder) holder;
                viewHolder.delete.setVisibility(View.GONE);
                ImageUtil.ShowIamge(viewHolder.addico, UrlConfig.BASE_IMAGE_URL + object.getString("path"));

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        // A single picture opens as one photo, otherwise the album opens at index
                        // i.
                        if (picList6.size() == 1) {
                            String path = object.getString("path").toString();
                            bundle.putString("image_type", "image_photo");
                            bundle.putString("path", path);
                        } else {
                            bundle.putString("image_type", "image_album");
                            bundle.putInt("position", i);
                            bundle.putSerializable("images", (Serializable) pathlist6);
                        }
                        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                    }
                });
            }
        });

        //审核结果
        list = new JSONArray();
        // Opinion history list; it is hidden by getData when the detail has no
        // tfDzjzzAuditOpinionList entries.
        check_shenheResult_RecycleView.setDataSource(list);
        // One span, so each opinion takes a full row.
        check_shenheResult_RecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        check_shenheResult_RecycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(ElctronicresidenceCheckActivity.this).inflate(R.layout.check_result_item, parent, false);
                return new MyViewHolder1(v);
            }

            @Override
            public void onBindData(BaseViewHolder holder, int position) {
                JSONObject object = list.getJSONObject(position);
                MyViewHolder1 viewHolder = (MyViewHolder1) holder;
                viewHolder.item_check_person_name.setText(Helper.value(object.getString("username"),""));
                // State 1 shows the pass background and text and state 2 the fail ones; any other
                // value leaves both as they already are on the row.
                int shenheResult = object.getIntValue("state");
                if(shenheResult == 1){
                    viewHolder.shenhe_mains.setBackgroundResource(R.drawable.check_success);
                    viewHolder.item_check_result.setText("审核通过");
                }else if(shenheResult == 2){
                    viewHolder.shenhe_mains.setBackgroundResource(R.drawable.check_fail);
                    viewHolder.item_check_result.setText("审核不通过");
                }

                long times = object.getLongValue("audittime");
                // An audittime of 0 or a missing one clears the date text.
                if(times>0){
                    viewHolder.item_check_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd",times));
                }else{
                    viewHolder.item_check_time.setText("");
                }

                viewHolder.item_check_remark.setText(Helper.value(object.getString("opinion"),""));
            }
        });


        // Called last so that the reply fills arrays whose grids and delegates are already in
        // place.
        getData();
    }

    /**
     * Opens the station picker for the county in gajId; the choice comes back through
     * onActivityResult.
     */
    @Event(R.id.check_police_station)
    private void selectPoliceStation(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("area", gajId);
        startActivityForResult(PoliceSelectActivity.class, "派出所", bundle);
    }


    /**
     * Thumbnail cell of the picture grids; its own click handlers do nothing, because taps are
     * handled by listeners set on itemView in each onBindData.
     */
    private class MyViewHolder extends BaseViewHolder {

        private ImageView addico;
        private ImageView delete;

        public MyViewHolder(View view) {
            super(view);
            addico = (ImageView) view.findViewById(R.id.addico);
            delete = (ImageView) view.findViewById(R.id.delete);

        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Row of the opinion list holding the reviewer name, result, date, remark and the container
     * whose background shows pass or fail.
     */
    private class MyViewHolder1 extends BaseViewHolder {

        private TextView item_check_person_name;
        private TextView item_check_result;
        private TextView item_check_time;
        private TextView item_check_remark;
        private LinearLayout shenhe_mains;

        public MyViewHolder1(View view) {
            super(view);
            item_check_person_name = (TextView) view.findViewById(R.id.item_check_person_name);
            item_check_result = (TextView) view.findViewById(R.id.item_check_result);
            item_check_time = (TextView) view.findViewById(R.id.item_check_time);
            item_check_remark = (TextView) view.findViewById(R.id.item_check_remark);
            shenhe_mains = (LinearLayout) view.findViewById(R.id.shenhe_mains);
        }
        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Review result to submit: 1 for pass and 2 for fail. It starts at 1, so submitting without
     * touching a radio button sends a pass, and a previous choice carries over to the next dialog.
     */
    private int shenhe = 1;
    /**
     * check_yes, check_no and check_sure are looked up again on each review click.
     */
    private RadioButton check_yes;
    private RadioButton check_no;
    private Button check_sure;

    private EditText check_opinion;
    /**
     * Compares the exact trimmed label, including the three inner spaces; any other label text
     * does nothing.
     */
    @Event(R.id.check_modify)
    private void shenhe(View v) {
        String check = check_modify.getText().toString().trim();
        if(check.equals("审   核")) {
            // The record-id request is sent before the form is wired, and its reply sets shenheId
            // asynchronously; a submit before that reply carries no id.
            qushenhe(mID);
            mBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.elctronicresidence_check_shenhe_item, null);
            ViewUtil.setBackground(dialogView, new ThemeDrawable(R.array.bg_window));

            check_opinion = (EditText) findViewById(R.id.check_opinion);

            check_yes = (RadioButton) findViewById(R.id.check_yes);
            check_no = (RadioButton) findViewById(R.id.check_no);
            check_sure = (Button) findViewById(R.id.check_sure);

            // Choosing pass sets shenhe to 1.
            check_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shenhe = 1;
                }
            });
            // Choosing fail sets shenhe to 2.
            check_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shenhe = 2;
                }
            });

            check_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // read the opinion when submitting, not when the form is set up
                    String opinions = check_opinion.getText().toString().trim();
                    // Passes whatever shenheId holds at tap time together with the current shenhe
                    // value.
                    shenheCommitMessage(shenheId, shenhe, opinions);

                }
            });

        }else if(check.equals("修   改")){
            // This label is set only by onActivityResult when the picked station's name differs
            // from the loaded one.
            updatePolice();
        }
    }
    /**
     * pcsId holds the picker's id from onActivityResult here, while gajId is still the county id
     * loaded by getData.
     */
    private void updatePolice(){
        EGRequestParams params = new EGRequestParams();
        // The application id and the station ids are added only when both the county id and the
        // station id are present.
        // Otherwise the request is posted with no body parameters.
        if(!StringUtils.isEmpty(gajId) && !StringUtils.isEmpty(pcsId)) {
            params.addBodyParameter("id", mID);
            params.addBodyParameter("xjId",gajId);
            params.addBodyParameter("pcsId",pcsId);
        }
        HttpUtil.post(this, UrlConfig.ELC_GA_UPDATE_POLICESTSTION, params, new HttpUtil.Ok() {
            @Override
            public void success(String json) {

            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * A fail (2) needs a non-empty opinion, so fail with "" only shows a toast and sends nothing.
     * A pass (1) with "" still posts status "1" and an empty Opinion.
     */
    private void shenheCommitMessage(String id, int checkResult, String opinion) {
        EGRequestParams params = new EGRequestParams();
        // An empty or null id is left out of the request and not treated as an error.
        if (!StringUtils.isEmpty(id))
            params.addBodyParameter("tfDzjzzAuditOpinionId", id);

        if (checkResult == 2 && StringUtils.isEmpty(opinion)) {
            showCustomToast("请输入审核意见");
            return;
        } else {
            // The status goes out as text through string concatenation, so 2 becomes "2".
            params.addBodyParameter("status", checkResult + "");
            params.addBodyParameter("Opinion", opinion);
        }

        HttpUtil.post(this, UrlConfig.ELC_GA_CHECK, params, new HttpUtil.Ok() {
            @Override
            public void success(String json) {

                showCustomToast("审核完成");
                // After a successful submit the toast is shown and the activity closes.
                finish();
            }

            @Override
            public void complete(String str) {
            }
        });
    }

    /**
     * Posts the application id and keeps the "id" field of the reply object as shenheId for the
     * later submit.
     */
    private void qushenhe(String mID) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", mID);
        HttpUtil.post(this, UrlConfig.ELC_GA_QU_CHECK, params, new HttpUtil.Ok() {
            @Override
            public void success(String json) {
                JSONObject object = JSON.parseObject(json);
                shenheId = object.getString("id");
            }

            @Override
            public void complete(String str) {
            }
        });
    }

    /**
     * Application id read from the intent extras; getData, qushenhe and updatePolice all send it
     * as "id".
     */
    private String mID;
    /**
     * Posts mID and fills the whole screen from the reply object; every list is refilled by
     * clearing and adding into the arrays created in init.
     */
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", mID);
        HttpUtil.post(this, UrlConfig.ELC_GA_CHECK_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String json) {
                JSONObject object = JSON.parseObject(json);
                // Only check == 1 hides the action button; any other value, including a missing
                // field that reads as 0, shows it.
                int check = object.getIntValue("check");
                if(check == 1){
                    check_modify.setVisibility(View.GONE);
                }else {
                    check_modify.setVisibility(View.VISIBLE);
                }
                check_name.setText(Helper.value(object.getString("name"),""));
                check_ID.setText(Helper.value(object.getString("idCard"),""));

                // sort 0 goes to the front-side view and sort 2 to the back-side view; other sort
                // values such as 1 are skipped. Each listener captures its own final path.
                JSONArray array = object.getJSONArray("idCardImg");
                for(int i = 0; array != null && i < array.size(); i++){
                    JSONObject object1 = array.getJSONObject(i);
                    int sort = object1.getIntValue("sort");
                    final String path = object1.getString("path");
                    if(sort == 0){
                        ImageUtil.ShowIamge(img3_ID,UrlConfig.BASE_IMAGE_URL + path);
                        img3_ID.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showImage(path);
                            }
                        });
                    }else if(sort == 2){
                        ImageUtil.ShowIamge(img4_ID,UrlConfig.BASE_IMAGE_URL + path);
                        img4_ID.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showImage(path);
                            }
                        });
                    }
                }
                // Optional object; when it is absent the combined-photo view keeps no image and
                // gets no click listener.
                JSONObject sc_ID = object.getJSONObject("idCardPhotolist");
                if(sc_ID != null) {
                    final String path = sc_ID.getString("path");
                    ImageUtil.ShowIamge(img5_ID, UrlConfig.BASE_IMAGE_URL + path);
                    img5_ID.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showImage(path);
                        }
                    });
                }
                // Codes 0, 1 and 2 map to unknown, male and female; any other code leaves the text
                // unchanged.
                int sex = object.getIntValue("sex");
                        if(sex == 0){
                            check_sex.setText("未知");
                        }else if(sex==1){
                            check_sex.setText("男");
                        }else if(sex == 2){
                            check_sex.setText("女");
                        }
                check_phone.setText(Helper.value(object.getString("linkPhone"),""));

                // nowAddress holds a JSON string that is parsed again into AddressModel; an empty
                // value leaves both address views unchanged.
                String nowArea = object.getString("nowAddress");
                if(!StringUtils.isEmpty(nowArea)) {
                    AddressModel am = JSON.parseObject(nowArea, AddressModel.class);
                    if (am != null) {
                        sArea = Helper.value(ValueUtils.getValue(am.getAddressName()), "");
                        check_now_address.setText(sArea);
                        address = Helper.value(ValueUtils.getValue(am.getAddressDetail()), "");
                        check_detail_address.setText(address);
                    }
                }

                // Kept for the station picker and for updatePolice.
                gajId = object.getString("xj");
                check_police.setText(Helper.value(object.getString("xjName"),""));

                pcsId = object.getString("pcs");
                // Kept so onActivityResult can detect a change of station.
                station = object.getString("pcsName");
                check_police_station.setText(Helper.value(station,""));
                check_hystate.setText(Helper.value(object.getString("mary"),""));

                // jzzType 1, 2 and 3 each show one section and hide the other two; any other value
                // changes no visibility.
                int type = object.getIntValue("jzzType");
                if(type == 1){
                    check_apply_type.setText("就业");
                    check_job.setVisibility(View.VISIBLE);
                    check_school.setVisibility(View.GONE);
                    check_live.setVisibility(View.GONE);
                    check_company_name.setText(Helper.value(object.getString("dwmc"),""));
                    // A missing or zero rssj leaves the text untouched. This date is the only one
                    // shown with time of day; the others use yyyy-MM-dd.
                    long time = object.getLongValue("rssj");
                    if(time > 0) {
                        check_rs_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", time));
                    }
                    // Cleared first so a reply with no ldhtlist shows an empty grid and does not
                    // keep earlier pictures.
                    picList1.clear();
                    JSONArray array1 = object.getJSONArray("ldhtlist");
                    if(array1 != null && array1.size()>0){
                        picList1.addAll(array1);
                    }
                    check_jobRecycleView.setDataSource(picList1);
                }else if(type == 2){
                    check_apply_type.setText("就学");
                    check_school.setVisibility(View.VISIBLE);
                    check_job.setVisibility(View.GONE);
                    check_live.setVisibility(View.GONE);
                    check_school_name.setText(Helper.value(object.getString("xxmc"),""));
                    // A missing or zero rxsj leaves the enrolment date untouched.
                    long tiem1 = object.getLongValue("rxsj");
                    if(tiem1>0) {
                        check_rx_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd",tiem1));
                    }

                    picList2.clear();
                    JSONArray array2 = object.getJSONArray("xszlist");
                    if(array2!=null && array2.size()>0){
                        picList2.addAll(array2);
                    }
                    check_studentCardRecycleView.setDataSource(picList2);

                    // The school case fills two grids, the student-card one and the temporary
                    // residence one.
                    picList3.clear();
                    JSONArray array3 = object.getJSONArray("zszmlist");
                    if(array3!=null && array3.size()>0){
                        picList3.addAll(array3);
                    }
                    check_liveCardRecycleView.setDataSource(picList3);
                }else if(type == 3){
                    check_apply_type.setText("就居");
                    check_school.setVisibility(View.GONE);
                    check_job.setVisibility(View.GONE);
                    check_live.setVisibility(View.VISIBLE);

                    // jjlx 1 to 4 selects rental, purchase, 寄居 or other; any other value leaves
                    // all three sub-sections unchanged.
                    int familyType = object.getIntValue("jjlx");
                    if(familyType == 1){
                        check_txtLiveType.setText("租居");
                        check_zu_family.setVisibility(View.VISIBLE);
                        check_buy_family.setVisibility(View.GONE);
                        check_qita.setVisibility(View.GONE);

                        long time2 = object.getLongValue("zlsj");
                        if(time2>0) {
                            check_zf_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd", time2));
                        }

                        picList4.clear();
                        JSONArray array4 = object.getJSONArray("zfhtlist");
                        if(array4!=null && array4.size()>0){
                            picList4.addAll(array4);
                        }
                        check_houseCardRecycleView.setDataSource(picList4);
                    }else if(familyType == 2){
                        check_txtLiveType.setText("自购");
                        check_buy_family.setVisibility(View.VISIBLE);
                        check_zu_family.setVisibility(View.GONE);
                        check_qita.setVisibility(View.GONE);
                        long time3 = object.getLongValue("gfsj");
                        if(time3 > 0 ){
                            check_buy_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd",time3));
                        }
                        picList5.clear();
                        JSONArray array5 = object.getJSONArray("gfhtlist");
                        if(array5!= null && array5.size() > 0){
                            picList5.addAll(array5);
                        }
                        check_buyHouseCardRecycleView.setDataSource(picList5);
                    }else if(familyType == 3){
                        // Shares the purchase views and the gfsj and gfhtlist fields with jjlx 2,
                        // so only the label text differs.
                        check_txtLiveType.setText("寄居");
                        check_buy_family.setVisibility(View.VISIBLE);
                        check_zu_family.setVisibility(View.GONE);
                        check_qita.setVisibility(View.GONE);
                        long time4 = object.getLongValue("gfsj");
                        if(time4 > 0 ){
                            check_buy_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd",time4));
                        }
                        picList5.clear();
                        JSONArray array5 = object.getJSONArray("gfhtlist");
                        if(array5!= null && array5.size() > 0){
                            picList5.addAll(array5);
                        }
                        check_buyHouseCardRecycleView.setDataSource(picList5);
                    }else if(familyType == 4){
                        check_txtLiveType.setText("其他");
                        check_buy_family.setVisibility(View.GONE);
                        check_zu_family.setVisibility(View.GONE);
                        check_qita.setVisibility(View.VISIBLE);
                        picList6.clear();
                        JSONArray array6 = object.getJSONArray("qtlist");
                        if(array6!= null && array6.size() > 0){
                            picList6.addAll(array6);
                        }
                        check_buyHouseQiTaRecycleView.setDataSource(picList6);
                    }
                }

                // Maps 2 to 5 onto the stage text. Only the final pass and fail states set a text
                // colour, given as opaque ARGB values.
                int state = object.getIntValue("state");
                if(state == 2){
                    check_shtype.setText("派出所审核");
                }else if(state == 3){
                    check_shtype.setText("县局审核");
                }else if(state == 4){
                    check_shtype.setText("审核通过");
                    check_shtype.setTextColor(0xff63bc34);
                }else if(state == 5){
                    check_shtype.setText("审核不通过");
                    check_shtype.setTextColor(0xffff0501);
                }

                list.clear();
                JSONArray array7 = object.getJSONArray("tfDzjzzAuditOpinionList");
                // A null or empty opinion array hides the list; the cleared array is still handed
                // back to it.
                if(array7 != null && array7.size() > 0) {
                    check_shenheResult_RecycleView.setVisibility(View.VISIBLE);
                    list.addAll(array7);
                }else {
                    check_shenheResult_RecycleView.setVisibility(View.GONE);
                }
                check_shenheResult_RecycleView.setDataSource(list);
            }

            @Override
            public void complete(String str) {
            }
        });
    }

    /**
     * Opens a single image in the browser in photo mode; it is used by the three identity-card
     * views.
     */
    private void showImage(String path){
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_photo");
        bundle.putString("path", path);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }


    /**
     * Any request code is accepted, and only a reply whose "type" is "police_select" is read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String type = bundle.getString("type");
                if ("police_select".equals(type)) {
                    // pcsId is replaced even when the same station is picked again.
                    pcsId = bundle.getString("id");
                    String name = bundle.getString("name");
                    check_police_station.setText(name);
                    // The label switches only when the name differs from the loaded station. With
                    // station "A", picking "B" shows "修   改", and picking "A" afterwards does not
                    // restore "审   核".
                    if(!name.equals(station)){
                        check_modify.setText("修   改");
                    }
                }
            }
        }
    }
}
