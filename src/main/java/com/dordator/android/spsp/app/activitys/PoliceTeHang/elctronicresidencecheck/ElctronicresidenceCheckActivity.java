/*
 * Shows one electronic residence permit application for review and lets the reviewer approve or
 * reject it, or move it to another police bureau and station. init reads the "id" extra into mID
 * and binds six picture grids and an audit-opinion list to JSONArray fields. It then calls
 * getData, which posts mID to the detail endpoint and fills the views, the state field and those
 * arrays in place. The text of check_modify picks the action: "审   核" calls qushenhe to fetch
 * shenheId and opens a bottom sheet whose confirm button calls shenheCommitMessage, while "修   改"
 * calls updatePolice. onActivityResult switches the text to "修   改" when a different unit is
 * picked. Each successful submission returns RESULT_OK with fromType 1 and finishes.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.elctronicresidencecheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.material.drawable.ThemeDrawable;
import com.dordator.android.material.util.ViewUtil;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.CivilExplosives.PcsSlelctActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosivesProfit.SelectPoliceActivity;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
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

@ContentView(R.layout.activity_elctronicresidence_check)
public class ElctronicresidenceCheckActivity extends BaseAppActivity {

    //控件的声明


    //基本信息
    @ViewInject(R.id.check_apply_type)
    private TextView check_apply_type;//申请类型
    @ViewInject(R.id.check_name)
    private TextView check_name;//姓名
    @ViewInject(R.id.check_ID)
    private TextView check_ID;//身份证号
    @ViewInject(R.id.check_residence)
    private TextView check_residence;//户籍地
    @ViewInject(R.id.check_residence_address)
    private TextView check_residence_address;//户籍地详址
    @ViewInject(R.id.check_nation)
    private TextView check_nation;//民族
    @ViewInject(R.id.check_sex)
    private TextView check_sex;//性别
    @ViewInject(R.id.check_phone)
    private TextView check_phone;//联系电话
    /**
     * Current-area name parsed from the nowAddress JSON in getData; it is only written and shown.
     */
    private String sArea;
    @ViewInject(R.id.check_now_address)
    private TextView check_now_address;//现住地
    /**
     * Detailed current address from the same nowAddress JSON as sArea.
     */
    private String address;
    @ViewInject(R.id.check_detail_address)
    private TextView check_detail_address;//具体详址
    /**
     * Starts as the server's "xj" value and is replaced by the bureau picker's "PoliceValue". It
     * is passed to the station picker as "id" and posted as xjId by updatePolice.
     */
    private String gajId;//选择的公安局ID
    /**
     * Name of the bureau last accepted. onActivityResult compares a newly picked name against it
     * to decide whether the station must be cleared.
     */
    private String gajName;//选择的公安局名称
    @ViewInject(R.id.check_police)
    private TextView check_police;//公安局
    @ViewInject(R.id.layout_check_police)
    private LinearLayout layout_check_police;//点击选择公安局
    /**
     * Starts as the server's "pcs" value and is replaced by the station picker's "id". It is
     * posted as pcsId by updatePolice.
     */
    private String pcsId;//选择的派出所的ID
    /**
     * Station name loaded from the server. onActivityResult compares picks against it but never
     * updates it, so it stays the loaded value.
     */
    private String station;//选择的派出所的名称
    @ViewInject(R.id.check_police_station)
    private TextView check_police_station;//派出所
    @ViewInject(R.id.check_hystate)
    private TextView check_hystate;//婚姻状态
    @ViewInject(R.id.img3_ID)
    private ImageView img3_ID;//身份证人像面
    @ViewInject(R.id.img4_ID)
    private ImageView img4_ID;//身份证国徽面
    @ViewInject(R.id.img6_ID)
    private ImageView img6_ID;//承诺书
    @ViewInject(R.id.img5_ID)
    private ImageView img5_ID;//照片



    //就业
    private JSONArray picList1;//劳动合同
    @ViewInject(R.id.check_jobRecycleView)
    private RecyclerView check_jobRecycleView; //就业正确添加布局的RecycleView
    @ViewInject(R.id.check_company_name)
    private TextView check_company_name;//单位名称
    /**
     * Rebuilt on each bind from every entry's "path", so it always lists the whole grid. It is
     * sent to the image browser when the grid holds more than one picture.
     */
    private List<String> pathlist1;//图片的地址
    @ViewInject(R.id.check_rs_time)
    private TextView check_rs_time;//入职时间
    @ViewInject(R.id.check_job)
    private LinearLayout check_job;//就业类型
    //就学
    private JSONArray picList2;//
    @ViewInject(R.id.check_studentCardRecycleView)
    private RecyclerView check_studentCardRecycleView; //学生证
    /**
     * Full path list of picList2, rebuilt on each bind for album browsing.
     */
    private List<String> pathlist2;//图片的地址
    @ViewInject(R.id.check_liveCardRecycleView)
    private RecyclerView check_liveCardRecycleView; //暂住证明
    /**
     * Backing array of the temporary-residence-proof grid, filled from "zszmlist" for study
     * applications.
     */
    private JSONArray picList3;//
    @ViewInject(R.id.check_school_name)
    private TextView check_school_name;//学校名称
    /**
     * Full path list of picList3, rebuilt on each bind for album browsing.
     */
    private List<String> pathlist3;//图片的地址
    @ViewInject(R.id.check_rx_time)
    private TextView check_rx_time;//入学时间
    @ViewInject(R.id.check_school)
    private LinearLayout check_school;//就学类型

    //就居
    @ViewInject(R.id.check_live)
    private LinearLayout check_live;//就居类型
    @ViewInject(R.id.check_txtLiveType)
    private TextView check_txtLiveType;//居住类型

    /**
     * Full path list of picList4, rebuilt on each bind for album browsing.
     */
    private List<String> pathlist4;//图片的地址
    @ViewInject(R.id.check_zf_time)
    private TextView check_zf_time;//租房时间
    @ViewInject(R.id.check_zu_family)
    private LinearLayout check_zu_family;//租住家庭
    @ViewInject(R.id.check_houseCardRecycleView)
    private RecyclerView check_houseCardRecycleView; //房产证或者其他租房协议图片RecycleView
    /**
     * Backing array of the rental-proof grid, filled from "zfhtlist" when the living type is 1.
     */
    private JSONArray picList4;


    @ViewInject(R.id.check_buyHouseCardRecycleView)
    private RecyclerView check_buyHouseCardRecycleView; //购房证明图片RecycleView
    /**
     * Backing array of the purchase-proof grid, filled from "gfhtlist" for living types 2 and 3.
     */
    private JSONArray picList5;//
    @ViewInject(R.id.check_buy_family)
    private LinearLayout check_buy_family;//自买家庭
    @ViewInject(R.id.check_buy_time)
    private TextView check_buy_time;//买房时间
    /**
     * Full path list of picList5, rebuilt on each bind for album browsing.
     */
    private List<String> pathlist5;//图片的地址
    @ViewInject(R.id.check_qita)
    private LinearLayout check_qita;//其他
    @ViewInject(R.id.check_buyHouseQiTaRecycleView)
    private RecyclerView check_buyHouseQiTaRecycleView; //其他证明图片RecycleView
    /**
     * Backing array of the "other" proof grid, filled from "qtlist" when the living type is 4.
     */
    private JSONArray picList6;//
    private List<String> pathlist6;//图片的地址


