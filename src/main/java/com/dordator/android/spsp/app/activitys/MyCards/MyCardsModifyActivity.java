/*
 * Edits one saved identity card: init reads the card's type, number and id from the launching
 * intent, builds a three-column photo grid and loads the card's existing images from the detail
 * endpoint. The grid is driven by picList1, a list of image entries followed by a trailing add
 * tile. Tapping a tile records its index in witch and opens a photo picker. takeSuccess and upFile
 * then upload the photo and either insert it before the add tile or replace the tapped image's
 * url. commitMessage validates the type, the number and the image count before posting the edit.
 */
package com.dordator.android.spsp.app.activitys.MyCards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.material.widget.TextView;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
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
 * The layout is bound through ContentView, views through ViewInject, and the type row and submit
 * button through Event.
 */
@ContentView(R.layout.activity_my_cards_modify)
public class MyCardsModifyActivity extends BaseTackPhotoActivity {

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @ViewInject(R.id.ShowMCrecyclerView)
    private RecyclerView ShowMCrecyclerView;
    String image;
    /**
     * Grid model shown by the recycler view; after getData it holds one entry per server image
     * plus an add entry at the end.
     */
    private List<ImageModel> picList1;
    /**
     * Raw image objects from the detail response, kept only to build picList1.
     */
    private JSONArray picList;

    //类型
    @ViewInject(R.id.Mcards_type)
    private TextView Mcards_type;

    //证件号码
    @ViewInject(R.id.Met_cardNum)
    private android.widget.TextView Met_cardNum;

    //传过来的值
    private String type;
    private String num;
    /**
     * Index of the grid tile last tapped; set in onBindData, read by takeSuccess and upFile to
     * decide where an uploaded image goes.
     */
    private int witch = 0;
    private String mID;


    /**
     * The data source is attached before getData runs, so the later setDataSource calls only
     * refresh the same list.
     */
    @Override
    protected void init() {
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            type=bundle.getString("type");
            Mcards_type.setText(type);
            num=bundle.getString("num");
            Met_cardNum.setText(num);
            mID=bundle.getString("id");
        }

