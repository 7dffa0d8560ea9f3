/*
 * Collects and sends a temporary-residence application. On start it asks the server for the user's
 * profile to fill name, ID number, phone and up to two ID images. When an "id" extra is given, it
 * also loads that saved record to fill sex, phone and address. Sex comes from a bottom sheet and
 * the area from a picker screen that answers through onActivityResult; both store codes in fields
 * (sexType, areaId) that UpDate reads later. Save and submit share UpDate, which checks fields in
 * order, posts the form, then opens the list screen and closes this one.
 */
package com.dordator.android.spsp.app.activitys.Electronicresidence;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.activitys.Psychiatry.AreaSelectActivity2;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.app.utils.WordBookFactory;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

/**
 * 电子暂住证申请
 */
@ContentView(R.layout.activity_dianzitemporary_add)
public class ElectronTemporaryAddActivity extends BaseTackPhotoActivity {

    /*性别*/
    @ViewInject(R.id.add_dianzi_sex)
    private TextView add_dianzi_sex;
    /*暂住地址*/
    @ViewInject(R.id.addtem_dianzi_address)
    private TextView addtem_dianzi_address;
    /*暂住详细地址*/
    @ViewInject(R.id.addtem_dianzi_moreaddress)
    private EditText addtem_dianzi_moreaddress;
    /*联系电话*/
    @ViewInject(R.id.addtem_dianzi_phone)
    private EditText addtem_dianzi_phone;
    /*身份证*/
    @ViewInject(R.id.addtem_dianzi_sfz)
    private TextView addtem_dianzi_sfz;
    /*保存*/
    @ViewInject(R.id.addtem_btn_baocun)
    private Button addtem_btn_baocun;
    /*提交*/
    @ViewInject(R.id.addtem_btn_commit)
    private Button addtem_btn_commit;
    /*姓名*/
    @ViewInject(R.id.addtem_ks_name)
    private TextView addtem_ks_name;//姓名

    /**
     * Numeric sex code sent as "sex". It stays 0 until the detail load or a bottom-sheet pick sets
     * it.
     */
    private int sexType = 0;

    private BottomSheetDialog sexmBottomSheetDialog;

    /**
     * Record id from the launching intent. A non-empty value means an existing record is being
     * edited, and UpDate sends it back with the form.
     */
    private String id;
    private String state;
    @ViewInject(R.id.img3)
    private ImageView img3;
    @ViewInject(R.id.img4)
    private ImageView img4;

    /**
     * Code of the chosen residence area, set by the detail load or the area picker. UpDate refuses
     * to send while it is empty, even if the address text is filled.
     */
    private String areaId;
    /**
     * Raw area string returned by the picker. It is shown only after passing through
     * ValueUtils.spl.
     */
    private String sarea;
    /**
     * Paths of the first two profile images, joined as "image1,image2" for idCardImg. A null path
     * becomes "", so a single image gives "a.jpg,".
     */
    String image1;
    String image2;


