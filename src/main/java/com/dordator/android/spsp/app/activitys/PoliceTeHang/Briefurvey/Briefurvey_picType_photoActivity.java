/*
 * Lets the user collect five groups of scene photos, each with a short text description, and save
 * them all to the server in one request. Each group is a list of ImageModel shown in its own
 * two-column grid; the list always ends with one isAdd tile that opens the picker. FLAG is the
 * shared state that links a tapped add tile to the picked file. That file goes through
 * takeSuccess, then upFile, then an upload whose returned URL is inserted at the front of the
 * group. commit checks every group, joins the URLs with commas and posts them, and doFinish then
 * leaves the screen.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.Briefurvey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.App;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout comes from ContentView and the views from ViewInject. init uses the injected grids
 * directly, so it needs them to be bound before it runs.
 */
@ContentView(R.layout.briefrevy_pictype_photo_layout)
public class Briefurvey_picType_photoActivity extends BaseTackPhotoActivity {

    @ViewInject(R.id.briefrevy_pictype_photo_fangweigridView)
    private RecyclerView fangweigridView;

    /**
     * The fangwei group holds at most 2 uploaded photos plus the trailing isAdd tile. The tile
     * stays last because uploads insert at index 0 and getData appends the tile after loading.
     */
    private List<ImageModel> fangweilist;

    /**
     * The fangwei description is required at commit, checked after trimming, and may be at most 50
     * characters.
     */
    @ViewInject(R.id.briefrevy_pictype_photo_fangweides)
    private EditText fangweides;

    @ViewInject(R.id.briefrevy_pictype_photo_geimaogridView)
    private RecyclerView geimaogridView;
    /**
     * Holds up to 10 uploaded photos for the gaimao group, plus the trailing isAdd tile.
     */
    private List<ImageModel> gaimaolist;
    @ViewInject(R.id.briefrevy_pictype_photo_geimaodes)
    private EditText geimaodes;

    @ViewInject(R.id.briefrevy_pictype_photo_zhongdianbuweigridView)
    private RecyclerView zhongdianbuweigridView;
    /**
     * Holds up to 10 uploaded photos for the zhongdian group, plus the trailing isAdd tile.
     */
    private List<ImageModel> zhongdianlist;

    @ViewInject(R.id.briefrevy_pictype_photo_zhongdianbuweides)
    private EditText zhongdianbuweides;

    @ViewInject(R.id.briefrevy_pictype_photo_ximugridView)
    private RecyclerView ximugridView;
    /**
     * Holds up to 10 uploaded photos for the ximu group, plus the trailing isAdd tile.
     */
    private List<ImageModel> ximulist;
    @ViewInject(R.id.briefrevy_pictype_photo_ximudes)
    private EditText ximudes;

    @ViewInject(R.id.briefrevy_pictype_photo_othersgridView)
    private RecyclerView othersgridView;
    /**
     * Holds up to 8 uploaded photos for the last group. Unlike the other four, this group may be
     * empty when committing.
     */
    private List<ImageModel> otherlist;
    /**
     * This description is optional, but if given it may be at most 50 characters after trimming.
     */
    @ViewInject(R.id.briefrevy_pictype_photo_othersdes)
    private EditText othersdes;

    // Photo group (1-5) that the next picked picture belongs to
    private int FLAG;

    //传入的参数-
    String mInfo_ID = "";
    /**
     * Stays -1 when the activity starts without extras, so nothing is loaded and commit is
     * allowed. A value above 1 loads saved data, and 4 blocks commit.
     */
    private int mInfo_statu = -1;


