/*
 * Shows one seal-engraving record fetched by its id and, while the record's state is "2", lets the
 * user attach up to three photos and submit them to complete the record. init reads the id, makes
 * the activity itself the delegate of the person-photo list and calls getData. The detail response
 * fills the text fields, the enterprise-photo list and the person-photo list, and its "state"
 * decides whether the photo grid and the commit button appear. Photos live in alist, whose last
 * entry is the add placeholder: a tap stores the cell index in which, the selection dialog runs,
 * takeSuccess checks the limit, and upPic uploads the file and stores the returned string as that
 * cell's URL. The commit handler sends alist's images with the id and closes the screen on
 * success.
 */
package com.dordator.android.spsp.app.activitys.tehang.kezhang;

import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 刻章详情
 */
@ContentView(R.layout.activity_kezhang_detail)
public class KeZhangDetail extends BaseTackPhotoActivity implements UITableViewDelegate {



    @ViewInject(R.id.yyzzh)
    private TextView yyzzh;
    @ViewInject(R.id.username)
    private TextView username;
    @ViewInject(R.id.usertel)
    private TextView usertel;
    @ViewInject(R.id.userid)
    private TextView userid;
    @ViewInject(R.id.gridView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.kezhang_gridView)
    private RecyclerView kezhang_gridView;
    @ViewInject(R.id.kezhangshow_gridView)
    private RecyclerView kezhangshow_gridView;
    @ViewInject(R.id.kezhang_shenhecompany)
    private TextView kezhang_shenhecompany;
    @ViewInject(R.id.kezhang_shenheperson)
    private TextView kezhang_shenheperson;
    /**
     * Record id from the launching intent's "id" extra, sent with both the detail request and the
     * commit request; it stays null when the intent carries no extras.
     */
    String id;
    /**
     * Backing data for the person-photo list: init creates it once and getData clears and refills
     * it in place, so the adapter keeps the same array object.
     */
    JSONArray list;
    /**
     * Backing data for the enterprise-photo list; showkezhangpic creates a new array each time a
     * detail response carries an enterpriseList.
     */
    JSONArray showkezhanglist;
    private List<String> pathlist;
    @ViewInject(R.id.kezhang_detail_commit2)
    private Button kezhang_detail_commit2;
    @ViewInject(R.id.tixing)
    private TextView tixing;
    @ViewInject(R.id.content)
    private TextView content;
    @ViewInject(R.id.kysm)
    private TextView kysm;
    @ViewInject(R.id.ll_police_kesm)
    private LinearLayout ll_kesm;
    /**
     * Raw "isSuspicious" value: "1" shows 是 and the remarks section, "2" shows 否 and hides that
     * section, and any other value leaves both as they were.
     */
    private String istx;
    @ViewInject(R.id.ll_shperson)
    private LinearLayout ll_shperson;
    @ViewInject(R.id.ll_shcompany)
    private LinearLayout ll_shcompany;
    /**
     * Raw "state" from the detail response. "2" enables the photo grid and the commit button,
     * every value other than "1" and "2" hides the button, and "4" also hides the grid.
     */
    private String state;

