/*
 * An Android screen that edits one existing record on the same form used to enter it: holder name,
 * phone, ID number, licence number, content, a suspicious flag with remarks, and up to three
 * photos. init reads the record id and enterprise id from the intent, and getData fills the form
 * and the photo grid from the detail response. Photos and ID-card scans both go through
 * takeSuccess and upPic. The shared field position decides whether an upload updates the grid or
 * is sent to getORC to fill the name and ID number. onNetClick checks every field in order, stops
 * at the first failure with a toast, and posts the whole form, with the id, to the same add
 * endpoint.
 */
package com.dordator.android.spsp.app.activitys.tehang.kezhang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

@ContentView(R.layout.activity_kezhang_modify)
public class KeZhangModifyActivity extends BaseTackPhotoActivity {

    @ViewInject(R.id.username)
    private EditText username;
    @ViewInject(R.id.usertel)
    private EditText usertel;
    @ViewInject(R.id.userid)
    private EditText userid;
    @ViewInject(R.id.yyzzh)
    private EditText yyzzh;
    @ViewInject(R.id.flag)
    private RadioGroup flag;
    @ViewInject(R.id.flag0)
    private RadioButton flag0;
    @ViewInject(R.id.flag1)
    private RadioButton flag1;
    @ViewInject(R.id.flagmemo)
    private EditText flagmemo;
    @ViewInject(R.id.gridView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.linKY)
    private LinearLayout linKY;//可疑 布局
    @ViewInject(R.id.content)
    private EditText content;
    /**
     * Holds the raw personList entries of the loaded record; only their "path" values are copied
     * into alist.
     */
    private JSONArray picList;//照片列表
    /**
     * Grid data source: the uploaded photos in order, then one add placeholder (isAdd true) that
     * is always kept last, so the photo count is size minus one.
     */
    public ArrayList<ImageModel> alist;
    /**
     * Read by takeSuccess when an image comes back and again in upPic's success callback, so it
     * must not change while an upload is running.
     */
    private int position;//图片类型  0身份证识别  1照片列表
    private String enterpriseRefId;
    private String mID;
    /**
     * Posted as "1" or "2" and kept in step with the radio buttons; it starts at 2, matching the
     * hidden remarks layout.
     */
    private int isSuspicious = 2;//可疑 点
    /**
     * Raw isSuspicious string from the detail response; only "1" and "2" change the form.
     */
    private String istx;//是否可疑

