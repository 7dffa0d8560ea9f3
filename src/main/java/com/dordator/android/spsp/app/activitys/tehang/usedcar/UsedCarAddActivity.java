/*
 * Collects a used car's seller details, vehicle data, price, a suspicious flag and up to three
 * photos, checks them, and posts them as one form to the used car add endpoint. Model, brand and
 * color come back from three picker activities through onActivityResult. That method stores each
 * display name in a text view and each id in a field that is sent on submit. Grid photos and the
 * ID card image share one upload path: takeSuccess hands the file to upPic, and the position
 * field, set before the pick, decides whether the uploaded URL fills the photo grid or goes to OCR
 * to prefill name and ID number. The photo list keeps an add placeholder as its last entry; the
 * grid methods draw it and a successful upload turns it into a photo.
 */
package com.dordator.android.spsp.app.activitys.tehang.usedcar;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
 * Serves as its own grid delegate: it creates the picture tiles and binds each list entry to one
 * of them.
 */
@ContentView(R.layout.activity_used_car_add)
public class UsedCarAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate {
    @ViewInject(R.id.add_car_name)
    private EditText add_car_name;
    @ViewInject(R.id.add_car_ID)
    private EditText add_car_ID;
    @ViewInject(R.id.add_car_phone)
    private EditText add_car_phone;
    @ViewInject(R.id.add_car_number)
    private EditText add_car_number;
    @ViewInject(R.id.carModel)
    private TextView carModel;
    @ViewInject(R.id.carBrand)
    private TextView carBrand;
    @ViewInject(R.id.carColor)
    private TextView carColor;
    @ViewInject(R.id.add_car_count)
    private EditText add_car_count;
    @ViewInject(R.id.add_car_description)
    private EditText add_car_description;
    @ViewInject(R.id.commit13)
    private Button commit13;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.ll_model)
    private LinearLayout ll_model;
    @ViewInject(R.id.ll_brand)
    private LinearLayout ll_brand;
    @ViewInject(R.id.ll_color)
    private LinearLayout ll_color;
    @ViewInject(R.id.ll_kysm)
    private LinearLayout ll_kysm;
    /**
     * Ids returned by the pickers. These, not the displayed names, are submitted, and they stay
     * null until a picker returns.
     */
    String carmod;
    String carbra;
    String carcol;
    /**
     * Grid data: photos in the order they were added, followed by the placeholder, so size minus
     * one is the photo count.
     */
    private List<ImageModel> list;
    /**
     * 0 sends the next uploaded image to OCR and 1 sends it to the photo grid; as an int field it
     * starts at 0.
     */
    private int position;
    /**
     * Index of the tile tapped last. An index below size minus one names an existing photo to
     * replace, while the last index names the placeholder.
     */
    private int which;
    /**
     * Sent as isSuspicious: 1 when the yes button was chosen, 2 otherwise.
     */
    int ky;
    /**
     * Set by btn_yes and btn_no; decides whether a suspicious description is required and sent.
     */
    Boolean isye;
    private String enterpriseRefId;


    @Override
    protected void init() {
        // Without extras, enterpriseRefId stays null and is still added to the submit parameters.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            enterpriseRefId = extras.getString("enterpriseRefId");
        }
        ky = 2;
        isye = false;
        // Starts with only the placeholder tile, so the grid shows a single add button.
        list = new ArrayList<>();
        ImageModel addpicModel = new ImageModel();
        addpicModel.setIsAdd(true);
        list.add(addpicModel);
        recyclerView.setDataSource(list);
        // Three columns, matching the three-photo limit.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        recyclerView.setDelegate(this);
        isye = false;
        add_car_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Commas are stripped before comparing and before formatting, so the grouping is
                // rebuilt from the raw digits each time. The setText call fires this listener
                // again, and setSelection moves the cursor to the end of the formatted text.
                if (!ValueUtils.touzi_ed_values22.equals(add_car_count.getText().toString().trim().replaceAll(",", ""))) {
                    add_car_count.setText(ValueUtils.addComma(add_car_count.getText().toString().trim().replaceAll(",", ""), add_car_count));
                    add_car_count.setSelection(ValueUtils.addComma(add_car_count.getText().toString().trim().replaceAll(",", ""), add_car_count).length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Event(R.id.btn_no)
    private void btn_no(View view) {
        // Hides the description section; commit13 then sends ky 2 and no remarks.
        isye = false;
        ll_kysm.setVisibility(View.GONE);
    }

    @Event(R.id.btn_yes)
    private void btn_yes(View view) {
        // Shows the description section; commit13 then requires a non-empty description.
        isye = true;
        ll_kysm.setVisibility(View.VISIBLE);
    }

    @Event(R.id.commit13)
    private void commit13(View view) {
        // Checks run in field order and stop at the first failure with a toast. A request is sent
        // only when every check passes.
        String name = add_car_name.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showCustomToast("请输入姓名");
        } else {
            if (name.length() > 20) {
                showCustomToast("最多可以输入20个字符的姓名");
            } else {
                if (EmojiUtils.containsEmoji(name)) {
                    showCustomToast("姓名不允许有表情，请重新输入");
                } else {
                    String id = add_car_ID.getText().toString().trim();
                    if (StringUtils.isEmpty(id)) {
                        showCustomToast("请输入身份证号");
                    } else {
                        if (EmojiUtils.containsEmoji(id)) {
                            showCustomToast("身份证号不允许有表情，请重新输入");
                        } else {
                            // An exception from the ID check is swallowed, so the form carries on
                            // as though the number were valid; only an explicit false stops it.
                            try {
                                Boolean idCard = IDCardUtils.isIDCard(id);
                                if (!idCard) {
                                    showCustomToast("身份证格式不正确");
                                    return;
                                }
                            } catch (Exception e) {
                            }
                            String phone = add_car_phone.getText().toString().trim();
                            if (StringUtils.isEmpty(phone)) {
                                showCustomToast("请输入联系电话");
                            } else {
                                // The number passes if it is a mobile number, or if the form
                                // produced by ValueUtils.gettel is accepted by PhoneUtils.isPhone.
                                if (!PhoneUtils.isMobileNO(phone) && !PhoneUtils.isPhone(ValueUtils.gettel(phone))) {
                                    showCustomToast("联系电话格式不正确");
                                } else {
                                    String num = add_car_number.getText().toString().trim();
                                    if (StringUtils.isEmpty(num)) {
                                        showCustomToast("请输入车架号");
                                    } else {
                                        // Length is checked before the letter and digit test, so a
                                        // 16-character value gets the length message rather than
                                        // the format one.
                                        if (num.length() != 17) {
                                            showCustomToast("请输入17位数字及字母的车架号");
                                        } else {
                                            if (EmojiUtils.containsEmoji(num)) {
                                                showCustomToast("车架号不允许有表情，请重新输入");
                                            } else {
                                                boolean letterDigit = StringUtils.isLetterDigit(num);
                                                if (letterDigit) {
                                                    // Only the displayed names are checked here; the ids
                                                    // in carmod, carbra and carcol are what gets sent.
                                                    String carmodel = carModel.getText().toString().trim();
                                                    if (StringUtils.isEmpty(carmodel)) {
                                                        showCustomToast("请选择车型");
                                                    } else {
                                                        String carbrand = carBrand.getText().toString().trim();
                                                        if (StringUtils.isEmpty(carbrand)) {
                                                            showCustomToast("请选择车品牌");
                                                        } else {
                                                            String carcolor = carColor.getText().toString().trim();
                                                            if (StringUtils.isEmpty(carcolor)) {
                                                                showCustomToast("请选择车颜色");
                                                            } else {
                                                                String car_count = add_car_count.getText().toString().trim();
                                                                if (StringUtils.isEmpty(car_count)) {
                                                                    showCustomToast("请输入车价");
                                                                } else {
                                                                    // The price goes through ValueUtils.spl before
                                                                    // ValueUtils.isValue; when that check fails, the
                                                                    // toast in the else branch states the accepted digit
                                                                    // limits.
                                                                    boolean j = ValueUtils.isValue(ValueUtils.spl(car_count));
                                                                    if (j) {
                                                                        String desc = add_car_description.getText().toString().trim();
                                                                        // ky is set before the description checks, so a
                                                                        // failed description leaves it at 1 until the next
                                                                        // attempt.
                                                                        if (isye) {
                                                                            ky = 1;
                                                                            if (StringUtils.isEmpty(desc)) {
                                                                                showCustomToast("请输入可疑说明");
                                                                                return;
                                                                            } else {
                                                                                if (EmojiUtils.containsEmoji(desc)) {
                                                                                    showCustomToast("可疑说明不允许有表情，请重新输入");
                                                                                    return;
                                                                                } else {
                                                                                    // Length counts chars, so a 200-char description is
                                                                                    // accepted and a 201-char one is refused.
                                                                                    if (desc.length() > 200) {
                                                                                        showCustomToast("可疑描述不能超出200字符，请重新输入");
                                                                                        return;
                                                                                    }
                                                                                }
                                                                            }
                                                                        } else {
                                                                            ky = 2;
                                                                        }
                                                                        // A size of 1 means only the placeholder is present,
                                                                        // so at least one real photo is needed.
                                                                        if (list.size() <= 1) {
                                                                            showCustomToast("请上传至少一张可疑照片,最多上传3张");
                                                                        } else {

                                                                            EGRequestParams params = new EGRequestParams();
                                                                            params.addBodyParameter("sellerName", name);
                                                                            params.addBodyParameter("sellerId", id);
                                                                            params.addBodyParameter("sellerTel", phone);
                                                                            params.addBodyParameter("frameNum", num);
                                                                            params.addBodyParameter("motorcycleType", carmod);
                                                                            params.addBodyParameter("brand", carbra);
                                                                            params.addBodyParameter("color", carcol);
                                                                            // car_count still holds the comma-grouped text;
                                                                            // ValueUtils.getValue turns it into the value that
                                                                            // is sent.
                                                                            params.addBodyParameter("value", ValueUtils.getValue(car_count));
                                                                            params.addBodyParameter("isSuspicious", ky + "");
                                                                            if (isye) {
                                                                                params.addBodyParameter("suspiciousRemarks", desc);
                                                                            }
                                                                            // The whole list, placeholder included, is passed to
                                                                            // ImageUtil.getImages to build the images parameter.
                                                                            params.addBodyParameter("images", ImageUtil.getImages(list));
                                                                            params.addBodyParameter("enterpriseRefId", enterpriseRefId);

                                                                            HttpUtil.post(UsedCarAddActivity.this, UrlConfig.USED_CAR_ADD, params, new HttpUtil.Ok() {
                                                                                @Override
                                                                                public void success(String ref) {
                                                                                    showSuccess("提交成功");
                                                                                    // The button is hidden before finish so it cannot be
                                                                                    // tapped again while the screen closes.
                                                                                    commit13.setVisibility(View.GONE);
                                                                                    finish();

                                                                                }

                                                                                @Override
                                                                                public void complete(String ref) {

                                                                                }
                                                                            });

                                                                        }
                                                                    } else {
                                                                        showCustomToast("车价的整数位最多输入10位，小数位最多两位！");
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    showCustomToast("车架号必须为数字和字母组合");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 车型
     *
     * @param view
     */
    @Event(R.id.ll_model)
    private void setModel(View view) {
        // Opens the model picker; onActivityResult handles its reply under type CarModel.
        startActivityForResult(UsedCarModel.class, "车型", null);
    }

    /**
     * 品牌
     *
     * @param view
     */
    @Event(R.id.ll_brand)
    private void setCarBrand(View view) {
        // Opens the brand picker; onActivityResult handles its reply under type CarBrand.
        startActivityForResult(UsedCarBrand.class, "品牌", null);
    }

    /**
     * 颜色
     *
     * @param view
     */
    @Event(R.id.ll_color)
    private void setCarColor(View view) {
        // Opens the color picker; onActivityResult handles its reply under type CarColor.
        startActivityForResult(UsedCarColor.class, "颜色", null);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout params on the item's root in the XML are not applied.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_picture, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int index) {
        // index is captured when the tile is bound. The delete and tap handlers use that value,
        // and setDataSource rebinds every tile after a change.
        final ImageModel model = list.get(index);
        MyViewHolder hodle = (MyViewHolder) baseViewHolder;
        // The placeholder shows the add icon and gets no delete action, so it cannot be removed.
        if (model.isAdd()) {
            hodle.delete.setVisibility(View.INVISIBLE);
            hodle.addico.setImageResource(R.drawable.addpic);
            hodle.delete.setOnClickListener(null);
        } else {
            hodle.delete.setVisibility(View.VISIBLE);
            // Stored URLs are relative, so the base image URL is prepended for display.
            ImageUtil.ShowIamge(hodle.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
            hodle.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with [A, B, placeholder], deleting tile 0 gives [B, placeholder],
                    // and the refresh rebinds B at index 0.
                    list.remove(index);
                    recyclerView.setDataSource(list);
                }
            });
        }
        hodle.addico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the tile and setting position to 1 before the dialog opens sends the
                // resulting image to the grid in takeSuccess and upPic. The tile's current URL is
                // passed to the dialog.
                which = index;
                position = 1;
                addImage(model.getUrl());
            }
        });
    }

    /**
     * Holds the picture and delete icons of one tile. Its own click methods do nothing because
     * onBindData sets the listeners.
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
            // Returning false leaves long presses unconsumed.
            return false;
        }
    }


    public void addImage(String imagepath) {
        // The dialog receives the tapped tile's URL; the chosen image arrives later through
        // takeSuccess.
        FileUtil.showSelectDialog(this, imagepath);
    }


    @Override
    public void takeSuccess(String imagepath) {
        super.takeSuccess(imagepath);
        // Any position other than 1, which includes the ID card path from onSfz, uploads without
        // the photo limit.
        if (position != 1) {
            File mfile = new File(imagepath);
            upPic(mfile);
        } else {
            // An upload is allowed while the list holds at most 3 entries including the
            // placeholder. At 3 photos plus the placeholder (size 4), only a new photo is refused.
            if (list.size() <= 3 || which < list.size() - 1) {
                File mfile = new File(imagepath);
                upPic(mfile);
            } else {
                showCustomToast("照片最多可上传3张");
            }
        }
    }

    public void upPic(File mfile) {
        // The size is compared in bytes, so any file of 2 MB or more is refused.
        long length = mfile.length();
        if (length >= 2L * 1024 * 1024) {
            showCustomToast("请上传小于2M的图片");
        } else {
            EGRequestParams param = new EGRequestParams();
            param.addBodyParameter("fileName", mfile);
            param.addBodyParameter("isCompress", "false");
            // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
            final ImageModel target = which < list.size() - 1 ? list.get(which) : null;
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, param, new HttpUtil.Ok() {
                @Override
                public void success(final String ref) {
                    // Position 0 marks the ID card image, whose URL goes to getORC instead of the
                    // grid; position is read when the upload finishes.
                    if (position != 0) {
                        // With no target, the placeholder becomes the new photo and a fresh
                        // placeholder is appended, so [placeholder] turns into [photo,
                        // placeholder].
                        if (target == null) {
                            list.get(list.size() - 1).setUrl(ref);
                            list.get(list.size() - 1).setIsAdd(false);
                            ImageModel model = new ImageModel();
                            model.setIsAdd(true);
                            list.add(model);
                            recyclerView.setDataSource(list);
                        } else {
                            // Replacing keeps the list size, so the photo count does not change.
                            target.setUrl(ref);
                            recyclerView.setDataSource(list);
                        }
                    } else {
                        getORC(ref);
                    }
                }

                @Override
                public void complete(String ref) {
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and replies without extras leave the fields as they were.
        if (resultCode == RESULT_OK && data != null) {
            Bundle b = data.getExtras();
            if (b != null) {
                String t = b.getString("type");
                // The type key tells which picker replied. Each branch stores the name for display
                // and the id for submit, and unknown types are ignored.
                if ("CarModel".equals(t)) {
                    carModel.setText(b.getString("modelname"));
                    carmod = b.getString("id");
                } else if ("CarBrand".equals(t)) {
                    carBrand.setText(b.getString("brandname"));
                    carbra = b.getString("id");
                } else if ("CarColor".equals(t)) {
                    carColor.setText(b.getString("colorname"));
                    carcol = b.getString("id");
                }
            }
        }
    }

    @Event(value = R.id.sfz)
    private void onSfz(View view) {
        // Marks the next photo as an ID card image so that upPic sends its URL to getORC.
        position = 0;
        takePic();
    }


    /**
     * Sends the uploaded ID card image URL with an app id to the OCR endpoint and copies the
     * recognised fields into the form.
     */
    private void getORC(String url) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("imgURL", url);
        para.addBodyParameter("appId", "YOUR_OCR_APP_ID");
        HttpUtil.post(UsedCarAddActivity.this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String ref) {
                // Only status 2 counts as success. Any other status shows a retry toast, and a
                // response without a message object does nothing.
                JSONObject object = JSON.parseObject(ref);
                JSONObject message = object.getJSONObject("message");
                if (message != null) {
                    int status = message.getIntValue("status");
                    if (status == 2) {
                        JSONArray cardsinfo = object.getJSONArray("cardsinfo");
                        JSONArray items;
                        if (cardsinfo != null && !cardsinfo.isEmpty()) {
                            // Only the first card's items are read.
                            items = ((JSONObject) cardsinfo.get(0)).getJSONArray("items");
                            if (items != null) {
                                for (int i = 0; i < items.size(); i++) {
                                    JSONObject jb = (JSONObject) items.get(i);
                                    // The recognised name fills the name field only when that
                                    // field is empty, so typed input is kept.
                                    if ("姓名".equals(jb.getString("desc"))) {
                                        String name = add_car_name.getText().toString();
                                        if (StringUtils.isEmpty(name)) {
                                            add_car_name.setText(jb.getString("content"));
                                        }
                                    }
                                    if ("公民身份号码".equals(jb.getString("desc"))) {
                                        // The recognised ID number replaces whatever the ID field
                                        // holds.
                                        add_car_ID.setText(jb.getString("content"));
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
            public void complete(String ref) {
            }
        });
    }
}
