/*
 * Records a lock-opening job and posts it to the server: who opened the lock, the house owner, the
 * address, an optional witness and photos of the opened lock. With an "id" extra, getData loads an
 * existing record into the form and hides the submit button. Without one, the form starts blank.
 * The unlock person and the area come back from picker screens through onActivityResult. Photos
 * arrive through takeSuccess and go to upLoadPic, which sends the result either to ID card
 * recognition or into the photo grid. The photo list ends with one add tile, and the photo count
 * checks, the grid binding and strImg all rely on it being last.
 */
package com.dordator.android.spsp.app.activitys.tehang.unlockCompany;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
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
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_kai_suo_add)
public class KaiSuoAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate {


    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.kaisuo_person)
    private TextView kaisuo_person;//开锁人
    @ViewInject(R.id.add_ksr_phone)
    private TextView add_ksr_phone;//开锁人电话
    @ViewInject(R.id.add_ksr_ID)
    private TextView add_ksr_ID;//开锁人身份证号
    @ViewInject(R.id.add_wuzhu_name)
    private EditText add_wuzhu_name;//屋主姓名
    @ViewInject(R.id.add_wuzhu_phone)
    private EditText add_wuzhu_phone;//屋主电话号码
    @ViewInject(R.id.add_wuzhu_ID)
    private EditText add_wuzhu_ID;//屋主身份证号
    @ViewInject(R.id.spinnerCounty)
    private TextView spinnerCounty;//地址
    @ViewInject(R.id.add_xiangxi_address)
    private TextView add_xiangxi_address;//详细地址
    @ViewInject(R.id.add_jzr_ID)
    private EditText add_jzr_ID;//见证人身份证号
    @ViewInject(R.id.layout41)
    private LinearLayout layout41;//见证人信息布局
    @ViewInject(R.id.commitKS)
    private Button commitKS;//提交


    /**
     * Comes only from the launching intent. It is forwarded to the unlock person picker and sent
     * with the submission.
     */
    private String enterpriseRefId;
    private List<ImageModel> list;
    private String sArea;
    /**
     * Area code from the area picker or from the loaded record; it is sent as addressCode.
     */
    private String areaId;
    private String sarea;

    String city, prov, area, ksr_phone, ksr_id, ksr_name;
    String id;
    /**
     * True when the witness option is chosen. It makes the witness ID required and switches
     * istakeIdcard from "1" to "2".
     */
    Boolean ischecked;
    /**
     * Index of the grid tile last tapped. takeSuccess and upLoadPic read it to tell adding a photo
     * from replacing one.
     */
    int which;
    private int position;//0 识别身份证，1 添加或替换照片

    int type = 0;

    @Override
    protected void init() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            enterpriseRefId = bundle.getString("enterpriseRefId");
        }

        // The grid starts with only the add tile, so a fresh form has zero photos and list.size()
        // is 1.
        list = new ArrayList<>();
        ImageModel item = new ImageModel();
        item.setIsAdd(true);
        list.add(item);
        recyclerView.setDataSource(list);
        // Three columns per row, matching the three-photo limit.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        recyclerView.setDelegate(this);

        ischecked = false;

        // Only an existing record id triggers loading; otherwise the form stays blank.
        if (!StringUtils.isEmpty(id)) {
            getData();
        }
    }

    private void getData() {
        EGRequestParams param = new EGRequestParams();
        param.addBodyParameter("id", id);

        // Fills every field from the detail response. The photo grid is rebuilt only when
        // imageList has entries; otherwise the lone add tile stays.
        HttpUtil.post(KaiSuoAddActivity.this, UrlConfig.UNLOCK_DETAIL, param, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                JSONObject object = JSON.parseObject(s);
                kaisuo_person.setText(object.getString("userRealName"));
                add_ksr_phone.setText(object.getString("unlockTel"));
                add_ksr_ID.setText(object.getString("unlockId"));
                add_wuzhu_name.setText(object.getString("houseOwnerName"));
                add_wuzhu_phone.setText(object.getString("houseOwnerTel"));
                add_wuzhu_ID.setText(object.getString("houseOwnerId"));

                // The address arrives as a nested JSON string, so it is parsed a second time into
                // AddressModel. A missing address leaves the area fields untouched.
                AddressModel am = JSON.parseObject(object.getString("address"), AddressModel.class);
                if (am != null) {
                    areaId = am.getAddressCode();
                    spinnerCounty.setText(ValueUtils.spl(Helper.value(am.getAddressName(), "")));
                    add_xiangxi_address.setText(Helper.value(am.getAddressDetail(), ""));
                }

                add_jzr_ID.setText(object.getString("thirdPartyId"));
                JSONArray array = object.getJSONArray("imageList");
                if (array != null && array.size() > 0) {
                    list.clear();

                    for (int i = 0; i < array.size(); i++) {
                        JSONObject jb = (JSONObject) array.get(i);
                        ImageModel pic = new ImageModel();
                        pic.setUrl(jb.getString("path"));
                        pic.setIsAdd(false);
                        list.add(pic);
                    }
                    // The add tile is appended after the loaded photos so it stays last.
                    ImageModel pic = new ImageModel();
                    pic.setIsAdd(true);
                    list.add(pic);
                    recyclerView.setDataSource(list);
                }
                // The button is hidden only after a successful load, so an existing record cannot
                // be submitted again from this screen.
                commitKS.setVisibility(View.GONE);
            }

            @Override
            public void complete(String s) {

            }
        });

    }

    /**
     * 选择地址
     *
     * @param v
     */
    @Event(R.id.spinnerCounty)
    private void address(View v) {
        startActivityForResult(AreaSelectActivity.class, "地址", null);
    }

    /**
     * 开锁人
     *
     * @param v
     */
    @Event(R.id.kaisuo_person)
    private void kaisuoperson(View v) {
        // enterpriseRefId is forwarded so the picker can request the unlock people for it.
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId", enterpriseRefId);
        startActivityForResult(KaiSuoPersonActivity.class, "开锁人", bundle);
    }

    /**
     * 没有见证人
     *
     * @param v
     */
    @Event(R.id.none)
    private void have(View v) {
        // Clears the witness flag and hides the witness section. A witness ID already typed stays
        // in the field but is not sent.
        ischecked = false;
        layout41.setVisibility(View.GONE);
    }

    /**
     * 有见证人
     *
     * @param v
     */
    @Event(R.id.have)
    private void noHave(View v) {
        // Shows the witness section and makes the witness ID mandatory on submit.
        ischecked = true;
        layout41.setVisibility(View.VISIBLE);
    }

    /**
     * 提交开锁
     *
     * @param v
     */
    @Event(R.id.commitKS)
    private void oncommitKS(View v) {

        // Fields are checked top to bottom. The first failure shows a toast and returns, so at
        // most one message appears per tap.
        String kaisuo_name = kaisuo_person.getText().toString().trim();
        if (StringUtils.isEmpty(kaisuo_name)) {
            showCustomToast("请选择开锁人");
            return;
        }

        String wu_name = add_wuzhu_name.getText().toString().trim();
        if (StringUtils.isEmpty(wu_name)) {
            showCustomToast("请输入屋主姓名");
            return;
        }
        // Length is counted after trimming, so a 21-character name is rejected.
        if (wu_name.length() > 20) {
            showCustomToast("姓名不可以输入超过20个字符的名字");
            return;
        }

        if (EmojiUtils.containsEmoji(wu_name)) {
            showCustomToast("屋主姓名不允许有表情，请重新输入");
            return;
        }

        String wu_phone = add_wuzhu_phone.getText().toString().trim();
        if (StringUtils.isEmpty(wu_phone)) {
            showCustomToast("请输入屋主手机号码");
            return;
        }

        // The number goes through ValueUtils.gettel before the mobile check, but the raw trimmed
        // text is what gets sent.
        if (!PhoneUtils.isMobileNO(ValueUtils.gettel(wu_phone))) {
            showCustomToast("请输入正确的屋主手机号码");
            return;
        }

        String wu_id = add_wuzhu_ID.getText().toString().trim();
        if (StringUtils.isEmpty(wu_id)) {
            showCustomToast("请输入屋主人身份证号");
            return;
        }
        // An exception thrown by the ID check is swallowed, and validation goes on to the address
        // as if the ID had passed.
        try {
            if (!IDCardUtils.isIDCard(wu_id)) {
                showCustomToast("屋主人身份证号格式不正确");
                return;
            }
        } catch (Exception e) {

        }

        String aaddress = spinnerCounty.getText().toString().trim();
        if (StringUtils.isEmpty(aaddress)) {
            showCustomToast("请输入地址");
            return;
        }

        String detailaddress = add_xiangxi_address.getText().toString().trim();
        if (StringUtils.isEmpty(detailaddress)) {
            showCustomToast("请输入详细地址");
            return;
        }
        // For example, an 81-character detail address is rejected.
        if (detailaddress.length() > 80) {
            showCustomToast("详细地址最多输入80字符！");
            return;
        }

        if (EmojiUtils.containsEmoji(detailaddress)) {
            showCustomToast("详细地址不允许有表情，请重新输入");
            return;
        }

        String jzr_id = add_jzr_ID.getText().toString().trim();

        // As with the owner ID, an exception from the witness ID check is swallowed and submission
        // continues.
        try {
            if (ischecked) {
                if (StringUtils.isEmpty(jzr_id)) {
                    showCustomToast("请输入见证人身份证号");
                    return;
                }
                if (!IDCardUtils.isIDCard(jzr_id)) {
                    showCustomToast("见证人身份证号格式不正确");
                    return;
                }
            }
        } catch (Exception e) {

        }
        // list includes the add tile, so size 3 means two photos. A single photo gives size 2 and
        // is rejected.
        if (list.size() <= 2) {
            showCustomToast("请上传至少2张被开锁照片");
            return;
        }

        EGRequestParams params = new EGRequestParams();
        String url = UrlConfig.SUO_ADD;
        params.addBodyParameter("unlockName", kaisuo_name);
        // The unlock person's phone and ID come from the picker or the loaded record and get no
        // format check here.
        params.addBodyParameter("unlockTel", add_ksr_phone.getText().toString().trim());
        params.addBodyParameter("unlockId", add_ksr_ID.getText().toString().trim());
        params.addBodyParameter("houseOwnerName", wu_name);
        params.addBodyParameter("houseOwnerTel", wu_phone);
        params.addBodyParameter("houseOwnerId", wu_id);
        // The address goes up as one JSON string with name, code and detail, the same shape
        // getData parses back.
        JSONObject idAddress = new JSONObject();
        idAddress.put("addressName", aaddress);
        idAddress.put("addressCode", areaId);
        idAddress.put("addressDetail", detailaddress);
        params.addBodyParameter("address", idAddress.toJSONString());
        if (ischecked) {
            params.addBodyParameter("thirdPartyId", jzr_id);
            params.addBodyParameter("istakeIdcard", "2");
        } else {
            params.addBodyParameter("istakeIdcard", "1");
        }

        // strImg removes the add tile from a copy of list, so list itself keeps it.
        params.addBodyParameter("images", strImg(new ArrayList<>(list)));
        params.addBodyParameter("enterpriseRefId", enterpriseRefId);
        // On success the button is hidden and the screen closes without setting a result.
        HttpUtil.post(this, url, params, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                showSuccess("提交成功！");
                commitKS.setVisibility(View.GONE);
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
        return new MyViewHolder(view);
    }

    /**
     * Holds the delete badge and image of one grid tile. Its own click handlers do nothing because
     * listeners are set per tile in onBindData.
     */
    private class MyViewHolder extends BaseViewHolder {

        private ImageView delete;
        private ImageView addico;

        public MyViewHolder(View itemView) {
            super(itemView);
            delete = (ImageView) itemView.findViewById(R.id.delete);
            addico = (ImageView) itemView.findViewById(R.id.addico);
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
     * Drops the final entry (the add tile) from the given list, then joins the remaining URLs with
     * commas and no trailing comma. For example, [a, b, add] gives "a,b".
     */
    private String strImg(List<ImageModel> list) {
        String str = "";
        list.remove(list.size() - 1);
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                str += list.get(i).getUrl();
            } else {
                str += list.get(i).getUrl() + ",";
            }
        }
        return str;
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        // The index is captured as i for the click listeners. The activity's position field is
        // written through KaiSuoAddActivity.this because this parameter shadows it.
        final ImageModel model = list.get(position);
        final int i = position;
        MyViewHolder viewHolder = (MyViewHolder) holder;

        // The add tile has no delete badge and opens the select dialog with an empty url, meaning
        // a new photo.
        if (model.isAdd()) {
            viewHolder.delete.setVisibility(View.INVISIBLE);
            viewHolder.addico.setImageResource(R.drawable.addpic);
            viewHolder.addico.setEnabled(true);
            viewHolder.addico.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            which = i;
                            KaiSuoAddActivity.this.position = 1;
                            addPic("");
                        }
                    });
        } else {
            viewHolder.delete.setVisibility(View.VISIBLE);
            // Stored photo URLs are relative and are prefixed with BASE_IMAGE_URL for display.
            ImageUtil.ShowIamge(viewHolder.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resetting the data source after removal rebinds the grid, so the captured
                    // indices match the list again.
                    list.remove(i);
                    recyclerView.setDataSource(list);
                }
            });
            viewHolder.addico.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            which = i;
                            KaiSuoAddActivity.this.position = 1;
                            // The tapped photo's URL is passed to the select dialog, and which
                            // marks it as the photo to replace.
                            addPic(model.getUrl());
                        }
                    });
        }
    }

    private void addPic(String url) {
        FileUtil.showSelectDialog(this, url);
    }

    /**
     * 选择页面返回的值
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. The "type" extra tells an area pick from an unlock
        // person pick, and any other type is ignored.
        if (requestCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String str = bundle.getString("type");
                    if ("area_select".equals(str)) {
                        sarea = bundle.getString("area");
                        areaId = bundle.getString("area_id");
                        spinnerCounty.setText(ValueUtils.spl(sarea));
                    } else if ("KaiSuoPerson_type".equals(str)) {
                        kaisuo_person.setText(bundle.getString("name"));
                        add_ksr_phone.setText(bundle.getString("phone"));
                        add_ksr_ID.setText(bundle.getString("ID"));
                    }
                }
            }
        }
    }

    /**
     * 拍照回调
     *
     * @param path
     */
    @Override
    public void takeSuccess(String path) {
        super.takeSuccess(path);
        // position 0 means the shot is an ID card to recognise and 1 means a grid photo. Any other
        // value is uploaded the same way.
        if (position == 0) {
            //识别身份证
            File f = new File(path);
            upLoadPic(f);
        } else {
            if (position == 1) {
                //加照片，限制图片数量是3
                if (list.size() <= 3 || which < list.size() - 1) {
                    File f = new File(path);
                    upLoadPic(f);
                } else {
                    showCustomToast("照片最多可上传3张");
                }
            } else {
                File f = new File(path);
                upLoadPic(f);
            }
        }
    }

    private void upLoadPic(File f) {
        // The byte length is compared directly, so any file above 2 MB is rejected.
        if (f.length() > 2L * 1024 * 1024) {//M
            showCustomToast("请上传2M以内的图片！");
        } else {
            // The file goes up as the fileName part, and the response body is used as the stored
            // image path.
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", f);
            para.addBodyParameter("isCompress", "false");
            // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
            final ImageModel target = which < list.size() - 1 ? list.get(which) : null;
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String s) {
                    // position is read when the response arrives, not when the upload started.
                    if (position == 0) {//获取身份证信息
                        getORC(s);
                    } else {
                        // If the tapped tile was the add tile, insert before it so the add tile
                        // stays last. Otherwise the response replaces the URL of the tapped photo.
                        if (target == null) {
                            ImageModel model = new ImageModel();
                            model.setUrl(s);
                            model.setIsAdd(false);
                            // Inserting at size()-1 puts the new photo just before the add tile.
                            list.add(list.size() - 1, model);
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

    }


    /**
     * The ID card button sets position 0, so takeSuccess sends the shot to recognition instead of
     * the grid.
     */
    @Event(R.id.iamge_)
    private void onSfz(View v) {
        position = 0;
        takePic();
    }

    /**
     * Sends the uploaded image path for recognition. Only a message status of 2 fills the form;
     * other statuses show a failure toast, and a missing message does nothing.
     */
    private void getORC(String path) {
        //获取身份证
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("imgURL", path);
        para.addBodyParameter("appId", "YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                JSONObject object = JSON.parseObject(s);
                JSONObject message = object.getJSONObject("message");
                if (message != null) {
                    int status = message.getIntValue("status");
                    if (status == 2) {
                        JSONArray cardsinfo = object.getJSONArray("cardsinfo");
                        if (cardsinfo != null && !cardsinfo.isEmpty()) {
                            // Only the first recognised card is read. Items are matched by their
                            // desc label: the name item fills the owner name and the citizen ID
                            // number item fills the owner ID, and other items are skipped.
                            JSONObject inObject = (JSONObject) cardsinfo.get(0);
                            JSONArray array = inObject.getJSONArray("items");
                            if (array != null) {
                                for (int i = 0; i < array.size(); i++) {
                                    JSONObject jb = (JSONObject) array.get(i);
                                    String desStr = jb.getString("desc");
                                    if ("姓名".equals(desStr)) {
                                        add_wuzhu_name.setText(jb.getString("content"));
                                    }
                                    if ("公民身份号码".equals(desStr)) {
                                        add_wuzhu_ID.setText(jb.getString("content"));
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
            public void complete(String s) {

            }
        });
    }


}