    /**
     * The extras are read before getData because the detail request posts mID.
     */
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            enterpriseRefId = bundle.getString("enterpriseRefId");
            mID = bundle.getString("id");//编辑
        }
        getData();

        picList = new JSONArray();
        alist = new ArrayList<>();
        recyclerView.setDataSource(alist);
        // 创建网格LayoutManager
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3/*每行3列*/));
        // The delegate builds each cell from list_item_picture and binds a thumbnail with a delete
        // icon, or the add icon for the placeholder.
        recyclerView.setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int position) {
                View view = LayoutInflater.from(KeZhangModifyActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyHodle(view);
            }

            @Override
            public void onBindData(BaseViewHolder abh, final int position) {
                MyHodle myHodle = (MyHodle) abh;
                final ImageModel model = alist.get(position);
                // Tapping the row opens the photo dialog and sets which, like the icon
                // handlers.
                myHodle.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KeZhangModifyActivity.this.which = position;
                        KeZhangModifyActivity.this.position = 1;
                        addImage(model.getUrl());
                    }
                });
                // Only the placeholder shows the add icon; its delete icon stays INVISIBLE, so the
                // placeholder cannot be removed.
                if (model.isAdd()) {
                    myHodle.addico.setImageResource(R.drawable.addpic);
                    myHodle.delete.setVisibility(View.INVISIBLE);
                    myHodle.addico.setEnabled(true);
                    myHodle.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            KeZhangModifyActivity.this.which = position;
                            KeZhangModifyActivity.this.position = 1;
                            addImage("");
                        }
                    });
                } else {

                    // Stored URLs are relative and are shown under UrlConfig.BASE_IMAGE_URL.
                    ImageUtil.ShowIamge(myHodle.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                    myHodle.delete.setVisibility(View.VISIBLE);
                    myHodle.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removing by the bound position and resetting the data source rebinds
                            // every cell, so the positions that later taps capture match the list
                            // again.
                            alist.remove(position);
                            recyclerView.setDataSource(alist);
                        }
                    });
                    myHodle.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            KeZhangModifyActivity.this.which = position;
                            KeZhangModifyActivity.this.position = 1;
                            addImage(model.getUrl());
                        }
                    });
                }

            }

        });
    }

    /**
     * ViewHolder that only keeps the two image views; its own click and long-click hooks do
     * nothing, and taps are handled by the listeners set in onBindData.
     */
    private class MyHodle extends BaseViewHolder {
        private ImageView addico;
        private ImageView delete;

        public MyHodle(View view) {
            super(view);
            addico = (ImageView) view.findViewById(R.id.addico);
            delete = (ImageView) view.findViewById(R.id.delete);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }


    /**
     * 获取详情信息
     */
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        // mID may be null when the intent had no "id" extra; it is posted as it stands.
        params.addBodyParameter("id", mID);
        HttpUtil.post(KeZhangModifyActivity.this, UrlConfig.CONDUIT_KZ_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                JSONObject jb = JSON.parseObject(s);
                username.setText(Helper.value(jb.getString("handingName"), ""));
                usertel.setText(Helper.value(jb.getString("handingTel"), ""));
                userid.setText(Helper.value(jb.getString("handingId"), ""));
                yyzzh.setText(Helper.value(jb.getString("licenseNo"), ""));
                content.setText(Helper.value(jb.getString("content"), ""));
                istx = jb.getString("isSuspicious");
                // Any other value leaves the radio group and the remarks layout as the XML set
                // them, and isSuspicious keeps its default of 2.
                if (istx.equals("1")) {
                    flag1.setChecked(true);
                    isSuspicious = 1;
                    linKY.setVisibility(View.VISIBLE);
                    flagmemo.setText(Helper.value(jb.getString("suspiciousRemarks"), ""));
                } else if (istx.equals("2")) {
                    flag0.setChecked(true);
                    isSuspicious = 2;
                    linKY.setVisibility(View.GONE);
                }
                // Clearing first stops entries from a previous response from being added again.
                picList.clear();
                JSONArray jsonArray = jb.getJSONArray("personList");
                if (jsonArray != null) {
                    picList.addAll(jsonArray);
                }


                // Each entry must be a JSONObject with a "path" field; its value becomes the URL
                // of a photo model.
                for (int i = 0; i < picList.size(); i++) {
                    String imgUrl = ((JSONObject) picList.get(i)).getString("path").toString();
                    ImageModel model = new ImageModel();
                    model.setUrl(imgUrl);
                    model.setIsAdd(false);
                    alist.add(model);
                }
                // The placeholder is added after the loaded photos, so with two loaded photos
                // alist holds three items and the placeholder sits at index 2.
                ImageModel model = new ImageModel();
                model.setIsAdd(true);
                alist.add(model);
                if (alist != null && alist.size() > 0) {
                    recyclerView.setDataSource(alist);
                }

            }

            @Override
            public void complete(String s) {

            }
        });
    }

    /**
     * Unchecking suspicious hides the remarks layout but keeps its text; onNetClick still posts
     * that text as suspiciousRemarks.
     */
    @Event(R.id.flag0)
    private void setFlag0(View view) {
        isSuspicious = 2;
        linKY.setVisibility(View.GONE);
    }


    @Event(R.id.flag1)
    private void setFlag1(View view) {
        isSuspicious = 1;
        linKY.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the next captured image as an ID-card scan, so upPic sends the uploaded path to getORC
     * instead of adding it to the grid.
     */
    @Event(R.id.btnGetImage)
    private void onSfz(View view) {
        position = 0;
        takePic();
    }

    @Event(R.id.loginbutton)
    private void onNetClick(View v) {
        // The checks run in screen order and the first failure returns. Parameters are added as
        // each check passes, and nothing is posted until all of them pass.
        EGRequestParams para = new EGRequestParams();

        //验证姓名
        String strName = username.getText().toString().trim();
        if (StringUtils.isEmpty(strName)) {
            showCustomToast("请输入姓名！");

            return;

        } else if (strName.length() > 50) {
            showCustomToast("姓名不可以输入超过50个字符的名字");
            return;

        } else if (EmojiUtils.containsEmoji(strName)) {
            showCustomToast("姓名不允许有表情，请重新输入");
            return;

        } else {
            para.addBodyParameter("handingName", strName);
        }

        //验证电话
        String strTel = usertel.getText().toString().trim();
        if (StringUtils.isEmpty(strTel)) {
            showCustomToast("请输入电话！");

            return;

        } else if (PhoneUtils.isMobileNO(strTel) || PhoneUtils.isPhone(ValueUtils.gettel(strTel))) {
            para.addBodyParameter("handingTel", strTel);

        } else {
            showCustomToast("联系电话格式不正确");
            return;
        }

        //验证身份证号
        String strUserNum = userid.getText().toString().trim();
        if (StringUtils.isEmpty(strUserNum)) {
            showCustomToast("请输入身份证号");
            return;

        } else if (EmojiUtils.containsEmoji(strUserNum)) {
            showCustomToast("身份证号不允许有表情，请重新输入");
            return;

        } else {
            // If IDCardUtils.isIDCard throws, the exception is ignored and the number is still
            // added as handingId.
            try {
                if (!IDCardUtils.isIDCard(strUserNum)) {
                    showCustomToast("输入的身份证号格式不正确");
                    return;
                }
            } catch (Exception e) {
            }
            para.addBodyParameter("handingId", strUserNum);
        }

        //营业执照或者批准文号
        String strYYZZ = yyzzh.getText().toString().trim();
        if (StringUtils.isEmpty(strYYZZ)) {
            showCustomToast("请输入营业执照或者批准文号！");
            return;
        } else if (EmojiUtils.containsEmoji(strYYZZ)) {
            showCustomToast("营业执照或者批准文号不允许有表情，请重新输入");
            return;
        } else if (strYYZZ.length() > 50) {
            showCustomToast("营业执照或者批准文号不可超过50字符！");
            return;
        } else {
            para.addBodyParameter("licenseNo", strYYZZ);
        }

        //刻章内容
        String strContent = content.getText().toString().trim();
        if (StringUtils.isEmpty(strContent)) {
            showCustomToast("请输入刻章内容！");
            return;
        } else if (EmojiUtils.containsEmoji(strContent)) {
            showCustomToast("刻章内容不允许有表情，请重新输入");
            return;
        } else {
            para.addBodyParameter("content", strContent);
        }


        //是否可疑
        para.addBodyParameter("isSuspicious", "" + isSuspicious);
        //可疑描述
        String strM = flagmemo.getText().toString().trim();

        if (isSuspicious == 1) {//可疑 点
            if (StringUtils.isEmpty(strM)) {
                showCustomToast("请输入可疑说明！");
                return;
            }
            if (EmojiUtils.containsEmoji(strM)) {
                showCustomToast("可疑说明不允许有表情，请重新输入");
                return;
            }
            if (strM.length() > 200) {
                showCustomToast("可疑描述不能超出200字符，请重新输入");
                return;
            }
        }

        // Remarks are sent in both cases, so a form marked not suspicious still posts any text
        // left in the hidden field.
        para.addBodyParameter("suspiciousRemarks", strM);

        // A size of 1 means only the placeholder is present; one photo gives a size of 2 and
        // passes.
        if (alist.size() <= 1) {
            showCustomToast("请至少上传1张照片，最多3张!");
            return;
        }

        // ImageUtil.getImages builds the images value from the whole list, placeholder included.
        para.addBodyParameter("images", ImageUtil.getImages(alist));

        // An id is added only when the screen was opened with one, so without it the same call
        // posts a new record.
        if (!StringUtils.isEmpty(mID)) {
            para.addBodyParameter("id", mID);
        }
        para.addBodyParameter("enterpriseRefId", enterpriseRefId);

        HttpUtil.post(this, UrlConfig.KZ_ADD, para, new HttpUtil.Ok() {

            @Override
            public void complete(String s) {

            }

            @Override
            public void success(String s) {
                // The screen closes only on success; on failure the form stays as filled in.
                showSuccess("修改成功！");
                finish();
            }
        });

    }

    //点击了照片  on cal back
    public void addImage(String imagepath) {
        // imagepath is the tapped photo's stored URL, or "" for the placeholder, and is passed on
        // to the selection dialog.
        FileUtil.showSelectDialog(KeZhangModifyActivity.this, imagepath);// 创建对话框
    }

    @Override
    public void takeSuccess(String imagePath) {
        super.takeSuccess(imagePath);
        // 0 means an ID-card scan from onSfz and 1 means a grid tap. Any other value also uploads,
        // and upPic's callback then treats the result as a grid photo.
        if (position == 0) {
            File file = new File(imagePath);
            upPic(file);
        } else {
            if (position == 1) {
                // The list holds the add placeholder as well, so this allows uploads while at most
                // 2 photos exist; at 3 photos (size 4) only adding is refused, replacing one is
                // still allowed.
                if (alist.size() <= 3 || which < alist.size() - 1) {
                    File file = new File(imagePath);
                    upPic(file);
                } else showCustomToast("照片最多可上传3张");
            } else {
                File file = new File(imagePath);
                upPic(file);
            }
        }

    }

    /**
     * Set by the thumbnail, add-icon and item tap handlers.
     */
    int which;//点击的哪一个图片 如果是add则为集合最后一个下标


    /**
     * 上传相关照片
     */
    public void upPic(File imgfile) {
        // Files larger than 2 MiB are refused, compared in bytes.
        if (imgfile.length() > 2L * 1024 * 1024) {
            KeZhangModifyActivity.this.showCustomToast("请上传小于2M的图片");
            return;
        }

        EGRequestParams param = new EGRequestParams();
        param.addBodyParameter("fileName", imgfile);
        // The file goes as the fileName part with isCompress "false", so the server receives the
        // picked image uncompressed.
        param.addBodyParameter("isCompress", "false");
        // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
        final ImageModel target = which < alist.size() - 1 ? alist.get(which) : null;
        HttpUtil.post(KeZhangModifyActivity.this, UrlConfig.UP_LOAD_FILE, param, new HttpUtil.Ok() {
            @Override
            public void success(String s) {

                // position is read when the response arrives, so a later tap that changes it also
                // changes how this upload is handled.
                if (position == 0) {
                    getORC(s);
                    return;
                } else {
                    // No captured photo means the add placeholder was tapped, so the new
                    // photo goes in just before it and the placeholder stays last; otherwise the
                    // tapped photo's URL is replaced in place.
                    if (target == null) {
                        ImageModel model = new ImageModel();
                        model.setUrl(s);
                        model.setIsAdd(false);
                        // Inserting at size minus one puts the photo just before the placeholder;
                        // with two photos it goes to index 2 and the placeholder moves to 3.
                        alist.add(alist.size() - 1, model);
                        recyclerView.setDataSource(alist);
                    } else {
                        target.setUrl(s);
                        recyclerView.setDataSource(alist);
                    }
                }

            }

            @Override
            public void complete(String s) {

            }
        });
    }

    /**
     * Posts the uploaded image path to the recognition service. Only when message.status is 2 does
     * it read the first entry of cardsinfo. Its items are matched by their desc label to fill the
     * name and ID number fields; other items are ignored.
     */
    private void getORC(String path) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("imgURL", path);
        params.addBodyParameter("appId", "YOUR_APP_ID");
        HttpUtil.post(KeZhangModifyActivity.this, UrlConfig.ORC, params, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                JSONObject j = JSON.parseObject(s);
                JSONObject message = j.getJSONObject("message");
                if (message == null) return;
                int status = message.getIntValue("status");
                if (status == 2) {
                    JSONArray cardsinfo = j.getJSONArray("cardsinfo");
                    // A missing or empty card list, or missing items, ends the callback quietly
                    // without a toast; only a status other than 2 shows the failure toast.
                    if (cardsinfo == null || cardsinfo.isEmpty()) return;
                    JSONObject js = (JSONObject) cardsinfo.get(0);
                    JSONArray items = js.getJSONArray("items");
                    if (items == null) return;
                    for (int i = 0; i < items.size(); i++) {
                        JSONObject jb = (JSONObject) items.get(i);
                        // Labels are compared exactly, and a later item with the same label
                        // overwrites the field.
                        if ("姓名".equals(jb.getString("desc"))) {
                            username.setText(jb.getString("content"));
                        }
                        if ("公民身份号码".equals(jb.getString("desc"))) {
                            userid.setText(jb.getString("content"));
                        }
                    }


                } else {
                    showCustomToast("识别失败，请重新上传！");
                }

            }

            @Override
            public void complete(String s) {

            }
        });
    }
}
