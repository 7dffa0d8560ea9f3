/*
 * Runs a form for recording a safety-education activity, with a grid of uploaded attachments. The
 * grid's list always ends with an add tile. Tapping a tile stores its index in witch, then the
 * file picker, camera or video callbacks return through takeSuccess or onActivityResult into
 * upFile. On a successful upload, upFile either inserts a new attachment before the add tile or
 * replaces the url of the tapped tile. Type and scope are chosen in other screens whose results
 * set both the label and the id. The commit handler checks every field in order and posts the form
 * together with the attachment list.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.SafeEducation;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.OpenFile.AttachmentUtils;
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
import java.util.Calendar;
import java.util.List;

@ContentView(R.layout.activity_safeeducation_add)
public class SafeEducationAddActivity extends BaseTackPhotoActivity {

    /**
     * Grid of attachment tiles, laid out three per row in init and backed by list.
     */
    @ViewInject(R.id.fjrecyclerView)
    private RecyclerView fjrecyclerView;
    /**
     * Uploaded attachments followed by one add tile, which init creates and which stays last
     * because new uploads are inserted at size minus one.
     */
    private List<ImageModel> list;
    /**
     * Lowercase extensions that are shown as image thumbnails; they are compared exactly against
     * the text after the last dot of the attachment url.
     */
    private String[] imgtype = new String[]{"png", "jpg", "bmp", "jpeg", "gif"};
    private String[] videotype = new String[]{"mp4", "3gp"};
    /**
     * Index of the tile last tapped in the grid; upFile reads it to decide whether an upload
     * appends or replaces.
     */
    private int witch = 0;
    @ViewInject(R.id.safedu_theme)
    private EditText safedu_theme;
    @ViewInject(R.id.safedu_time)
    private TextView safedu_time;
    @ViewInject(R.id.activitytype)
    private TextView activitytype;
    @ViewInject(R.id.safedu_fanwei)
    private TextView safedu_fanwei;
    @ViewInject(R.id.safedu_joinnum)
    private EditText safedu_joinnum;
    @ViewInject(R.id.safeedu_person)
    private EditText safeedu_person;
    @ViewInject(R.id.safeedu_beizhu)
    private EditText safeedu_beizhu;

    /**
     * Created with the activity, so the date picker always opens on the date the screen was
     * created rather than on the date last chosen.
     */
    private Calendar calendar = Calendar.getInstance();
    private Dialog dialog1 = null;
    private String time;
    /**
     * Server id of the chosen activity type, set only from the picker result and sent in place of
     * the label shown on screen.
     */
    private String activitytypeid;
    /**
     * Server id of the chosen scope, filled in the same way as activitytypeid.
     */
    private String fanweiid;

    @Override
    protected void init() {
        // Starts the list with just the add tile, so an empty form still shows one tappable cell.
        list = new ArrayList<ImageModel>();
        ImageModel model = new ImageModel();
        model.setIsAdd(true);
        list.add(model);
        fjrecyclerView.setDataSource(list);
        fjrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(SafeEducationAddActivity.this, 3));
        fjrecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {

                final View view = LayoutInflater.from(SafeEducationAddActivity.this).inflate(R.layout.list_item_picture, null, false);
                MyViewHolder holder = new MyViewHolder(view);
                return holder;
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int i) {
                MyViewHolder myholder = (MyViewHolder) holder;
                // The position i is captured by the click listeners below, which use it as the
                // tile index when they run later.
                final ImageModel model = list.get(i);
                if (model.isAdd()) {
                    myholder.addico.setImageResource(R.drawable.addpic);
                    myholder.delete.setVisibility(View.INVISIBLE);
                    myholder.addico.setEnabled(true);
                    myholder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Remembers that the add tile was tapped so the next upload is
                            // appended; the empty string is passed to the picker as its selection
                            // argument.
                            witch = i;
                            addFile("");
                        }
                    });
                } else {
                    String url = UrlConfig.BASE_IMAGE_URL + model.getUrl();
                    // The url is split on dots and the last piece is used as the extension: for
                    // "a/b.jpg" that is "jpg", and a url with no dot yields the whole url, which
                    // matches no list and gets the document icon.
                    final String[] strs = url.split("\\.");
                    if (strs != null && strs.length > 0 && strs[strs.length - 1] != null) {
                        if (strs[strs.length - 1].equals(imgtype[0]) || strs[strs.length - 1].equals(imgtype[1]) || strs[strs.length - 1].equals(imgtype[2]) || strs[strs.length - 1].equals(imgtype[3]) || strs[strs.length - 1].equals(imgtype[4])) {
                            ImageUtil.ShowIamge(myholder.addico, url);
                        } else if (strs[strs.length - 1].equals(videotype[0]) || strs[strs.length - 1].equals(videotype[1])) {
                            myholder.addico.setImageResource(R.drawable.videopic);
                        } else {
                            myholder.addico.setImageResource(R.drawable.wordpic);
                        }
                    }
                    myholder.delete.setVisibility(View.VISIBLE);
                    myholder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removes the entry at the bound position and resets the data source
                            // so the grid is redrawn without it.
                            list.remove(i);
                            fjrecyclerView.setDataSource(list);
                        }
                    });
                    myholder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            witch = i;
                            // Opens the attachment from its full url, passing the extension and a
                            // local file name made from the current millisecond time plus that
                            // extension.
                            AttachmentUtils.show(SafeEducationAddActivity.this, SafeEducationAddActivity.this, UrlConfig.BASE_IMAGE_URL + model.getUrl(), strs[strs.length - 1], System.currentTimeMillis() + "." + strs[strs.length - 1]);
                        }
                    });
                }
            }
        });
    }

    /**
     * Holds the thumbnail and delete icons of one grid cell; clicks are wired per bind in
     * onBindData, so its own click handlers do nothing.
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


    //调完相机和照片后的回调
    @Override
    public void takeSuccess(String fileName) {
        // Called after the camera or photo picker returns; the resulting path is uploaded like any
        // other attachment.
        super.takeSuccess(fileName);
        File file = new File(fileName);
        upFile(file);
    }

    private void addFile(String selfile) {
        FileUtil.showSelectFiles(SafeEducationAddActivity.this, selfile);
    }

    private void upFile(File file) {
        // An empty file is rejected with a prompt to capture again; File.length also returns 0
        // when the path does not exist, so a missing file stops here too.
        if (file.length() == 0) {
            showCustomToast("拍摄时间过短，请重新上传！");
            return;
        }
        // The limit is checked on the exact byte length, so anything over 20 MB is rejected.
        if (file.length() > 20L * 1024 * 1024) {
            showCustomToast("请上传20M以内的附件！");
            return;
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("fileName", file);
        // Sends the file uncompressed, with the file itself as the "fileName" body part.
        para.addBodyParameter("isCompress", "false");
        // Fetches the tapped tile's model before the request starts; the success callback uses
        // this model, not whatever witch holds by the time the response arrives.
        final ImageModel target = list.get(witch);
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
            @Override
            public void success(String url) {

                // The tapped tile decides the outcome: the add tile means append, and any other
                // tile means replace that attachment's url in place.
                showCustomToast("附件上传成功");
                if (target.isAdd()) {
                    ImageModel model = new ImageModel();
                    model.setUrl(url);
                    model.setIsAdd(false);
                    // Inserting at size minus one keeps the add tile last: with list [add], the
                    // new model goes to index 0, giving [file, add].
                    SafeEducationAddActivity.this.list.add(SafeEducationAddActivity.this.list.size() - 1, model);
                    fjrecyclerView.setDataSource(list);
                } else {
                    // Replacing keeps the tile's position and object and changes only its url.
                    target.setUrl(url);
                    fjrecyclerView.setDataSource(list);
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Event(R.id.rl_safedu_time)
    private void setrl_safedu_time(View view) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {     //选择日期Dialog
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                // 第二个参数是年,第三个参数是月,第四个参数是日   选择完日期的反馈~~
                if ((month + 1) > 9) {
                    if (dayOfMonth > 9) {
                        time = year + "-" + (month + 1) + "-" + dayOfMonth;
                        safedu_time.setText(time);
                    } else {
                        time = year + "-" + (month + 1) + "-0" + dayOfMonth;
                        safedu_time.setText(time);
                    }
                } else {
                    if (dayOfMonth > 9) {
                        time = year + "-0" + (month + 1) + "-" + dayOfMonth;
                        safedu_time.setText(time);
                    } else {
                        time = year + "-0" + (month + 1) + "-0" + dayOfMonth;
                        safedu_time.setText(time);
                    }
                }

            }
        };
        // The picker opens on the year, month and day held by the calendar field.
        dialog1 = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        dialog1.show();
    }

    @Event(R.id.rl_safedu_activitytype)
    private void setrl_safedu_activitytype(View view) {
        // Opens the activity-type list; its choice comes back in onActivityResult marked with the
        // type "SafeduType".
        startActivityForResult(SafeduType.class, "活动类型", null);
    }

    @Event(R.id.rl_safedu_fanwei)
    private void setrl_safedu_fanwei(View view) {
        // Opens the scope list; its choice comes back marked with the type "SafeduFanwei".
        startActivityForResult(SafeduFanwei.class, "面向范围", null);
    }

    @Event(R.id.commit)
    private void setcommit(View view) {
        //提交数据到服务器
        String theme = safedu_theme.getText().toString().trim();
        // Fields are checked top to bottom, and the first empty one shows its own prompt and stops
        // the submit.
        if (StringUtils.isEmpty(theme)) {
            showCustomToast("请输入宣传主题");
            return;
        }
        String times = safedu_time.getText().toString().trim();
        if (StringUtils.isEmpty(times)) {
            showCustomToast("请选择开展时间");
            return;
        }
        // The displayed label is what gets checked, but the request sends activitytypeid; the two
        // are set together in onActivityResult.
        String activitytypestr = activitytype.getText().toString().trim();
        if (StringUtils.isEmpty(activitytypestr)) {
            showCustomToast("请选择活动类型");
            return;
        }
        String fanweistr = safedu_fanwei.getText().toString().trim();
        if (StringUtils.isEmpty(fanweistr)) {
            showCustomToast("请选择面向范围");
            return;
        }
        String num = safedu_joinnum.getText().toString().trim();
        if (StringUtils.isEmpty(num)) {
            showCustomToast("请输入参与人数");
            return;
        }
        String person = safeedu_person.getText().toString().trim();
        if (StringUtils.isEmpty(person)) {
            showCustomToast("请输入负责人");
            return;
        }
        String beizhu = safeedu_beizhu.getText().toString().trim();
        if (StringUtils.isEmpty(beizhu)) {
            showCustomToast("请输入安全教育主要内容");
            return;
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("theme", theme);
        params.addBodyParameter("time", times);
        params.addBodyParameter("activityType", activitytypeid);
        params.addBodyParameter("scope", fanweiid);
        params.addBodyParameter("joinNum", num);
        params.addBodyParameter("principal", person);
        params.addBodyParameter("content", beizhu);
        // The whole tile list, including the add tile, is passed to ImageUtil.getImages to build
        // the images value.
        params.addBodyParameter("images", ImageUtil.getImages(list));
        HttpUtil.post(this, UrlConfig.SCHOOL_SAFE_EDUCATION_SAVE, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showSuccess("提交成功");
                // The screen closes only after the server reports success; on failure the form
                // stays open.
                finish();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // This branch uploads the path carried in the "fileUrl" extra, and does so only when the
        // extras are present and that value is not empty.
        if (requestCode == 346) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String videoname = bundle.getString("fileUrl");
                    if (!StringUtils.isEmpty(videoname)) {
                        File videoFile = new File(videoname);
                        upFile(videoFile);
                    }
                }
            }
        } else if (requestCode == 345) {  //选择文件回调
            if (data != null && resultCode == RESULT_OK) {
                Uri uri;
                String path = "";
                uri = data.getData();
                if (uri != null) {
                    if (FileUtil.isSdcardExist()) {
                        // Turns the returned content uri into a file path through FileUtil before
                        // uploading; without an available SD card, nothing is uploaded.
                        path = FileUtil.getPath(SafeEducationAddActivity.this, uri);
                        File file = new File(path);
                        upFile(file);
                    } else {
                        showCustomToast("SD卡不可用,请检查");
                    }
                }
            }
        } else if (requestCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // The "type" extra tells which picker answered, and each picker sends its
                    // label under a different key: "typename" or "fanweiname".
                    String type = bundle.getString("type");
                    if ("SafeduType".equals(type)) {
                        activitytype.setText(bundle.getString("typename"));
                        activitytypeid = bundle.getString("id");
                    } else if ("SafeduFanwei".equals(type)) {
                        fanweiid = bundle.getString("id");
                        safedu_fanwei.setText(bundle.getString("fanweiname"));
                    }
                }
            }
        }
    }
}
