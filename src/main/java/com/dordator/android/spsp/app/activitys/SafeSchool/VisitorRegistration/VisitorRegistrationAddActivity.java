/*
 * Collects a visitor registration for one enterprise and posts it to the school visitor save
 * endpoint. init builds two three-column photo grids, ID photos in picList and on-site photos in
 * list, and each grid ends in a single add placeholder. Tapping a slot records witch and type and
 * opens the picker. takeSuccess then passes the chosen file to upFile, which uploads it and fills
 * that slot. For the manual ID shot, upFile instead runs recognition to prefill the name and ID
 * number. The sex bottom sheet sets sexType, and commitMessage checks every field in a fixed
 * order, stops at the first failure with a toast, and only then sends the joined photo URLs.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.VisitorRegistration;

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
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.material.drawable.ThemeDrawable;
import com.dordator.android.material.util.ViewUtil;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.SexBook;
import com.dordator.android.spsp.app.utils.WordBookFactory;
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
 * 描述：添加访客登记
 */

@ContentView(R.layout.activity_visitor_registration_add)
public class VisitorRegistrationAddActivity extends BaseTackPhotoActivity {
    /**
     * type selects where the next uploaded photo goes: 0 is the ID photo grid, 1 is the on-site
     * photo grid, 2 sends it to recognition. witch is the tapped slot index. Both are set before
     * the picker opens and read when the upload is sent.
     */
    private int witch = 0;
    private int type = 0;
    //姓名
    @ViewInject(R.id.add_visitorregistration_name)
    private EditText add_visitorregistration_name;
    //性别选择
    @ViewInject(R.id.layout_sex)
    private RelativeLayout layout_sex;
    //身份证号码
    @ViewInject(R.id.add_visitorregistration_ID)
    private EditText add_visitorregistration_ID;
    //手机号码
    @ViewInject(R.id.add_visitorregistration_phone)
    private EditText add_visitorregistration_phone;
    //来访事由
    @ViewInject(R.id.add_visitorregistration_because)
    private EditText add_visitorregistration_because;
    //备注
    @ViewInject(R.id.add_visitorregistration_remark)
    private EditText add_visitorregistration_remark;
    //显示身份信息
    @ViewInject(R.id.add_visitorregistration_IDView)
    private RecyclerView add_visitorregistration_IDView;
    //现场照片
    @ViewInject(R.id.add_visitorregistration_xianchangView)
    private RecyclerView add_visitorregistration_xianchangView;
    // 显示性别
    @ViewInject(R.id.add_visitorregistration_show_sex)
    private TextView add_visitorregistration_show_sex;
    /**
     * On-site photo models. Like picList, it always holds exactly one placeholder with isAdd true,
     * and that placeholder stays at the end. This holds because an upload into a placeholder
     * appends a new one, and only filled slots show a delete button.
     */
    private List<ImageModel> list;
    /**
     * ID photo models for the first grid, joined into idCardImg on submit.
     */
    private List<ImageModel> picList;
    //拍照
    @ViewInject(R.id.pai_sfz)
    private TextView pai_sfz;
    //性别
    private String sex;
    //性别对应id
    private int sexType;
    //企业
    private String enterpriseRefId;
    private String enterprisetypeName;

    /**
     * A new dialog is stored here on every showsex call, and an item click dismisses whichever
     * dialog was shown last.
     */
    private BottomSheetDialog sexmBottomSheetDialog;

