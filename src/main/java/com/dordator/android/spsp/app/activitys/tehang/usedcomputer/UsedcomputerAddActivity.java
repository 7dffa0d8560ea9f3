/*
 * Collects a used-computer trade record (seller name, phone, ID number, deal type, model,
 * description, optional suspicion remarks and up to three photos), validates it and posts it with
 * the enterprise id received in the launch extras. Photos live in picList, which ends with an
 * "add" placeholder entry that the grid delegate renders as the add tile. Taps store the tapped
 * index in witch and set position before a picture is chosen. takeSuccess and upFile read those
 * fields once the upload returns, to replace a photo, append one or hand the URL to text
 * recognition. The ID-card button sets position to 0, so its uploaded image goes to getORC, which
 * fills the name and ID fields.
 */
package com.dordator.android.spsp.app.activitys.tehang.usedcomputer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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

@ContentView(R.layout.activity_usedcomputer_add)
public class UsedcomputerAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate {
    @ViewInject(R.id.add_computer_type)
    private EditText add_computer_type;
    @ViewInject(R.id.computerRecyclerView)
    private RecyclerView computerRecyclerView;
    @ViewInject(R.id.radiogroup)
    private RadioGroup radiogroup;
    @ViewInject(R.id.add_computer_description)
    private EditText add_computer_description;
    @ViewInject(R.id.txt_tips)
    private EditText txt_tips;
    @ViewInject(R.id.add_computer_userName)
    private EditText add_computer_userName;
    @ViewInject(R.id.add_computer_phone)
    private EditText add_computer_phone;
    @ViewInject(R.id.add_computer_ID)
    private EditText add_computer_ID;
    @ViewInject(R.id.add_computer_companyName)
    private TextView add_computer_companyName;
    @ViewInject(R.id.layout34)
    private LinearLayout layout34;
    private List<ImageModel> picList;
    // 0: ID card photo for text recognition, 1: computer photo
    private int position;
    //    上传图片点击的位置
    private int witch = 0;
    /**
     * True when radio3 is chosen; it shows layout34 and makes commitMessage require
     * suspiciousRemarks and send isSuspicious 1, otherwise isSuspicious 2 is sent.
     */
    private boolean flag = false;
    /**
     * True by default and after radio1, false after radio2; commitMessage sends it as dealType 1
     * or 2.
     */
    private boolean type = true;
    private String way = "";
    /**
     * Read from the launch extras and sent unchanged on submit; it stays null when the activity
     * was started without extras.
     */
    private String enterpriseRefId;
    private String enterprisetypeName;
    private int types = 0;