    /**
     * Builds all five groups the same way: a list seeded with one isAdd tile, a two-column
     * FullyGridLayoutManager and a delegate that binds tiles and photos. It then loads saved data
     * when the state asks for it.
     */
    @Override
    protected void init() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is missing, which neither loads data nor blocks
            // commit.
            mInfo_statu=extras.getInt("state");
            mInfo_ID=extras.getString("id");
        }

        fangweilist = new ArrayList<>();
        // This single tile is why a size of 1 means "no photos" in commit, and why the limits in
        // takeSuccess are one above the photo count.
        ImageModel mode = new ImageModel();
        mode.setIsAdd(true);
        fangweilist.add(mode);
        fangweigridView.setDataSource(fangweilist);
        fangweigridView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 2));
        fangweigridView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                // Every cell in all five grids uses the same list_item_picture layout, wrapped in
                // MyViewHolder.
                View view = LayoutInflater.from(Briefurvey_picType_photoActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder holder1, final int position) {
                MyViewHolder holder = (MyViewHolder) holder1;
                final ImageModel lis = fangweilist.get(position);
                // Cells are recycled, so both branches set the delete icon's visibility and the
                // image's enabled state explicitly rather than relying on earlier values.
                if (lis.isAdd()) {
                    holder.addico.setImageResource(R.drawable.addpic);
                    holder.delete.setVisibility(View.INVISIBLE);
                    holder.addico.setEnabled(true);
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // FLAG records the target group before the picker opens, and
                            // takeSuccess reads it later. If the user taps another group's tile
                            // before picking, the photo goes to that later group.
                            FLAG = 1;
                            String url = "";
                            addPic(url);
                        }
                    });
                } else {
                    // The stored URL is relative, so it is prefixed with BASE_IMAGE_URL only for
                    // display. commit sends the unprefixed value.
                    ImageUtil.ShowIamge(holder.addico, UrlConfig.BASE_IMAGE_URL + lis.getUrl());
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the item at the position captured when the cell was bound.
                            // Resetting the data source then redraws the grid with the items that
                            // remain.
                            fangweilist.remove(position);
                            fangweigridView.setDataSource(fangweilist);
                        }
                    });
                    // Disabling the photo image keeps an add listener left on a recycled cell from
                    // reacting to taps.
                    holder.addico.setEnabled(false);
                }
            }
        });


        // Same setup as the first group, but the add tile sets FLAG to 2 and takeSuccess allows up
        // to 10 photos.
        gaimaolist = new ArrayList<>();

        ImageModel mode2 = new ImageModel();
        mode2.setIsAdd(true);
        gaimaolist.add(mode2);
        geimaogridView.setDataSource(gaimaolist);
        geimaogridView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 2));
        geimaogridView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(Briefurvey_picType_photoActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder holder1, final int position) {
                MyViewHolder holder = (MyViewHolder) holder1;
                final ImageModel lis = gaimaolist.get(position);
                if (lis.isAdd()) {
                    holder.addico.setImageResource(R.drawable.addpic);
                    holder.delete.setVisibility(View.INVISIBLE);
                    holder.addico.setEnabled(true);
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FLAG = 2;
                            String url = "";
                            addPic(url);
                        }
                    });
                } else {
                    ImageUtil.ShowIamge(holder.addico, UrlConfig.BASE_IMAGE_URL + lis.getUrl());
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gaimaolist.remove(position);
                            geimaogridView.setDataSource(gaimaolist);
                        }
                    });
                    holder.addico.setEnabled(false);
                }
            }
        });

        // Same setup again, with FLAG 3 and up to 10 photos.
        zhongdianlist = new ArrayList<>();
        ImageModel mode3 = new ImageModel();
        mode3.setIsAdd(true);
        zhongdianlist.add(mode3);
        zhongdianbuweigridView.setDataSource(zhongdianlist);
        zhongdianbuweigridView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 2));
        zhongdianbuweigridView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(Briefurvey_picType_photoActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder holder1, final int position) {
                MyViewHolder holder = (MyViewHolder) holder1;
                final ImageModel lis = zhongdianlist.get(position);
                if (lis.isAdd()) {
                    holder.addico.setImageResource(R.drawable.addpic);
                    holder.delete.setVisibility(View.INVISIBLE);
                    holder.addico.setEnabled(true);
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FLAG = 3;
                            String url = "";
                            addPic(url);
                        }
                    });
                } else {
                    ImageUtil.ShowIamge(holder.addico, UrlConfig.BASE_IMAGE_URL + lis.getUrl());
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            zhongdianlist.remove(position);
                            zhongdianbuweigridView.setDataSource(zhongdianlist);
                        }
                    });
                    holder.addico.setEnabled(false);
                }
            }
        });

        // Same setup again, with FLAG 4 and up to 10 photos.
        ximulist = new ArrayList<>();
        ImageModel mode4 = new ImageModel();
        mode4.setIsAdd(true);
        ximulist.add(mode4);
        ximugridView.setDataSource(ximulist);
        ximugridView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 2));
        ximugridView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(Briefurvey_picType_photoActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder holder1, final int position) {
                MyViewHolder holder = (MyViewHolder) holder1;
                final ImageModel lis = ximulist.get(position);
                if (lis.isAdd()) {
                    holder.addico.setImageResource(R.drawable.addpic);
                    holder.delete.setVisibility(View.INVISIBLE);
                    holder.addico.setEnabled(true);
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FLAG = 4;
                            String url = "";
                            addPic(url);
                        }
                    });
                } else {
                    ImageUtil.ShowIamge(holder.addico, UrlConfig.BASE_IMAGE_URL + lis.getUrl());
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ximulist.remove(position);
                            ximugridView.setDataSource(ximulist);
                        }
                    });
                    holder.addico.setEnabled(false);
                }
            }
        });

        // Same setup for the last group, with FLAG 5 and up to 8 photos. commit does not require
        // any photo here.
        otherlist = new ArrayList<>();
        ImageModel mode5 = new ImageModel();
        mode5.setIsAdd(true);
        otherlist.add(mode5);
        othersgridView.setDataSource(otherlist);
        othersgridView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 2));
        othersgridView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(Briefurvey_picType_photoActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder holder1, final int position) {
                MyViewHolder holder = (MyViewHolder) holder1;
                final ImageModel lis = otherlist.get(position);
                if (lis.isAdd()) {
                    holder.addico.setImageResource(R.drawable.addpic);
                    holder.delete.setVisibility(View.INVISIBLE);
                    holder.addico.setEnabled(true);
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FLAG = 5;
                            String url = "";
                            addPic(url);
                        }
                    });
                } else {
                    ImageUtil.ShowIamge(holder.addico, UrlConfig.BASE_IMAGE_URL + lis.getUrl());
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            otherlist.remove(position);
                            othersgridView.setDataSource(otherlist);
                        }
                    });
                    holder.addico.setEnabled(false);
                }
            }
        });

        // The load is asynchronous, so until the reply arrives each grid shows only its add tile.
        if (mInfo_statu>1){
            getData();
        }
    }

    @Event(R.id.briefrevy_pictype_photo_commitbtn)
    private void commit(View v) {

        if (mInfo_statu==4){
            showCustomToast("已审核状态不可以修改");
        }else {

            // A size of 1 or less means only the add tile is present. For example, after one
            // upload the list is [photo, tile], its size is 2, and the check passes.
            if (fangweilist.size() <= 1) {
                showCustomToast("请至少上传一张照片，最多两张！");
                return;
            }
            String fangwei = fangweides.getText().toString().trim();
            if (StringUtils.isEmpty(fangwei)) {
                showCustomToast("现场照片说明不可为空！");
                return;
            }
            // The length counts characters after trimming, so a 51-character description is
            // refused and a 50-character one passes.
            if (fangwei.length() > 50) {
                showCustomToast("现场照片说明不可超过50字符！");
                return;
            }
            if (gaimaolist.size() <= 1) {
                showCustomToast("请至少上传一张照片，最多十张！");
                return;
            }
            String gamao = geimaodes.getText().toString().trim();
            if (StringUtils.isEmpty(gamao)) {
                showCustomToast("现场照片说明不可为空！");
                return;
            }
            if (gamao.length() > 50) {
                showCustomToast("现场照片说明不可超过50字符！");
                return;
            }
            if (zhongdianlist.size() <= 1) {
                showCustomToast("请至少上传一张照片，最多十张！");
                return;
            }
            String zhongdian = zhongdianbuweides.getText().toString().trim();
            if (StringUtils.isEmpty(zhongdian)) {
                showCustomToast("现场照片说明不可为空！");
                return;
            }
            if (zhongdian.length() > 50) {
                showCustomToast("现场照片说明不可超过50字符！");
                return;
            }
            if (ximulist.size() <= 1) {
                showCustomToast("请至少上传一张照片，最多十张！");
                return;
            }
            String ximu = ximudes.getText().toString().trim();
            if (StringUtils.isEmpty(ximu)) {
                showCustomToast("现场照片说明不可为空！");
                return;
            }
            if (ximu.length() > 50) {
                showCustomToast("现场照片说明不可超过50字符！");
                return;
            }
            // The last group skips the empty check; only the 50-character limit applies.
            String otherStr = othersdes.getText().toString().trim();
            if (otherStr.length() > 50) {
                showCustomToast("现场照片说明不可超过50字符！");
                return;
            }

            // Builds one comma-joined string of relative URLs per group. The isAdd tile is
            // skipped, so a group with only the tile gives an empty string.
            String fangweiPathStr = "";
            String gamaoPathStr = "";
            String zhongdianPathStr = "";
            String ximuPathStr = "";
            String otherPathStr = "";
            for (int i = 0; i < fangweilist.size(); i++) {
                ImageModel model = fangweilist.get(i);
                if (!model.isAdd()) {
                    String url = model.getUrl();
                    // The i == 0 test relies on the tile being last, so index 0 is a photo
                    // whenever the group has photos. For example, [a, b, tile] gives "a,b".
                    if (i == 0) {
                        fangweiPathStr = fangweiPathStr + url;
                    } else {
                        fangweiPathStr = fangweiPathStr + "," + url;
                    }
                }
            }

            // Same joining for gaimaolist; the zhongdian, ximu and other loops below repeat it for
            // their lists.
            for (int i = 0; i < gaimaolist.size(); i++) {
                ImageModel model = gaimaolist.get(i);
                if (!model.isAdd()) {
                    String url = model.getUrl();
                    if (i == 0) {
                        gamaoPathStr = gamaoPathStr + url;
                    } else {
                        gamaoPathStr = gamaoPathStr + "," + url;
                    }
                }
            }

            for (int i = 0; i < zhongdianlist.size(); i++) {
                ImageModel model = zhongdianlist.get(i);
                if (!model.isAdd()) {
                    String url = model.getUrl();
                    if (i == 0) {
                        zhongdianPathStr = zhongdianPathStr + url;
                    } else {
                        zhongdianPathStr = zhongdianPathStr + "," + url;
                    }
                }
            }

            for (int i = 0; i < ximulist.size(); i++) {
                ImageModel model = ximulist.get(i);
                if (!model.isAdd()) {
                    String url = model.getUrl();
                    if (i == 0) {
                        ximuPathStr = ximuPathStr + url;
                    } else {
                        ximuPathStr = ximuPathStr + "," + url;
                    }
                }
            }

            for (int i = 0; i < otherlist.size(); i++) {
                ImageModel model = otherlist.get(i);
                if (!model.isAdd()) {
                    String url = model.getUrl();
                    if (i == 0) {
                        otherPathStr = otherPathStr + url;
                    } else {
                        otherPathStr = otherPathStr + "," + url;
                    }
                }
            }

            // Each group sends two body fields: its description and its joined URLs. infoRefId
            // identifies the record being saved.
            EGRequestParams para = new EGRequestParams();
            String url = UrlConfig.tfJakkScenePhotos_save;
            para.addBodyParameter("infoRefId", mInfo_ID);
            // dataType "1" is the same value getData queries with, so the save and the load
            // address the same kind of record.
            para.addBodyParameter("dataType", "1");
            para.addBodyParameter("positionDescription", "" + fangwei);
            para.addBodyParameter("generalDescription", "" + gamao);
            para.addBodyParameter("keyPartsDescription", "" + zhongdian);
            para.addBodyParameter("detailDescription", "" + ximu);
            para.addBodyParameter("otherDescription", "" + otherStr);
            // Prefixing "" makes each value a String; a group with no photos sends an empty
            // string.
            para.addBodyParameter("positionPhotos", "" + fangweiPathStr);
            para.addBodyParameter("generalPhotos", "" + gamaoPathStr);
            para.addBodyParameter("keyPartsPhotos", "" + zhongdianPathStr);
            para.addBodyParameter("detailPhotos", "" + ximuPathStr);
            para.addBodyParameter("otherPhotos", "" + otherPathStr);

            // On success the server's reply text is shown as a toast and the screen is left. The
            // complete callback does nothing.
            HttpUtil.post(this, url, para, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    showCustomToast(result);
                    doFinish();
                }

                @Override
                public void complete(String result) {

                }
            });

        }
    }

    /**
     * Returns to Briefurvey_HistoryListActivity if it is on the activity stack. Otherwise it
     * finishes back to Briefurvey_MainActivity and then opens the history list with its title
     * string.
     */
    private void doFinish() {
        boolean b = App.app().getAppManager().isHaveActivity("Briefurvey_HistoryListActivity");
        if (b) {
            App.app().getAppManager().finishToActivity("Briefurvey_HistoryListActivity");
        } else {
            App.app().getAppManager().finishToActivity("Briefurvey_MainActivity");
            startActivity(Briefurvey_HistoryListActivity.class, "历史记录");
        }
    }

    /**
     * Opens FileUtil's select dialog with an empty url. The picked image is handled in
     * takeSuccess, which routes it to the group stored in FLAG.
     */
    private void addPic(String url) {
        FileUtil.showSelectDialog(this, url);
    }


    /**
     * Called with the local path of the chosen image, after the base class has handled it through
     * super. Each group's limit is compared with the list size, which includes the tile. For
     * example, fangweilist [a, b, tile] has size 3, so a third photo is refused. For group 5 the
     * refusal starts at size 9, that is after 8 photos.
     */
    @Override
    public void takeSuccess(String mPath1) {
        super.takeSuccess(mPath1);
        if (FLAG == 1) {
            if (fangweilist.size() >= 3) {
                showCustomToast("最多上传2张照片");
            } else {
                File file = new File(mPath1);
                upFile(file);
            }

        } else if (FLAG == 2) {
            // For groups 2 to 4, a size of 11 means 10 photos plus the tile.
            if (gaimaolist.size() >= 11) {
                showCustomToast("最多上传10张照片");
            } else {
                File file = new File(mPath1);
                upFile(file);
            }

        } else if (FLAG == 3) {
            if (zhongdianlist.size() >= 11) {
                showCustomToast("最多上传10张照片");
            } else {
                File file = new File(mPath1);
                upFile(file);
            }
        } else if (FLAG == 4) {
            if (ximulist.size() >= 11) {
                showCustomToast("最多上传10张照片");
            } else {
                File file = new File(mPath1);
                upFile(file);
            }

        } else if (FLAG == 5) {
            if (otherlist.size() >= 9) {
                showCustomToast("最多上传8张照片");
            } else {
                File file = new File(mPath1);
                upFile(file);
            }

        }
    }

    /**
     * Uploads one picked image and adds it to its group on success. FLAG is copied into a final
     * local so the callback uses the group chosen when the upload began, even if another add tile
     * is tapped meanwhile.
     */
    private void upFile(final File file) {
        final int flag = FLAG;
        // The 2M limit is checked against the exact byte count.
        if (file.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            // For files of at most 2 × 1024 × 1024 = 2,097,152 bytes. The file goes in the body
            // under "fileName" with isCompress set to "false", and the reply string is stored as
            // the photo's relative URL.
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");
            // A successful upload is inserted at index 0, so the newest photo shows first and the
            // add tile stays last.
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    // The group is the one chosen when the upload started, and a group that is
                    // already at its limit takes no further photo.
                    if (flag == 1 && fangweilist.size() < 3) {
                        ImageModel model2 = new ImageModel();
                        model2.setIsAdd(false);
                        model2.setUrl(result);
                        fangweilist.add(0, model2);
                        fangweigridView.setDataSource(fangweilist);
                    } else if (flag == 2 && gaimaolist.size() < 11) {
                        ImageModel model2 = new ImageModel();
                        model2.setIsAdd(false);
                        model2.setUrl(result);
                        gaimaolist.add(0, model2);
                        geimaogridView.setDataSource(gaimaolist);
                    } else if (flag == 3 && zhongdianlist.size() < 11) {
                        ImageModel model2 = new ImageModel();
                        model2.setIsAdd(false);
                        model2.setUrl(result);
                        zhongdianlist.add(0, model2);
                        zhongdianbuweigridView.setDataSource(zhongdianlist);
                    } else if (flag == 4 && ximulist.size() < 11) {
                        ImageModel model2 = new ImageModel();
                        model2.setIsAdd(false);
                        model2.setUrl(result);
                        ximulist.add(0, model2);
                        ximugridView.setDataSource(ximulist);
                    } else if (flag == 5 && otherlist.size() < 9) {
                        ImageModel model2 = new ImageModel();
                        model2.setIsAdd(false);
                        model2.setUrl(result);
                        otherlist.add(0, model2);
                        othersgridView.setDataSource(otherlist);
                    }
                }

                @Override
                public void complete(String result) {

                }
            });
        }

    }

    /**
     * Holds the image view that shows either the add icon or the photo, plus the delete icon. Its
     * own onClick and onLongClick do nothing, so taps are handled only by the listeners that
     * onBindData sets.
     */
    private class MyViewHolder extends BaseViewHolder {
        private ImageView addico;
        private ImageView delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder and reused each time the cell is bound.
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


    /**
     * Fetches the saved photos for mInfo_ID with the same dataType used by commit. For each of the
     * five arrays in the reply, a non-empty array replaces the group's list and fills its
     * description. A missing or empty array leaves the initial tile-only list and an empty text
     * box.
     */
    private void getData() {
        String url_query = UrlConfig.tfJakkScenePhotos_query;
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("infoRefId", mInfo_ID);
        para.addBodyParameter("dataType", "1");
        HttpUtil.post(this, url_query, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // The reply is parsed as a JSON object holding up to five photo arrays, one per
                // group.
                JSONObject jsonObject = JSON.parseObject(result);
                JSONArray fangweilistArray = jsonObject.getJSONArray("positionPhotoList");
                if (fangweilistArray != null && fangweilistArray.size() > 0) {
                    // Only the first element's description is used, so one text is shown for the
                    // whole group.
                    fangweides.setText(fangweilistArray.getJSONObject(0).getString("description"));

                    // Clearing also drops the initial tile. It is added back after the loop so
                    // that it stays last, which commit's i == 0 join and the size limits depend
                    // on.
                    fangweilist.clear();
                    for (int i = 0; i < fangweilistArray.size(); i++) {
                        JSONObject object2 = (JSONObject) fangweilistArray.get(i);
                        ImageModel model = new ImageModel();
                        model.setUrl(object2.getString("photoPath"));
                        model.setIsAdd(false);
                        fangweilist.add(model);
                    }
                    // Re-adds the tile after the saved photos. For example, two saved photos give
                    // a size of 3, so takeSuccess refuses any more for the fangwei group.
                    ImageModel model2 = new ImageModel();
                    model2.setIsAdd(true);
                    fangweilist.add(model2);
                    fangweigridView.setDataSource(fangweilist);
                }

                // Same rebuild for the gaimao group from generalPhotoList.
                JSONArray gaimaoArray = jsonObject.getJSONArray("generalPhotoList");
                if (gaimaoArray != null && gaimaoArray.size() > 0) {
                    geimaodes.setText(gaimaoArray.getJSONObject(0).getString("description"));

                    gaimaolist.clear();
                    for (int i = 0; i < gaimaoArray.size(); i++) {
                        JSONObject object2 = (JSONObject) gaimaoArray.get(i);
                        ImageModel model = new ImageModel();
                        model.setUrl(object2.getString("photoPath"));
                        model.setIsAdd(false);
                        gaimaolist.add(model);
                    }
                    ImageModel model2 = new ImageModel();
                    model2.setIsAdd(true);
                    gaimaolist.add(model2);
                    geimaogridView.setDataSource(gaimaolist);
                }

                // Same rebuild for the zhongdian group from keyPartsPhotoList.
                JSONArray zhongdianArray = jsonObject.getJSONArray("keyPartsPhotoList");
                if (zhongdianArray != null && zhongdianArray.size() > 0) {
                    zhongdianbuweides.setText(zhongdianArray.getJSONObject(0).getString("description"));

                    zhongdianlist.clear();
                    for (int i = 0; i < zhongdianArray.size(); i++) {
                        JSONObject object2 = (JSONObject) zhongdianArray.get(i);
                        ImageModel model = new ImageModel();
                        model.setUrl(object2.getString("photoPath"));
                        model.setIsAdd(false);
                        zhongdianlist.add(model);
                    }
                    ImageModel model2 = new ImageModel();
                    model2.setIsAdd(true);
                    zhongdianlist.add(model2);
                    zhongdianbuweigridView.setDataSource(zhongdianlist);
                }

                // Same rebuild for the ximu group from detailPhotoList.
                JSONArray ximuArray = jsonObject.getJSONArray("detailPhotoList");
                if (ximuArray != null && ximuArray.size() > 0) {
                    ximudes.setText(ximuArray.getJSONObject(0).getString("description"));

                    ximulist.clear();
                    for (int i = 0; i < ximuArray.size(); i++) {
                        JSONObject object2 = (JSONObject) ximuArray.get(i);
                        ImageModel model = new ImageModel();
                        model.setUrl(object2.getString("photoPath"));
                        model.setIsAdd(false);
                        ximulist.add(model);
                    }
                    ImageModel model2 = new ImageModel();
                    model2.setIsAdd(true);
                    ximulist.add(model2);
                    ximugridView.setDataSource(ximulist);
                }

                // Same rebuild for the last group from otherPhotoList. An empty description is
                // loaded here too, since that field is optional at commit.
                JSONArray otherArray = jsonObject.getJSONArray("otherPhotoList");
                if (otherArray != null && otherArray.size() > 0) {
                    othersdes.setText(otherArray.getJSONObject(0).getString("description"));

                    otherlist.clear();
                    for (int i = 0; i < otherArray.size(); i++) {
                        JSONObject object2 = (JSONObject) otherArray.get(i);
                        ImageModel model = new ImageModel();
                        model.setUrl(object2.getString("photoPath"));
                        model.setIsAdd(false);
                        otherlist.add(model);
                    }
                    ImageModel model2 = new ImageModel();
                    model2.setIsAdd(true);
                    otherlist.add(model2);
                    othersgridView.setDataSource(otherlist);
                }

            }

            // Nothing is done on completion, so the grids keep whatever the success callback set,
            // or their initial tiles.
            @Override
            public void complete(String result) {

            }
        });

    }
}