    @Override
    protected void init() {
        // Without extras both enterprise values stay null, and commitMessage passes
        // enterpriseRefId on as it is.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            enterpriseRefId = bundle.getString("enterpriseRefId");
            enterprisetypeName = bundle.getString("enterprisetypeName");
        }
        //默认性别
        sex = WordBookFactory.SexBookInstanse().getSexBookValueByName(SexBook.nan);
        //照片
        picList = new ArrayList<>();
        //现场照片
        list = new ArrayList<>();
        // Each grid starts with one placeholder, so a size of 1 means no photo has been uploaded
        // yet. commitMessage and strImg both rely on this.
        ImageModel mm = new ImageModel();
        ImageModel hmm = new ImageModel();
        //添加图片标识
        mm.setIsAdd(true);
        hmm.setIsAdd(true);
        picList.add(mm);
        list.add(hmm);
        //显示身份证
        add_visitorregistration_IDView.setDataSource(picList);
        add_visitorregistration_IDView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        add_visitorregistration_IDView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(VisitorRegistrationAddActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder(view);

            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                MyViewHolder holder = (MyViewHolder) baseViewHolder;
                // The click handlers set below capture i and model from this binding, so they act
                // on the position the item had when it was bound.
                final ImageModel model = picList.get(i);
                if (model.isAdd()) {
                    holder.addico.setImageResource(R.drawable.addpic);
                    holder.delete.setVisibility(View.INVISIBLE);
                    holder.addico.setEnabled(true);
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // upFile reads witch and type after the picker returns, so they must
                            // be set before addPic runs. A placeholder slot passes an empty URL.
                            witch = i;
                            type = 0;
                            addPic("");
                        }
                    });
                } else {
                    // Stored URLs are relative to the image base, as returned by the upload call
                    // in upFile.
                    ImageUtil.ShowIamge(holder.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only filled slots reach this listener, so the trailing placeholder
                            // is never removed and the grid always keeps one add slot.
                            picList.remove(i);
                            add_visitorregistration_IDView.setDataSource(picList);
                        }
                    });
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            witch = i;
                            type = 0;

                            // Picking again for a filled slot passes its current URL. upFile then
                            // replaces that model's URL instead of appending a placeholder.
                            addPic(model.getUrl());
                        }
                    });
                }
            }
        });
        //现场照片
        add_visitorregistration_xianchangView.setDataSource(list);
        add_visitorregistration_xianchangView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        add_visitorregistration_xianchangView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(VisitorRegistrationAddActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder(view);

            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                MyViewHolder holder = (MyViewHolder) baseViewHolder;
                // Same flow as the ID grid, but with type 1, so uploads land in list and refresh
                // the on-site grid.
                final ImageModel model = list.get(i);
                if (model.isAdd()) {
                    holder.addico.setImageResource(R.drawable.addpic);
                    holder.delete.setVisibility(View.INVISIBLE);
                    holder.addico.setEnabled(true);
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            witch = i;
                            type = 1;
                            addPic("");
                        }
                    });
                } else {
                    ImageUtil.ShowIamge(holder.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            list.remove(i);
                            add_visitorregistration_xianchangView.setDataSource(list);
                        }
                    });
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            witch = i;
                            type = 1;

                            addPic(model.getUrl());
                        }
                    });
                }
            }
        });
    }

    //性别选择
    @Event(R.id.layout_sex)
    private void setSex(View view) {
        showsex();
    }

    //手动拍照
    @Event(R.id.pai_sfz)
    private void paisheID(View view) {
        // With type 2, upFile sends the uploaded URL to recognition instead of filling a grid.
        // witch is left as it was and is not used on this path.
        type = 2;
        takePic();
    }


    //提交信息
    @Event(R.id.btn_add_commit)
    private void commitMessage(View view) {
        // Each check runs only when every earlier one has passed. So at most one toast appears,
        // and nothing is posted until all fields and both photo grids are valid.
        EGRequestParams params = new EGRequestParams();
        //姓名
        String name = add_visitorregistration_name.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showCustomToast("请输入姓名");
        } else if (name.length() > 20) {
            showCustomToast("请输入少于20个字符的姓名");
        } else if (EmojiUtils.containsEmoji(name)) {
            showCustomToast("姓名不能输入表情，请重新输入");
        } else {
            params.addBodyParameter("sellerName", name);
            //性别
            if (StringUtils.isEmpty(sex)) {
                showCustomToast("未获取性别");
            } else {
                params.addBodyParameter("sex", sexType + "");
                //身份证号码
                String ID = add_visitorregistration_ID.getText().toString().trim();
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
                // idCard is added only after the three ID checks finish without returning early.
                params.addBodyParameter("idCard", ID);
                //手机号码
                String phone = add_visitorregistration_phone.getText().toString().trim();
                if (StringUtils.isEmpty(phone)) {
                    showCustomToast("请输入手机号码");
                } else if (!PhoneUtils.isMobileNO(phone)) {
                    showCustomToast("请输入正确格式的手机号码");
                } else {
                    params.addBodyParameter("phone", phone);
                    //来访事由
                    String because = add_visitorregistration_because.getText().toString().trim();
                    if (StringUtils.isEmpty(because)) {
                        showCustomToast("请输入来访事由");
                    } else if (because.length() > 50) {
                        showCustomToast("请输入50字以内的来访事由");
                    } else {
                        params.addBodyParameter("reason", because);
                        //备注
                        String remark = add_visitorregistration_remark.getText().toString().trim();
                        // Remarks are required too, so an empty remark stops the submit just like
                        // an empty name.
                        if (StringUtils.isEmpty(remark)) {
                            showCustomToast("请输入备注");
                        } else if (remark.length() > 100) {
                            showCustomToast("请输入100字以内的备注!");
                        } else {
                            params.addBodyParameter("remarks", remark);

                            //照片
                            if (picList.size() <= 1) {
                                showCustomToast("请至少上传1张身份证照片");
                            } else {
                                // strImg leaves out the trailing placeholder. The ID photos go
                                // under idCardImg, the on-site photos under images.
                                params.addBodyParameter("idCardImg", strImg(picList));
                                //现场照片
                                if (list.size() <= 1) {
                                    showCustomToast("请至少上传1张现场照片");
                                } else {
                                    params.addBodyParameter("images", strImg(list));
                                    // enterpriseRefId comes from the launching extras and is not
                                    // checked here.
                                    params.addBodyParameter("enterpriseRefId", enterpriseRefId);
                                    // On success the screen shows a message and closes. complete
                                    // does nothing extra.
                                    HttpUtil.post(VisitorRegistrationAddActivity.this, UrlConfig.SCHOOL_VISITOR_SAVE, params, new HttpUtil.Ok() {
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
                            }
                        }
                    }
                }
            }
        }
    }

    //选择性别
    private void showsex() {
        // The dialog and its option list are rebuilt on each tap of the sex row.
        sexmBottomSheetDialog = new BottomSheetDialog(VisitorRegistrationAddActivity.this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.sex_type, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        // Each word book entry is read as a JSON object with name and value keys.
        final JSONArray arr = WordBookFactory.SexBookInstanse().getBookArray();
        recyclerView.setDataSource(arr);
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(VisitorRegistrationAddActivity.this).inflate(R.layout.list_item_area, null, false);
                return new SexViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int i) {
                SexViewHolder holder = (SexViewHolder) baseViewHolder;
                final JSONObject object = (JSONObject) arr.get(i);
                holder.txtTitle.setText(object.getString("name"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        add_visitorregistration_show_sex.setText(object.getString("name"));
                        // name is only shown in the form. value becomes sexType, the number posted
                        // as sex.
                        sexType = object.getIntValue("value");
                        sexmBottomSheetDialog.dismiss();
                    }
                });
            }
        });
        sexmBottomSheetDialog.contentView(v).show();
    }

    private void addPic(String Url) {
        // Delegates to FileUtil with the slot's current URL, which is empty for a placeholder.
        FileUtil.showSelectDialog(this, Url);
    }

    //拼接图片地址，跳过末尾的添加项
    private String strImg(List<ImageModel> list) {
        String str = "";
        // count leaves out the trailing placeholder. For [a, b, add], count is 2 and the result is
        // "a,b". A list holding only the placeholder gives an empty string.
        int count = list.size() - 1;
        for (int i = 0; i < count; i++) {
            // The last real photo gets no comma, so the joined string never ends with a separator.
            if (i == count - 1) {
                str += list.get(i).getUrl();
            } else {
                str += list.get(i).getUrl() + ",";
            }
        }
        return str;
    }

    @Override
    public void takeSuccess(String url) {
        // super runs first, then the file at the returned path is uploaded under the current type
        // and witch.
        super.takeSuccess(url);
        File file = new File(url);
        upFile(file);

    }

    private void upFile(File file) {
        // The limit is checked on the exact byte count, so any file over 2 MB (2,097,152 bytes)
        // is rejected.
        if (file.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
            return;
        }
        final EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("fileName", file);
        para.addBodyParameter("isCompress", "false");//是否压缩图片(false为不压缩,TRUE为压缩)
        // type and target are captured when the request is sent, so a tap on another slot before
        // the response arrives cannot redirect this result.
        final int type = this.type;
        // target holds the model object, not its index, so a deletion that shifts positions in the
        // meantime still updates the intended model. For type 2 it is null and never read.
        final ImageModel target = type == 0 ? picList.get(witch) : type == 1 ? list.get(witch) : null;
        HttpUtil.post(VisitorRegistrationAddActivity.this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                if (type == 0) {
                    // Filling a placeholder turns it into a photo and appends a new placeholder,
                    // so [add] becomes [url, add] and the invariant of one trailing placeholder
                    // holds.
                    if (target.isAdd()) {
                        target.setUrl(data);
                        target.setIsAdd(false);
                        ImageModel mm = new ImageModel();
                        mm.setIsAdd(true);
                        picList.add(mm);
                        add_visitorregistration_IDView.setDataSource(picList);
                    } else {
                        // Replacing a photo keeps the list size and only swaps the URL of the
                        // tapped model.
                        target.setUrl(data);
                        add_visitorregistration_IDView.setDataSource(picList);
                    }
                } else if (type == 1) {
                    if (target.isAdd()) {
                        target.setUrl(data);
                        target.setIsAdd(false);
                        ImageModel mm = new ImageModel();
                        mm.setIsAdd(true);
                        list.add(mm);
                        add_visitorregistration_xianchangView.setDataSource(list);
                    } else {
                        target.setUrl(data);
                        add_visitorregistration_xianchangView.setDataSource(list);
                    }
                } else if (type == 2) {
                    // data, the URL of the uploaded file, is sent on to recognition. No grid
                    // changes on this path.
                    getORC(data);
                }
            }

            @Override
            public void complete(String data) {

            }
        });
    }

    private void getORC(String url) {
        final EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("imgURL", url);
        para.addBodyParameter("appId", "YOUR_OCR_APP_ID");
        HttpUtil.post(VisitorRegistrationAddActivity.this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                // Expected shape: message.status, plus cardsinfo, whose first card holds items
                // that each have a desc and a content.
                JSONObject jsonObject = JSON.parseObject(data);
                JSONObject message = jsonObject.getJSONObject("message");
                // If the message object is missing, the method ends without a toast and leaves the
                // form unchanged.
                if (message != null) {
                    //status 为 2 时识别成功
                    int status = message.getIntValue("status");
                    if (status == 2) {
                        JSONArray cardsinfo = jsonObject.getJSONArray("cardsinfo");
                        if (cardsinfo != null && !cardsinfo.isEmpty()) {
                            // Only the first recognised card is read, even when several are
                            // returned.
                            JSONObject card = (JSONObject) cardsinfo.get(0);
                            JSONArray items = card.getJSONArray("items");
                            if (items != null) {
                                for (int i = 0; i < items.size(); i++) {
                                    JSONObject json = (JSONObject) items.get(i);
                                    // Items are matched by their Chinese labels, and any other
                                    // desc is ignored. A label missing from the response leaves
                                    // its input untouched, so recognition never clears what the
                                    // user already typed.
                                    if ("姓名".equals(json.getString("desc"))) {
                                        add_visitorregistration_name.setText(json.getString("content"));
                                    }
                                    if ("公民身份号码".equals(json.getString("desc"))) {
                                        add_visitorregistration_ID.setText(json.getString("content"));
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
     * Holder for list_item_picture: addico shows either the photo or the add icon, and delete
     * removes a filled photo. Both click overrides are empty because the listeners are attached
     * per binding in init.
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
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    /**
     * Holder for one sex option row. Only the title view is used, and row clicks are handled in
     * showsex.
     */
    public class SexViewHolder extends BaseViewHolder {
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
