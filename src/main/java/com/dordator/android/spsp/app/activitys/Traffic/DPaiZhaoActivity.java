/*
 * Collects a traffic accident's scene photos, place and weather, and posts them to the server.
 * init reads the category into flag and builds placeholder photo slots in list through initView.
 * It then either reloads an existing record by id through getData or fills the address from a
 * location lookup. The grid uses this class as its delegate and binds each PhotoModel. Tapping a
 * tile stores its index in mPostion, and takeSuccess uploads the new photo and writes the returned
 * url into that slot. commit checks the required slots by fixed index and posts everything.
 */
package com.dordator.android.spsp.app.activitys.Traffic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.activitys.Comm.WeatherSelectActivity;
import com.dordator.android.spsp.app.models.PhotoModel;
import com.dordator.android.spsp.app.utils.BDLocationOpr;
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

@ContentView(R.layout.activity_paizhao)
public class DPaiZhaoActivity extends BaseTackPhotoActivity implements UITableViewDelegate {
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.et_address)
    private EditText address;
    @ViewInject(R.id.et_weather)
    private TextView weather;
    @ViewInject(R.id.commit)
    private Button commit;
    @ViewInject(R.id.iv)
    private ImageView iv;
    /**
     * Category: 1 gives three fixed photo slots and 2 gives five. The slot indexes in onBindData,
     * commit and getStringList depend on this value.
     */
    private int flag;
    /**
     * Set either by getData or by onActivityResult. commit refuses to post while it is empty.
     */
    private String weatherId;
    /**
     * Holds the fixed slots first, then any extra photos. In lists built by initView and getData,
     * the last entry is an empty slot that serves as the add-photo tile.
     */
    private List<PhotoModel> list;
    /**
     * A non-empty id means an existing record is shown. commit then sends the id so the server
     * updates that record.
     */
    private String id;
    /**
     * Index of the last tapped tile. The upload callback reads it when the response arrives, so it
     * always refers to the most recent tap.
     */
    private int mPostion;
    /**
     * Read from the extras with a default of true. false hides the commit button and makes every
     * tap open a preview instead of the camera.
     */
    private Boolean show;
    private int state;
    private BDLocationOpr locationOpr ;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            flag = bundle.getInt("flag");
            // initView must run after flag is read, because flag chooses the slot set. It must
            // also run before getData, whose callback clears list.
            initView();
            show =  bundle.getBoolean("show",true);
            id = bundle.getString("id");
            if (!show){
                commit.setVisibility(View.GONE);
            }
            // With an id, the record is loaded from the server. Without one, the address field is
            // filled from the current location.
            if (!StringUtils.isEmpty(id)){
                getData();
            }else {
                initBd();
            }
        }
    }

    /**
     * Runs the location lookup again, which overwrites whatever the user typed into the address
     * field.
     */
    @Event(R.id.address_local)
    private void onLocation(View view){
        initBd();
    }

    /**
     * Posts the id to the detail endpoint and rebuilds list from the returned record in the order
     * commit expects. The order is side front, side rear, then both panoramas for category 2, then
     * collision, then each extra image, then one empty add tile. For example, category 1 with
     * otherImage "a.jpg,b.jpg" gives 3 + 2 + 1 = 6 entries.
     */
    private void getData(){
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id",id);
        HttpUtil.post(this, UrlConfig.TRAFFIC_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                JSONObject jsonObject = JSON.parseObject(s);
                JSONObject record = jsonObject.getJSONObject("record");
                address.setText(record.getString("accidentPlace"));
                weatherId = record.getString("accidentWeather");
                weather.setText(record.getString("accidentWeatherName"));
                list.clear();
                PhotoModel frontImageModel = new PhotoModel();
                frontImageModel.setUrl(record.getString("sideFrontImage"));
                frontImageModel.setName("侧前方");
                list.add(frontImageModel);
                PhotoModel rearImageModel = new PhotoModel();
                rearImageModel.setUrl(record.getString("sideRearImage"));
                rearImageModel.setName("侧后方");
                list.add(rearImageModel);
                // flag is replaced by the server's category so that the slot indexes in onBindData
                // and commit match the list just built.
                flag = record.getIntValue("category");
                if (flag == 2) {
                    PhotoModel photoModel = new PhotoModel();
                    photoModel.setUrl(record.getString("ownPanorama"));
                    photoModel.setName("本方全景");
                    list.add(photoModel);
                    PhotoModel photoModel1 = new PhotoModel();
                    photoModel1.setUrl(record.getString("otherPanorama"));
                    photoModel1.setName("对方全景");
                    list.add(photoModel1);
                }
                PhotoModel cashModel = new PhotoModel();
                cashModel.setUrl(record.getString("collisionSiteImage"));
                cashModel.setName("碰撞部位");
                list.add(cashModel);
                String otherImage = record.getString("otherImage");
                // An empty otherImage adds no extra entries, so the list ends with the fixed slots
                // plus the add tile.
                if (!StringUtils.isEmpty(otherImage)) {
                    String[] strings = otherImage.split(",");
                    for (int i = 0; i < strings.length; i++) {
                        PhotoModel otherModel = new PhotoModel();
                        otherModel.setUrl(strings[i]);
                        otherModel.setName("其他照片");
                        list.add(otherModel);
                    }
                }
                // The trailing empty entry becomes the add-photo tile: onBindData shows the more
                // icon for it.
                PhotoModel photoModel = new PhotoModel();
                photoModel.setName("其他照片");
                photoModel.setUrl("");
                list.add(photoModel);
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String s) {

            }
        });

    }
    /**
     * Creates a new locator on every call and starts it. onOk writes the resolved address string
     * into the address field.
     */
    private void initBd(){
        locationOpr = new BDLocationOpr(new BDLocationOpr.OnLocationResult(){

            @Override
            public void onOk(BDLocation location) {
                address.setText(location.getAddrStr());
            }
        }, this);
        locationOpr.startGPS();
    }

    /**
     * Opens the weather picker. The chosen value comes back through onActivityResult.
     */
    @Event(R.id.et_weather)
    private void onWeather(View view){
        startActivityForResult(WeatherSelectActivity.class, "事故天气",null);
    }

    /**
     * A second view that opens the same weather picker. Both routes lead to onActivityResult.
     */
    @Event(R.id.weather)
    private void onWeather2(View view){
        startActivityForResult(WeatherSelectActivity.class, "事故天气",null);
    }

    @Event(R.id.commit)
    private void onCommit(View view) {
        commit();
    }

    /**
     * Sets up a two-column grid with this activity as its delegate. flag 1 builds three
     * sample-image slots plus an add tile, four entries in all. flag 2 builds five plus an add
     * tile, six in all. Any other flag leaves the list empty.
     */
    private void initView() {
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 2));
        recyclerView.setDelegate(this);
        list = new ArrayList<>();
        if (flag == 1) {
            PhotoModel photoModel = new PhotoModel();
            photoModel.setName("侧前方");
            // The bundled bitmap is shown only while the slot's url is empty, as onBindData
            // checks.
            photoModel.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ce_qian));
            list.add(photoModel);
            PhotoModel photoModel1 = new PhotoModel();
            photoModel1.setName("侧后方");
            photoModel1.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ce_hou));
            list.add(photoModel1);
            PhotoModel photoModel2 = new PhotoModel();
            photoModel2.setName("碰撞部位");
            photoModel2.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pengzhuang));
            list.add(photoModel2);
            PhotoModel photoModel3 = new PhotoModel();
            photoModel3.setName("其他照片");
            photoModel3.setUrl("");
            list.add(photoModel3);
        } else if (flag == 2) {
            PhotoModel photoModel = new PhotoModel();
            photoModel.setName("侧前方");
            photoModel.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.duo_1));
            list.add(photoModel);
            PhotoModel photoModel1 = new PhotoModel();
            photoModel1.setName("侧后方");
            photoModel1.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.duo_2));
            list.add(photoModel1);
            PhotoModel photoModel2 = new PhotoModel();
            photoModel2.setName("本方全景");
            photoModel2.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.duo_3));
            list.add(photoModel2);
            PhotoModel photoModel3 = new PhotoModel();
            photoModel3.setName("对方全景");
            photoModel3.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.duo_4));
            list.add(photoModel3);
            PhotoModel photoModel4 = new PhotoModel();
            photoModel4.setName("碰撞部位");
            photoModel4.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.duo_5));
            list.add(photoModel4);
            PhotoModel photoModel5 = new PhotoModel();
            photoModel5.setName("其他照片");
            photoModel5.setUrl("");
            list.add(photoModel5);
        }
        recyclerView.setDataSource(list);
    }


    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflates the tile layout without attaching it to a parent. The recycler adds it itself.
        View inflate = LayoutInflater.from(this).inflate(R.layout.item_paizhao, null, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int i) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final PhotoModel photoModel = list.get(i);
       if(StringUtils.isEmpty(photoModel.getUrl())) {
           viewHolder.picMax.setImageBitmap(photoModel.getBitmap());
       }else {
           ImageUtil.ShowIamge(viewHolder.picMax,UrlConfig.BASE_IMAGE_URL+photoModel.getUrl());
       }
        // Clears the main image so that the last tile shows only the more icon. Other tiles clear
        // morePic, because recycled holders may still carry it.
        if (i == list.size() - 1&&StringUtils.isEmpty(photoModel.getUrl())) {
            viewHolder.picMax.setImageBitmap(null);
            viewHolder.morePic.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera_light_more));
        } else {
            viewHolder.morePic.setImageBitmap(null);
        }
        // Hidden first on every bind, so that a recycled holder never keeps a visible delete icon
        // from an earlier position.
        viewHolder.delete.setVisibility(View.GONE);
        if (flag == 1) {
            if (i > 2&&i<list.size()-1) {
                viewHolder.delete.setVisibility(View.VISIBLE);
            }
        } else {
            if (i > 4&&i<list.size()-1) {
                viewHolder.delete.setVisibility(View.VISIBLE);
            }
        }
        viewHolder.photoLocation.setText(photoModel.getName());
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the entry at the index captured when this tile was bound, then resets
                // the grid's data.
                list.remove(i);
                recyclerView.setDataSource(list);
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before any action so that the upload callback knows which slot to fill.
                mPostion = i;
               if (show) {
                   // An empty slot goes straight to the camera. A filled slot offers cancel,
                   // preview or retake; retake replaces the url at mPostion after the upload.
                   if (StringUtils.isEmpty(list.get(i).getUrl())) {
                       takePic();
                   } else {
                       new AlertDialog.Builder(DPaiZhaoActivity.this).setTitle("您是想要？")
                               .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       dialog.dismiss();
                                   }
                               }).setNeutralButton("预览", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss();
                               Bundle bundle = new Bundle();
                               bundle.putString("image_type", "image_photo");
                               bundle.putString("path", list.get(i).getUrl());
                               startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                           }
                       }).setPositiveButton("重拍", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss();
                               takePic();
                           }
                       }).show();
                   }
               }else {
                   // In view-only mode every tap opens the image browser with the slot's url,
                   // including an empty url.
                   Bundle bundle = new Bundle();
                   bundle.putString("image_type", "image_photo");
                   bundle.putString("path", list.get(i).getUrl());
                   startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
               }
            }
        });
    }

    @Override
    public void takeSuccess(String path) {
        super.takeSuccess(path);
        File upFile = new File(path);
        upFile(upFile);
    }

    /**
     * Posts the file with isCompress set to "false". The response body is stored directly as the
     * url of slot mPostion.
     */
    private void upFile(File upFile) {
        // A file larger than 2 MB (2 * 1024 * 1024 bytes) is rejected.
        if (upFile.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", upFile);
            para.addBodyParameter("isCompress", "false");
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String s) {
                    PhotoModel photoModel = list.get(mPostion);
                    photoModel.setUrl(s);
                    // When the filled slot was the last one, a new empty slot is appended so that
                    // an add tile always remains.
                    if (mPostion == list.size() - 1) {
                        PhotoModel photoModel1 = new PhotoModel();
                        photoModel1.setName("其他照片");
                        list.add(photoModel1);
                    }
                    recyclerView.setDataSource(list);
                }

                @Override
                public void complete(String s) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null && "weather".equals(bundle.getString("type"))) {
                weatherId = bundle.getString("id");
                weather.setText(bundle.getString("name"));
            }
        }
    }

    /**
     * Checks run in order: the address, then the weather, then each required photo slot by index.
     * The first failure shows a toast and stops. The post then maps fixed slots to named fields by
     * index and joins the remaining urls into otherImage. On success it opens the next screen with
     * the server's "id" and closes this one.
     */
    private void commit() {
        String string = address.getText().toString().trim();
        if (StringUtils.isEmpty(string)) {
            showCustomToast("请输入事故地点！");
        } else if (StringUtils.isEmpty(weatherId)) {
            showCustomToast("请选择天气状况！");
        } else {
            // flag 1 requires slots 0 to 2 and flag 2 requires slots 0 to 4, matching the slot
            // order built by initView and getData.
            if (flag == 1) {
                if (list != null) {
                    if (StringUtils.isEmpty(list.get(0).getUrl())) {
                        showCustomToast("请上传侧前方照片！");
                        return;
                    }
                    if (StringUtils.isEmpty(list.get(1).getUrl())) {
                        showCustomToast("请上传侧后方照片！");
                        return;
                    }
                    if (StringUtils.isEmpty(list.get(2).getUrl())) {
                        showCustomToast("请上传碰撞部位照片！");
                        return;
                    }
                } else {
                    showCustomToast("列表为空");
                }
            } else if (flag == 2) {
                if (list != null) {
                    if (StringUtils.isEmpty(list.get(0).getUrl())) {
                        showCustomToast("请上传侧前方照片！");
                        return;
                    }
                    if (StringUtils.isEmpty(list.get(1).getUrl())) {
                        showCustomToast("请上传侧后方照片！");
                        return;
                    }
                    if (StringUtils.isEmpty(list.get(2).getUrl())) {
                        showCustomToast("请上传本方全景照片！");
                        return;
                    }
                    if (StringUtils.isEmpty(list.get(3).getUrl())) {
                        showCustomToast("请上传对方全景照片！");
                        return;
                    }
                    if (StringUtils.isEmpty(list.get(4).getUrl())) {
                        showCustomToast("请上传碰撞部位照片！");
                        return;
                    }
                }
            }
            EGRequestParams para = new EGRequestParams();
            // The id is sent only when an existing record is being edited, so a new record is
            // posted without one.
            if (!StringUtils.isEmpty(id)){
                para.addBodyParameter("id",id);
            }
            para.addBodyParameter("category", "" + flag);
            para.addBodyParameter("accidentPlace", string);
            para.addBodyParameter("accidentWeather", weatherId);
            para.addBodyParameter("sideFrontImage", list.get(0).getUrl());
            para.addBodyParameter("sideRearImage", list.get(1).getUrl());
            if (flag == 1) {
                para.addBodyParameter("collisionSiteImage", list.get(2).getUrl());
                // Extra photos start after the fixed slots: index 3 for flag 1 and index 5
                // otherwise.
                para.addBodyParameter("otherImage", getStringList(3));
            } else {
                para.addBodyParameter("ownPanorama", list.get(2).getUrl());
                para.addBodyParameter("otherPanorama", list.get(3).getUrl());
                para.addBodyParameter("collisionSiteImage", list.get(4).getUrl());
                para.addBodyParameter("otherImage", getStringList(5));
            }
            HttpUtil.post(this, UrlConfig.TRAFFIC_TAKE_PHOTO, para, new HttpUtil.Ok() {
                @Override
                public void success(String s) {
                    JSONObject jsonObject = JSON.parseObject(s);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", jsonObject.getString("id"));
                    startActivity(Zrrd1Activity.class, "选择事故类型", bundle);
                    finish();
                }

                @Override
                public void complete(String s) {

                }
            });
        }
    }

    /**
     * Joins the non-empty urls from index to the end of the list with commas. Empty entries, such
     * as the add tile, are skipped. For example, urls "x", "", "y" give "x,y", and no urls give
     * "".
     */
    private String getStringList(int index) {
        String str = "";
        for (int i = index; i < list.size(); i++) {
            if (!StringUtils.isEmpty(list.get(i).getUrl())) {
                if (StringUtils.isEmpty(str)) {
                    str += list.get(i).getUrl();
                } else {
                    str += "," + list.get(i).getUrl();
                }
            }
        }
        return str;
    }

    /**
     * Looks up the tile's four child views once. The real click handlers are set on every bind in
     * onBindData, so these overrides do nothing, and onLongClick returns false so long presses are
     * not consumed.
     */
    private class ViewHolder extends BaseViewHolder {
        private ImageView picMax;
        private ImageView morePic;
        private ImageView delete;
        private TextView photoLocation;

        public ViewHolder(View itemView) {
            super(itemView);
            picMax = (ImageView) itemView.findViewById(R.id.picMax);
            morePic = (ImageView) itemView.findViewById(R.id.morePic);
            delete = (ImageView) itemView.findViewById(R.id.delete);
            photoLocation = (TextView) itemView.findViewById(R.id.photoLocation);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
