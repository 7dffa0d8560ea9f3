/*
 * Collects a junk-purchase record, checks it field by field and posts it to UrlConfig.JUNK_ADD:
 * seller name, ID number, phone, category, weight, price, an optional suspicious-item note and
 * item photos. Photo and ID-card shots share one path. A tap sets position (0 for ID card, 1 for
 * item photo) and witch (the tapped cell), takeSuccess passes the file to upFile, and upFile's
 * success callback either hands the returned URL to getORC or adds it to picList. getORC fills the
 * name and ID fields from the recognition reply. picList always ends with one add placeholder,
 * which the grid, the photo limit, the commit check and strImg all depend on.
 */
package com.dordator.android.spsp.app.activitys.tehang.junk;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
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

@ContentView(R.layout.activity_junk_add)
public class JunkAddActivity extends BaseTackPhotoActivity {
    @ViewInject(R.id.junk_name)
    private EditText junk_name;
    @ViewInject(R.id.junk_ID)
    private EditText junk_ID;
    @ViewInject(R.id.junk_phone)
    private EditText junk_phone;
    @ViewInject(R.id.junk_Species)
    private TextView junk_Species;
    @ViewInject(R.id.junk_kg)
    private EditText junk_kg;
    @ViewInject(R.id.junk_money)
    private EditText junk_money;
    @ViewInject(R.id.junk_description)
    private EditText junk_description;
    @ViewInject(R.id.JunkAddrecyclerView)
    private RecyclerView JunkAddrecyclerView;
    @ViewInject(R.id.layout10)
    private LinearLayout layout10;
    @ViewInject(R.id.yes1)
    private RadioButton yes1;
    @ViewInject(R.id.no1)
    private RadioButton no1;
    /**
     * Index of the grid cell last tapped. It is compared with picList.size() - 1 to tell a tap on
     * the placeholder, which adds a photo, from a tap on an existing photo, which replaces it.
     */
    private int witch=0;
    /**
     * Uploaded photos in order, followed by exactly one placeholder with isAdd true. Inserts go
     * before the placeholder and only photo cells can be deleted, so the placeholder stays last.
     */
    private List<ImageModel> picList;
    private String enterpriseRefId;//企业id
    /**
     * Category value from the picker. This, not the label text, is what gets posted as category.
     */
    private String Values;//种类标识
    private int type = 0;
    /**
     * Set before the picker opens and read again when the upload returns, so it chooses both the
     * count check in takeSuccess and where the returned URL goes.
     */
    private int position;//0:身份证识别 1:物品照片
    private int sSuspiciousID;