        picList1= new ArrayList<ImageModel>();
        picList= new JSONArray();
        ShowMCrecyclerView.setDataSource(picList1);
        // A FullyGridLayoutManager with span 3 lays out three tiles per row.
        ShowMCrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(MyCardsModifyActivity.this, 3));
        ShowMCrecyclerView.setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {

                View view = LayoutInflater.from(MyCardsModifyActivity.this).inflate(R.layout.list_item_picture,parent, false);
                return new MyViewHolder(view);
            }
            @Override
            public void onBindData(BaseViewHolder holder, final int i) {
                MyViewHolder evaluateViewHolder = (MyViewHolder) holder;
                // The position i and this model are captured when the tile is bound, and each
                // click handler below uses these captured values.
                final ImageModel model = picList1.get(i);
                evaluateViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        witch = i;
                        addPic(model.getUrl());
                    }
                });
                if (model.isAdd()) {
                    evaluateViewHolder.addico.setImageResource(R.drawable.addpic);
                    evaluateViewHolder.delete.setVisibility(View.INVISIBLE);
                    evaluateViewHolder.addico.setEnabled(true);
                    evaluateViewHolder.addico.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Remembers which tile asked for a photo. upFile reads it when the
                            // upload is sent.
                            witch = i;
                            addPic("");
                        }
                    });

                } else {

                    // Stored urls are relative paths, so they are prefixed with the image base url
                    // before loading.
                    ImageUtil.ShowIamge(evaluateViewHolder.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                    evaluateViewHolder.delete.setVisibility(View.VISIBLE);
                    evaluateViewHolder.delete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Removes by the bound position, and resetting the data source rebinds
                            // the tiles so their captured indices match the shorter list.
                            picList1.remove(i);
                            ShowMCrecyclerView.setDataSource(picList1);

                        }
                    });
                    evaluateViewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            witch = i;
                            addPic(model.getUrl());
                        }
                    });
                }

            }

        });
        getData();

    }

    @Event(R.id.ll_MyType)
    private void type(View v){
        startActivityForResult(MyCardsTypeActivity.class, "证卡类型", null);
    }


    @Event(R.id.btn_complete2)
    private void commitMessage(View v){

        EGRequestParams mparams = new EGRequestParams();

        // Without a card id the server cannot tell which card to edit, so the request is
        // abandoned.
        if(StringUtils.isEmpty(mID)){
            showCustomToast("未获取到用户id");
            return;
        }else{
            mparams.addBodyParameter("id",mID);
        }

        String cardType=Mcards_type.getText().toString();
        if(StringUtils.isEmpty(cardType)){
            showCustomToast("请选择证卡类型");
        }else{
            // Maps the four known type labels to category codes 1 to 4; any other label sends no
            // category parameter.
            if(cardType.equals("身份证"))
                mparams.addBodyParameter("category","1");
            else if(cardType.equals("营业执照"))
                mparams.addBodyParameter("category","2");
            else if(cardType.equals("驾驶证"))
                mparams.addBodyParameter("category","3");
            else if(cardType.equals("行驶证"))
                mparams.addBodyParameter("category","4");

            String cardNum=Met_cardNum.getText().toString();
            if(StringUtils.isEmpty(cardNum)){
                showCustomToast("请输入证卡号");
                return;
            }
            // Driving licence numbers are checked with the ID card validator, and an exception
            // thrown by that check counts as an invalid number.
            if(cardType.equals("驾驶证")){
                try {
                    boolean idCard =IDCardUtils.isIDCard(cardNum);
                    if(idCard==false){
                        showCustomToast("请输入正确格式的驾驶证号！");
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showCustomToast("请输入正确格式的驾驶证号！");
                    return;
                }
            }else{
                if(EmojiUtils.containsEmoji(cardNum)){
                    showCustomToast("证卡号不能输入表情，请重新输入");
                    return;
                }
                // Other card types only reject emoji and numbers longer than 50 characters.
                if(cardNum.length()>50){
                    showCustomToast("请输入少于50位的证卡号");
                    return;
                }
            }
            mparams.addBodyParameter("cardNum",cardNum);
            // The add tile is always counted, so a size of 1 means no real photo; for example one
            // image plus the add tile gives size 2 and passes.
            if (picList1.size() <= 1) {
                showCustomToast("请至少上传一张照片！");
            } else {
                String images = ImageUtil.getImages(picList1);
                mparams.addBodyParameter("images", images);

                // On success the activity shows a message and closes; the complete callback does
                // nothing.
                HttpUtil.post(this, UrlConfig.MYCARDS_MONDIFY, mparams, new HttpUtil.Ok() {
                    @Override
                    public void success(String result) {
                        showSuccess("数据修改成功");
                        finish();
                    }
                    @Override
                    public void complete(String ex) {
                    }
                });
            }
        }
    }

    //照片添加
    private void addPic( String url) {
        // Passes the tile's current url, an empty string for the add tile, to the picker dialog.
        FileUtil.showSelectDialog(this, url);
    }



    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; the result's "type" extra must be "cards_type" before
        // its "name" replaces the type label.
        if(requestCode == 1){
            if (data != null) {
                Bundle bundle = data.getExtras();
                String type = bundle.getString("type");
                if ("cards_type".equals(type)) {// 选择证卡类型
                    Mcards_type.setText(bundle.getString("name"));
                }
            }
        }
    }
    @Override
    public void takeSuccess(String imgPath) {
        super.takeSuccess(imgPath);
        // The list always ends with the add tile, so a size above 2 means two real images are
        // already present (for example two images plus the add tile gives size 3), and a new
        // photo picked from the add tile is not uploaded.
        if(picList1.size()>2 && witch == picList1.size() - 1){
            showCustomToast("最多上传两张照片");
        }else{
            // Reached when an existing image tile was tapped, or when fewer than two images exist.
            File file=new File(imgPath);
            upFile(file);
        }

    }
    private void upFile(File file) {// 上传文件

        EGRequestParams para = new EGRequestParams();

        // The photo goes out as the "fileName" part, and "isCompress" is false.
        para.addBodyParameter("fileName", file);

        para.addBodyParameter("isCompress", "false");
        // The target is chosen before the request so the response updates the tile tapped at
        // upload time; with one image plus the add tile, witch 0 selects that image and witch 1
        // gives null, meaning insert.
        final ImageModel target = witch < picList1.size() - 1 ? picList1.get(witch) : null;
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {


                // Tile last tapped. When it is the trailing add tile, the new image is inserted
                // just before it so the add tile stays last; for example with two images and the
                // add tile, the image goes in at index 2 and the add tile moves to index 3. Any
                // other tile gets its url replaced in place.
                if (target == null) {
                    ImageModel model = new ImageModel();
                    model.setUrl(result);
                    model.setIsAdd(false);
                    picList1.add(picList1.size() - 1, model);
                    ShowMCrecyclerView.setDataSource(picList1);
                } else {
                    target.setUrl(result);
                    ShowMCrecyclerView.setDataSource(picList1);
                }
                showCustomToast("图片上传成功");

            }
            @Override
            public void complete(String ex) {
            }
        });
    }

    /**
     * Holds the picture icon and the delete icon of one tile; its own click and long-click hooks
     * do nothing because clicks are wired in onBindData.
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
    /**
     * Posts the card id to the detail endpoint and fills the grid from the response's imageList.
     */
    private void getData(){

        EGRequestParams mparams =null;

        mparams= new EGRequestParams();
        mparams.addBodyParameter("id",mID);

        HttpUtil.post(this, UrlConfig.MYCARDS_DETAIL, mparams, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                final JSONObject myCardsObject = JSON.parseObject(result);
                picList.clear();    // 清空list
                JSONArray images=myCardsObject.getJSONArray("imageList");
                // A response without imageList leaves picList empty, so only the add tile is
                // shown.
                if (images!=null){
                    picList.addAll(images);
                }
                for(int i=0;i<picList.size();i++){
                    // Each image object contributes its "path" value as the tile url.
                    String url=((JSONObject)picList.get(i)).getString("path").toString();
                    ImageModel model1=new ImageModel();
                    model1.setUrl(url);
                    model1.setIsAdd(false);
                    picList1.add(model1);
                }
                // The add tile is appended last, which the image count check in commitMessage and
                // the insert position in upFile both rely on.
                ImageModel model2=new ImageModel();
                model2.setIsAdd(true);
                picList1.add(model2);
                if(picList1 != null && picList1.size() > 0)
                    ShowMCrecyclerView.setDataSource(picList1);
            }
            @Override
            public void complete(String ex) {
            }
        });
    }

}
