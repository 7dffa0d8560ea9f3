/*
 * Shows an unlock request loaded by id from the server, and lets the user pick an unlocker, mark
 * whether a certificate is held, attach photos and submit the request. init reads the id extras,
 * builds a three-column photo grid whose list ends with an add tile, and then calls getData to
 * fill the owner and address fields. Tapping a tile records its index in witch and opens
 * FileUtil's select dialog. The base class hands the chosen path to takeSuccess, which calls
 * upFile, and the upload's success callback appends to or edits picList. kaiSuo checks the fields
 * one by one and posts them, using the shared flag, picList and address fields.
 */
package com.dordator.android.spsp.app.activitys.tehang.unlockCompany;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.ValueUtils;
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
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_detail_no_kai_suo)
public class DetailNoKaiSuoActivity extends BaseTackPhotoActivity {

    @ViewInject(R.id.detail_wuzhu_name)
    private TextView detail_wuzhu_name;
    @ViewInject(R.id.detail_wuzhu_nophone)
    private TextView detail_wuzhu_nophone;
    @ViewInject(R.id.detail_wuzhu_noID)
    private TextView detail_wuzhu_noID;
    @ViewInject(R.id.detail_address)
    private TextView detail_address;
    @ViewInject(R.id.detail_nosuo_companyname)
    private TextView detail_nosuo_companyname;
    @ViewInject(R.id.detail_nokaisuo_person)
    private TextView detail_nokaisuo_person;
    @ViewInject(R.id.detail_noksr_phone)
    private TextView detail_noksr_phone;
    @ViewInject(R.id.detail_noksr_ID)
    private TextView detail_noksr_ID;
    @ViewInject(R.id.police_detail_no_jzr_ID)
    private EditText police_detail_no_jzr_ID;
    @ViewInject(R.id.noKSrecyclerView)
    private RecyclerView noKSrecyclerView;
    @ViewInject(R.id.layout46)
    private LinearLayout layout46;
    @ViewInject(R.id.nokaisuo_state)
    private TextView nokaisuo_state;
    private Boolean flag = false;//标记 是否未持证 /false==持证 true=未持证
    private String mID;//id
    /**
     * Photo entries in grid order, ending with the add tile created in init; uploads insert before
     * that last entry, and strImg drops it when joining URLs.
     */
    private List<ImageModel> picList;
    /**
     * Both tile click handlers set this to 0, and upFile's success callback changes picList only
     * when it is 0.
     */
    private int type = 0;
    /**
     * Index of the last tapped tile; a value of picList.size() - 1 means the add tile, and any
     * lower value means an existing picture.
     */
    private int witch;
    /**
     * The three address parts are kept from the detail response so that kaiSuo can send them back
     * as one JSON object.
     */
    private String detailaddress;
    private String addressname;
    private String areaId;
    /**
     * Read from the intent extras and sent unchanged with the submission.
     */
    private String enterpriseRefId;

    @Override
    protected void init() {
        // Without extras, mID stays null, so getData posts a null id and kaiSuo stops with a
        // toast.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            mID = bundle.getString("id");
            enterpriseRefId = bundle.getString("enterpriseRefId");
        }

