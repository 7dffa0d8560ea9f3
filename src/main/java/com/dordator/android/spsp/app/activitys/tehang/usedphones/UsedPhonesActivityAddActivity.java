/*
 * Registers a used phone for an enterprise. The form takes the seller's name, phone and ID number,
 * the phone's serial number and model, an optional suspicious flag with a remark, and one to three
 * photos. Photos sit in a three-column grid whose last cell is always an add placeholder; tapping
 * any cell records `which` and `position`, and the picture that comes back through takeSuccess is
 * uploaded by upFile. The returned URL either fills the placeholder or replaces the tapped photo.
 * The ID-card button uses the same path with `position` 0, and getORC then fills the name and ID
 * fields from recognition. oncommitKS validates each field and posts the record.
 */
package com.dordator.android.spsp.app.activitys.tehang.usedphones;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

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
import com.dordator.android.spsp.app.utils.TeShuZiFuUtils;
import com.dordator.android.spsp.app.utils.ValueUtils;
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

@ContentView(R.layout.activity_usedphoto_add)
public class UsedPhonesActivityAddActivity extends BaseTackPhotoActivity {
    @ViewInject(R.id.add_usedp_name)
    private EditText add_usedp_name;
    @ViewInject(R.id.add_usedp_phone)
    private EditText add_usedp_phone;
    @ViewInject(R.id.add_usedp_description)
    private EditText add_usedp_description;
    @ViewInject(R.id.add_uesdp_ID)
    private EditText add_uesdp_ID;
    @ViewInject(R.id.add_usedp_photonum)
    private EditText add_usedp_photonum;
    @ViewInject(R.id.add_usedp_type)
    private EditText add_usedp_type;
    @ViewInject(R.id.ll_kysm)
    private LinearLayout ll_kysm;
    @ViewInject(R.id.btn_Nohave)
    private RadioButton btn_Nohave;
    @ViewInject(R.id.btn_have)
    private RadioButton btn_have;
    @ViewInject(R.id.phoneRecyclerView)
    private RecyclerView recyclerView;
    /**
     * Grid data, whose final entry is always an item with isAdd set; strImg and the limit check in
     * takeSuccess rely on that.
     */
    private List<ImageModel> list;
    /**
     * Index of the grid cell last tapped; upFile compares it with the placeholder index to choose
     * between appending and replacing.
     */
    private int which;
    /**
     * Upload mode: 0 sends the uploaded URL to ID-card recognition, 1 puts it in the photo grid.
     */
    private int position;
    /**
     * True when btn_Nohave was chosen; it makes the remark required and sends isSuspicious as "1".
     */
    private Boolean flag = false;
    private String enterpriseRefId;

