/*
 * Gathers a report about a wanted person and posts it to the server. init fills the reporter's
 * name, phone and address from the cached user JSON, and reads the record id, name and level from
 * the launching intent. It also sets up a three-column grid of attachments that ends in an "add"
 * placeholder. Tapping a tile opens FileUtil's picker. A chosen or captured file reaches
 * onActivityResult or takeSuccess, upFile uploads it at once, and the returned path is stored in
 * the list. commitMessage checks the form and sends the stored paths joined by commas.
 */
package com.dordator.android.spsp.app.activitys.WantedBadly;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 信息举报添加
 */
@ContentView(R.layout.activity_wanted_complaints_add)
public class WantedComplaintsAddActivity extends BaseTackPhotoActivity {
    @ViewInject(R.id.complaintRecyclerView)
    private RecyclerView complaintRecyclerView;

    @ViewInject(R.id.edt_complaint_name)
    private TextView edt_complaint_name;//举报人姓名
    @ViewInject(R.id.complaint_phone)
    private EditText complaint_phone;//举报人电话
    @ViewInject(R.id.complaint_address)
    private EditText complaint_address;//举报人联系地址
    @ViewInject(R.id.complaint_name)
    private TextView complaint_name;//被缉捕人姓名
    @ViewInject(R.id.complaint_content)
    private EditText complaint_content;//举报内容
    @ViewInject(R.id.niming)
    private TextView niming;//匿名/不匿名

    private String detail_address;//详细地址
    private String areaId;//当地行政区域
    private String sArea;
    /**
     * Attachment tiles. The entry with isAdd true is kept last and uploads are inserted just
     * before it, so size() minus one is the number of attachments, and a size of 4 means three
     * files are attached.
     */
    private List<ImageModel> list;//图片集合
    private String realname;
    private Boolean flag;
    private String id;//信息id
    private String state;//缉捕级别
    private String name;//被缉捕人姓名
    /**
     * When it equals the placeholder index, upFile appends a new entry. A lower index makes the
     * upload replace that entry's url instead.
     */
    private int witch = 0;//要添加图片的具体位置下标
    private int type = 0;
    /**
     * These are compared, case-sensitively, with the text after the last dot of a tile url in
     * onBindData. A match here shows the image itself, a match in videotype shows a video icon,
     * and anything else shows a generic file icon.
     */
    private String[] imgtype = {"png", "jpg", "bmp", "jpeg", "gif"};
    private String[] videotype = {"mp4", "3gp"};