    /**
     * The list gets its data source and delegate before getData starts, so the asynchronous
     * response has an adapter ready to refill.
     */
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }
        list = new JSONArray();
        recyclerView.setDataSource(list);
        recyclerView.setDelegate(this);
        // A one-column grid, so each person photo takes a full row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        getData();

    }

    /**
     * Posts the id to the detail endpoint and does all view updates in the success callback;
     * complete does nothing, so a failed request leaves the views unchanged.
     */
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.CONDUIT_KZ_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                JSONObject object = JSON.parseObject(s);
                username.setText(Helper.value(object.getString("handingName"), ""));
                usertel.setText(Helper.value(object.getString("handingTel"), ""));
                userid.setText(Helper.value(object.getString("handingId"), ""));
                yyzzh.setText(Helper.value(object.getString("licenseNo"), ""));
                content.setText(Helper.value(object.getString("content"), ""));
                // The reviewer and organization rows are hidden when their value is empty, instead
                // of showing a blank label.
                if (StringUtils.isEmpty(object.getString("optUser"))) {
                    ll_shperson.setVisibility(View.GONE);
                } else {
                    ll_shperson.setVisibility(View.VISIBLE);
                    kezhang_shenheperson.setText(Helper.value(object.getString("optUser"), ""));
                }
                if (StringUtils.isEmpty(object.getString("orgName"))) {
                    ll_shcompany.setVisibility(View.GONE);
                } else {
                    ll_shcompany.setVisibility(View.VISIBLE);
                    kezhang_shenhecompany.setText(Helper.value(object.getString("orgName"), ""));
                }
                istx = object.getString("isSuspicious");
                if (istx.equals("1")) {
                    tixing.setText("是");
                    ll_kesm.setVisibility(View.VISIBLE);
                } else if (istx.equals("2")) {
                    tixing.setText("否");
                    ll_kesm.setVisibility(View.GONE);
                }
                kysm.setText(Helper.value(object.getString("suspiciousRemarks"), ""));

                //显示可疑清单数据组装

                JSONArray keyiarray = object.getJSONArray("enterpriseList");
                if (keyiarray != null) {
                    //显示可疑列表
                    showkezhangpic();
                    showkezhanglist.clear();
                    showkezhanglist.addAll(keyiarray);
                    if (showkezhanglist != null && showkezhanglist.size() > 0) {
                        kezhangshow_gridView.setVisibility(View.VISIBLE);
                        kezhangshow_gridView.setDataSource(showkezhanglist);
                    } else {
                        kezhangshow_gridView.setVisibility(View.GONE);
                    }
                }
                state = object.getString("state");
                // State "1" changes nothing here, so the grid and the button keep their current
                // visibility.
                if (state.equals("1")) {

                } else if (state.equals("2")) {
                    //显示加签图片
                    kezhang_gridView.setVisibility(View.VISIBLE);
                    // Addkezhangpic starts a fresh alist holding only the placeholder, so each
                    // state-"2" response discards photos picked earlier.
                    Addkezhangpic();
                    kezhang_detail_commit2.setVisibility(View.VISIBLE);

                } else {
                    kezhang_detail_commit2.setVisibility(View.GONE);

                }

                JSONArray array = object.getJSONArray("personList");
                if (array != null) {
                    list.clear();
                    list.addAll(array);
                    if (list != null && list.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setDataSource(list);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                }


                // This runs after the state branch above. For "4" that branch has already hidden
                // the button, and this check also hides the grid, which the branch left unchanged.
                if (state.equals("4")) {
                    kezhang_gridView.setVisibility(View.GONE);
                    kezhang_detail_commit2.setVisibility(View.GONE);
                }


            }


            @Override
            public void complete(String s) {

            }

        });
    }

    /**
     * 设置企业图片列表
     */
    private void showkezhangpic() {
        // A new array and a new delegate on every call, so a repeated response rebuilds the
        // adapter with clean data.
        showkezhanglist = new JSONArray();
        kezhangshow_gridView.setDataSource(showkezhanglist);
        kezhangshow_gridView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        kezhangshow_gridView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(KeZhangDetail.this).inflate(R.layout.item_log_detail, null, false);
                return new MyHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                final MyHolder holder = (MyHolder) baseViewHolder;
                final JSONObject object = showkezhanglist.getJSONObject(i);
                // The album path list is rebuilt from every entry on each bind, so album position
                // i matches the tapped row i.
                final List<String> pathlist = new ArrayList<>();
                for (int j = 0; j < showkezhanglist.size(); j++) {
                    JSONObject pathob = showkezhanglist.getJSONObject(j);
                    pathlist.add(pathob.getString("path"));

                }
                ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + object.getString("path"));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击图片显示大图
                        Bundle data = new Bundle();
                        // A single image opens in single-photo mode with only its path. More
                        // images open the album at the tapped position with all paths.
                        if (showkezhanglist.size() == 1) {
                            String path = object.getString("path").toString();
                            data.putString("image_type", "image_photo");
                            data.putString("path", path);
                        } else {
                            data.putString("image_type", "image_album");
                            data.putInt("position", i);
                            data.putSerializable("images", (Serializable) pathlist);
                        }
                        KeZhangDetail.this.startActivity(ImageBrowserActivity.class, "图片浏览", data);
                    }
                });

            }
        });
    }

    /**
     * 添加可疑照片
     */
    public ArrayList<ImageModel> alist;

    private void Addkezhangpic() {
        // The grid starts with the placeholder alone. For example, after two uploads alist is [A,
        // B, +].
        alist = new ArrayList<>();
        ImageModel imodel = new ImageModel();
        imodel.setIsAdd(true);
        alist.add(imodel);

        kezhang_gridView.setDataSource(alist);
        // Three columns, so the three photos and the placeholder take at most two rows.
        kezhang_gridView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        kezhang_gridView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(KeZhangDetail.this).inflate(R.layout.list_item_picture, null, false);
                return new MyHodle(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                final ImageModel model = alist.get(i);
                final MyHodle hodle = (MyHodle) baseViewHolder;
                // The placeholder shows the addpic drawable and hides delete with INVISIBLE, which
                // keeps the cell's layout space.
                if (model.isAdd()) {
                    hodle.delete.setVisibility(View.INVISIBLE);
                    hodle.addico.setImageResource(R.drawable.addpic);
                } else {
                    hodle.delete.setVisibility(View.VISIBLE);
                    ImageUtil.ShowIamge(hodle.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                    hodle.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only photo entries show a delete button, so this removes a photo at
                            // the bound position and resets the data source to redraw the grid.
                            alist.remove(i);
                            kezhang_gridView.setDataSource(alist);

                        }
                    });

                }


                hodle.addico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // which records the tapped cell for takeSuccess and upPic. The
                        // placeholder's index means add, and any other index means replace. The
                        // cell's current URL goes to the dialog.
                        KeZhangDetail.this.which = i;
                        addImage(model.getUrl());

                    }
                });
            }
        });
    }

    /**
     * Hands the cell's current URL to FileUtil's selection dialog; the chosen photo comes back
     * through takeSuccess.
     */
    public void addImage(String imagepath) {
        FileUtil.showSelectDialog(this, imagepath);
    }

    /**
     * Index in alist of the last tapped cell; each tap writes it and the returned photo reads it.
     * It defaults to 0.
     */
    int which;

    /**
     * Receives the chosen photo's path after the base class handles it. Example: with [A, B, C, +]
     * (size 4), tapping + sets which to 3 and the photo is refused; tapping A sets which to 0 and
     * the photo is accepted as a replacement.
     */
    @Override
    public void takeSuccess(String filepath) {
        super.takeSuccess(filepath);
        // The size includes the trailing placeholder, so a size of 4 means three photos are
        // already present. Two photos plus the placeholder (size 3) still lets one more through;
        // replacing an existing photo is always allowed.
        if (alist.size() > 3 && which == alist.size() - 1) {
            showCustomToast("可疑照片最多可上传3张");
            return;
        }


        // The path is wrapped in a File so upPic can check its length and send it as multipart
        // content.
        File file = new File(filepath);
        upPic(file);
    }

    /**
     * 上传图片
     *
     * @param files 图片文件
     */
    public void upPic(final File files) {
        // The size is counted in whole KB. Rejection starts at 2,048 KB (2 MB).
        long filesize = files.length() / 1024;
        if (filesize >= 2 * 1024) {
            showCustomToast("请上传小于2M的图片");
            return;

        }
        EGRequestParams params = new EGRequestParams();

        // The file goes in the "fileName" field with isCompress "false"; the response body string
        // is later used directly as the image URL.
        params.addBodyParameter("fileName", files);
        params.addBodyParameter("isCompress", "false");
        // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
        final ImageModel target = which < alist.size() - 1 ? alist.get(which) : null;
        HttpUtil.post(KeZhangDetail.this, UrlConfig.UP_LOAD_FILE, params, new HttpUtil.Ok() {

            @Override
            public void success(String s) {
                // Example: with [A, B, +] and which 2, target is null; success turns + into photo
                // C with URL s and appends a new placeholder, giving [A, B, C, +].
                if (target == null) {
                    alist.get(alist.size() - 1).setUrl(s);
                    alist.get(alist.size() - 1).setIsAdd(false);
                    ImageModel imodel = new ImageModel();
                    imodel.setIsAdd(true);
                    alist.add(imodel);
                    kezhang_gridView.setDataSource(alist);
                } else {
                    // A replacement keeps the list length and changes only the tapped photo's URL.
                    target.setUrl(s);
                    kezhang_gridView.setDataSource(alist);
                }

            }


            @Override
            public void complete(String s) {

            }

        });

    }

    @Event(R.id.kezhang_detail_commit2)
    private void kezhang_detail_commit2(View view) {
        if (alist.size() <= 1) {
            showCustomToast("请至少上传1张照片，最多3张!");
            return;
        }


        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("images", ImageUtil.getImages(alist));
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.CONDUIT_KZ_COMPLETE, params, new HttpUtil.Ok() {
            @Override
            public void success(String s) {

                // Only a successful response shows the message and closes the screen with finish;
                // complete does nothing, so on failure the user stays here.
                showSuccess("企业刻章完成");
                finish();

            }

            @Override
            public void complete(String s) {
            }
        });

    }

    /**
     * The activity's own delegate methods serve the person-photo list set up in init. Each row
     * inflates item_log_detail into a MyHolder.
     */
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_log_detail, null, false);
        return new MyHolder(view);
    }

    /**
     * Binds a person row the same way as the enterprise rows, but reads from list. A single entry
     * opens the single-photo browser, and more entries open the album at row i.
     */
    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int i) {
        final MyHolder holder = (MyHolder) baseViewHolder;
        final JSONObject object = list.getJSONObject(i);
        final List<String> pathlist = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            JSONObject pathob = list.getJSONObject(j);
            pathlist.add(pathob.getString("path"));

        }
        ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + object.getString("path"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击图片显示大图
                Bundle data = new Bundle();
                if (list.size() == 1) {
                    String path = object.getString("path").toString();
                    data.putString("image_type", "image_photo");
                    data.putString("path", path);
                } else {
                    data.putString("image_type", "image_album");
                    data.putInt("position", i);
                    data.putSerializable("images", (Serializable) pathlist);
                }
                KeZhangDetail.this.startActivity(ImageBrowserActivity.class, "图片浏览", data);
            }
        });


    }

    /**
     * Holds the picture view of one photo row. Taps are handled by the listener set on itemView
     * during binding, so its own onClick does nothing and onLongClick returns false.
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

    /**
     * Holds one cell of the photo grid: addico shows either the add icon or the uploaded photo,
     * and delete removes that photo. Taps are handled by listeners set during binding.
     */
    private class MyHodle extends BaseViewHolder {
        private ImageView addico;
        private ImageView delete;

        public MyHodle(View itemView) {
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