//审核意见列表
    @ViewInject(R.id.check_shenheResult_RecycleView)
    private RecyclerView check_shenheResult_RecycleView;//审核意见列表
    /**
     * Audit records shown in the result list. Each record is read for username, state, audittime,
     * orgName and opinion.
     */
    private JSONArray list;//审核的结果列表
    /**
     * Application id from the launching intent. It stays null if the intent has no extras, and
     * getData, qushenhe and updatePolice all post it.
     */
    private String mID;//列表的ID
    @ViewInject(R.id.check_shtype)
    private TextView check_shtype;//初复审的状态
    /**
     * Review stage from the detail response. It is 0 until getData succeeds, so a tap on the
     * review button before then matches neither the state 2 nor the state 3 branch.
     */
    private int state;//这个数据的状态
/**
 * Verdict sent as "status": 1 passes and 2 rejects. selectSheHe resets it to 1 each time, so
 * confirming without touching either radio button submits a pass.
 */
private int shenhe=1;

    @ViewInject(R.id.check_modify)
    private TextView check_modify;//修改
    @ViewInject(R.id.laout_check_police_station)
    private LinearLayout laout_check_police_station;//点击选择派出所
    /**
     * A new dialog is built on every review tap. Only a successful commit cancels it.
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * This and the next three widgets come from the newest bottom sheet and are reassigned each
     * time it opens.
     */
    private RadioButton check_yes;
    private RadioButton check_no;
    private Button check_sure;
    private EditText check_opinion;//意见
    /**
     * Audit-opinion id filled asynchronously by qushenhe. It is still unset if confirm is pressed
     * before that response arrives, and shenheCommitMessage then omits the parameter.
     */
    private String shenheId;


    @Override
    protected void init() {
        Bundle bun = getIntent().getExtras();
        // Without extras mID stays null, and the detail request is still sent with it.
        if (bun != null) {
            mID = bun.getString("id");
        }

        //设置劳动合同的RecycleView
        picList1 = new JSONArray();
        check_jobRecycleView.setDataSource(picList1);
        // FullyGridLayoutManager with three columns lays the pictures out three per row.
        check_jobRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        // Binds labour-contract pictures. The other five picture grids below use the same holder
        // layout and binding, each against its own picList and pathlist.
        check_jobRecycleView.setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View yourOwnView = LayoutInflater.from(ElctronicresidenceCheckActivity.this).inflate(R.layout.list_item_picture,parent,false);
                return new MyViewHolder(yourOwnView);
            }

            @Override
            public void onBindData(final BaseViewHolder viewHolder, final int position) {
                final JSONObject object = picList1.getJSONObject(position);
                // The full path list is rebuilt here, not once after loading, so the album always
                // matches the array's current contents, whatever item is bound first.
                pathlist1 = new ArrayList<>();
                for (int i = 0; i < picList1.size(); i++) {
                    JSONObject jj = picList1.getJSONObject(i);
                    pathlist1.add(jj.getString("path"));
                }

                final MyViewHolder line = (MyViewHolder) viewHolder;
                // The shared picture layout has a delete icon. It is hidden because this screen
                // only views pictures.
                line.delete.setVisibility(View.GONE);
                // Stored paths are relative and are prefixed with BASE_IMAGE_URL for display,
                // while the browser below receives the raw path.
                ImageUtil.ShowIamge(line.addico, UrlConfig.BASE_IMAGE_URL + object.getString("path"));
                line.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // With one picture the browser opens in photo mode with that path.
                        // Otherwise it opens in album mode with the tapped index and every path:
                        // tapping the third of four pictures sends position 2 and four paths.
                        if (picList1.size() == 1) {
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
        });


        //设置学生列表的RecycleVie
        picList2 = new JSONArray();
        check_studentCardRecycleView.setDataSource(picList2);
        check_studentCardRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        // Student-card grid, bound the same way as the labour-contract grid but reading picList2
        // and pathlist2.
        check_studentCardRecycleView.setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View yourOwnView = LayoutInflater.from(ElctronicresidenceCheckActivity.this).inflate(R.layout.list_item_picture,parent,false);
                return new MyViewHolder(yourOwnView);
            }

            @Override
            public void onBindData(final BaseViewHolder viewHolder, final int position) {
                final JSONObject object = picList2.getJSONObject(position);
                pathlist2 = new ArrayList<>();
                for (int i = 0; i < picList2.size(); i++) {
                    JSONObject jj = picList2.getJSONObject(i);
                    pathlist2.add(jj.getString("path"));
                }

                final MyViewHolder line = (MyViewHolder) viewHolder;
                line.delete.setVisibility(View.GONE);
                ImageUtil.ShowIamge(line.addico, UrlConfig.BASE_IMAGE_URL + object.getString("path"));
                line.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        if (picList2.size() == 1) {
                            String path = object.getString("path").toString();
                            bundle.putString("image_type", "image_photo");
                            bundle.putString("path", path);
                        } else {
                            bundle.putString("image_type", "image_album");
                            bundle.putInt("position", position);
                            bundle.putSerializable("images", (Serializable) pathlist2);
                        }
                        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                    }
                });
            }
        });


        //设置暂住证明的RecycleView
        picList3 = new JSONArray();
        check_liveCardRecycleView.setDataSource(picList3);
        check_liveCardRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        // Temporary-residence-proof grid, using picList3 and pathlist3 with the same
        // photo-or-album rule.
        check_liveCardRecycleView.setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View yourOwnView = LayoutInflater.from(ElctronicresidenceCheckActivity.this).inflate(R.layout.list_item_picture,parent,false);
                return new MyViewHolder(yourOwnView);
            }

            @Override
            public void onBindData(final BaseViewHolder viewHolder, final int position) {
                final JSONObject object = picList3.getJSONObject(position);
                pathlist3 = new ArrayList<>();
                for (int i = 0; i < picList3.size(); i++) {
                    JSONObject jj = picList3.getJSONObject(i);
                    pathlist3.add(jj.getString("path"));
                }

                final MyViewHolder line = (MyViewHolder) viewHolder;
                line.delete.setVisibility(View.GONE);
                ImageUtil.ShowIamge(line.addico, UrlConfig.BASE_IMAGE_URL + object.getString("path"));
                line.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        if (picList3.size() == 1) {
                            String path = object.getString("path").toString();
                            bundle.putString("image_type", "image_photo");
                            bundle.putString("path", path);
                        } else {
                            bundle.putString("image_type", "image_album");
                            bundle.putInt("position", position);
                            bundle.putSerializable("images", (Serializable) pathlist3);
                        }
                        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                    }
                });
            }
        });


        //设置租房协议列表的RecycleView
        picList4 = new JSONArray();
        check_houseCardRecycleView.setDataSource(picList4);
        check_houseCardRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        // Rental-proof grid, using picList4 and pathlist4.
        check_houseCardRecycleView.setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View yourOwnView = LayoutInflater.from(ElctronicresidenceCheckActivity.this).inflate(R.layout.list_item_picture,parent,false);
                return new MyViewHolder(yourOwnView);
            }

            @Override
            public void onBindData(final BaseViewHolder viewHolder, final int position) {
                final JSONObject object = picList4.getJSONObject(position);
                pathlist4 = new ArrayList<>();
                for (int i = 0; i < picList4.size(); i++) {
                    JSONObject jj = picList4.getJSONObject(i);
                    pathlist4.add(jj.getString("path"));
                }

                final MyViewHolder line = (MyViewHolder) viewHolder;
                line.delete.setVisibility(View.GONE);
                ImageUtil.ShowIamge(line.addico, UrlConfig.BASE_IMAGE_URL + object.getString("path"));
                line.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        if (picList4.size() == 1) {
                            String path = object.getString("path").toString();
                            bundle.putString("image_type", "image_photo");
                            bundle.putString("path", path);
                        } else {
                            bundle.putString("image_type", "image_album");
                            bundle.putInt("position", position);
                            bundle.putSerializable("images", (Serializable) pathlist4);
                        }
                        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                    }
                });
            }
        });


        //设置购房协议列表的RecycleView
        picList5 = new JSONArray();
        check_buyHouseCardRecycleView.setDataSource(picList5);
        check_buyHouseCardRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        // Purchase-proof grid, using picList5 and pathlist5. It serves both the self-bought and
        // the lodging living types.
        check_buyHouseCardRecycleView.setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View yourOwnView = LayoutInflater.from(ElctronicresidenceCheckActivity.this).inflate(R.layout.list_item_picture,parent,false);
                return new MyViewHolder(yourOwnView);
            }

            @Override
            public void onBindData(final BaseViewHolder viewHolder, final int position) {
                final JSONObject object = picList5.getJSONObject(position);
                pathlist5 = new ArrayList<>();
                for (int i = 0; i < picList5.size(); i++) {
                    JSONObject jj = picList5.getJSONObject(i);
                    pathlist5.add(jj.getString("path"));
                }

                final MyViewHolder line = (MyViewHolder) viewHolder;
                line.delete.setVisibility(View.GONE);
                ImageUtil.ShowIamge(line.addico, UrlConfig.BASE_IMAGE_URL + object.getString("path"));
                line.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        if (picList5.size() == 1) {
                            String path = object.getString("path").toString();
                            bundle.putString("image_type", "image_photo");
                            bundle.putString("path", path);
                        } else {
                            bundle.putString("image_type", "image_album");
                            bundle.putInt("position", position);
                            bundle.putSerializable("images", (Serializable) pathlist5);
                        }
                        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                    }
                });
            }
        });


        //设置其他列表的RecycleView
        picList6 = new JSONArray();
        check_buyHouseQiTaRecycleView.setDataSource(picList6);
        check_buyHouseQiTaRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        // "Other" proof grid, using picList6 and pathlist6.
        check_buyHouseQiTaRecycleView.setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View yourOwnView = LayoutInflater.from(ElctronicresidenceCheckActivity.this).inflate(R.layout.list_item_picture,parent,false);
                return new MyViewHolder(yourOwnView);
            }

            @Override
            public void onBindData(final BaseViewHolder viewHolder, final int position) {
                final JSONObject object = picList6.getJSONObject(position);
                pathlist6 = new ArrayList<>();
                for (int i = 0; i < picList6.size(); i++) {
                    JSONObject jj = picList6.getJSONObject(i);
                    pathlist6.add(jj.getString("path"));
                }

                final MyViewHolder line = (MyViewHolder) viewHolder;
                line.delete.setVisibility(View.GONE);
                ImageUtil.ShowIamge(line.addico, UrlConfig.BASE_IMAGE_URL + object.getString("path"));
                line.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        if (picList6.size() == 1) {
                            String path = object.getString("path").toString();
                            bundle.putString("image_type", "image_photo");
                            bundle.putString("path", path);
                        } else {
                            bundle.putString("image_type", "image_album");
                            bundle.putInt("position", position);
                            bundle.putSerializable("images", (Serializable) pathlist6);
                        }
                        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                    }
                });
            }
        });


        //设置审核结果的RecycleView
        list = new JSONArray();
        check_shenheResult_RecycleView.setDataSource(list);
        // A single column makes the audit records a plain vertical list.
        check_shenheResult_RecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        check_shenheResult_RecycleView.setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View yourOwnView = LayoutInflater.from(ElctronicresidenceCheckActivity.this)
                        .inflate(R.layout.check_result_item, parent, false);
                return new MyViewHolder1(yourOwnView);
            }

            @Override
            public void onBindData(final BaseViewHolder viewHolder, final int position) {
                final JSONObject object = list.getJSONObject(position);
                final MyViewHolder1 line = (MyViewHolder1) viewHolder;
                line.item_check_person_name.setText(Helper.value(object.getString("username"),""));

                // Record state 1 shows the pass background and text, and 2 shows the fail ones.
                // Any other value changes neither view in the holder.
                int shenheResult = object.getIntValue("state");
                if (shenheResult == 1) {
                    line.shenhe_mains.setBackgroundResource(R.drawable.tongguo);
                    line.item_check_result.setText("审核通过");
                }else if (shenheResult == 2) {
                    line.shenhe_mains.setBackgroundResource(R.drawable.butongguo);
                    line.item_check_result.setText("审核不通过");
                }

                // Only a positive timestamp is formatted. A missing value reads as 0 and clears
                // the time text.
                long times = object.getLongValue("audittime");
                if(times>0){
                    line.item_check_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd", times));
                }else{
                    line.item_check_time.setText("");
                }
                // Organisation and opinion go through Helper.value with an empty fallback, like
                // the user name above.
                line.item_check_organization.setText(Helper.value(object.getString("orgName"),""));
                line.item_check_remark.setText(Helper.value(object.getString("opinion"),""));
            }
        });


        // Called last so the views and adapters set up above exist when the response is applied.
        getData();
    }
    //选择公安局
    @Event(R.id.layout_check_police)
    private void selectPolice(View view) {
        // Opens the bureau picker for a result. onActivityResult handles it when the returned
        // "type" is "police_type".
        startActivityForResult(SelectPoliceActivity.class, "公安局", null);
    }
    //选择派出所
    @Event(R.id.laout_check_police_station)
    private void selectPoliceStation(View view) {
        Bundle bundl = new Bundle();
        // Passes the current bureau id under "id". That is the server's value, or the one picked
        // most recently.
        bundl.putString("id", gajId);
        startActivityForResult(PcsSlelctActivity.class, "派出所", bundl);
    }
    //选择审核
    @Event(R.id.check_modify)
    private void selectSheHe(View view) {
        // Resets the verdict to pass before either branch, so a rejection chosen in an earlier
        // sheet does not carry over.
        shenhe=1;
        String check = check_modify.getText().toString().trim();
        //审核
        if(check.equals("审   核")){
            //去审核
            qushenhe(mID);
            mBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
            View customView = LayoutInflater.from(this).inflate(R.layout.elctronicresidence_check_shenhe_item, null);//绑定布局
            ViewUtil.setBackground(customView, new ThemeDrawable(R.array.bg_window));
            LinearLayout layout_check_residence = (LinearLayout) customView.findViewById(R.id.layout_check_residence);//居住证的布局
            // Read by the confirm listener even when hidden; its text is then passed to
            // shenheCommitMessage, which ignores it outside state 2.
            EditText check_residence_no = (EditText) customView.findViewById(R.id.check_residence_no);//居住证编号
            View check_view = customView.findViewById(R.id.check_view);//居住证的布局下面的横线


            //状态 2派出所审核3县局审核4审核通过5审核不通过

            //派出所审核时显示居住证编号
            if (state == 2) {
                layout_check_residence.setVisibility(View.VISIBLE);
                check_view.setVisibility(View.VISIBLE);
            } else if (state == 3) {
                layout_check_residence.setVisibility(View.GONE);
                check_view.setVisibility(View.GONE);
            }


            check_opinion = (EditText) customView.findViewById(R.id.check_opinion);//审核意见（写备注）
            check_yes = (RadioButton) customView.findViewById(R.id.check_yes);
            check_no = (RadioButton) customView.findViewById(R.id.check_no);
            check_sure = (Button) customView.findViewById(R.id.check_sure);


            // Radio clicks only update the shenhe field. The value is read when confirm is
            // pressed.
            check_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //1为审核通过2为审核不通过
                    shenhe=1;
                }
            });
            check_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shenhe=2;

                }
            });

            check_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opinion and permit number are read at confirm time, so edits made up to that
                    // moment are sent.
                    String opinions=(check_opinion.getText()+"").toString().trim();
                    String num=check_residence_no.getText().toString().trim();
                    shenheCommitMessage(shenheId,shenhe,opinions,num);
                }
            });

            // contentView attaches the inflated layout to the new dialog before show displays it.
            mBottomSheetDialog.contentView(customView)
                    .show();

        } else if(check.equals("修   改")){
            //修改(只有状态为2派出所审核的时候才可以修改)
            if(state==2) {
                updatePolice();
            }
        }

    }


    /**
     * 更改派出所
     */
    private void updatePolice() {
        EGRequestParams egr = new EGRequestParams();
        String pcsNmae =  check_police_station.getText().toString().trim();
        if (StringUtils.isEmpty(pcsNmae)) {
            showCustomToast("请选择派出所");
        }else {
            egr.addBodyParameter("id", mID);
            egr.addBodyParameter("xjId", gajId);
            egr.addBodyParameter("pcsId", pcsId);
            // Only success has a body, and complete ignores its response string.
            HttpUtil.post(this, UrlConfig.ELC_GA_UPDATE_POLICESTSTION, egr, new HttpUtil.Ok() {
                @Override
                public void success(String json) {
                    showCustomToast("修改成功");
                    Bundle b = new Bundle();
                    b.putInt("fromType", 1);
                    Intent intent = new Intent();
                    intent.putExtras(b);
                    ElctronicresidenceCheckActivity.this.setResult(RESULT_OK, intent);
                    finish();

                }

                @Override
                public void complete(String responseString) {

                }
            });
        }

    }


    /**
     * 审核提交审核信息
     */
    private void shenheCommitMessage(String tfDzjzzAuditOpinionId,int status,String Opinion,String residentNo) {
        EGRequestParams egr = new EGRequestParams();
        // The opinion id is added only when qushenhe has already filled it.
        if (!StringUtils.isEmpty(tfDzjzzAuditOpinionId)){
            egr.addBodyParameter("tfDzjzzAuditOpinionId", tfDzjzzAuditOpinionId);
        }
        if (state==2&&status==1){
            if (StringUtils.isEmpty(residentNo)){
                showCustomToast("请输入居住证编号");
                return;
            }
            if (residentNo.length()>50){
                showCustomToast("请输入50字符以内的居住证编号");
                return;
            }
            egr.addBodyParameter("residentNo", residentNo);
        }
        if (status==2&&StringUtils.isEmpty(Opinion)){
            showCustomToast("请输入审核意见");
        }else {
            egr.addBodyParameter("status", status + "");
            egr.addBodyParameter("Opinion", Opinion);
            HttpUtil.post(this, UrlConfig.ELC_GA_CHECK, egr, new HttpUtil.Ok() {
                @Override
                public void success(String json) {
                    // The sheet is cancelled before finishing so it does not stay attached to the
                    // finished activity.
                    mBottomSheetDialog.cancel();
                    Bundle b = new Bundle();
                    b.putInt("fromType", 1);
                    Intent intent = new Intent();
                    intent.putExtras(b);
                    ElctronicresidenceCheckActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void complete(String responseString) {

                }
            });
        }
    }

    /**
     * 审核查出审核的ID
     *
     * @param applyId
     */
    private void qushenhe(String applyId) {
        EGRequestParams egr = new EGRequestParams();
        egr.addBodyParameter("id", applyId);
        HttpUtil.post(this, UrlConfig.ELC_GA_QU_CHECK, egr, new HttpUtil.Ok() {
            @Override
            public void success(String json) {
                JSONObject object = JSON.parseObject(json);
                JSONObject tf =object.getJSONObject("tfDzjzzAuditOpinion");
                shenheId = tf.getString("id");
            }

            @Override
            public void complete(String responseString) {

            }
        });
    }

    /**
     * Posts mID and, on success, fills every section of the screen. It also sets state and refills
     * the seven data arrays. Sections whose keys are absent keep their layout defaults.
     */
    private void getData() {
        EGRequestParams egr = new EGRequestParams();
        egr.addBodyParameter("id", mID);
        HttpUtil.post(this, UrlConfig.ELC_GA_CHECK_DETAIL, egr, new HttpUtil.Ok() {
            @Override
            public void success(String json) {
                JSONObject object = JSON.parseObject(json);
                int check = object.getIntValue("check");
                // Hides the action button and disables both pickers. The state block near the end
                // runs later and re-enables the pickers whenever state is 2, whatever "check"
                // says.
                if (check == 1) {//已经审核过的不能再次审核
                    check_modify.setVisibility(View.GONE);
                    laout_check_police_station.setEnabled(false);
                    layout_check_police.setEnabled(false);

                } else {
                    check_modify.setVisibility(View.VISIBLE);
                }


                //基本个人信息
                //姓名
                check_name.setText(Helper.value(object.getString("name"), ""));

                //身份证号
                check_ID.setText(Helper.value(object.getString("idCard"), ""));

                //户籍地
                check_residence.setText(Helper.value(object.getString("residenceAddressName"), ""));

                //户籍地详址
                check_residence_address.setText(Helper.value(object.getString("residenceAddressDetail"), ""));


                //身份证的人像面跟国徽面
                JSONArray idCardImgList = object.getJSONArray("idCardImgList");
                // The loop is guarded against a null list. sort 0 goes to the portrait view and
                // sort 1 to the emblem view, other sorts are ignored, and a later entry with the
                // same sort overwrites an earlier one.
                for (int i = 0; idCardImgList != null && i < idCardImgList.size(); i++) {
                    final JSONObject idCardImgListObj = idCardImgList.getJSONObject(i);
                    int sort = idCardImgListObj.getIntValue("sort");
                    final String path = idCardImgListObj.getString("path");
                    if (sort == 0) {//人像面
                        ImageUtil.ShowIamge(img3_ID, UrlConfig.BASE_IMAGE_URL + path);
                        img3_ID.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showImage(path);

                            }
                        });
                    } else if (sort == 1) {
                        ImageUtil.ShowIamge(img4_ID, UrlConfig.BASE_IMAGE_URL + path);
                        img4_ID.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showImage(path);
                            }
                        });
                    }
                }

                //承诺书
                final String paths = object.getString("idCardImg");
                if (!StringUtils.isEmpty(paths)) {
                    ImageUtil.ShowIamge(img6_ID, UrlConfig.BASE_IMAGE_URL + paths);
                    img6_ID.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击查看大图
                            showImage(paths);
                        }
                    });

                    JSONObject idCardPhotolist = object.getJSONObject("idCardPhotolist");
                    if (idCardPhotolist != null) {
                        //照片
                        final String path = idCardPhotolist.getString("path");
                        // This fully qualified UrlConfig is the same class as the import used
                        // elsewhere.
                        ImageUtil.ShowIamge(img5_ID, com.dordator.android.spsp.base.utils.UrlConfig.BASE_IMAGE_URL + path);
                        img5_ID.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击查看大图
                                showImage(path);
                            }
                        });
                    }
                }

              //民族
                check_nation.setText(Helper.value(object.getString("nationStr"), ""));
              //性别
                int sex =object.getIntValue("sex");
                // sex 0, 1 and 2 map to unknown, male and female. Other values leave the text
                // unchanged.
                if(sex==0) {
                    check_sex.setText("未知");

                }else if(sex==1){
                    check_sex.setText("男");
                }else if(sex==2){
                    check_sex.setText("女");
                }

              //联系电话
               check_phone.setText(Helper.value(object.getString("linkPhone"),""));



                // nowAddress arrives as a JSON string and is parsed into an AddressModel. Empty or
                // null parsing leaves both address views untouched.
                String nowArea =object.getString("nowAddress");
                if(!StringUtils.isEmpty(nowArea)){
                    AddressModel am = JSON.parseObject(nowArea, AddressModel.class);
                    if(am!=null){
                        //现住地
                        sArea = Helper.value(ValueUtils.getValue(am.getAddressName()), "");
                        check_now_address.setText(sArea);

                        //详址
                        address = Helper.value(ValueUtils.getValue(am.getAddressDetail()),"");
                        check_detail_address.setText(address);

                    }
                }

                //公安局
                gajId = object.getString("xj");
                gajName = object.getString("xjName");
                check_police.setText(Helper.value(gajName,""));

             //派出所
                pcsId = object.getString("pcs");
                station = object.getString("pcsName");
                check_police_station.setText(Helper.value(station,""));

              //婚姻状态
                check_hystate.setText(Helper.value(object.getString("mary"),""));




                //申请类型
                //1为就业，2就学，3就居
                int type = object.getIntValue("jzzType");
                if (type == 1) {
                    check_apply_type.setText("就业");
                    check_job.setVisibility(View.VISIBLE);
                    check_school.setVisibility(View.GONE);
                    check_live.setVisibility(View.GONE);

                    //单位名称
                    check_company_name.setText(Helper.value(object.getString("dwmc"),""));

                    //入职时间
                    long time =object.getLongValue("rssj");
                    // Only a positive timestamp is formatted. Unlike the audit list, a missing
                    // time leaves the text as it was.
                    if(time>0){
                        check_rs_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd", time));
                    }

                    //劳动合同
                    picList1.clear();
                    JSONArray ldhtlist = object.getJSONArray("ldhtlist");
                    if (ldhtlist != null && ldhtlist.size() > 0) {
                        picList1.addAll(ldhtlist);
                    }
                    check_jobRecycleView.setDataSource(picList1);
                } else if (type == 2) {
                    check_apply_type.setText("就学");
                    check_school.setVisibility(View.VISIBLE);
                    check_job.setVisibility(View.GONE);
                    check_live.setVisibility(View.GONE);
                    //校名
                    check_school_name.setText(Helper.value(object.getString("xxmc"),""));

                    //入学时间
                    long tiem1  = object.getLongValue("rxsj");
                    if(tiem1>0){
                        check_rx_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd", tiem1));
                    }
                    //学生证明
                    picList2.clear();
                    JSONArray xszlist = object.getJSONArray("xszlist");
                    if (xszlist != null && xszlist.size() > 0) {
                        picList2.addAll(xszlist);
                    }
                    check_studentCardRecycleView.setDataSource(picList2);

                    //暂住证明
                    picList3.clear();
                    JSONArray zszmlist = object.getJSONArray("zszmlist");
                    if (zszmlist != null && zszmlist.size() > 0) {
                        picList3.addAll(zszmlist);
                    }
                    check_liveCardRecycleView.setDataSource(picList3);
                } else if (type == 3) {
                    check_apply_type.setText("就居");
                    check_school.setVisibility(View.GONE);
                    check_job.setVisibility(View.GONE);
                    check_live.setVisibility(View.VISIBLE);




                    int familyType = object.getIntValue("jjlx");
                    //1为租居，2为自购，3为寄居，4为其他
                    if (familyType == 1) {
                        check_txtLiveType.setText("租居");
                        check_zu_family.setVisibility(View.VISIBLE);
                        check_buy_family.setVisibility(View.GONE);
                        check_qita.setVisibility(View.GONE);
                        //租房的时间
                        long time2 = object.getLongValue("zlsj");
                        if(time2>0){
                            check_zf_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd", time2));

                        }

                        //房产证明或者其他租房协议
                        picList4.clear();
                        JSONArray zfhtlist = object.getJSONArray("zfhtlist");
                        if (zfhtlist != null && zfhtlist.size() > 0) {
                            picList4.addAll(zfhtlist);
                        }
                        check_houseCardRecycleView.setDataSource(picList4);


                    } else if (familyType == 2) {
                        check_txtLiveType.setText("自购");
                        check_buy_family.setVisibility(View.VISIBLE);
                        check_zu_family.setVisibility(View.GONE);
                        check_qita.setVisibility(View.GONE);
                        //购房时间
                        long time3  = object.getLongValue("gfsj");
                        if(time3>0){
                            check_buy_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd", time3));
                        }


                        //购房证明
                        picList5.clear();
                        JSONArray gfhtlist = object.getJSONArray("gfhtlist");
                        if (gfhtlist != null && gfhtlist.size() > 0) {
                            picList5.addAll(gfhtlist);
                        }
                        check_buyHouseCardRecycleView.setDataSource(picList5);


                    }else if (familyType == 3) {
                        check_txtLiveType.setText("寄居");
                        check_buy_family.setVisibility(View.VISIBLE);
                        check_zu_family.setVisibility(View.GONE);
                        check_qita.setVisibility(View.GONE);

                        //购房时间
                        long time4  = object.getLongValue("gfsj");
                        if(time4>0){
                            check_buy_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd", time4));
                        }


                        //购房证明
                        picList5.clear();
                        JSONArray gfhtlist = object.getJSONArray("gfhtlist");
                        if (gfhtlist != null && gfhtlist.size() > 0) {
                            picList5.addAll(gfhtlist);
                        }
                        check_buyHouseCardRecycleView.setDataSource(picList5);


                    } else if (familyType == 4) {
                        check_txtLiveType.setText("其他");
                        check_buy_family.setVisibility(View.GONE);
                        check_zu_family.setVisibility(View.GONE);
                        check_qita.setVisibility(View.VISIBLE);

                        //其他的列表
                        picList6.clear();
                        JSONArray qtlist = object.getJSONArray("qtlist");
                        if (qtlist != null && qtlist.size() > 0) {
                            picList6.addAll(qtlist);
                        }
                        check_buyHouseQiTaRecycleView.setDataSource(picList6);

                    }
                }



                // state 2 enables both pickers and states 3 to 5 disable them. States 4 and 5 also
                // set fixed ARGB text colours, and any other value leaves the label and pickers as
                // they were.
                state = object.getIntValue("state");
                if (state == 2) {
                    check_shtype.setText("派出所审核");
                    layout_check_police.setEnabled(true);
                    laout_check_police_station.setEnabled(true);
                } else if (state == 3) {
                    check_shtype.setText("县局审核");
                    layout_check_police.setEnabled(false);
                    laout_check_police_station.setEnabled(false);
                } else if (state == 4) {
                    layout_check_police.setEnabled(false);
                    laout_check_police_station.setEnabled(false);
                    check_shtype.setText("审核通过");
                    check_shtype.setTextColor(0xFF63BC34);
                } else if (state == 5) {
                    layout_check_police.setEnabled(false);
                    laout_check_police_station.setEnabled(false);
                    check_shtype.setText("审核不通过");
                    check_shtype.setTextColor(0xFFFF0501);
                }

                // The audit list is refilled in place and hidden when the response has no records.
                list.clear();
                JSONArray tfDzjzzAuditOpinionList = object.getJSONArray("tfDzjzzAuditOpinionList");
                if (tfDzjzzAuditOpinionList != null && tfDzjzzAuditOpinionList.size() > 0) {
                    check_shenheResult_RecycleView.setVisibility(View.VISIBLE);
                    list.addAll(tfDzjzzAuditOpinionList);
                } else {
                    check_shenheResult_RecycleView.setVisibility(View.GONE);
                }
                check_shenheResult_RecycleView.setDataSource(list);
            }

            @Override
            public void complete(String responseString) {

            }
        });
    }

    /**
     * Opens the browser in photo mode with the raw relative path, matching the single-picture case
     * of the grids.
     */
    private void showImage(String url){
            Bundle bundle = new Bundle();
            bundle.putString("image_type", "image_photo");
            bundle.putString("path", url);
            startActivity(ImageBrowserActivity.class, "图片浏览", bundle);

    }



    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        if (arg1 == RESULT_OK && arg2 != null) {
            Bundle bundle = arg2.getExtras();
            if (bundle != null) {
                // arg1 is the result code, and arg2 carries the picker's extras.
                String type = bundle.getString("type");
                if ("police_type".equals(type)) {
                    //公安局
                    gajId = bundle.getString("PoliceValue");
                    String name = bundle.getString("name");
                    check_police.setText(name);
                    // Choosing a different bureau clears the station text and switches the button
                    // to "修   改", which forces a new station pick. Re-picking the same bureau
                    // changes only gajId.
                    if (!name.equals(gajName)) {
                        check_police_station.setText("");
                        check_modify.setText("修   改");
                        gajName = name;
                    }

                } else if ("pcs".equals(type)) {
                    //派出所
                    pcsId = bundle.getString("id");
                    String name = bundle.getString("name");
                    check_police_station.setText(name);
                    // The comparison is always against the loaded station name. With loaded "A",
                    // picking "B" switches to "修   改", and picking "A" again afterwards does not
                    // switch it back.
                    if (!name.equals(station)) {
                        check_modify.setText("修   改");
                    }
                }
            }
        }
    }

    /**
     * Holder for one audit record row. The delegate fills its six views, and its click and
     * long-click handlers do nothing.
     */
    private class MyViewHolder1 extends BaseViewHolder {

        private TextView item_check_person_name;//审核人员姓名
        private TextView item_check_result;//审核结果
        private TextView item_check_time;//审核时间
        private LinearLayout shenhe_mains;//审核结果的布局
        private TextView item_check_organization;//审核单位
        private TextView item_check_remark;//审核备注
        public MyViewHolder1(View itemView) {
            super(itemView);
            this.item_check_person_name = (TextView)itemView.findViewById(R.id.item_check_person_name);
            this.item_check_result = (TextView)itemView.findViewById(R.id.item_check_result);
            this.item_check_time = (TextView)itemView.findViewById(R.id.item_check_time);
            this.item_check_remark = (TextView)itemView.findViewById(R.id.item_check_remark);
            this.shenhe_mains = (LinearLayout) itemView.findViewById(R.id.shenhe_mains);//审核结果的整个布局
            this.item_check_organization = (TextView) itemView.findViewById(R.id.item_check_organization);//审核单位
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
     * Holder for one picture cell. addico shows the image, and delete is hidden by every delegate
     * that binds it.
     */
    private class MyViewHolder extends BaseViewHolder {


        private ImageView addico;//显示
        private ImageView delete;//删除

        public MyViewHolder(View itemView) {
            super(itemView);
            addico = (ImageView) itemView.findViewById(R.id.addico);
            delete = (ImageView) itemView.findViewById(R.id.delete);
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