    @Override
    protected void init() {
        //从缓存当中获取居住地和电话号码
        JSONObject object = PreferencesUtil.getInstatnce(this).getUser(this);
        String phone = Helper.value(object.getString("mobile"), "");
        complaint_phone.setText(phone);
        String address = Helper.value(object.getString("nowAddress"), "");
        if (!StringUtils.isEmpty(address)) {
            // nowAddress holds a JSON string that is parsed into AddressModel. The address field
            // is filled only when it parses to a non-null model.
            AddressModel am = JSON.parseObject(address, AddressModel.class);
            if (am != null) {
                areaId = Helper.value(am.getAddressCode(), "");
                sArea = Helper.value(ValueUtils.gettel(am.getAddressName()), "");
                detail_address = Helper.value(ValueUtils.getValue(am.getAddressDetail()), "");
                complaint_address.setText(ValueUtils.spl(sArea + detail_address));
            }
        }
        realname = Helper.value(object.getString("realName"), "");
        // The target id, name and level come from the launching intent. Without an id,
        // commitMessage refuses to submit.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            name = bundle.getString("name");
            state = bundle.getString("state");
        }
        edt_complaint_name.setText(realname);
        // Only levels "1" and "2" get a label, A and B. Any other value leaves complaint_name as
        // the layout set it.
        if (state.equals("1")) {
            complaint_name.setText(name + "(缉捕级别:A级)");
        } else if (state.equals("2")) {
            complaint_name.setText(name + "(缉捕级别:B级)");
        }
        // The list starts with just the placeholder, so the grid first shows a single add tile.
        list = new ArrayList<>();
        ImageModel model = new ImageModel();
        model.setIsAdd(true);
        list.add(model);
        complaintRecyclerView.setDataSource(list);
        complaintRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        // Tile clicks are wired here on each bind rather than in MyViewHolder, whose own handlers
        // do nothing.
        complaintRecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int type) {
                View view = LayoutInflater.from(WantedComplaintsAddActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int position) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                final ImageModel model = list.get(position);
                // The placeholder tile opens the picker with an empty url. Its index is stored in
                // witch, so the upload that follows is appended.
                if (model.isAdd()) {
                    myViewHolder.addico.setImageResource(R.drawable.addpic);
                    myViewHolder.delete.setVisibility(View.INVISIBLE);
                    myViewHolder.addico.setEnabled(true);
                    myViewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            witch = position;
                            type = 0;
                            addFile("");
                        }
                    });
                } else {
                    // The server path gets BASE_IMAGE_URL in front, and its text after the last
                    // dot picks the tile face. For example ".../a.mp4" gives "mp4" and the video
                    // icon, while ".../a.JPG" matches no entry and gets the file icon.
                    String url = UrlConfig.BASE_IMAGE_URL + model.getUrl();
                    String[] files = url.split("\\.");
                    if (files != null && files.length > 0 && files[files.length - 1] != null) {
                        if (files[files.length - 1].equals(imgtype[0]) || files[files.length - 1].equals(imgtype[1]) ||
                                files[files.length - 1].equals(imgtype[2]) || files[files.length - 1].equals(imgtype[3]) ||
                                files[files.length - 1].equals(imgtype[4])) {
                            ImageUtil.ShowIamge(myViewHolder.addico, url);
                        } else if (files[files.length - 1].equals(videotype[0]) || files[files.length - 1].equals(videotype[1])) {

                            myViewHolder.addico.setImageResource(R.drawable.videopic);
                        } else {
                            myViewHolder.addico.setImageResource(R.drawable.wordpic);
                        }
                    }
                    myViewHolder.delete.setVisibility(View.VISIBLE);
                    myViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing an entry shifts later entries down one index. Resetting the
                            // data source rebinds the tiles, so the positions their listeners
                            // captured match the list again.
                            list.remove(position);
                            complaintRecyclerView.setDataSource(list);
                        }
                    });
                    myViewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping an existing tile passes its url to the picker and records
                            // its index, so the next upload overwrites that entry in place.
                            witch = position;
                            type = 0;
                            addFile(model.getUrl());
                        }
                    });
                }
            }
        });
    }

    /**
     * ViewHolder类
     */
    private class MyViewHolder extends BaseViewHolder {
        private ImageView addico;//图片
        private ImageView delete;//删除图片按钮

        public MyViewHolder(View itemView) {
            super(itemView);
            addico = (ImageView) itemView.findViewById(R.id.addico);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }

        /**
         * Left empty because tile clicks are set in onBindData. onLongClick returns false, so long
         * presses are not consumed.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * 是否匿名转换
     *
     * @param view
     */
    @Event(R.id.niming)
    private void niming(View view) {
        // The button text acts as the state. When it reads 不匿名, the real name comes back and the
        // text becomes 匿名. The reverse masks the name with asterisks. Any other text changes
        // nothing.
        if (niming.getText().toString().equals("不匿名")) {
            edt_complaint_name.setText(realname);
            niming.setText("匿名");
        } else if (niming.getText().toString().equals("匿名")) {
            edt_complaint_name.setText("******");
            niming.setText("不匿名");
        }
    }

    /**
     * 提交举报数据
     *
     * @param view
     */
    @Event(R.id.complaint)
    private void commitMessage(View view) {
        EGRequestParams params = new EGRequestParams();
        // Checks run in form order and stop at the first failure with a toast, so nothing is
        // posted until every field passes.
        if (StringUtils.isEmpty(id)) {
            showCustomToast("未获取到信息id");
            return;
        }
        //线索id
        params.addBodyParameter("wantedRefId", id);
        // isAnonymous follows the button text: 不匿名 sends 1 and 匿名 sends 2. Any other text sends no
        // flag at all.
        if (niming.getText().toString().equals("不匿名")) {
            params.addBodyParameter("isAnonymous", "1");
        } else if (niming.getText().toString().equals("匿名")) {
            params.addBodyParameter("isAnonymous", "2");
        }
        //手机号码
        String phone = complaint_phone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            showCustomToast("请输入联系电话");
            return;
        } else if (!PhoneUtils.isMobileNO(phone) && !PhoneUtils.isPhone(ValueUtils.getValues(phone))) {
            showCustomToast("请输入正确格式的联系电话");
            return;
        }
        params.addBodyParameter("linkPhone", phone);
        //联系地址
        String addresss = complaint_address.getText().toString().trim();
        if (StringUtils.isEmpty(addresss)) {
            showCustomToast("请输入联系地址");
            return;
        } else if (EmojiUtils.containsEmoji(addresss)) {
            showCustomToast("联系地址不能输入表情，请重新输入");
            return;
        } else if (addresss.length() > 200) {
            showCustomToast("请输入200字符以内的联系地址");
            return;
        }
        params.addBodyParameter("address", addresss);
        //举报内容
        String content = complaint_content.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            showCustomToast("请输入举报内容");
            return;
        } else if (EmojiUtils.containsEmoji(content)) {
            showCustomToast("联系地址不能输入表情，请重新输入");
            return;
        } else if (content.length() > 500) {
            showCustomToast("请输入500字符以内的联系地址");
            return;
        }
        params.addBodyParameter("intro", content);
        //图片逗号隔开
        if (list.size() <= 1) {
            showCustomToast("请至少上传1张照片");
            return;
        }
        // strImg leaves out the trailing placeholder.
        params.addBodyParameter("attchement", strImg(list));
        HttpUtil.post(WantedComplaintsAddActivity.this, UrlConfig.WANTED_COMPLAINT_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                // The activity closes only on success. complete has no handling here.
                showSuccess("数据提交成功");
                finish();
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    /**
     * 图片/视频选择或拍摄
     */
    private void addFile(String url) {
        // url is the current tile's server path, or empty for the placeholder.
        FileUtil.showSelectFiles(WantedComplaintsAddActivity.this, url);
    }

    /**
     * 图片/文件上传
     *
     * @param file
     */
    private void upFile(File file) {
        // Uploads without a success toast. The file-picker branch uses it.
        upFile(file, null);
    }

    private void upFile(File file, final String tip) {
        // The limit is checked on the exact byte length, so anything over 20 MB is rejected.
        //上传文件最大20M
        if (file.length() > 20L * 1024 * 1024) {
            showCustomToast("请上传20M以内的附件！");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");
            // The target is captured before posting, so a tap made while the upload runs does not
            // redirect it. If witch is below the placeholder index, that entry is replaced;
            // otherwise null means append. For example, a list of size 3 with witch 2 gives null.
            final ImageModel target = witch < list.size() - 1 ? list.get(witch) : null;
            HttpUtil.post(WantedComplaintsAddActivity.this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String s) {
                    if (target == null) {
                        ImageModel model1 = new ImageModel();
                        model1.setUrl(s);
                        model1.setIsAdd(false);
                        // Inserting at size minus one keeps the placeholder last. With [a, add]
                        // the new entry lands at index 1, giving [a, new, add].
                        list.add(list.size() - 1, model1);
                        complaintRecyclerView.setDataSource(list);
                    } else {
                        target.setUrl(s);
                        complaintRecyclerView.setDataSource(list);
                    }
                    // The tip toast shows only after a successful upload.
                    if (tip != null) {
                        showCustomToast(tip);
                    }
                }

                @Override
                public void complete(String s) {
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A recorded video is accepted while size is at most 3, meaning up to two attachments
        // exist, so the new one makes at most three. This check ignores witch, so replacing a tile
        // while three are attached is refused too.
        if (requestCode == 346) {//视频拍摄
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // 获取视频路径
                    String recordedVideoPath = bundle.getString("fileUrl");
                    if (!StringUtils.isEmpty(recordedVideoPath)) {
                        if (list.size() <= 3) {
                            //上传视频
                            File file = new File(recordedVideoPath);
                            upFile(file, "视频上传成功");
                        } else {
                            showCustomToast("最多只能上传三个附件");
                        }

                    }
                }
            }
        } else if (requestCode == 345) {//本地文件选择
            // A picker result needs a non-null intent, RESULT_OK and a uri. FileUtil.getPath turns
            // the uri into a file path.
            if (data == null) {
                return;
            }
            if (resultCode == RESULT_OK) {
                if (data.getData() == null) {
                    return;
                }
                if (FileUtil.isSdcardExist()) {
                    //上传文件
                    Uri uri = data.getData();
                    String path = FileUtil.getPath(this, uri);
                    // At the limit only appending is refused. witch at the placeholder with a size
                    // above 3 means three attachments exist, while tapping an existing tile still
                    // replaces it.
                    if (witch == list.size() - 1 && list.size() > 3) {
                        showCustomToast("最多只能上传三个附件");
                        return;
                    }
                    File file = new File(path);
                    upFile(file);
                } else {
                    showCustomToast("SD卡不可用,请检查");
                    return;
                }
            }
        }
    }

    @Override
    public void takeSuccess(String imagePath) {
        super.takeSuccess(imagePath);

        // This uses the same limit as the video branch. A size above 3 means three attachments are
        // already present besides the placeholder; replacing one of them still goes ahead.
        if (list.size() > 3 && witch == list.size() - 1) {
            showCustomToast("最多可以上传3个附件");
        } else {
            // Each taken photo is uploaded with a success toast, and upFile uses witch to choose
            // between replacing and appending.
            File file = new File(imagePath);
            upFile(file, "附件上传成功");
        }
    }

    /**
     * 图片集合字符串转换
     *
     * @return
     */
    private String strImg(List<ImageModel> list) {
        // Joins the urls of every entry except the last, which is the placeholder. Index size
        // minus two gets no trailing comma, so [a, b, add] gives "a,b" and [add] alone gives an
        // empty string.
        String iamges = "";
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 2) {
                iamges += list.get(i).getUrl();
            } else if (i < list.size() - 2) {
                iamges += list.get(i).getUrl() + ",";
            }
        }
        return iamges;
    }
}