        picList = new ArrayList<>();
        ImageModel bean = new ImageModel();
        bean.setIsAdd(true);
        picList.add(bean);
        noKSrecyclerView.setDataSource(picList);
        // Three tiles per row.
        noKSrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        noKSrecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                // Inflated without a parent, so the item's root layout params are not applied from
                // the grid.
                View v = LayoutInflater.from(DetailNoKaiSuoActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder(v);
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int position) {
                final MyViewHolder viewHolder = (MyViewHolder) holder;
                final ImageModel model = picList.get(position);
                // The add tile opens the picker with no URL; a picture tile shows its image, a
                // delete button and a tap-to-replace handler.
                if (model.isAdd()) {
                    viewHolder.addico.setImageResource(R.drawable.addpic);
                    viewHolder.delete.setVisibility(View.INVISIBLE);
                    viewHolder.addico.setEnabled(true);
                    viewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//添加
                            // witch remembers which tile was tapped, so upFile knows whether the
                            // asynchronous upload result appends or replaces.
                            witch = position;
                            type = 0;
                            addPic("");

                        }
                    });
                } else {
                    // The stored URL is the relative value returned by the upload, prefixed here
                    // with the base image URL.
                    ImageUtil.ShowIamge(viewHolder.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                    viewHolder.delete.setVisibility(View.VISIBLE);
                    viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//删除
                            // Removes by the position bound to this row, then resets the data
                            // source so the grid redraws.
                            picList.remove(position);
                            noKSrecyclerView.setDataSource(picList);
                        }
                    });
                    viewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//修改
                            witch = position;
                            type = 0;
                            // The current URL goes to the select dialog; because witch is below
                            // the add tile's index, upFile later replaces this entry instead of
                            // appending.
                            addPic(model.getUrl());
                        }
                    });

                }

            }
        });


        // Runs after the grid is set up; the server response fills the text fields asynchronously.
        getData();

    }

    /**
     * 开锁人
     *
     * @param view
     */
    @Event(R.id.nokaiSuo_person)
    private void kaisuo(View view) {
        startActivityForResult(KaiSuoPersonActivity.class, "开锁人", null);
    }

    /**
     * 有证
     *
     * @param view
     */
    @Event(R.id.nokaiSuo_havezheng)
    private void have(View view) {
        flag = false;
        // layout46 visibility follows flag, and kaiSuo reads the witness ID field only when flag
        // is true.
        layout46.setVisibility(View.GONE);
    }

    /**
     * 无证
     *
     * @param view
     */
    @Event(R.id.nokaiSuo_notzheng)
    private void noHave(View view) {
        flag = true;
        layout46.setVisibility(View.VISIBLE);
    }


    /**
     * 获取数据
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", mID);
        HttpUtil.post(this, UrlConfig.UNLOCK_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // Missing keys read as null, and Helper.value turns each into an empty string for
                // display.
                JSONObject object = JSON.parseObject(result);
                detail_wuzhu_name.setText(Helper.value(object.getString("houseOwnerName"), ""));
                detail_wuzhu_nophone.setText(Helper.value(object.getString("houseOwnerTel"), ""));
                detail_wuzhu_noID.setText(Helper.value(object.getString("houseOwnerId"), ""));
                // The address arrives as a nested JSON string; the stored name, code and detail
                // are set only when it parses to a non-null model.
                AddressModel am = JSON.parseObject(object.getString("address"), AddressModel.class);
                if (am != null) {
                    areaId = am.getAddressCode();
                    addressname = am.getAddressName();
                    detailaddress = am.getAddressDetail();
                    // Displayed text is ValueUtils.spl applied to the address name, followed by
                    // the detail.
                    detail_address.setText(ValueUtils.spl(Helper.value(am.getAddressName(), "")) + Helper.value(am.getAddressDetail(), ""));
                }
                // Uses the one-argument Helper.value, unlike the fields above, which pass an
                // explicit empty default.
                nokaisuo_state.setText(Helper.value(object.getString("executeStateStr")));
            }

            @Override
            public void complete(String result) {

            }
        });

    }


    private void addPic(String url) {
        // Passing an empty string means adding a new picture, and a URL means replacing that
        // picture; the chosen photo returns through takeSuccess.
        FileUtil.showSelectDialog(this, url);

    }

    /**
     * 确定开锁
     *
     * @param view
     */
    @Event(R.id.kaisuo)
    private void kaiSuo(View view) {
        EGRequestParams params = new EGRequestParams();
        // Each check runs in order, and the first failing one shows its toast and returns before
        // anything is posted.
        if (StringUtils.isEmpty(mID)) {
            showCustomToast("未获取到该条信息的id");
            return;
        }
        params.addBodyParameter("id", mID);
        String wuzhu_name = detail_wuzhu_name.getText().toString().trim();
        if (StringUtils.isEmpty(wuzhu_name)) {
            showCustomToast("屋主姓名不能为空");
            return;
        }
        params.addBodyParameter("houseOwnerName", wuzhu_name);
        String phone = detail_wuzhu_nophone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            showCustomToast("屋主手机号不能为空");
            return;
        }
        params.addBodyParameter("houseOwnerTel", phone);
        String Id = detail_wuzhu_noID.getText().toString().trim();
        if (StringUtils.isEmpty(Id)) {
            showCustomToast("屋主身份证不能为空");
            return;
        }
        params.addBodyParameter("houseOwnerId", Id);
        // Only checks that an address was displayed; the values sent are the stored parts, not
        // this text.
        String ads = detail_address.getText().toString().trim();
        if (StringUtils.isEmpty(ads)) {
            showCustomToast("地址不能为空");
            return;
        }
        // The name, code and detail come from the loaded record and stay null if the detail
        // response had no address.
        JSONObject idAddress=new JSONObject();
        idAddress.put("addressName",addressname);
        idAddress.put("addressCode",areaId);
        idAddress.put("addressDetail",detailaddress);
        params.addBodyParameter("address",idAddress.toJSONString());
        String person = detail_nokaisuo_person.getText().toString().trim();
        if (StringUtils.isEmpty(person)) {
            showCustomToast("请选择开锁人");
            return;
        }
        params.addBodyParameter("unlockName", person);
        String phones = detail_noksr_phone.getText().toString().trim();

        if (StringUtils.isEmpty(phones)) {
            showCustomToast("开锁人电话号码不能为空");
            return;
        }
        params.addBodyParameter("unlockTel", phones);
        String person_id = detail_noksr_ID.getText().toString().trim();
        if (StringUtils.isEmpty(person_id)) {
            showCustomToast("开锁人的身份证不能为空");
            return;
        }
        params.addBodyParameter("unlockId", person_id);
        //未持证时 需填写见证人身份证号
        if (flag)//true ==无证
        {
            String jzr_ID = police_detail_no_jzr_ID.getText().toString().trim();
            if (StringUtils.isEmpty(jzr_ID)) {
                showCustomToast("见证人身份证号不能为空");
                return;
            }
            // If isIDCard throws ParseException, the number is rejected as malformed.
            try {
                if (!IDCardUtils.isIDCard(jzr_ID)) {
                    showCustomToast("请输入正确格式的见证人身份证号");
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                showCustomToast("请输入正确格式的见证人身份证号");
                return;
            }
            // A missing certificate is sent as istakeIdcard 2 with the witness ID as thirdPartyId;
            // holding one is sent as 1 with no witness.
            params.addBodyParameter("istakeIdcard", "2");
            params.addBodyParameter("thirdPartyId", jzr_ID);

        } else {
            params.addBodyParameter("istakeIdcard", "1");
        }
        // The size includes the add tile: [A, add] has size 2 and is rejected, while [A, B, add]
        // has size 3 and passes.
        if (picList.size() <= 2) {
            showCustomToast("请至少上传两张开锁图片");
            return;
        }
        params.addBodyParameter("images", strImg(picList));
        params.addBodyParameter("enterpriseRefId", enterpriseRefId);
        // Success shows a message and closes the screen; failures are left to HttpUtil, and the
        // form stays open.
        HttpUtil.post(this, UrlConfig.SUO_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showSuccess("开锁成功");
                finish();
            }

            @Override
            public void complete(String result) {

            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 1 and type KaiSuoPerson_type are used; they fill the
        // unlocker's name, phone and ID fields.
        if (requestCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (null == bundle) {
                    return;
                }
                String resultType = bundle.getString("type");
                if ("KaiSuoPerson_type".equals(resultType)) {//录入开锁人
                    detail_nokaisuo_person.setText(bundle.getString("name"));
                    detail_noksr_phone.setText(bundle.getString("phone"));
                    detail_noksr_ID.setText(bundle.getString("ID"));
                }
            }
        }
    }

    /**
     * 拼接图片地址（去掉末尾的添加项）
     *
     * @param list
     * @return
     */
    private String strImg(List<ImageModel> list) {
        String result = "";
        // Works on a copy so that removing the trailing add tile leaves picList and the grid
        // unchanged.
        List<ImageModel> images = new ArrayList<>(list);
        images.remove(images.size() - 1);
        // No comma follows the last URL: [A, B, add] yields "A,B"; a list holding only the add
        // tile yields "".
        for (int i = 0; i < images.size(); i++) {
            if (i == images.size() - 1) {
                result += images.get(i).getUrl();
            } else {
                result += images.get(i).getUrl() + ",";
            }
        }
        return result;
    }

    /**
     * 上传图片
     */
    private void upFile(File file) {
        //上传图片
        // The byte length is compared directly, so any file above 2 MB is rejected.
        if (file.length() > 2L * 1024 * 1024) {//2M
            showCustomToast("请上传2M以内的图片！");
        } else {
            //长度正常
            EGRequestParams para = new EGRequestParams();
            // The file goes in the fileName field, and the server's success body is taken as the
            // new image URL.
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");
            // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
            final ImageModel target = witch < picList.size() - 1 ? picList.get(witch) : null;
            HttpUtil.post(DetailNoKaiSuoActivity.this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    if (type == 0) {
                        if (target == null) {
                            ImageModel model = new ImageModel();
                            model.setUrl(result);
                            model.setIsAdd(false);
                            // Inserted just before the add tile, so [A, add] becomes [A, R, add].
                            picList.add(picList.size() - 1, model);
                            noKSrecyclerView.setDataSource(picList);
                        } else {
                            ImageModel model = target;
                            model.setUrl(result);
                            noKSrecyclerView.setDataSource(picList);
                        }

                    }
                    // Shown only once the server has accepted the upload.
                    showCustomToast("图片上传成功");


                }

                @Override
                public void complete(String result) {

                }
            });
        }
    }


    /**
     * 获取相机照片path
     *
     * @param path
     */
    @Override
    public void takeSuccess(String path) {
        super.takeSuccess(path);
        // The list includes the add tile, so a size of 4 means three pictures are already present.
        // Beyond that, no new picture is uploaded, but an existing one may still be replaced.
        if (picList.size() > 3 && witch == picList.size() - 1) {
            showCustomToast("照片最多可上传3张");
            return;
        } else {
            File file = new File(path);
            upFile(file);
        }

    }

    /**
     * Holds the tile image and its delete icon; the click logic is set in onBindData instead of
     * here.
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
        public boolean onLongClick(View view) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }
}
