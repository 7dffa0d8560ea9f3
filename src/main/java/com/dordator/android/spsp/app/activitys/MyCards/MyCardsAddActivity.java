/*
 * Collects a card type, a card number and up to two uploaded photos, then posts them to the
 * card-add endpoint. init seeds the photo grid with one placeholder tile. Tapping a tile opens the
 * photo dialog, and takeSuccess hands the picked file to upFile. The upload callback then rewrites
 * the shared list, which both the grid and the submit step read. The picked type comes back
 * through onActivityResult into tv_type, and commitMessage maps that text to a numeric category.
 * witch is set by a tile tap and read when an upload starts, so a tap must come before each
 * upload.
 */
package com.dordator.android.spsp.app.activitys.MyCards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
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

@ContentView(R.layout.activity_my_cards_add)
public class MyCardsAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate {
    @ViewInject(R.id.et_cardNum)
    private TextView et_cardNum;
    @ViewInject(R.id.lstView)
    private RecyclerView lstView;
    @ViewInject(R.id.tv_type)
    private TextView tv_type;

    /**
     * Position of the tile last tapped; upFile reads it to pick the entry that the finished upload
     * either follows or overwrites.
     */
    private int witch =0;//当前是那个图片点击了
    /**
     * Grid contents in display order: uploaded photos, followed by one placeholder entry with
     * isAdd set while fewer than two photos are held.
     */
    private List<ImageModel> list;

    /**
     * Every tile tap sets this to 0, and the upload callback changes the list only when it is 0.
     */
    private int type=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void init() {
        list = new ArrayList<>();
        ImageModel model = new ImageModel();
        model.setIsAdd(true);
        list.add(model);
        lstView.setDataSource(list);
        lstView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        lstView.setDelegate(this);
    }


    @Event(R.id.tv_type)
    private void type(View v){
        // The chosen name returns through onActivityResult and is written into tv_type, which is
        // the only place commitMessage reads the type from.
        startActivityForResult(MyCardsTypeActivity.class,"证卡类型",null);
    }


