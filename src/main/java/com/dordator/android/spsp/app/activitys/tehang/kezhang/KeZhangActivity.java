/*
 * Collects an engraving record for one enterprise: handler name, phone and ID number, licence
 * number, engraving content, a suspicious flag with its note, and up to three photos, then posts
 * it to UrlConfig.KZ_ADD. Photos come through the inherited capture flow: takePic or the select
 * dialog ends in takeSuccess, which passes the file to upPic for upload. The field position
 * decides what an uploaded file is for. At 0 its URL goes to getORC, which fills name and ID
 * number from the recognised card; at 1 it goes into the photo grid. alist backs that grid and
 * keeps one add cell at its end.
 */
package com.dordator.android.spsp.app.activitys.tehang.kezhang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.util.ArrayList;

@ContentView(R.layout.activity_kezhang_add)
public class KeZhangActivity extends BaseTackPhotoActivity implements UITableViewDelegate {
    @ViewInject(R.id.flag)
    private RadioGroup flag;
    @ViewInject(R.id.gridView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.flagmemo)
    private EditText flagmemo;
    @ViewInject(R.id.linKY)
    private LinearLayout linKY;

    private String enterpriseRefId;
    /**
     * 0 when the ID-card button started the capture, 1 when a grid cell did; takeSuccess reads it,
     * and so does the upload callback when the response arrives.
     */
    private int position;
    /**
     * Photo cells plus one trailing add cell, so the photo count is size() - 1; for example, two
     * photos give size 3.
     */
    public ArrayList<ImageModel> alist;
    @ViewInject(R.id.content)
    private EditText content;
    @ViewInject(R.id.username)
    private EditText username;
    @ViewInject(R.id.usertel)
    private EditText usertel;
    @ViewInject(R.id.userid)
    private EditText userid;
    @ViewInject(R.id.yyzzh)
    private EditText yyzzh;

    @ViewInject(R.id.add_kezhang_commit)
    private Button add_kezhang_commit;
    /**
     * Only setFlag0 and setFlag1 change it; the value 1 makes the flagmemo note required in
     * onNetClick.
     */
    private int isSuspicious = 2; //2：不可疑，1：可疑

    @Override
    protected void init() {
        // With no extras enterpriseRefId stays null, and onNetClick sends it as it is.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            enterpriseRefId = bundle.getString("enterpriseRefId");
        }
        add_kezhang_commit.setText("提    交");

