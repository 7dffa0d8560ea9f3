/*
 * Collects a jewelry purchase record and posts it to UrlConfig.JEWELRY_ADD: seller name, ID number
 * and phone, jewelry category, price, an optional suspicion note and one to three photos. Photos
 * live in picList, which always ends with an add tile. Tapping a grid tile sets witch and position
 * before the picker opens, and takeSuccess then upFile read those fields once the inherited photo
 * flow returns a path. An ID-card photo (position 0) is uploaded and then sent to the OCR service,
 * whose answer fills the name and ID fields. The category picker answers through onActivityResult,
 * which stores both the label and the code that is submitted.
 */
package com.dordator.android.spsp.app.activitys.tehang.jewelry;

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

/**
 * @Description: 首饰
 */

@ContentView(R.layout.activity_jewelry)
public class JewelryActivity extends BaseTackPhotoActivity {

    @ViewInject(R.id.JewelryAddrecyclerView)
    private RecyclerView JewelryAddrecyclerView;

    @ViewInject(R.id.jewelry_name)
    private EditText jewelry_name;

    @ViewInject(R.id.jjewelry_ID)
    private EditText jjewelry_ID;

    @ViewInject(R.id.jewelry_type)
    private TextView jewelry_type;

    @ViewInject(R.id.jewelry_money)
    private EditText jewelry_money;

    @ViewInject(R.id.ll_kysm)
    private LinearLayout ll_kysm;

    @ViewInject(R.id.jewelry_description)
    private EditText jewelry_description;

    @ViewInject(R.id.jewelry_phone)
    private EditText jewelry_phone;

    /**
     * Category code returned by the type picker; this value, not the label shown in jewelry_type,
     * is sent as category.
     */
    private String Values;
    /**
     * Which photo flow is active: 0 for the ID-card photo that feeds OCR, 1 for a jewelry photo in
     * the grid. It is read by takeSuccess and by the upload callback.
     */
    private int position;
    /**
     * Grid index of the tile last tapped; an index equal to picList.size() - 1 means the add tile.
     */
    private int witch = 0;
    private int type = 0;
    /**
     * True after the suspicious option is picked; it decides whether a description is required and
     * which isSuspicious code is sent.
     */
    private Boolean flag = false;
    private String enterpriseRefId;

    /**
     * Backing list for the photo grid: photo entries first, then a single add tile, so n photos
     * give size n + 1.
     */
    private List<ImageModel> picList;