    @Event(R.id.send_myCard)
    private void commitMessage(View v){
        EGRequestParams params = new EGRequestParams();

    //证卡类型
        String type = tv_type.getText().toString();
        // A label other than the four matched below passes this check but adds no category
        // parameter.
        if(StringUtils.isEmpty(type)){
            showCustomToast("请选择证卡类型");
            return;
        }else{
            if(type.equals("身份证")){
                params.addBodyParameter("category","1");
            }
            else if(type.equals("营业执照")){
                params.addBodyParameter("category","2");
            }
            else if(type.equals("驾驶证")){
                params.addBodyParameter("category","3");
            }
            else if(type.equals("行驶证")){
                params.addBodyParameter("category","4");
            }
        }

        //卡号
        String num = et_cardNum.getText().toString().trim();

        if (StringUtils.isEmpty(num)) {
            showCustomToast("请输入证卡号");
            return;
        } else{

            // Only the driving licence label is checked with the ID card number rule, and any
            // exception thrown by that check also counts as an invalid number. Every other type
            // only rejects emoji and numbers longer than 50 characters.
            if(type.equals("驾驶证")) {
                try {
                    boolean isValid = IDCardUtils.isIDCard(num);
                    if (!isValid) {
                        showCustomToast("请输入正确格式的驾驶证号！");
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showCustomToast("请输入正确格式的驾驶证号！");
                    return;
                }
            } else {
                if (EmojiUtils.containsEmoji(num)) {
                    showCustomToast("证卡号不能输入表情，请重新输入");
                    return;
                }
                if (num.length() > 50) {
                    showCustomToast("请输入少于50位的证卡号");
                    return;
                }
            }
            params.addBodyParameter("cardNum",num);

        }

        //图片
        if(list.size()<=1){
            showCustomToast("请至少上传一张照片！");
            return;
        }else{
            params.addBodyParameter("images",strImg(list));
        }

        // On success a message is shown and the activity closes; complete does nothing.
        HttpUtil.post(this, UrlConfig.MYCARDS_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String jsonstring) {
                showSuccess("数据保存成功");
                finish();

            }

            @Override
            public void complete(String retstring) {

            }
        });



    }


    //添加照片
    private void addPic(String path){
        // Passes the tapped photo's url, or an empty string when the placeholder was tapped.
        FileUtil.showSelectDialog(this,path);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.list_item_picture, null, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int i) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        final ImageModel model = list.get(i);
        if(model.isAdd()){
            viewHolder.addico.setImageResource(R.drawable.addpic);
            viewHolder.delete.setVisibility(View.INVISIBLE);
            viewHolder.addico.setEnabled(true);
            viewHolder.addico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    witch = i;
                    type = 0;
                    addPic("");
                }
            });

        }else{
            ImageUtil.ShowIamge(viewHolder.addico, UrlConfig.BASE_IMAGE_URL+model.getUrl());
            viewHolder.delete.setVisibility(View.VISIBLE);
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the removal, a placeholder is appended if the last entry is not one.
                    // Example: [A,B] with A deleted becomes [B], then [B,+], while [A,+] with A
                    // deleted becomes [+] and gets nothing added.
                    list.remove(i);
                    ImageModel model1 = list.get(list.size()-1);
                    if(!model1.isAdd()){
                        ImageModel model11 = new ImageModel();
                        model11.setIsAdd(true);
                        list.add(model11);
                    }
                    lstView.setDataSource(list);
                }
            });
            viewHolder.addico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    witch = i;
                    type = 0;
                    addPic(model.getUrl());
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1 && data!=null){
            Bundle bundle = data.getExtras();
            if("cards_type".equals(bundle.getString("type"))){
                tv_type.setText(bundle.getString("name"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void upFile(File fl){
        // Uploads the file uncompressed. The response body becomes the photo url, which onBindData
        // prefixes with BASE_IMAGE_URL and strImg sends as is.
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("fileName", fl);
        para.addBodyParameter("isCompress", "false");
        // The tapped tile is taken now, so a delete while the upload runs cannot shift it.
        final ImageModel target = list.get(witch);
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
            @Override
            public void success(String jsonstring) {
                if(type == 0){
                    // Appends before the placeholder, then drops the placeholder once two photos
                    // exist. Example: [A,+] becomes [A,B,+], which has size 3 and becomes [A,B].
                    // A tapped photo, the last one of a full list too, is replaced in place.
                    if(target.isAdd()){
                        ImageModel model = new ImageModel();
                        model.setUrl(jsonstring);
                        model.setIsAdd(false);
                        list.add(list.size()-1,model);
                        if(list.size()>=3){
                            list.remove(list.size()-1);
                        }
                        lstView.setDataSource(list);
                    }else{
                        ImageModel model = target;
                        model.setUrl(jsonstring);
                        lstView.setDataSource(list);
                    }
                }
                // This toast appears after any successful upload, even when type is not 0 and the
                // list is left unchanged.
                showCustomToast("照片上传成功");
            }

            @Override
            public void complete(String retstring) {

            }
        });
    }


    @Override
    public void takeSuccess(String imagePath)
    {
        super.takeSuccess (imagePath);
        if (list.size()>2){
            showCustomToast("最多可以上传2张照片");
        }else{
            File ful = new File(imagePath);
            upFile(ful);
        }


    }

    /**
     * Joins the urls of photo entries with commas and skips the placeholder. Example: [A,B,+]
     * gives "A,B", [A,+] gives "A", and a list holding only the placeholder gives an empty string.
     */
    private String strImg(List<ImageModel> list){
        String strmsg="";
        for (int i=0;i<list.size();i++){
            if (!list.get(i).isAdd()){
                if (StringUtils.isEmpty(strmsg)){
                    strmsg = strmsg + list.get(i).getUrl();
                }else {
                    strmsg = strmsg +","+ list.get(i).getUrl();
                }
            }
        }
        return strmsg;
    }

    /**
     * Holds a tile's image and its delete mark. Its own click handlers do nothing, because
     * onBindData wires the clicks per position.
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
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
