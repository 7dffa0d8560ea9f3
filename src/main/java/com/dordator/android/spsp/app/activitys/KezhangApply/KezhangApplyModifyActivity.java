/*
 * Loads one existing seal-engraving application by its id and fills the form and a three-column
 * photo grid from the detail response. The user can then edit the fields, pick an area and a
 * company in other activities, and upload photos. The edited application is validated and posted
 * with that id. The grid's list, alist, holds the photos followed by an add tile. The fields
 * position and which record which tap started the photo flow, so takeSuccess and upPic know
 * whether an upload is an ID-card image for text reading (position 0) or a grid photo at index
 * which (position 1).
 */
package com.dordator.android.spsp.app.activitys.KezhangApply;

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
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity2;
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

/**
 * 修改印章申请
 */
@ContentView(R.layout.activity_kezhangapply_add)
public class KezhangApplyModifyActivity extends BaseTackPhotoActivity implements
        UITableViewDelegate {

    @ViewInject(R.id.kezhangapply_add_commit)
    private Button commitKS;

    /**
     * Raw personList entries from the detail response; they are read only once, to build alist
     * when the detail loads.
     */
    private JSONArray picList;//图片列表

    @ViewInject(R.id.kez_company)
    private TextView kez_company; //申请单位

    @ViewInject(R.id.kez_num)
    private TextView kez_num; //营业执照批准文号

    @ViewInject(R.id.kez_name)
    private EditText kez_name; //姓名

    @ViewInject(R.id.kez_id)
    private EditText kez_id; //身份证号

    @ViewInject(R.id.kez_photo)
    private TextView kez_photo; //联系电话

    @ViewInject(R.id.kez_des)
    private TextView kez_des; //刻章内容

    @ViewInject(R.id.kez_area)
    private TextView kez_area; //所属地区


    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Grid data source: photo entries (isAdd false) followed by one add tile (isAdd true).
     * Submission counts photos as size minus one.
     */
    public ArrayList<ImageModel> alist;
    /**
     * Application id taken from the intent extras. It stays null when no extras arrive, and
     * submission then omits the "id" parameter.
     */
    private String id; //申请ID

    /**
     * 初始化页面
     */
    @Override
    protected void init() {
        // The content view is the add-application layout, so the commit button is relabelled here
        // to read as a modify action.
        commitKS.setText("修     改");//修改名称
        //获取传递的信息
        Bundle b = getIntent().getExtras();
        if (b != null) {
            id = b.getString("id");
        }

        // The list starts empty and is filled only when the detail response arrives, so the grid
        // shows nothing until then.
        alist = new ArrayList<>();

        picList = new JSONArray();

        recyclerView.setDataSource(alist);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        // This activity is the grid delegate, supplying item holders through getItemViewHolder and
        // binding through onBindData.
        recyclerView.setDelegate(this);


        //获取申请详情
        getData();
    }

    /**
     * 获取审核详情数据
     */
    private void getData() {

        EGRequestParams params = new EGRequestParams();

        // The detail is looked up by the id from the extras.
        params.addBodyParameter("id", id);

        HttpUtil.post(this, UrlConfig.COMPANYAPPLY_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {

                JSONObject model = JSON.parseObject(result);

                // enterpriseAddress arrives as a JSON string and is parsed into AddressModel. Its
                // code and name seed areaID and sArea, which setcompany and submission reuse
                // unless a later area selection replaces them.
                String area = model.getString("enterpriseAddress");
                if (!StringUtils.isEmpty(area)) {
                    AddressModel am = JSON.parseObject(area, AddressModel.class);
                    if (am != null) {
                        areaID = Helper.value(am.getAddressCode(), "");
                        areaName = ValueUtils.getValue(am.getAddressName());
                        sArea = am.getAddressName();
                        kez_area.setText(Helper.value(areaName, ""));
                    }
                }

                // Kept so that submission can send it back as enterpriseAuthRefId, even if the
                // company is never reselected.
                comID = model.getString("enterpriseAuthRefId");
                kez_company.setText(Helper.value(model.getString("enterpriseName"), ""));
                kez_name.setText(Helper.value(model.getString("handingName"), ""));
                kez_id.setText(Helper.value(model.getString("handingId"), ""));
                kez_photo.setText(Helper.value(model.getString("handingTel"), ""));

                // The licence row is shown only when the key is present. When it is hidden its
                // text stays empty, and submission sends that empty text.
                if (model.getString("licenseNo") != null) {
                    kez_num.setVisibility(View.VISIBLE);
                    kez_num.setText(Helper.value(model.getString("licenseNo"), ""));
                } else {
                    kez_num.setVisibility(View.GONE);
                }

                kez_des.setText(Helper.value(model.getString("content"), ""));

                // Cleared first so that a repeated response does not pile up entries in picList.
                picList.clear();

                JSONArray list = model.getJSONArray("personList");

                if (list != null)
                    picList.addAll(list);

                //展示图片
                for (int j = 0; j < picList.size(); j++) {
                    String img = ((JSONObject) picList.get(j)).getString("path").toString();
                    ImageModel photo = new ImageModel();
                    photo.setUrl(img);
                    photo.setIsAdd(false);
                    alist.add(photo);
                }

                //最后添加“+”按钮
                ImageModel t = new ImageModel();
                t.setIsAdd(true);
                alist.add(t);

                if (alist != null && alist.size() > 0) {
                    recyclerView.setDataSource(alist);
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /////////////////////////////////////////////
    ////////////////事件区域/////////////////////
    /////////////////////////////////////////////
    private int position; //图片位置

    /**
     * 选择地区
     *
     * @param v
     */
    @Event(R.id.kez_area)
    private void selectArea(View v) {
        // The selection comes back through onActivityResult with type "area_select1".
        startActivityForResult(AreaSelectActivity2.class, "地区选择", null);
    }

    /**
     * Index of the grid tile last tapped; takeSuccess and upPic compare it with the add tile's
     * index, alist.size() - 1.
     */
    int which;

    /**
     * 进入申请单位选择页面
     *
     * @param v
     */
    @Event(R.id.kez_company)
    private void setcompany(View v) {
        // A company can only be chosen after an area; the area code areaID is passed as "code" to
        // the company list.
        String address = kez_area.getText().toString().trim();
        if (StringUtils.isEmpty(address)) {
            showCustomToast("请先选择企业地区");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("code", areaID);
            startActivityForResult(KezhangApplyCompanyActivity.class, "企业类型", bundle);
        }
    }

    /**
     * 个人身份证，拍照上传
     *
     * @param v
     */
    @Event(R.id.ckXY)
    private void onSfz(View v) {
        // Position 0 makes the uploaded image go to getORC, which fills the name and ID fields
        // instead of the grid.
        position = 0;
        takePic();
    }

    private String comID;
    private String areaName;
    private String areaID;
    private String sArea;

    /**
     * 提交修改
     *
     * @param v
     */
    @Event(R.id.kezhangapply_add_commit)
    private void setKez_company(View v) {

        // Checks run in this order, and each failure shows a toast and returns before any request
        // is sent.
        EGRequestParams params = new EGRequestParams();

        String address = kez_area.getText().toString().trim(); //地区
        if (StringUtils.isEmpty(address)) {
            showCustomToast("请选择印章刻字企业所属地区");
            return;
        }

        String company = kez_company.getText().toString().trim(); //申请单位
        if (StringUtils.isEmpty(company)) {
            showCustomToast("请选择企业！");
            return;
        }

        // This local id holds the ID-card number and shadows the field; the application id is read
        // below as this.id.
        String id = kez_id.getText().toString().trim(); //身份证号
        if (StringUtils.isEmpty(id)) {
            showCustomToast("请输入身份证号！");
            return;
        } else if (EmojiUtils.containsEmoji(id)) {
            showCustomToast("身份证号不允许有表情，请重新输入");
            return;
        } else {
            // An exception from isIDCard is swallowed, so such a number passes validation.
            try {
                if (!IDCardUtils.isIDCard(id)) {
                    showCustomToast("输入的身份证号格式不正确");
                    return;
                }
            } catch (Exception e) {

            }
        }

        String name = kez_name.getText().toString().trim(); //姓名
        if (StringUtils.isEmpty(name)) {
            showCustomToast("请输入姓名！");
            return;
        } else if (name.length() > 20) {
            showCustomToast("姓名不可以超过20个字符");
            return;
        } else if (EmojiUtils.containsEmoji(name)) {
            showCustomToast("姓名不允许有表情，请重新输入");
            return;
        }

        String photo = kez_photo.getText().toString().trim(); //联系方式
        if (StringUtils.isEmpty(photo)) {
            showCustomToast("请输入联系方式！");
            return;
        } else if (!PhoneUtils.isPhone(ValueUtils.gettel(photo)) && !PhoneUtils.isMobileNO(ValueUtils.gettel(photo))) {
            showCustomToast("联系方式格式不正确");
            return;
        }

        String num = kez_num.getText().toString().trim(); //营业执照批准文号
        if (num.length() > 0 && num.length() > 50) {
            showCustomToast("营业执照或批准文号不可以超过50个字符");
            return;
        }

        String reason = kez_des.getText().toString().trim(); //刻章内容
        if (StringUtils.isEmpty(reason)) {
            showCustomToast("请输入刻章内容！");
            return;
        } else if (reason.length() > 200) {
            showCustomToast("刻章内容不可以超过200个字符");
            return;
        }

        // A size of 1 means only the add tile is present. For example, [add] is rejected, while
        // [photo, add] (size 2) passes.
        if (alist.size() <= 1) {
            showCustomToast("请至少上传1张照片，最多3张!");
            return;
        }

        // comID comes from the detail or from the last company selection in onActivityResult.
        params.addBodyParameter("enterpriseAuthRefId", comID);

        if (!StringUtils.isEmpty(this.id))
            params.addBodyParameter("id", this.id);

        JSONObject jo = new JSONObject();
        // sArea and areaID come from the detail or from the last area selection result.
        jo.put("addressName", sArea);
        jo.put("addressCode", areaID);
        jo.put("addressDetail", "");

        params.addBodyParameter("enterpriseAddress", jo.toJSONString());//企业地址

        params.addBodyParameter("handingName", name); //姓名
        params.addBodyParameter("handingId", id); //身份证号
        params.addBodyParameter("handingTel", photo); //联系电话
        params.addBodyParameter("licenseNo", num); //营业执照批准文号
        params.addBodyParameter("content", reason); //刻章内容
        // The image parameter is built from the whole grid list by ImageUtil.getImages.
        params.addBodyParameter("images", ImageUtil.getImages(alist));//图片

        // The modify action posts to the same endpoint as the add form; the included id is what
        // distinguishes it. On success the screen closes.
        HttpUtil.post(this, UrlConfig.COMPANYAPPLY_Add, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showSuccess("修改成功");
                KezhangApplyModifyActivity.this.finish();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * item布局
     */
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int itemtype) {
        // Inflated without a parent, so the layout params of the item root are not applied from a
        // container.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_picture, null, false);
        MyHodle hodle = new MyHodle(view);
        return hodle;
    }

    /**
     * item数据
     *
     * @param holder
     * @param i
     */
    @Override
    public void onBindData(BaseViewHolder holder, final int i) {
        // Listeners below capture i, so they rely on setDataSource being called after each list
        // change to rebind with current indices.
        final ImageModel data = alist.get(i);
        final MyHodle hodle = (MyHodle) holder;
        // The add tile shows the add icon and hides its delete icon.
        if (data.isAdd()) {//添加
            hodle.delete.setVisibility(View.INVISIBLE);
            hodle.addico.setImageResource(R.drawable.addpic);
            hodle.addico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    which = i;
                    position = 1;
                    addImage("");
                }
            });

            hodle.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alist.remove(i);
                    recyclerView.setDataSource(alist);

                }
            });

        } else {
            // A photo tile loads BASE_IMAGE_URL plus the stored relative url. Its delete icon
            // removes that entry and rebinds the grid.
            hodle.delete.setVisibility(View.VISIBLE);
            ImageUtil.ShowIamge(hodle.addico, UrlConfig.BASE_IMAGE_URL + data.getUrl());
            hodle.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alist.remove(i);
                    recyclerView.setDataSource(alist);

                }
            });
        }
        // This listener replaces any set above, so a tap on any tile stores which = i and position
        // 1 and opens the picker with that tile's URL.
        hodle.addico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                which = i;
                position = 1;
                addImage(data.getUrl());
            }
        });
    }

    public void addImage(String imagepath) {
        // The chosen or captured image returns through takeSuccess.
        FileUtil.showSelectDialog(this,imagepath);
    }

    /**
     * 拍照成功
     */
    @Override
    public void takeSuccess(String imgPath) {
        // Base handling runs first; the upload is then started or refused by the limit check
        // below.
        super.takeSuccess(imgPath);

        // Counting the add tile, size <= 3 means at most two photos, so one more may be added. At
        // three photos (size 4), a photo for the add tile is refused; replacing one passes.
        // Position 0 always passes.
        if (position == 0 || position != 1 || alist.size() <= 3 || which != alist.size() - 1) {
            File file = new File(imgPath);
            upPic(file);
        } else {
            showCustomToast("照片最多可上传3张");
        }
    }

    /**
     * 图片列表项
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
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    public void upPic(File file) {
        // The limit is checked on the exact byte count. Rejection starts above 2 MB (2,097,152
        // bytes).
        if (file.length() > 2L * 1024 * 1024) {//不大于
            showCustomToast("请上传小于2M的图片");
        } else {
            // The file is sent uncompressed, and the success result is used directly as the image
            // URL.
            EGRequestParams param = new EGRequestParams();
            param.addBodyParameter("fileName", file);
            param.addBodyParameter("isCompress", "false");
            // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
            final ImageModel target = which < alist.size() - 1 ? alist.get(which) : null;
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, param, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    // position is read when the response arrives. A value of 0 sends the returned
                    // URL to getORC and leaves the grid unchanged.
                    if (position == 0)
                        getORC(result);
                    else {
                        // If no photo was taken, the add tile was tapped, so the new photo is
                        // inserted before it. Otherwise the tapped photo's URL is replaced.
                        if (target == null) {
                            ImageModel m = new ImageModel();
                            m.setUrl(result);
                            m.setIsAdd(false);
                            alist.add(alist.size() - 1, m);
                            recyclerView.setDataSource(alist);
                        } else {
                            target.setUrl(result);
                            recyclerView.setDataSource(alist);
                        }
                    }
                }

                @Override
                public void complete(String result) {

                }
            });
        }
    }

    /**
     * 获取图片文字
     *
     * @param url
     */
    private void getORC(String url) {
        // The text-reading request is sent with the uploaded image URL and an app id.
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("imgURL", url);
        para.addBodyParameter("appId", "YOUR_APP_ID");

        HttpUtil.post(this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject job = JSON.parseObject(result);
                JSONObject message = job.getJSONObject("message");
                // A status of 2 counts as success. Only the first card's items are scanned, and
                // items whose desc matches the name or citizen-ID label fill those fields. Any
                // other status shows a retry toast, and a missing message does nothing.
                if (message != null) {
                    if (message.getIntValue("status") == 2) {
                        JSONArray cardsinfo = job.getJSONArray("cardsinfo");
                        if (cardsinfo != null && !cardsinfo.isEmpty()) {
                            JSONArray items = ((JSONObject) cardsinfo.get(0)).getJSONArray("items");
                            if (items != null) {
                                for (int i = 0; i < items.size(); i++) {
                                    JSONObject jobitem = (JSONObject) items.get(i);
                                    if ("姓名".equals(jobitem.getString("desc"))) {
                                        kez_name.setText(jobitem.getString("content"));
                                    }
                                    if ("公民身份号码".equals(jobitem.getString("desc"))) {
                                        kez_id.setText(jobitem.getString("content"));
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
            public void complete(String result) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the company and the area selections answer here; they are told apart by the "type"
        // extra.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if ("company_type".equals(bundle.getString("type"))) {
                    kez_company.setText(bundle.getString("name"));
                    // The picked company's id replaces comID for submission.
                    comID = bundle.getString("id");
                } else if ("area_select1".equals(bundle.getString("type"))) {
                    sArea = bundle.getString("area");
                    areaID = bundle.getString("area_id");
                    int flag = bundle.getInt("flag");
                    // Flag 1 clears the company text, so the company must be picked again before
                    // submission passes validation.
                    if (flag == 1) {
                        kez_company.setText("");
                    }
                    kez_area.setText(ValueUtils.getValue(sArea));
                }
            }
        }
    }
}