    /**
     * Reads enterpriseRefId from the launching intent, builds the photo grid with its tile
     * listeners, and attaches the price formatter.
     */
    @Override
    protected void init() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            enterpriseRefId = bundle.getString("enterpriseRefId");
        }

        // Seeds the grid with only the add tile; size 1 means no photos, which commitJ rejects.
        picList = new ArrayList<>();
        ImageModel addModel = new ImageModel();
        addModel.setIsAdd(true);
        picList.add(addModel);
        JewelryAddrecyclerView.setDataSource(picList);

        // Three columns, so three photos plus the add tile fit in two rows.
        JewelryAddrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));

        JewelryAddrecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int viewType) {
                View view = LayoutInflater.from(JewelryActivity.this).inflate(R.layout.list_item_picture, null, false);
                MyViewHolder holder = new MyViewHolder(view);
                return holder;
            }

            // i is captured by the listeners below, so each click refers to the position the tile
            // had when it was bound.
            @Override
            public void onBindData(BaseViewHolder holder, final int i) {
                final MyViewHolder viewHolder = (MyViewHolder) holder;
                final ImageModel picModel = picList.get(i);
                if (picModel.isAdd()) {
                    viewHolder.addico.setImageResource(R.drawable.addpic);
                    viewHolder.delete.setVisibility(View.INVISIBLE);
                    viewHolder.addico.setEnabled(true);

                    viewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the add tile starts a new jewelry photo; witch points at the
                            // add tile, so upFile appends instead of replacing.
                            witch = i;
                            type = 0;
                            position = 1;
                            addPic("");
                        }
                    });

                } else {
                    ImageUtil.ShowIamge(viewHolder.addico, UrlConfig.BASE_IMAGE_URL + picModel.getUrl());
                    viewHolder.delete.setVisibility(View.VISIBLE);
                    viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes by the bound index and rebinds the whole list, so the
                            // remaining tiles get fresh indices; the add tile stays last because
                            // it has no delete button.
                            picList.remove(i);
                            JewelryAddrecyclerView.setDataSource(picList);
                        }
                    });

                    viewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping an existing photo replaces it: witch indexes a real photo,
                            // and its URL is handed to the picker dialog.
                            witch = i;
                            type = 0;
                            position = 1;
                            addPic(picModel.getUrl());
                        }
                    });
                }
            }
        });

        jewelry_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // setText below fires this watcher again, so reformatting happens only while the
            // comma-stripped text differs from ValueUtils.touzi_ed_values22.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 首先判断Text里面是否有变化
                if (!ValueUtils.touzi_ed_values22.equals(jewelry_money.getText().toString().trim().replaceAll(",", ""))) {
                    // Commas are stripped before formatting so they are rebuilt from the digits
                    // alone. The cursor is then moved to the end of the new text, because setText
                    // would otherwise reset it.
                    jewelry_money.setText(ValueUtils.addComma(jewelry_money.getText().toString().trim().replaceAll(",", ""), jewelry_money));
                    jewelry_money.setSelection(ValueUtils.addComma(jewelry_money.getText().toString().trim().replaceAll(",", ""), jewelry_money).length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * 首饰类型
     */
    @Event(R.id.ll_type)
    private void type(View view) {
        // The picked type comes back through onActivityResult, which fills the label and Values.
        startActivityForResult(JewelryTypeActivity.class, "首饰类型", null);
    }

    /**
     * 有疑似
     */
    @Event(R.id.jewelry_yes)
    private void yes(View view) {
        // Shows the description block; its content is validated only while flag is true.
        flag = true;
        ll_kysm.setVisibility(View.VISIBLE);
    }

    /**
     * 无疑似
     */
    @Event(R.id.jewelry_no)
    private void no(View view) {
        flag = false;
        ll_kysm.setVisibility(View.GONE);
    }

    /**
     * 首饰提交
     */
    @Event(R.id.jewelry_commit)
    private void commitJ(View view) {
        // Checks run in a fixed order and stop at the first failure with a toast. params gathers
        // each field as it passes, and the request is sent only when every check has passed.
        final EGRequestParams params = new EGRequestParams();
        String name = jewelry_name.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showCustomToast("请输入姓名");
        } else if (name.length() > 20) {
            showCustomToast("请输入少于20个字符的姓名");
        } else if (EmojiUtils.containsEmoji(name)) {
            showCustomToast("姓名不能输入表情，请重新输入");
        } else {
            params.addBodyParameter("sellerName", name); // 收购人姓名
            String ID = jjewelry_ID.getText().toString().trim();
            // An exception thrown inside these checks is caught and ignored, and submission then
            // goes on with the ID as typed.
            try {
                if (StringUtils.isEmpty(ID)) {
                    showCustomToast("请输入身份证号");
                    return;
                } else if (!IDCardUtils.isIDCard(ID)) {
                    showCustomToast("请输入正确格式的身份证号");
                    return;
                } else if (EmojiUtils.containsEmoji(ID)) {
                    showCustomToast("身份证号不能输入表情，请重新输入");
                    return;
                }
            } catch (Exception e) {

            }

            params.addBodyParameter("sellerId", ID); // 收购人身份证号
            String phone = jewelry_phone.getText().toString().trim();
            if (StringUtils.isEmpty(phone)) {
                showCustomToast("请输入手机号码");
            } else if (!PhoneUtils.isMobileNO(phone)) {
                showCustomToast("请输入正确格式的手机号码");
            } else {
                params.addBodyParameter("sellerTel", phone); // 收购人手机号

                String type = jewelry_type.getText().toString().trim();
                if (StringUtils.isEmpty(type)) {
                    showCustomToast("请选择首饰类型");
                } else {
                    // The label only proves that a type was picked; the stored code Values is what
                    // gets sent.
                    params.addBodyParameter("category", "" + Values); // 首饰类型

                    String price = jewelry_money.getText().toString().trim();
                    if (StringUtils.isEmpty(price)) {
                        showCustomToast("请输入成交金额");
                    } else if (!ValueUtils.isValue(ValueUtils.spl(price))) {
                        showCustomToast("成交价的整数位最多输入10位，小数位最多两位,不可为负数!");
                    } else {
                        // The field holds comma-formatted text such as 12,345.60, so both the
                        // validation and the sent value go through ValueUtils helpers rather than
                        // the raw string.
                        params.addBodyParameter("price", ValueUtils.getValue(price)); // 成交价格
                        String description = jewelry_description.getText().toString().trim();
                        // With flag false, any text left in the description field is ignored and
                        // not sent.
                        if (flag) {
                            if (StringUtils.isEmpty(description)) {
                                showCustomToast("请输入可疑描述");
                                return;
                            } else if (EmojiUtils.containsEmoji(description)) {
                                showCustomToast("可疑描述不能输入表情，请重新输入");
                                return;
                            } else if (description.length() > 200) {
                                showCustomToast("可疑描述不能超出200字符，请重新输入");
                                return;
                            } else {
                                // 1 marks the record suspicious and carries the remarks; 2 below
                                // marks it not suspicious and sends no remarks.
                                params.addBodyParameter("isSuspicious", "1"); // 是否可疑
                                params.addBodyParameter("suspiciousRemarks", description); // 可疑描述
                            }
                        } else {
                            params.addBodyParameter("isSuspicious", "2"); // 是否可疑
                        }

                        // A size of 1 means only the add tile is present, so at least one photo is
                        // required; the upper limit of three is enforced when photos are taken,
                        // not here.
                        if (picList.size() <= 1) {
                            showCustomToast("请至少上传1张照片，最多3张!");
                        } else {
                            // enterpriseRefId comes from the launching intent and stays null if
                            // that intent carried no extras.
                            params.addBodyParameter("images", strImg(picList));
                            params.addBodyParameter("enterpriseRefId", enterpriseRefId);
                            HttpUtil.post(this, UrlConfig.JEWELRY_ADD, params, new HttpUtil.Ok() {
                                @Override
                                public void success(String s) {
                                    showSuccess("数据提交成功");
                                    // The activity closes only on success; complete does nothing,
                                    // so a failed post leaves the form as it was.
                                    finish();
                                }

                                @Override
                                public void complete(String s) {
                                }
                            });

                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void addPic(String url) {
        // An empty URL opens the picker for a new photo; an existing URL is passed when a photo is
        // being replaced.
        FileUtil.showSelectDialog(JewelryActivity.this, url);
    }

    /**
     * Click handling lives in the listeners set by onBindData, so the holder's own click callbacks
     * do nothing.
     */
    private class MyViewHolder extends BaseViewHolder {

        private ImageView delete;
        private ImageView addico;

        public MyViewHolder(View itemView) {
            super(itemView);
            addico = (ImageView) itemView.findViewById(R.id.addico); // 图片
            delete = (ImageView) itemView.findViewById(R.id.delete); // 删除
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
     * Joins the photo URLs with commas; for [a, b, add tile] the result is a,b.
     */
    private String strImg(List<ImageModel> pl) {
        String str = "";
        // 去掉末尾的添加按钮项
        pl = new ArrayList<>(pl);
        // Works on a copy so the grid's own list keeps its add tile, and relies on the add tile
        // being the last entry.
        pl.remove(pl.size() - 1);
        for (int i = 0; i < pl.size(); i++) {
            if (i == pl.size() - 1) {
                str += pl.get(i).getUrl();
            } else {
                str += pl.get(i).getUrl() + ",";
            }
        }
        return str;
    }

    /**
     * Only request code 1 is handled, and only when the result bundle's type is Type_type; other
     * results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String type = bundle.getString("type");
                        if ("Type_type".equals(type)) {
                            jewelry_type.setText(bundle.getString("name"));
                            Values = bundle.getString("TypeValue");
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void takeSuccess(String url) {
        super.takeSuccess(url);
        // 首饰照片最多3张，证件照片不受限制
        if (position == 0 || position != 1 || picList.size() <= 3 || witch < picList.size() - 1) {
            File fl = new File(url);
            upFile(fl);
        } else {
            showCustomToast("照片最多可上传3张");
        }

    }

    private void upFile(File fl) {
        // The byte length is compared directly, so any file above 2 MB is refused.
        if (fl.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            // The response string of this upload is used directly as the image URL, either stored
            // in the grid or passed to OCR.
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", fl);
            para.addBodyParameter("isCompress", "false");
            // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
            final ImageModel target = witch < picList.size() - 1 ? picList.get(witch) : null;
            HttpUtil.post(JewelryActivity.this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String s) {
                    // position is read when the upload finishes, not when it started.
                    if (position == 0) {
                        getORC(s);
                    } else {
                        // No target means the add tile was tapped. The current add tile becomes
                        // the new photo and a fresh add tile is appended, which keeps the add
                        // tile last.
                        if (target == null) {
                            picList.get(picList.size() - 1).setUrl(s);

                            picList.get(picList.size() - 1).setIsAdd(false);
                            ImageModel modelItem = new ImageModel();
                            modelItem.setIsAdd(true);
                            picList.add(modelItem);
                            JewelryAddrecyclerView.setDataSource(picList);
                        } else {
                            target.setUrl(s);
                            JewelryAddrecyclerView.setDataSource(picList);
                        }

                    }
                }

                @Override
                public void complete(String s) {

                }
            });
        }
    }


    @Event(R.id.ll_SFZ)
    private void onSfz(View v) {
        // Marks the ID-card flow, so takeSuccess skips the photo limit and the upload result goes
        // to getORC instead of the grid.
        position = 0;
        takePic();
    }

    /**
     * Sends the uploaded image URL to UrlConfig.ORC and copies the recognised fields into the
     * form.
     */
    private void getORC(String url) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("imgURL", url);
        para.addBodyParameter("appId", "YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                // Expected shape: message.status, then cardsinfo, whose first card has items made
                // of desc and content pairs. A missing message object does nothing at all; any
                // status other than 2 shows the retry toast.
                JSONObject js = JSON.parseObject(s);
                JSONObject js_mes = js.getJSONObject("message");
                if (js_mes != null) {
                    if (js_mes.getIntValue("status") == 2) {

                        JSONArray ay = js.getJSONArray("cardsinfo");
                        if (ay != null && !ay.isEmpty()) {
                            JSONObject jb = (JSONObject) ay.get(0);
                            JSONArray ay_text = jb.getJSONArray("items");
                            if (ay_text != null) {

                                // Only the items labelled 姓名 and 公民身份号码 are copied, into the name
                                // and ID fields. Other items are skipped, and an item missing from
                                // the response leaves its field unchanged.
                                for (int i = 0; i < ay_text.size(); i++) {
                                    JSONObject jb2 = (JSONObject) ay_text.get(i);
                                    if ("姓名".equals(jb2.getString("desc"))) {

                                        jewelry_name.setText(jb2.getString("content"));

                                    }
                                    if ("公民身份号码".equals(jb2.getString("desc"))) {

                                        jjewelry_ID.setText(jb2.getString("content"));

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