    @Override
    protected void init() {
        // Without extras, enterpriseRefId stays null and is still added to the commit request.
        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            enterpriseRefId=extras.getString("enterpriseRefId");

        }
        // Seeding one placeholder makes the grid open with just the add cell.
        this.list = new ArrayList<>();
        ImageModel imageModel = new ImageModel();
        imageModel.setIsAdd(true);
        this.list.add(imageModel);
        recyclerView.setDataSource(list);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(UsedPhonesActivityAddActivity.this)
                        .inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder bh, final int index) {
                MyViewHolder viewHolder = (MyViewHolder) bh;
                final ImageModel model = list.get(index);
                // The placeholder shows the add icon and hides its delete button, so it can never
                // be removed.
                if (model.isAdd()) {
                    viewHolder.delete.setVisibility(View.INVISIBLE);
                    viewHolder.addico.setImageResource(R.drawable.addpic);
                } else {
                    ImageUtil.ShowIamge(viewHolder.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                    viewHolder.delete.setVisibility(View.VISIBLE);
                    viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes by the index captured at bind time, then resets the data
                            // source so the remaining cells rebind with fresh indexes.
                            list.remove(index);
                            recyclerView.setDataSource(list);
                        }
                    });
                }
                // Both the placeholder and existing photos open the picker; tapping a photo later
                // makes upFile replace it rather than append.
                viewHolder.addico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        which = index;
                        position = 1;
                        addPic(model.getUrl());
                    }
                });
            }
        });
    }

    @Event(R.id.btn_have)
    private void onHas(View view) {
        flag = false;
        ll_kysm.setVisibility(View.GONE);

    }

    @Event(R.id.btn_Nohave)
    private void onHasNo(View view) {
        flag = true;
        ll_kysm.setVisibility(View.VISIBLE);

    }

    private void addPic(String url) {
        FileUtil.showSelectDialog(this, url);
    }

    private String strImg(List<ImageModel> imageModels) {
        String s = "";
        // Drops the trailing placeholder before joining, so [a, b, placeholder] yields "a,b" with
        // no trailing comma.
        imageModels.remove(imageModels.size() - 1);
        for (int i = 0; i < imageModels.size(); i++) {
            if (i == imageModels.size() - 1) {
                s += imageModels.get(i).getUrl();
            } else {
                s += imageModels.get(i).getUrl() + ",";
            }
        }
        return s;
    }

    /**
     * Click handling is attached per cell in onBindData, so the holder's own click and long-click
     * callbacks do nothing.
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
     * Called with the local path of the picture that was taken or picked; `position` and `which`
     * still hold the values set by the tap that started it.
     */
    public void takeSuccess(String path) {
        super.takeSuccess(path);
        // position 0 is the ID card scan and skips the limit. For grid photos, more than 3 items
        // means three photos plus the placeholder. At that point a new photo is refused, but one
        // that would replace an existing photo is still uploaded.
        if (position != 0 && position == 1 && list.size() > 3 && which == list.size() - 1) {
            //设置最多可上传3张图片
            showCustomToast("照片最多可上传3张");
        } else {
            // Example: with [a, b, c, placeholder] and which 3 the toast fires, while which 1
            // reaches here and replaces b.
            File file = new File(path);
            upFile(file);
        }
    }

    private void upFile(File file) {
        // Whole kilobytes, so files over 2 MB (2048 KB) are refused.
        long size = file.length() / 1024;//转成kb
        // Example: 3,000,000 bytes is 2929 KB and is refused; 2,097,152 bytes is exactly 2048 KB
        // and is uploaded.
        if (size > 2 * 1024) {
            //图片过大不上传
            showCustomToast("请上传2M以内的图片！");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");
            // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
            final ImageModel target = which < list.size() - 1 ? list.get(which) : null;
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    // `position` is read when the response arrives, so ID-card uploads go to
                    // recognition and never enter the grid.
                    if (position == 0) {
                        //扫描身份证
                    getORC(result);
                    } else if (target == null) {
                        //新增图片最后一张覆盖
                        list.get(list.size() - 1).setUrl(result);
                        list.get(list.size() - 1).setIsAdd(false);
                        ImageModel model = new ImageModel();
                        model.setIsAdd(true);
                        list.add(model);
                        recyclerView.setDataSource(list);
                    } else {
                        //替换更新其他图
                        target.setUrl(result);
                        recyclerView.setDataSource(list);
                    }
                }

                @Override
                public void complete(String result) {

                }
            });
        }

    }

    @Event(R.id.add_usedp_commit)
    private void oncommitKS(View view) {
        // Fields are checked in form order; the first failure shows a toast and returns before any
        // request is sent.
        EGRequestParams para = new EGRequestParams();
        String strname = add_usedp_name.getText().toString().trim();
        if (StringUtils.isEmpty(strname)) {
            showCustomToast("请输入姓名");
            return;
        } else {
            if (strname.length() > 20) {
                showCustomToast("姓名不可以超过20个字符");
                return;
            }
            if (EmojiUtils.containsEmoji(strname)) {
                showCustomToast("姓名不允许有表情，请重新输入");
                return;
            }
            // Names are limited to 20 characters and must contain no emoji; TeShuZiFuUtils.format
            // transforms the name before it is sent.
            para.addBodyParameter("sellerName", TeShuZiFuUtils.format(strname));
        }
        String strphone = add_usedp_phone.getText().toString().trim();
        if (StringUtils.isEmpty(strphone)) {
            showCustomToast("请输入电话");
            return;
        } else {
            if (strphone.length() > 20) {
                showCustomToast("电话不可以超过20个字符");
                return;
            }
            // A number passes if either check accepts it; the landline check runs on
            // ValueUtils.getValues of the input, while the mobile check uses the raw text.
            if (PhoneUtils.isPhone(ValueUtils.getValues(strphone)) || PhoneUtils.isMobileNO(strphone)) {
                para.addBodyParameter("sellerTel", strphone);
            } else {
                showCustomToast("请输入正确的电话");
                return;
            }
        }
        String strid = add_uesdp_ID.getText().toString().trim();
        if (StringUtils.isEmpty(strid)) {
            showCustomToast("请输入身份证号");
            return;
        } else {
            try {
                // Only a false result rejects the ID; if the check throws, the ID is still sent.
                if (!IDCardUtils.isIDCard(strid)) {
                    showCustomToast("身份证号格式不正确");
                    return;
                }
            } catch (Exception e) {
            }
            para.addBodyParameter("sellerId", strid);
        }
        String strphonenum = add_usedp_photonum.getText().toString().trim();
        if (StringUtils.isEmpty(strphonenum)) {
            showCustomToast("请输入手机串号");
            return;
        } else {
            if (strphonenum.length() > 30) {
                showCustomToast("手机串号不可以超过30个字符");
                return;
            }
            para.addBodyParameter("serialNumber", strphonenum);
        }
        String strtype = add_usedp_type.getText().toString().trim();
        if (StringUtils.isEmpty(strtype)) {
            showCustomToast("请输入手机型号");
            return;
        } else {
            if (strtype.length() > 30) {
                showCustomToast("手机型号不可以超过30个字符");
                return;
            }
            para.addBodyParameter("modelType", strtype);
        }
        //是否可疑
        String strdes = add_usedp_description.getText().toString().trim();
        // When not suspicious, the remark text is ignored even if filled, and isSuspicious is sent
        // as "2".
        if (flag) {
            if (StringUtils.isEmpty(strdes)) {
                showCustomToast("请输入可疑说明");
                return;
            } else {
                if (strdes.length() > 200) {
                    showCustomToast("可疑说明不可以超过200个字符");
                    return;
                }
                para.addBodyParameter("isSuspicious", "1");
                para.addBodyParameter("suspiciousRemarks", strdes);
            }
        } else {
            para.addBodyParameter("isSuspicious", "2");
        }
        // A size of 1 means only the placeholder is present; the three-photo ceiling is enforced
        // at upload time in takeSuccess, not here.
        if (list.size() <= 1) {
            showCustomToast("请至少上传1张照片最多3张!");
        } else {
            // strImg drops the placeholder from a copy of list, so list itself keeps it.
            para.addBodyParameter("images", strImg(new ArrayList<>(list)));//逗号分割
            para.addBodyParameter("enterpriseRefId",enterpriseRefId);
            HttpUtil.post(this, UrlConfig.thUsedMobileAdd, para, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    // The activity closes only after the server reports success; on failure the
                    // form stays filled.
                    showSuccess("添加成功！");
                    finish();
                }

                @Override
                public void complete(String result) {

                }
            });


        }
    }

    @Event(R.id.sfz)
    private void onSfz(View view) {
        // Sets the mode before takePic so that takeSuccess and upFile route the result to
        // recognition.
        position = 0;
        takePic();
    }


    /**
     * Sends the uploaded image URL to the recognition service, then copies recognised values into
     * the form, where they can still be edited and are validated again on commit.
     */
    private void getORC(String url) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("imgURL",url);
        para.addBodyParameter("appId","YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject object=JSON.parseObject(result);
                JSONObject message=object.getJSONObject("message");
                if(null!=message){
                    int code=message.getIntValue("status");
                    // Status 2 is the only outcome that fills fields; any other status shows a
                    // retry toast, and a response without "message" does nothing.
                    if(code==2){
                        JSONArray cardsinfo=object.getJSONArray("cardsinfo");
                        if(null!=cardsinfo && !cardsinfo.isEmpty()){
                            // Only the first recognised card is read; its items are matched by
                            // their "desc" label, name and citizen ID number, and other items are
                            // ignored.
                            JSONObject imgContent=(JSONObject)cardsinfo.get(0);
                            JSONArray items=imgContent.getJSONArray("items");
                            if(null!=items){
                                for(int i=0;i<items.size();i++){
                                    JSONObject object1=(JSONObject)items.get(i);
                                    if("姓名".equals(object1.getString("desc"))){
                                        add_usedp_name.setText(object1.getString("content"));
                                    }
                                    if("公民身份号码".equals(object1.getString("desc"))){
                                        add_uesdp_ID.setText(object1.getString("content"));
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
            public void complete(String result) {

            }
        });

    }

}