    @Override
    protected void init() {
        // The profile query fills the phone field only for a new record; when editing, the detail
        // load supplies the record's saved phone.
        getAuth();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            state = bundle.getString("state");
            if (!StringUtils.isEmpty(id)) {//编辑
                getDetailData();
            }
        }
    }

    /**
     * 加载详情数据
     */
    private void getDetailData() {
        // Posts only the record id. The fields are read from the top level of the reply, not from
        // a "data" object as in getAuth.
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.ELC_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                // getIntValue gives 0 when "sex" is missing, so such a record shows 未知.
                sexType = object.getIntValue("sex");
                if (sexType == 1) {
                    add_dianzi_sex.setText("男");
                } else if (sexType == 2) {
                    add_dianzi_sex.setText("女");
                } else {
                    add_dianzi_sex.setText("未知");
                }
                addtem_dianzi_phone.setText(Helper.value(object.getString("linkPhone"), ""));
                // nowAddress arrives as a JSON string inside the JSON reply, so it is parsed a
                // second time into AddressModel.
                String relatedArea = object.getString("nowAddress");
                if (!StringUtils.isEmpty(relatedArea)) {
                    AddressModel am = JSON.parseObject(relatedArea, AddressModel.class);
                    if (am != null) {
                        // Restoring areaId lets an edited record be saved without choosing the
                        // area again.
                        areaId = Helper.value(am.getAddressCode(), "");
                        addtem_dianzi_address.setText(Helper.value(ValueUtils.spl(am.getAddressName()), ""));
                        addtem_dianzi_moreaddress.setText(Helper.value(ValueUtils.spl(am.getAddressDetail()), ""));
                    }
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Opens the image browser for a single path, marked as a photo image.
     */
    private void Pic(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_photo");
        bundle.putString("path", path);
        this.startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }
     /**
     * 请求用户数据
     */
    private void getAuth() {
        // Sends an empty body, so the server identifies the user from the session. Profile fields
        // sit under "data", while imageList is read from the top level.
        EGRequestParams para = new EGRequestParams();
        HttpUtil.post(this, UrlConfig.PERSON_QUERY, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                JSONObject data = object.getJSONObject("data");
                addtem_ks_name.setText(data.getString("realName"));
                addtem_dianzi_sfz.setText(data.getString("idCard"));
                if (StringUtils.isEmpty(id)) {
                    addtem_dianzi_phone.setText(data.getString("mobile"));
                }
                // Only the first two entries are used: index 0 goes to img3 and index 1 to img4,
                // each loaded from BASE_IMAGE_URL plus its path. Any further entries are ignored.
                JSONArray img = object.getJSONArray("imageList");
                if (img != null && img.size() > 0) {
                    for (int i = 0; i < img.size(); i++) {
                        JSONObject object1 = (JSONObject) img.get(i);
                        if(i==0){
                        image1 = object1.getString("path");
                            ImageUtil.ShowIamge(img3,UrlConfig.BASE_IMAGE_URL+image1);}
                        else if(i==1){image2 = object1.getString("path");
                            ImageUtil.ShowIamge(img4,UrlConfig.BASE_IMAGE_URL+image2);
                        }
                    }
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Event(R.id.ll_sex)
    private void llsex(View view) {
        showsex();
    }

    /**
     * 选择性别
     */
    private void showsex() {
        // A new dialog is built on every tap. It is kept in a field so the item click listener can
        // dismiss it.
        sexmBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.sex_type, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        // A grid with one column, so the options appear as a single vertical list.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        // Each word-book entry carries a display "name" and a numeric "value".
        final JSONArray arr = WordBookFactory.SexBookInstanse().getBookArray();
        recyclerView.setDataSource(arr);
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int viewType) {
                View itemView = LayoutInflater.from(ElectronTemporaryAddActivity.this).inflate(R.layout.list_item_area, null, false);
                return new ElectronTemporaryAddActivity.SexViewHolder(itemView);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int position) {
                ElectronTemporaryAddActivity.SexViewHolder holder = (ElectronTemporaryAddActivity.SexViewHolder) baseViewHolder;
                final JSONObject object = (JSONObject) arr.get(position);
                holder.txtTitle.setText(object.getString("name"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label and sexType are taken from the same entry, so the text shown
                        // and the code sent stay consistent.
                        add_dianzi_sex.setText(object.getString("name"));
                        sexType = object.getIntValue("value");
                        sexmBottomSheetDialog.dismiss();
                    }
                });
            }
        });
        sexmBottomSheetDialog.contentView(v).show();
    }

    /**
     * 现居地地址
     */
    @Event(R.id.addtem_dianzi_address)
    private void setAddtem_dianzi_address(View view) {
        // The picker's reply is handled in onActivityResult, where it is recognised by type
        // "area_select".
        this.startActivityForResult(AreaSelectActivity2.class, "地区选择", null);

    }

    /**
     * 保存
     */
    @Event(R.id.addtem_btn_baocun)
    private void baocun(View view) {
        UpDate(false);
    }

    /**
     * 提交
     */
    @Event(R.id.addtem_btn_commit)
    private void btn_commit(View view) {
        UpDate(true);
    }

    /**
     * 提交保存
     *
     * @param isSubmit true 提交，false 保存
     */
    private void UpDate(final boolean isSubmit) {
        // Checks run in a fixed order, and the first failure shows a toast and returns without any
        // request. The order is: name (1–20 chars), sex text, phone, detail address (1–100 chars),
        // then areaId. For example, the phone "123" fails both the mobile and the landline check
        // and shows 联系电话格式不正确.
        EGRequestParams params = new EGRequestParams();
        String name = addtem_ks_name.getText().toString().trim();//姓名
        if (StringUtils.isEmpty(name)) {
            showCustomToast("请输入姓名");
        } else if (name.length() > 20) {
            showCustomToast("姓名不可超过20字符!");
        } else {
            String idsfz = addtem_dianzi_sfz.getText().toString().trim();//身份证
            String sex = add_dianzi_sex.getText().toString().trim();//性别
            if (StringUtils.isEmpty(sex)) {
                showCustomToast("请输入性别！");
            } else {
                String photo = addtem_dianzi_phone.getText().toString().trim();//联系电话
                if (StringUtils.isEmpty(photo)) {
                    showCustomToast("请输入联系电话");
                } else if (PhoneUtils.isMobileNO(ValueUtils.gettel(photo)) == false && PhoneUtils.isPhone(ValueUtils.gettel(photo)) == false) {
                    showCustomToast("联系电话格式不正确");
                } else {
                    String moreaddress = addtem_dianzi_moreaddress.getText().toString().trim();//详细地址
                    if (StringUtils.isEmpty(moreaddress)) {
                        showCustomToast("请输入详细地址");
                    } else if (moreaddress.length() > 100) {
                        showCustomToast("详细地址不可超过100字符！");
                    } else {
                        String address = addtem_dianzi_address.getText().toString().trim();//现居住地区
                        if (StringUtils.isEmpty(areaId)) {
                            showCustomToast("请选择现居地地址");
                        } else {
                            // isSubmit is sent as the string "true" or "false"; this is the only
                            // difference between saving and submitting.
                            if (isSubmit) {
                                params.addBodyParameter("isSubmit", "" + isSubmit);
                            } else {
                                params.addBodyParameter("isSubmit", "" + isSubmit);
                            }
                            if (!StringUtils.isEmpty(id)) {//编辑
                                params.addBodyParameter("id", id);
                            }
                            params.addBodyParameter("sex", "" + sexType);
                            params.addBodyParameter("linkPhone", photo);
                            params.addBodyParameter("name", name);
                            params.addBodyParameter("idCard", idsfz);
                            params.addBodyParameter("idCardImg", Helper.value(image1, "") + "," + Helper.value(image2, ""));
                            // Uses the same keys (addressName, addressCode, addressDetail) that
                            // getDetailData reads back from nowAddress. The name is the text
                            // currently shown in the area field.
                            JSONObject idAddress = new JSONObject();
                            idAddress.put("addressName", address);
                            idAddress.put("addressCode", areaId);
                            idAddress.put("addressDetail", moreaddress);
                            params.addBodyParameter("nowAddress", idAddress.toJSONString());
                            params.addBodyParameter("applyType","2");
                            HttpUtil.post(this, UrlConfig.ELC_ADD, params, new HttpUtil.Ok() {
                                @Override
                                public void success(String result) {
                                    if (isSubmit) {
                                        showSuccess("提交成功");
                                    } else {
                                        showSuccess("保存成功");
                                    }
                                    // On success the form is finished after opening the list, so
                                    // Back does not return to the sent form.
                                    startActivity(ElectronicresidenceListActivity.class, "电子居住证列表");
                                    finish();
                                }

                                @Override
                                public void complete(String result) {

                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a reply with no data changes nothing.
        if (resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                String type = bundle.getString("type");
                // The area name is kept raw in sarea and displayed through ValueUtils.spl. Its
                // code replaces areaId, which is the value UpDate checks and sends.
                if ("area_select".equals(bundle.getString("type"))) {
                    sarea = bundle.getString("area");
                    areaId = bundle.getString("area_id");
                    addtem_dianzi_address.setText(ValueUtils.spl(sarea));
                }
                if ("area_select".equals(type)) {
                    sarea = bundle.getString("area");
                    areaId = bundle.getString("area_id");
                    addtem_dianzi_address.setText(ValueUtils.spl(sarea));
                }
            }
        }
    }

    /**
     * Holds the title view of a sex-list row. Its own click handlers do nothing; taps are handled
     * by the listener set in onBindData.
     */
    private class SexViewHolder extends BaseViewHolder {
        private TextView txtTitle;

        public SexViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTilte);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }


}
