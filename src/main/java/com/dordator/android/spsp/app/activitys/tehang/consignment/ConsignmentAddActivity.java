/*
 * Builds and submits a consignment or mailing record: the person's name, ID number and phone, the
 * goods name and description, an optional suspicion remark, and up to three uploaded goods photos.
 * Photos come back from the base class's capture flow into takeSuccess, which sends them to upPic
 * for upload. The shared field position decides where the returned URL goes: into the photo grid,
 * or into an ID-card recognition call that fills the name and ID fields. The grid's list keeps a
 * trailing add tile after the photos, so its photo count is its size minus one. The field which
 * carries the tapped tile's index from the tap to the upload callback.
 */
package com.dordator.android.spsp.app.activitys.tehang.consignment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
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

@ContentView(R.layout.activity_consignment_add)
public class ConsignmentAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate {
    @ViewInject(R.id.consignment_add_recyclerView)
    private RecyclerView recyclerView;
    /**
     * Backs the photo grid; uploaded photos come first and one add tile sits at the end, so
     * [photoA, add] holds one photo.
     */
    private List<ImageModel> list;
    @ViewInject(R.id.KStips)
    private TextView KStips;
    /**
     * Launch mode taken from the intent extras; it picks the hint text and the category value.
     */
    private String type1;
    private String[] typearry;
    /**
     * Sent as "category": 2 for "jidi", 1 for "jimai", and left at 0 when the extra is missing or
     * has another value.
     */
    private int isjimai;
    private String enterpriseRefId;
    @ViewInject(R.id.add_jmname)
    private EditText add_jmname;
    @ViewInject(R.id.add_jmsfz)
    private EditText add_jmsfz;
    @ViewInject(R.id.add_jmphoto)
    private EditText add_jmphoto;
    @ViewInject(R.id.add_wupname)
    private EditText add_wupname;
    @ViewInject(R.id.add_wupdes)
    private EditText add_wupdes;
    @ViewInject(R.id.add_jmdes)
    private EditText add_jmdes;
    @ViewInject(R.id.rl_jmdes)
    private RelativeLayout rl_jmdes;
    /**
     * 2 means not suspicious and hides the remark row; 1 means suspicious and makes the remark
     * required on submit.
     */
    private int isSuspicious=2;
    private boolean ischecked;
    /**
     * 0 while an ID-card photo is in flight, 1 for a goods photo; read again when the upload
     * answers.
     */
    private int position;
    /**
     * Index of the grid tile tapped last; upPic uses it to choose between replacing a photo and
     * filling the add tile.
     */
    private int which;
    /**
     * Reads the launch extras, then seeds the grid with a single add tile in a three-column
     * layout. The delegate is set last so that binding calls back into this activity.
     */
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            type1 = bundle.getString("type1");
            if(!StringUtils.isEmpty(type1)){
                if(type1.equals("jidi")){
                    KStips.setText("提示：\n" +
                            "1：请上传物品购买单据，如无单据，寄递人书写寄递业合法性的证明，拍照上传 \n" +
                            "2：请上传物品照片");
                    isjimai = 2;
                }else if(type1.equals("jimai")){
                    KStips.setText("提示：\n" +
                            "1：请上传物品购买单据，如无单据，寄卖人书写寄卖品合法性的证明，拍照上传 \n" +
                            "2：请上传物品照片");
                    isjimai =1;
                }
            }
            enterpriseRefId =bundle.getString("enterpriseRefId");
        }
        list = new ArrayList<ImageModel>();
        ImageModel imageModel = new ImageModel();
        imageModel.setIsAdd(true);
        list.add(imageModel);
        recyclerView.setDataSource(list);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        recyclerView.setDelegate(this);
    }
    /**
     * Marks the record as not suspicious; the remark field is hidden but its text is still sent on
     * submit.
     */
    @Event(value = R.id.noHas)
    private void onHas(View view){
        ischecked = false;
        isSuspicious = 2;
        rl_jmdes.setVisibility(View.GONE);
    }
    /**
     * Marks the record as suspicious and shows the remark field, which commitKs then requires.
     */
    @Event(value = R.id.hasNo)
    private void onHasNo(View view){
        ischecked=  true;
        isSuspicious = 1;
        rl_jmdes.setVisibility(View.VISIBLE);
    }



    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast; only when
     * every check passes does it post the record.
     */
    @Event(value = R.id.add_ks)
    private void commitKs(View view) {
        String jmname = add_jmname.getText().toString().trim();
        if (StringUtils.isEmpty(jmname)) {
            showCustomToast("请输入姓名");
            return;
        }else if(jmname.length()>20){
            showCustomToast("请输入少于20字符的姓名");
            return;
        }
        if(EmojiUtils.containsEmoji(jmname)){
            showCustomToast("姓名不允许有表情，请重新输入");
            return;
        }

        String jmsfz = add_jmsfz.getText().toString().trim();
        if (StringUtils.isEmpty(jmsfz)) {
            showCustomToast("请输入身份证号");
            return;
        }
        if(EmojiUtils.containsEmoji(jmsfz)){
            showCustomToast("身份证号不允许有表情，请重新输入");
            return;
        }
        // An exception thrown by the ID-number check is swallowed, so submission continues in that
        // case.
        try{
            if(!IDCardUtils.isIDCard(jmsfz)){
                showCustomToast("输入的身份证号格式不正确");
                return;
            }
        }catch (Exception e){
        }

        String jmphoto = add_jmphoto.getText().toString().trim();
        if (StringUtils.isEmpty(jmphoto)) {
            showCustomToast("请输入手机号！");
            return;
        }

        if (!PhoneUtils.isMobileNO(jmphoto)) {
            showCustomToast("手机号格式不正确");
            return;
        }
        String jmwupname = add_wupname.getText().toString().trim();
        if(StringUtils.isEmpty(jmwupname)){
            showCustomToast("请输入物品名称！");
            return;
        }else if(jmwupname.length()>20){
            showCustomToast("物品名称不可以输入超过20个字符");
            return;
        }
        String jmwupdes = add_wupdes.getText().toString().trim();
        if(StringUtils.isEmpty(jmwupdes)){
            showCustomToast("请输入物品描述！");
            return;
        }else if(jmwupdes.length()>200){
            showCustomToast("物品描述不可以输入超过200个字符");
            return;
        }
        String jmdes = add_jmdes.getText().toString().trim();
        // The remark is checked only for suspicious records; otherwise any text is sent unchecked.
        if(isSuspicious==1) {
            if (StringUtils.isEmpty(jmdes)) {
                showCustomToast("请输入可疑说明！");
                return;
            } else if (jmdes.length() > 200) {
                showCustomToast("可疑说明不可以输入超过200个字符");
                return;
            }
        }
        // A size of 1 means only the add tile is present, so no photo has been uploaded yet.
        if(list.size()<=1){
            showCustomToast("请至少上传1张照片，最多3张!");
            return;
        }


        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("category",isjimai+"");
        params.addBodyParameter("name",jmname);
        params.addBodyParameter("phone",jmphoto);
        params.addBodyParameter("idCard",jmsfz);
        params.addBodyParameter("goodsName",jmwupname);
        params.addBodyParameter("isSuspicious",isSuspicious+"");
        params.addBodyParameter("goodsIntro",jmwupdes);
        params.addBodyParameter("suspiciousRemarks",jmdes);
        // ImageUtil builds the images value from the whole list, add tile included.
        params.addBodyParameter("images", ImageUtil.getImages(list));
        params.addBodyParameter("enterpriseRefId",enterpriseRefId);
        // On success the activity closes; complete does nothing, so a failed post leaves the form
        // as it was.
        HttpUtil.post(this, UrlConfig.CONSIGNMENT_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                showSuccess("添加成功！");
                finish();
            }

            @Override
            public void complete(String s) {

            }
        });
    }


    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_picture, null, false);
        return new MyHodle(view);
    }

    /**
     * Add tiles show the add icon with no delete button. Photo tiles load their URL under the
     * image base URL and get a delete button.
     */
    @Override
    public void onBindData(BaseViewHolder holder, final int index) {
        final ImageModel model = list.get(index);
        MyHodle hodle = (MyHodle) holder;
        if (model.isAdd()) {
            hodle.delete.setVisibility(View.INVISIBLE);
            hodle.addico.setImageResource(R.drawable.addpic);
        } else {
            hodle.delete.setVisibility(View.VISIBLE);
            ImageUtil.ShowIamge(hodle.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
            hodle.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by the index captured at bind time, then rebinds the whole list so
                    // the indexes match the positions again.
                    list.remove(index);
                    recyclerView.setDataSource(list);
                }
            });
        }
        // A tap on any tile records its index and the goods mode before the select dialog opens
        // with that tile's current URL.
        hodle.addico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                which = index;
                position = 1;
                addImage(model.getUrl());
            }
        });

    }

    /**
     * Holds the picture and delete icons of one grid cell; both clicks and long clicks on the cell
     * itself are ignored.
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
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    public void addImage(String imagepath) {
        FileUtil.showSelectDialog(this, imagepath);
    }

    /**
     * In ID mode the file is uploaded at once. In goods mode a size above 3 means three photos
     * plus the add tile, so the fourth pick is refused before upload.
     */
    @Override
    public void takeSuccess(String imagePath) {
        super.takeSuccess(imagePath);
        if(position==0) {//0身份证 1其他图片
            File file = new File(imagePath);
            upPic(file);
        }else{
            if(position==1 && list.size()>3){
                showCustomToast("照片最多可上传3张");
                return;
            }
            File file = new File(imagePath);
            upPic(file);
        }
    }

    /**
     * Uploads the file without compression and sends the returned URL on according to position.
     */
    public void upPic(final File file) {
        // The size is compared in KB. Files of 2 MB (2048 KB) or more are rejected.
        long length = file.length()/1024;//单位为K
        if(length>=2*1024){
            showCustomToast("请上传小于2M的图片");
            return ;
        }
        EGRequestParams param = new EGRequestParams();
        param.addBodyParameter("fileName", file);
        param.addBodyParameter("isCompress", "false");
        // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
        final ImageModel target = which < list.size() - 1 ? list.get(which) : null;
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, param, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                if(position==0){
                    getORC(s);
                }else{
                    // A null target means the add tile was tapped. For [photoA, add] with which =
                    // 1, the add tile becomes the new photo and a fresh add tile is appended.
                    if (target == null) {
                        list.get(list.size() - 1).setUrl(s);
                        list.get(list.size() - 1).setIsAdd(false);
                        ImageModel imagemodel = new ImageModel();
                        imagemodel.setIsAdd(true);
                        list.add(imagemodel);
                        recyclerView.setDataSource(list);
                    } else {
                        target.setUrl(s);
                        recyclerView.setDataSource(list);
                    }
                }
            }

            @Override
            public void complete(String s) {

            }
        });

    }


    /**
     * Switches to ID mode before capture so that the upload result goes to recognition instead of
     * the grid.
     */
    @Event(value = R.id.jm_photo)
    private void onSfz(View view){
        position =0;
        takePic();
    }


    /**
     * 获取身份证信息
     */
    private void getORC(String url){
        // Sends the uploaded image URL for recognition and copies any recognized name and ID
        // number into the form.
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("imgURL",url);
        para.addBodyParameter("appId","YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                JSONObject json = JSON.parseObject(s);
                JSONObject message = json.getJSONObject("message");
                if(message!=null){
                    // Status 2 counts as success; if there is no message object, nothing happens
                    // and no toast is shown.
                    if(message.getIntValue("status")==2){
                        JSONArray cardsinfo = json.getJSONArray("cardsinfo");
                        if(cardsinfo!=null && !cardsinfo.isEmpty()){
                            // Only the first recognized card is read. Each of its items is matched
                            // by its desc label, and the content of a match fills the field.
                            JSONArray jinfo = ((JSONObject)cardsinfo.get(0)).getJSONArray("items");
                            if(jinfo!=null){
                                for (int i=0;i<jinfo.size();i++){
                                    JSONObject jb = (JSONObject) jinfo.get(i);
                                    if("姓名".equals(jb.getString("desc"))){
                                        add_jmname.setText(jb.getString("content"));
                                    }
                                    if("公民身份号码".equals(jb.getString("desc"))){
                                        add_jmsfz.setText(jb.getString("content"));
                                    }
                                }
                            }
                        }


                    }else{
                        showCustomToast("识别失败，请重新上传！");
                    }
                }
            }

            @Override
            public void complete(String s) {

            }
        });
    }
}