        // A single add cell is the seed, so an empty grid still shows the add button.
        alist = new ArrayList<ImageModel>();
        ImageModel imodel = new ImageModel();
        imodel.setIsAdd(true);
        alist.add(imodel);
        recyclerView.setDataSource(alist);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        recyclerView.setDelegate(this);
    }

    @Event(R.id.flag0)
    private void setFlag0(View view) {
        isSuspicious = 2;
        // Hiding the panel does not clear flagmemo; its text is still sent as suspiciousRemarks.
        linKY.setVisibility(View.GONE);
    }

    @Event(R.id.flag1)
    private void setFlag1(View view) {
        isSuspicious = 1;
        linKY.setVisibility(View.VISIBLE);
    }

    @Event(R.id.sfz)
    private void onSfz(View view) {

        // Marks the capture as an ID-card shot, so the upload result is routed to recognition
        // instead of the grid.
        position = 0;
        takePic();
    }

    @Event(R.id.add_kezhang_commit)
    private void onNetClick(View view) {
        // Fields are checked in form order, and the first failure shows a toast and returns before
        // any request is sent.
        EGRequestParams para = new EGRequestParams();
        String strName = username.getText().toString().trim();
        if (StringUtils.isEmpty(strName)) {
            showCustomToast("请输入姓名！");
            return;
        } else if (strName.length() > 20) {
            showCustomToast("姓名不可以输入超过20个字符的名字");
            return;
        } else if (EmojiUtils.containsEmoji(strName)) {
            showCustomToast("姓名不允许有表情，请重新输入");
            return;
        }
        para.addBodyParameter("handingName", strName);
        String strTel = usertel.getText().toString().trim();
        if (StringUtils.isEmpty(strTel)) {
            showCustomToast("请输入电话！");
            return;
        }
        // The number passes if it is a mobile number, or if the value ValueUtils.gettel derives
        // from it passes isPhone.
        if (!PhoneUtils.isMobileNO(strTel) && !PhoneUtils.isPhone(ValueUtils.gettel(strTel))) {
            showCustomToast("联系电话格式不正确");
            return;
        }
        para.addBodyParameter("handingTel", strTel);
        String strUserNum = userid.getText().toString().trim();
        if (StringUtils.isEmpty(strUserNum)) {
            showCustomToast("请输入身份证号");
            return;
        } else if (EmojiUtils.containsEmoji(strUserNum)) {
            showCustomToast("身份证号不允许有表情，请重新输入");
            return;
        }
        try {
            if (!IDCardUtils.isIDCard(strUserNum)) {
                showCustomToast("输入的身份证号格式不正确");
                return;
            }
        } catch (Exception err) {

        }
        para.addBodyParameter("handingId", strUserNum);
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
        }
        para.addBodyParameter("licenseNo", strYYZZ);
        String strContent = content.getText().toString().trim();
        if (StringUtils.isEmpty(strContent)) {
            showCustomToast("请输入刻章内容！");
            return;
        } else if (EmojiUtils.containsEmoji(strContent)) {
            showCustomToast("刻章内容不允许有表情，请重新输入");
            return;
        }
        para.addBodyParameter("content", strContent);
        //是否可疑，2：不可疑，1：可疑
        para.addBodyParameter("isSuspicious", isSuspicious + "");
        // The note is checked only when the record is marked suspicious, but it is sent in both
        // cases.
        String strM = flagmemo.getText().toString().trim();
        if (isSuspicious == 1) {
            if (StringUtils.isEmpty(strM)) {
                showCustomToast("请输入可疑说明！");
                return;
            } else if (EmojiUtils.containsEmoji(strM)) {
                showCustomToast("可疑说明不允许有表情，请重新输入");
                return;
            } else if (strM.length() > 200) {
                showCustomToast("可疑描述不能超出200字符，请重新输入");
                return;
            }
        }
        para.addBodyParameter("suspiciousRemarks", strM);

        // The add cell is counted too, so a size of 1 means no photo has been uploaded yet.
        if (alist.size() <= 1) {
            showCustomToast("请至少上传1张照片，最多3张!");
            return;
        }
        para.addBodyParameter("images", ImageUtil.getImages(alist));
        para.addBodyParameter("enterpriseRefId", enterpriseRefId);
        // On success the screen shows a message and closes; complete does nothing.
        HttpUtil.post(KeZhangActivity.this, UrlConfig.KZ_ADD, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                showSuccess("添加成功！");
                finish();
            }

            @Override
            public void complete(String str) {

            }
        });
    }


    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_picture, null, false);
        MyHodle hodle = new MyHodle(view);
        return hodle;
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        // The index is captured once at bind time and used by both the delete and tap handlers
        // below.
        final int i = position;
        final ImageModel model = alist.get(position);
        final MyHodle hodle = (MyHodle) holder;
        if (model.isAdd()) {
            hodle.delete.setVisibility(View.INVISIBLE);
            hodle.addico.setImageResource(R.drawable.addpic);
        } else {
            hodle.delete.setVisibility(View.VISIBLE);
            hodle.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing a photo shifts later cells down by one, and setDataSource rebinds
                    // the grid so each handler gets its new index.
                    alist.remove(i);
                    recyclerView.setDataSource(alist);
                }
            });
            String url = model.getUrl();
            ImageUtil.ShowIamge(hodle.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
        }
        hodle.addico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tapped cell and marks the capture as a grid upload before the picker
                // opens.
                which = i;
                KeZhangActivity.this.position = 1;
                addImage(model.getUrl());
            }
        });
    }

    /**
     * Index in alist of the grid cell last tapped; it matters only when position is 1.
     */
    int which;

    public void addImage(String imagepath) {
        FileUtil.showSelectDialog(KeZhangActivity.this, imagepath);
    }

    @Override
    public void takeSuccess(String imagepath) {
        super.takeSuccess(imagepath);
        // Only grid uploads are limited. With three photos size is 4, so tapping the add cell at
        // index 3 is refused, while tapping a photo at index 0 to 2 replaces it.
        if (position != 0) {
            if (position == 1) {
                if (alist.size() > 3 && which == alist.size() - 1) {
                    showCustomToast("照片最多可上传3张");
                    return;
                }
            }
        }
        File file = new File(imagepath);
        upPic(file);
    }

    public void upPic(final File f) {
        // File.length() gives a byte count, for example 3,145,728 for a 3 MiB file.
        long length = f.length();
        // Rejected before any request if its byte length exceeds 2 MiB.
        if (length > 2L * 1024 * 1024) {
            showCustomToast("请上传小于2M的图片");
            return;
        }
        EGRequestParams param = new EGRequestParams();
        param.addBodyParameter("fileName", f);
        // The server is asked not to compress the uploaded file.
        param.addBodyParameter("isCompress", "false");
        // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
        final ImageModel target = which < alist.size() - 1 ? alist.get(which) : null;
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, param, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                //调用成功
                if (position == 0) {
                    //从身份证上获取数据
                    getORC(data);
                } else {
                    // A null target means the add cell was tapped. For example, with one photo,
                    // size 2 and which 1, the last cell takes the URL and a new add cell is
                    // appended, making size 3.
                    if (target == null) {
                        alist.get(alist.size() - 1).setUrl(data);
                        alist.get(alist.size() - 1).setIsAdd(false);
                        ImageModel model = new ImageModel();
                        model.setIsAdd(true);
                        alist.add(model);
                        recyclerView.setDataSource(alist);
                    } else {
                        // A tapped existing photo keeps its place in the grid and only its URL
                        // changes.
                        target.setUrl(data);
                        recyclerView.setDataSource(alist);
                    }
                }
            }

            @Override
            public void complete(String data) {

            }
        });
    }

    /**
     * Holds the image and delete icons of one grid cell; its own click hooks do nothing.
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

    /**
     * Sends the uploaded image URL to UrlConfig.ORC and copies the recognised name and ID number
     * into the form.
     */
    private void getORC(String data) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("imgURL", data);
        para.addBodyParameter("appId", "YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                //调用成功
                JSONObject objs = JSON.parseObject(data);
                JSONObject message = objs.getJSONObject("message");
                if (message != null) {
                    // Only status 2 counts as success; if message is missing, nothing is filled
                    // and no toast is shown.
                    int code = message.getIntValue("status");
                    if (code == 2) {
                        JSONArray list = objs.getJSONArray("cardsinfo");
                        if (list != null && !list.isEmpty()) {
                            // Only the first recognised card is read; each item whose desc matches
                            // one of the two labels writes its content into the matching field.
                            JSONArray items = ((JSONObject) (list.get(0))).getJSONArray("items");
                            if (items != null) {
                                for (int i = 0; i < items.size(); i++) {
                                    JSONObject jb = (JSONObject) items.get(i);
                                    if ("姓名".equals(jb.getString("desc"))) {
                                        username.setText(jb.getString("content"));
                                    }
                                    if ("公民身份号码".equals(jb.getString("desc"))) {
                                        userid.setText(jb.getString("content"));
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
}