    @Override
    protected void init() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            enterpriseRefId = bundle.getString("enterpriseRefId");
            enterprisetypeName = bundle.getString("enterprisetypeName");
            if (!StringUtils.isEmpty(enterprisetypeName)) {
                add_computer_companyName.setText(enterprisetypeName);
            }
        }

        // The list starts with only the placeholder, so the grid first shows just the add tile;
        // commitMessage relies on this tail entry when it treats a size of 1 or less as no photos.
        picList = new ArrayList<>();
        ImageModel vm = new ImageModel();
        vm.setIsAdd(true);
        picList.add(vm);
        computerRecyclerView.setDataSource(picList);
        // Three columns, matching the three-photo cap enforced in takeSuccess.
        computerRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        computerRecyclerView.setDelegate(this);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        // Every cell uses the same picture layout; the view type argument is not used.
        View itemView = LayoutInflater.from(this).inflate(R.layout.list_item_picture, null, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int i) {
        final MyViewHolder holder = (MyViewHolder) baseViewHolder;
        final ImageModel model = picList.get(i);
        // The placeholder shows the add icon with its delete icon hidden, while real photos show
        // their image and a visible delete icon.
        if (model.isAdd()) {
            holder.addico.setImageResource(R.drawable.addpic);
            holder.delete.setVisibility(View.INVISIBLE);
            holder.addico.setEnabled(true);
            holder.addico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped index and position 1 are read later by takeSuccess and upFile, so
                    // they must be set before the picker opens; an empty string is passed because
                    // the add tile has no current image.
                    witch = i;
                    types = 0;
                    position = 1;
                    addPic("");
                }
            });
        } else {
            // Photos keep the path returned by the upload, and the base image URL is prefixed only
            // for display.
            ImageUtil.ShowIamge(holder.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the index captured when this cell was bound, then re-sets the
                    // data source so the grid redraws.
                    picList.remove(i);
                    computerRecyclerView.setDataSource(picList);

                }
            });
            holder.addico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an existing photo targets its index, so the next upload overwrites
                    // that entry instead of appending; its current URL is passed to the picker.
                    witch = i;
                    types = 0;
                    position = 1;
                    addPic(model.getUrl());
                }
            });
        }
    }

    /**
     * Holds one cell's thumbnail and delete icon; clicks are wired per item in onBindData, so the
     * holder's own click handlers do nothing.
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
            return false;
        }
    }

    @Event(R.id.radio1)
    private void type(View v) {
        type = true;
    }

    @Event(R.id.radio2)
    private void types(View v) {

        type = false;
    }

    /**
     * The suspicious option reveals layout34, which holds the remarks field checked in
     * commitMessage.
     */
    @Event(R.id.radio3)
    private void yes(View v) {
        flag = true;
        layout34.setVisibility(View.VISIBLE);
    }

    @Event(R.id.radio4)
    private void no(View v) {
        flag = false;
        layout34.setVisibility(View.GONE);
    }

    /**
     * Checks the fields in screen order and stops at the first failure with a toast, so nothing is
     * posted unless every check passes; each body parameter is added as soon as its field passes.
     */
    @Event(R.id.button_confirm)
    private void commitMessage(View v) {
        EGRequestParams params = new EGRequestParams();
        String name = add_computer_userName.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showCustomToast("请输入姓名");
            return;
        } else if (name.length() > 20) {
            showCustomToast("请输入少于20个字符的姓名");
            return;
        } else if (EmojiUtils.containsEmoji(name)) {
            showCustomToast("姓名不能输入表情，请重新输入");
            return;
        }

        params.addBodyParameter("name", name);
        String phone = add_computer_phone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            showCustomToast("请输入手机号码");
            return;
        } else if (!PhoneUtils.isMobileNO(phone)) {
            showCustomToast("请输入正确的手机号码");
            return;
        }

        params.addBodyParameter("phone", phone);
        String ID = add_computer_ID.getText().toString().trim();
        // If any of these checks throws, the exception is swallowed and the ID is still added
        // below.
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
        params.addBodyParameter("idCard", ID);

        if (type) {
            params.addBodyParameter("dealType", 1 + "");
        } else {
            params.addBodyParameter("dealType", 2 + "");

        }

        String xinghao = add_computer_type.getText().toString().trim();
        if (StringUtils.isEmpty(xinghao)) {
            showCustomToast("请输入电脑型号");
            return;
        } else if (xinghao.length() > 100) {
            showCustomToast("请输入100字符以内的电脑型号");
            return;
        }

        params.addBodyParameter("computerModel", xinghao);


        String miaoshu = add_computer_description.getText().toString().trim();
        if (StringUtils.isEmpty(miaoshu)) {
            showCustomToast("请输入电脑描述");
            return;
        } else if (miaoshu.length() > 200) {
            showCustomToast("请输入200字符以内的电脑描述");
            return;
        }

        params.addBodyParameter("computerIntro", miaoshu);



        String description = txt_tips.getText().toString().trim();
        // Remarks are validated and sent only when the suspicious option is on; otherwise whatever
        // text is in txt_tips is ignored.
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
            }

            params.addBodyParameter("isSuspicious", 1 + "");
            params.addBodyParameter("suspiciousRemarks", description);
        } else {
            params.addBodyParameter("isSuspicious", 2 + "");


        }

        // A size of 1 means only the placeholder is present; for example, one photo gives size 2
        // and passes.
        if (picList.size() <= 1) {
            showCustomToast("请至少上传1张照片");
            return;
        }

        params.addBodyParameter("images", strImg(picList));
        params.addBodyParameter("enterpriseRefId", enterpriseRefId);


        // On success a message is shown and the activity finishes; the complete callback does
        // nothing here.
        HttpUtil.post(this, UrlConfig.COMPUTER_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showSuccess("数据提交成功");
                finish();
            }

            @Override
            public void complete(String tip) {

            }
        });

    }

    /**
     * The parameter shadows the type field and carries the tapped photo's URL, or an empty string
     * for the add tile, to the selection dialog.
     */
    private void addPic(String type) {
        FileUtil.showSelectDialog(this, type);
    }

    // Drops the trailing "add" placeholder and joins the image URLs with commas
    private String strImg(List<ImageModel> list) {
        String img = "";
        // The placeholder is removed from a copy, so the list passed in keeps its last item.
        // Example: two photos "a", "b" plus the placeholder give "a,b".
        list = new ArrayList<>(list);
        list.remove(list.size() - 1);
        // The last URL gets no trailing comma; with no photos the result is an empty string.
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                img += list.get(i).getUrl();
            } else {
                img += list.get(i).getUrl() + ",";
            }
        }
        return img;
    }

    @Override
    public void takeSuccess(String imagePath) {
        // The base class handles the picture first, then this method decides whether to upload it.
        super.takeSuccess(imagePath);
        // ID-card pictures skip the photo limit. For the photo grid the cap applies only when the
        // add tile was tapped: with three photos the list has size 4 and witch is 3, so the new
        // photo is refused, while replacing an existing photo is still allowed.
        if (position == 0) {
//            直接上传然后去文字识别
        } else if (position == 1 && picList.size() > 3 && witch == picList.size() - 1) {
            showCustomToast("照片最多可上传3张");
            return;
        }
        File file = new File(imagePath);
        upFile(file);
    }

    private void upFile(File file) {
        // Files larger than 2 MB (2 * 1024 * 1024 bytes) are refused and show the toast.
        if ((file.length() > 2L * 1024 * 1024)) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("fileName", file);
            // The compression flag is sent as the string "false".
            params.addBodyParameter("isCompress", "false");
            // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
            final ImageModel target = witch < picList.size() - 1 ? picList.get(witch) : null;

            // The response string is used directly as the stored image path or as the recognition
            // input URL.
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, params, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    // ID-card uploads go to text recognition and never change picList.
                    if (position == 0) {
                        getORC(result);
                        return;
                    }
                    // A null target means the add tile was tapped, so the placeholder becomes the
                    // new photo and a fresh placeholder is appended; for example, size 2 becomes
                    // size 3 with the new photo at index 1.
                    if (target == null) {
                        picList.get(picList.size() - 1).setUrl(result);
                        picList.get(picList.size() - 1).setIsAdd(false);
                        ImageModel vm = new ImageModel();
                        vm.setIsAdd(true);
                        picList.add(vm);
                        computerRecyclerView.setDataSource(picList);
                    } else {
                        // Replacing keeps the list size and the photo's position in the grid.
                        target.setUrl(result);
                        computerRecyclerView.setDataSource(picList);
                    }
                }

                @Override
                public void complete(String tip) {

                }
            });
        }
    }

    @Event(R.id.sfz)
    private void onSfz(View v) {
        // Setting position 0 before takePic makes takeSuccess skip the photo cap and makes upFile
        // route the uploaded URL to getORC.
        position = 0;
        takePic();
    }


    private void getORC(String url) {
        EGRequestParams params = new EGRequestParams();
        // The recognition request receives the URL returned by the file upload.
        params.addBodyParameter("imgURL", url);
        params.addBodyParameter("appId", "YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.ORC, params, new HttpUtil.Ok() {


            @Override
            public void success(String result) {
                // Only status 2 counts as recognized; when the message object is missing, the form
                // is left unchanged and no toast is shown.
                JSONObject object = JSON.parseObject(result);
                JSONObject message = object.getJSONObject("message");
                if (message != null) {
                    int status = message.getIntValue("status");
                    if (status == 2) {
//                        识别成功
                        JSONArray array = object.getJSONArray("cardsinfo");
                        if (array != null && !array.isEmpty()) {
                            // Only the first card is read. Each item is matched on its desc label:
                            // the name label fills the name field and the citizen ID number label
                            // fills the ID field, and both stay editable before submitting.
                            JSONArray array1 = ((JSONObject) array.get(0)).getJSONArray("items");
                            if (array1 != null) {
                                for (int i = 0; i < array1.size(); i++) {
                                    JSONObject item = (JSONObject) array1.get(i);
                                    if ("姓名".equals(item.getString("desc"))) {
                                        add_computer_userName.setText(item.getString("content"));
                                    }
                                    if ("公民身份号码".equals(item.getString("desc"))) {
                                        add_computer_ID.setText(item.getString("content"));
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
            public void complete(String tip) {

            }
        });
    }


}