    /**
     * 初始化数据
     */
    @Override
    protected void init() {
        // With no extras, enterpriseRefId stays null and is still posted at commit.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            enterpriseRefId = bundle.getString("enterpriseRefId");
        }
        // The list starts with only the placeholder, so a size of 1 means no photos yet, which is
        // what the commit check tests.
        picList = new ArrayList<>();
        ImageModel imageModel = new ImageModel();
        imageModel.setIsAdd(true);
        picList.add(imageModel);
        JunkAddrecyclerView.setDataSource(picList);
        // A three-column grid, which fits the placeholder plus up to three photos in two rows.
        JunkAddrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        JunkAddrecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(JunkAddActivity.this).inflate(R.layout.list_item_picture, null, false);
                MyViewHolder myViewHolder = new MyViewHolder(view);
                return myViewHolder;
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int i) {
                final MyViewHolder viewHolder = (MyViewHolder) holder;
                // The click handlers below capture this bind-time index i. After a delete, they
                // are only accurate again once setDataSource has been given the changed list.
                final ImageModel imageModel = picList.get(i);
                if (imageModel.isAdd()) {
                    viewHolder.addico.setImageResource(R.drawable.addpic);
                    viewHolder.delete.setVisibility(View.INVISIBLE);
                    viewHolder.addico.setEnabled(true);
                    viewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Storing the placeholder's index makes upFile find no target, so the
                            // uploaded photo is inserted rather than replacing one.
                            witch=i;
                            type = 0;
                            position=1;
                            addPic("");
                        }
                    });
                } else {
                    // Stored URLs are relative; the image host prefix is added only for display.
                    ImageUtil.ShowIamge(viewHolder.addico, UrlConfig.BASE_IMAGE_URL + imageModel.getUrl());
                    viewHolder.delete.setVisibility(View.VISIBLE);
                    //删除图片
                    viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only photo cells get this handler, so the placeholder can never be
                            // removed.
                            picList.remove(i);
                            JunkAddrecyclerView.setDataSource(picList);
                        }
                    });
                    //更换图片
                    viewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            witch=i;
                            type = 0;
                            position=1;
                            // The current URL goes to the picker dialog, and witch points at this
                            // photo so upFile overwrites its URL.
                            addPic(imageModel.getUrl());
                        }
                    });
                }
            }
        });
        //添加金额千分位
        junk_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Commas are stripped before the comparison and before formatting, so the
                // comma-grouped text is always rebuilt from the raw digits. The setText below
                // fires this watcher again on the formatted text.
                if (!ValueUtils.touzi_ed_values22.equals(junk_money.getText().toString().trim().replaceAll(",", ""))) {
                    junk_money.setText(ValueUtils.addComma(junk_money.getText().toString().trim().replaceAll(",", ""),junk_money));
                    // The formatted string is computed a second time only to place the cursor at
                    // its end.
                    junk_money.setSelection(ValueUtils.addComma(junk_money.getText().toString().trim().replaceAll(",", ""),junk_money).length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 可疑物品选择是
     *
     * @param view
     */
    boolean flag = false;
    @Event(R.id.yes1)
    private void tixing(View view) {
        // Sets flag, which commitMessage reads to require a description and send isSuspicious as
        // 1. It also shows layout10.
        flag = true;
        layout10.setVisibility(View.VISIBLE);
    }

    /**
     * 可疑物品选择否
     *
     * @param view
     */
    @Event(R.id.no1)
    private void notixing(View view) {
        // With flag false, any typed description is left out and isSuspicious is sent as 2.
        flag = false;
        layout10.setVisibility(View.GONE);
    }

    /**
     * 选择废旧物品种类
     *
     * @param view
     */
    @Event(R.id.junk_Species)
    private void type(View view) {
        // The choice comes back through onActivityResult, which fills both the label and Values.
        startActivityForResult(SpeciesActivity.class, "物品种类", null);
    }

    /**
     * 提交数据
     *
     * @param view
     */
    @Event(R.id.commitJunkAdd)
    private void commitMessage(View view) {
        // Fields are checked top to bottom. The first failure shows a toast and returns before any
        // request is made, so the partly filled para is dropped.
        EGRequestParams para = new EGRequestParams();
        //姓名
        String name = junk_name.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showCustomToast("请输入姓名");
            return;
        } else if (name.length() > 20) {
            showCustomToast("请输入小于20个字符的姓名");
            return;
        } else if (EmojiUtils.containsEmoji(name)) {
            showCustomToast("姓名不能输入表情，请重新输入");
            return;
        } else {
            para.addBodyParameter("sellerName", name); //传参
        }
        //身份证号
        String ID = junk_ID.getText().toString().trim();
        // If either check throws, the empty catch lets the code go on and add the ID as typed.
        try {
            if (StringUtils.isEmpty(ID)) {
                showCustomToast("请输入身份证号");
                return;
            }
            if (!IDCardUtils.isIDCard(ID)) {
                showCustomToast("请输入正确格式的身份证号");
                return;
            }
        } catch (Exception e) {

        }
        para.addBodyParameter("sellerId", ID); //传参
        //电话号码
        String phone = junk_phone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            showCustomToast("请输入电话号码");
            return;
        } else if (PhoneUtils.isMobileNO(phone) || PhoneUtils.isPhone(ValueUtils.getValues(phone))) {
            para.addBodyParameter("sellerTel", phone); //传参
        } else {
            showCustomToast("输入电话号码格式不正确");
            return;
        }


        //废旧物品种类
        String Species = junk_Species.getText().toString().trim();
        // Only the label is checked for emptiness; the category sent is Values from the picker.
        if (StringUtils.isEmpty(Species)) {
            showCustomToast("请选择废旧物品种类");
            return;
        } else {
            para.addBodyParameter("category", Values); //传参
        }

        //物品重量
        String kg = junk_kg.getText().toString().trim();
        if (StringUtils.isEmpty(kg)) {
            showCustomToast("请输入物品重量");
            return;
        } else if (!ValueUtils.isValue(ValueUtils.spl(kg))) {
            showCustomToast("物品重量的整数位最多输入10位，小数位最多两位,不可为负数!");
            return;
        } else {
            para.addBodyParameter("weight", kg); //传参
        }

        //物品成交价格
        String money = junk_money.getText().toString().trim();
        if (StringUtils.isEmpty(money)) {
            showCustomToast("请输入成交价格");
            return;
        } else if (!ValueUtils.isValue(ValueUtils.spl(money))) {
            showCustomToast("成交价的整数位最多输入10位，小数位最多两位,不可为负数!");
            return;
        } else {
            para.addBodyParameter("price", ValueUtils.getValue(money)); //传参
        }

        //可疑物品描述
        String Description = junk_description.getText().toString().trim();
        // The description is needed only when the yes radio set flag. It must then be non-empty,
        // emoji-free and at most 200 characters.
        if (flag) {
            if (StringUtils.isEmpty(Description)) {
                showCustomToast("请输入可疑描述");
                return;
            } else {
                if (EmojiUtils.containsEmoji(Description)) {
                    showCustomToast("可疑描述不能输入表情，请重新输入");
                    return;
                } else if (Description.length() > 200) {
                    showCustomToast("可疑描述不能超出200字符，请重新输入");
                    return;
                } else {
                    para.addBodyParameter("suspiciousRemarks", Description); //传参
                    para.addBodyParameter("isSuspicious", "1"); //传参 是或否

                }

            }
        } else {
            para.addBodyParameter("isSuspicious", "2"); //传参 是或否
        }

        //上传图片
        if (picList.size() <= 1) {
            showCustomToast("请上传至少一张照片");
            return;
        } else {
            para.addBodyParameter("images", strImg(picList)); //传参
        }
        // This may be null if the activity was opened without extras.
        para.addBodyParameter("enterpriseRefId", enterpriseRefId); //传参
        /**
         * 提交数据
         */
        HttpUtil.post(this, UrlConfig.JUNK_ADD, para, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                showSuccess("数据提交成功");
                finish();
            }

            @Override
            public void complete(String data) {

            }
        });

    }

    /**
     * 选择照片
     */
    private void addPic(String url) {
        // An empty URL is passed for a new photo, and the current one when replacing.
        FileUtil.showSelectDialog(this, url);
    }

    /**
     * 去掉末尾的添加按钮项，将图片地址用逗号拼接
     *
     * @param list
     * @return
     */
    private String strImg(List<ImageModel> list) {
        // This skips the trailing add placeholder of the list it is given, which is picList
        // itself, and relies on the placeholder being the last item. For example, urls a and b
        // plus the placeholder give "a,b".
        int count = list.size() - 1;
        String url = "";
        for (int i = 0; i < count; i++) {
            // The last photo gets no trailing comma. With no photos, count is 0 and the result is
            // an empty string.
            if (i == count - 1) {
                url = url + list.get(i).getUrl();
            } else {
                url = url + list.get(i).getUrl() + ",";
            }
        }
        return url;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a type extra of Species_type is used. Its name fills the label
        // and its SpeciesValue becomes Values.
        if (requestCode == 1) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String type = extras.getString("type");
                    if ("Species_type".equals(type)) {
                        junk_Species.setText(extras.getString("name"));
                        Values = extras.getString("SpeciesValue");
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void upFile(File file) {
        // The size is turned into whole kilobytes, then into fractional megabytes.
        long fileSize = file.length() / 1024;
        float fileSizeM = fileSize / 1024f;
        // For example, 3,000,000 bytes becomes 2929 KB, about 2.86 MB, and is rejected. 2,097,152
        // bytes becomes exactly 2.0 and passes, because the test is strictly greater.
        if (fileSizeM > 2.0) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");
            // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
            final ImageModel target = witch < picList.size() - 1 ? picList.get(witch) : null;
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String data) {
                    // position is read when the upload returns, not when it started, so a tap on
                    // the ID-card button during an item upload sends that result to recognition.
                    if(position == 0){
                        // The upload reply is taken as the image URL and sent on for text
                        // recognition.
                        getORC(data);
                    }else{
                        // The placeholder cell is always the last item, so a tap on it (no
                        // target) inserts the new photo just before it. A tap on an existing
                        // photo replaces that photo's url in place.
                        if(target==null){
                            ImageModel imageModel1 = new ImageModel();
                            imageModel1.setUrl(data);
                            imageModel1.setIsAdd(false);
                            picList.add(picList.size() - 1, imageModel1);
                            JunkAddrecyclerView.setDataSource(picList);
                        }else{
                            target.setUrl(data);
                            JunkAddrecyclerView.setDataSource(picList);
                        }

                    }

                }

                @Override
                public void complete(String data) {

                }
            });
        }
    }


    /**
     * 拍照/选图成功
     *
     * @param path
     */
    @Override
    public void takeSuccess(String path) {
        super.takeSuccess(path);
        // ID-card shots skip the photo-count check and always go to upload.
        if(position==0){
            File file1 = new File(path);
            upFile(file1);
        }else{
            // A size above 3 means three photos plus the placeholder. Example: with photos a, b
            // and c the size is 4, so a tap on the placeholder (witch 3) is refused, while a tap
            // on b (witch 1) still replaces it.
            if(position==1&&picList.size()>3&&witch==picList.size()-1){
                showCustomToast("照片最多可上传3张");
            }else{
                File file1 = new File(path);
                upFile(file1);
            }
        }
    }

    /**
     * 上传身份证
     *
     * @param view
     */
    @Event(R.id.ToTakePic)
    private void onSfz(View view) {
        // position 0 routes both takeSuccess and the upload reply to recognition instead of
        // picList.
        position=0;
        takePic();
    }

    /**
     * 调取文字识别接口
     */
    private void getORC(String orcUrl) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("imgURL", orcUrl); //传参
        para.addBodyParameter("appId", "YOUR_APP_ID"); //传参
        HttpUtil.post(this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                //判断返回结果 调取成功与否
                JSONObject orcJson = JSON.parseObject(data);
                JSONObject message = orcJson.getJSONObject("message");
                if (message != null) {
                    int status = message.getIntValue("status");
                    if (status == 2) {
                        //调取接口成功 解析数据
                        JSONArray cardsinfo = orcJson.getJSONArray("cardsinfo");
                        if (cardsinfo != null && !cardsinfo.isEmpty()) {
                            // Only the first card is read. Each item whose desc is the name or
                            // citizen-ID label overwrites the matching field, so the last such
                            // item wins.
                            JSONObject jsonObject = (JSONObject) cardsinfo.get(0);
                            JSONArray items = jsonObject.getJSONArray("items");
                            if (items != null) {
                                for (int i = 0; i < items.size(); i++) {
                                    JSONObject jb = (JSONObject) items.get(i);
                                    /**
                                     * 解析出 姓名 身份证号
                                     */
                                    if ("姓名".equals(jb.getString("desc"))) {
                                        junk_name.setText(jb.getString("content"));
                                    }
                                    if ("公民身份号码".equals(jb.getString("desc"))) {
                                        junk_ID.setText(jb.getString("content"));
                                    }

                                }
                            }
                        }

                    } else {
                        showCustomToast("识别失败，请重新上传！");
                    }
                }
            }

            @Override
            public void complete(String data) {

            }
        });
    }

    /**
     * 自定义表格ViewHolder
     */
    private class MyViewHolder extends BaseViewHolder {
        private ImageView addico;
        private ImageView delete;

        /**
         * Looks up the photo and delete icons in the list_item_picture view inflated by
         * getItemViewHolder.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            addico = (ImageView) itemView.findViewById(R.id.addico);
            delete = (ImageView) itemView.findViewById(R.id.delete);

        }

        /**
         * Left empty because onBindData attaches the click handlers to the icons directly.
         */
        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves long presses unconsumed.
            return false;
        }


    }

}
