/*
 * Lets a user fill in and submit a safety log: a theme, a date picked from a dialog, an activity
 * type and a scope chosen in separate screens, a participant count, a person in charge, main
 * content, and a grid of attachments. Attachments come from the camera callback, a recorded video
 * or a file chooser, and each one is uploaded at once through upFile. The returned server path is
 * stored in an ImageModel in list, which always ends with an add tile. The field witch records
 * which tile was tapped last, so an upload either replaces that tile's file or adds a new tile
 * just before the add tile. Submitting checks every text field in form order, then posts the
 * fields with the chosen ids and the attachment list.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.SafeLogReport;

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
import com.dordator.android.spsp.app.activitys.SafeSchool.SafeEducation.SafeduFanwei;
import com.dordator.android.spsp.app.activitys.SafeSchool.SafeEducation.SafeduType;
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

/**
 *  安全日志填报
 */
@ContentView(R.layout.activity_dailround_check_add)
public class SafeLogReportAddActivity extends BaseTackPhotoActivity {

    @ViewInject(R.id.safedu_theme)
    private EditText safedu_theme;//宣传主题
    @ViewInject(R.id.safedu_time)
    private TextView safedu_time;//时间
    @ViewInject(R.id.activitytype)
    private TextView activitytype;//活动类型名称
    /**
     * Set from the activity type selection result and sent as activityType on submit; it stays
     * null until a selection comes back.
     */
    private String activitytypeid;//活动类型ID

    @ViewInject(R.id.safedu_fanwei)
    private TextView safedu_fanwei;//面向范围
    /**
     * Set from the scope selection result and sent as scope on submit; it stays null until a
     * selection comes back.
     */
    private String fanweiid;//面向范围ID
    @ViewInject(R.id.safedu_joinnum)
    private EditText safedu_joinnum;//参与人数
    @ViewInject(R.id.safeedu_person)
    private EditText safeedu_person;//負責人
    @ViewInject(R.id.safeedu_beizhu)
    private EditText safeedu_beizhu;//主要内容
    @ViewInject(R.id.fjrecyclerView)
    private RecyclerView fjrecyclerView;
    /**
     * Attachment tiles shown in the grid. The add tile created in init stays last, because uploads
     * insert before it and its delete button is hidden.
     */
    private List<ImageModel> list;
    /**
     * Extensions are compared case-sensitively against these lowercase names, so an upper-case
     * extension such as JPG falls through to the document icon.
     */
    private String[] imgtype = {"png", "jpg", "bmp", "jpeg", "gif"};
    private String[] videotype = {"mp4", "3gp"};
    /**
     * Index of the tile tapped last. upFile reads it to decide whether a finished upload replaces
     * that tile's URL or adds a new tile.
     */
    private int witch = 0;
    /**
     * Captured once when the activity is created and never updated, so the date dialog always
     * opens on that day rather than on the last picked date.
     */
    private Calendar calendar = Calendar.getInstance();
    private Dialog dialog1 = null;
    /**
     * Written by the date dialog, but submit reads the text view instead of this field.
     */
    private String time;

    @Override
    protected void init() {
        // Seed the grid with one placeholder tile whose isAdd flag makes it render as the add
        // button.
        list = new ArrayList<>();
        ImageModel imageModel = new ImageModel();
        imageModel.setIsAdd(true);
        list.add(imageModel);
        fjrecyclerView.setDataSource(list);
        // Three tiles per row.
        fjrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        fjrecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(SafeLogReportAddActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder(itemView);
            }

            @Override
            public void onBindData(BaseViewHolder base, final int position) {
                MyViewHolder holder = (MyViewHolder) base;
                final ImageModel imageModel = list.get(position);

                if (imageModel.isAdd()) {
                    holder.addico.setImageResource(R.drawable.addpic);
                    holder.delete.setVisibility(View.INVISIBLE);
                    holder.addico.setEnabled(true);
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Remember the add tile's index. Because it is the last item, the
                            // upload that follows appends a new tile instead of replacing one.
                            witch = position;
                            addFile("");
                        }
                    });
                } else {
                    // The extension is the text after the last dot of the full URL. For a stored
                    // path ending in report.mp4, the last piece is mp4, which selects the video
                    // icon.
                    String url = UrlConfig.BASE_IMAGE_URL + imageModel.getUrl();
                    final String[] ext = url.split("\\.");
                    if (ext != null && ext.length > 0 && ext[ext.length - 1] != null) {

                        // Only image extensions are loaded from the URL; videos and every other
                        // type get fixed icons.
                        if (ext[ext.length - 1].equals(imgtype[0]) || ext[ext.length - 1].equals(imgtype[1]) ||
                                ext[ext.length - 1].equals(imgtype[2]) || ext[ext.length - 1].equals(imgtype[3]) ||
                                ext[ext.length - 1].equals(imgtype[4])
                                ) {
                            //如果是图片资源地址
                            ImageUtil.ShowIamge(holder.addico, url);
                        } else if (ext[ext.length - 1].equals(videotype[0]) || ext[ext.length - 1].equals(videotype[1])) {
                            holder.addico.setImageResource(R.drawable.videopic);
                        } else {
                            holder.addico.setImageResource(R.drawable.wordpic);
                        }
                    }
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the item by the position captured at bind time and rebinds
                            // the whole list. Only non-add tiles reach this, so the add tile is
                            // never deleted.
                            list.remove(position);
                            fjrecyclerView.setDataSource(list);
                        }
                    });
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recording this index means a file uploaded next would replace this
                            // tile's URL instead of adding a new tile.
                            witch = position;
                            // Opens the attachment by its full URL, passing its extension and a
                            // local name made of the current time in milliseconds plus that
                            // extension.
                            AttachmentUtils.show(SafeLogReportAddActivity.this, SafeLogReportAddActivity.this,
                                    UrlConfig.BASE_IMAGE_URL + imageModel.getUrl(),
                                    ext[ext.length - 1], System.currentTimeMillis() + "." + ext[ext.length - 1]);
                        }
                    });
                }


            }
        });

    }


    @Override
    public void takeSuccess(String filePath) {
        // Receives the path of a photo taken through the base class; the upload shows a success
        // tip when it finishes.
        super.takeSuccess(filePath);
        File file = new File(filePath);
        upFile(file, "附件上传成功");
    }


    private void addFile(String url) {

        FileUtil.showSelectFiles(SafeLogReportAddActivity.this, url);


    }


    /**
     * Used for files from the chooser, so no tip is shown after success.
     */
    private void upFile(File file) {
        upFile(file, null);
    }

    private void upFile(File file, final String tip) {


        // An empty file is refused before any request is made, with a prompt that the shot was too
        // short.
        if (file.length() == 0) {
            showCustomToast("拍摄时间过短，请重新上传！");
        } else {

            // The limit is checked on the exact byte length, so anything over 20 MB is rejected.
            if (file.length() > 20L * 1024 * 1024) {
                // The bound is 20 × 1024 × 1024 = 20971520 bytes; a file of exactly that size
                // still passes.
                showCustomToast("请上传20M以内的附件！");
            } else {
                EGRequestParams params = new EGRequestParams();

                // The file goes in the body field fileName, with compression turned off.
                params.addBodyParameter("fileName", file);
                params.addBodyParameter("isCompress", "false");
                // The target is resolved when the request starts, not when it returns. With list
                // [a, b, add] and witch 0, a's URL is replaced. With witch 2 (the add tile), 2 < 2
                // fails, target is null, and the result is inserted at index 2, giving [a, b, new,
                // add].
                final ImageModel target = witch < list.size() - 1 ? list.get(witch) : null;
                HttpUtil.post(SafeLogReportAddActivity.this, UrlConfig.UP_LOAD_FILE, params, new HttpUtil.Ok() {
                    @Override
                    public void success(String datas) {
                        if (target == null) {
                            ImageModel imageModel = new ImageModel();
                            imageModel.setUrl(datas);
                            imageModel.setIsAdd(false);
                            list.add(list.size() - 1, imageModel);
                            fjrecyclerView.setDataSource(list);
                        } else {
                            // The replaced tile keeps its position; only its URL changes.
                            target.setUrl(datas);
                            fjrecyclerView.setDataSource(list);
                        }
                        // tip is null for chooser uploads, so those finish silently.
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

    }


    //选择开展时间
    @Event(R.id.rl_safedu_time)
    private void setrl_safedu_time(View view) {


        // DatePicker months run from 0 to 11, so one is added. Month and day below 10 get a
        // leading zero, so month 2 and day 5 become -03-05 after the year.
        DatePickerDialog.OnDateSetListener listener2 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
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

        // A new dialog is built on each tap and kept in dialog1.
        dialog1 = new DatePickerDialog(SafeLogReportAddActivity.this, listener2, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        dialog1.show();

    }


    //选择活动类型
    @Event(R.id.rl_safedu_activitytype)
    private void setrl_safedu_activitytype(View view) {
        // onActivityResult treats a result with request code 1 and a type extra of SafeduType as
        // this selection.
        startActivityForResult(SafeduType.class, "活动类型", null);
    }


    //选择面向范围类型
    @Event(R.id.rl_safedu_fanwei)
    private void setrl_safedu_fanwei(View view) {
        // onActivityResult treats a result with request code 1 and a type extra of SafeduFanwei as
        // this selection.
        startActivityForResult(SafeduFanwei.class, "面向范围", null);
    }


    @Event(R.id.commit)
    private void setcommit(View v) {

        // Fields are checked in form order. The first empty one shows its prompt and stops the
        // submit, so later fields are not checked.
        String  theme= safedu_theme.getText().toString().trim();//主题

        if(StringUtils.isEmpty(theme)){
            showCustomToast("请输入宣传主题");
            return;
        }

        // The date label's text, not the time field, is what gets checked and sent as time.
        String tine= safedu_time.getText().toString().trim();//时间

        if(StringUtils.isEmpty(tine)){
            showCustomToast("请选择开展时间");
            return;
        }

        // Only the visible name is checked here, but the request sends activitytypeid, which is
        // set alongside the name in onActivityResult.
        String activitytypestr= activitytype.getText().toString().trim();//活动类型

        if(StringUtils.isEmpty(activitytypestr)){
            showCustomToast("请选择活动类型");
            return;
        }

        // As with the type, the label is checked while fanweiid is what gets sent.
        String  fanwei= safedu_fanwei.getText().toString().trim();//面向范围

        if(StringUtils.isEmpty(fanwei)){
            showCustomToast("请选择面向范围");
            return;
        }

        // The count is only checked for emptiness and is sent as text without being parsed.
        String  joinnum= safedu_joinnum.getText().toString().trim();//参与人数

        if(StringUtils.isEmpty(joinnum)){
            showCustomToast("请输入参与人数");
            return;
        }

        String  person= safeedu_person.getText().toString().trim();//負責人

        if(StringUtils.isEmpty(person)){
            showCustomToast("请输入负责人");
            return;
        }

        String   beizhu= safeedu_beizhu.getText().toString().trim();//主要内容

        if(StringUtils.isEmpty(beizhu)){
            showCustomToast("请输入安全教育主要内容");
            return;
        }





        EGRequestParams params = new EGRequestParams();

        params.addBodyParameter("theme", theme);
        params.addBodyParameter("time", tine);
        params.addBodyParameter("activityType", activitytypeid);
        params.addBodyParameter("scope", fanweiid);
        params.addBodyParameter("joinNum", joinnum);
        params.addBodyParameter("principal", person);
        params.addBodyParameter("content", beizhu);
        // The whole list, including the add tile, is handed to ImageUtil.getImages to build the
        // images value.
        params.addBodyParameter("images", ImageUtil.getImages(list));
        HttpUtil.post(SafeLogReportAddActivity.this, UrlConfig.SCHOOL_SAFE_LOG_SAVE, params, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                // After a successful save the screen closes.
                showSuccess("提交成功");
                finish();
            }

            @Override
            public void complete(String s) {

            }
        });




    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 346 carries a recorded video path in the fileUrl extra. Its result code is not checked,
        // only that the path is non-empty.
        if (requestCode == 346) {

            // 提取所录制的视频文件
            if (data != null) {
                Bundle b = data.getExtras();
                if (b != null) {
                    String fileUrl = b.getString("fileUrl");
                    if (!StringUtils.isEmpty(fileUrl)) {

                        File file = new File(fileUrl);
                        upFile(file, "视频上传成功");

                    }
                }
            }
        } else if (requestCode == 345) {
            // 345 is the file chooser. It needs RESULT_OK and a data URI, which FileUtil.getPath
            // turns into a file path.
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    if (data.getData() != null) {
                        // 如果没有插入SD卡，存储上传的附件就访问不到
                        if (FileUtil.isSdcardExist()) {
                            Uri uri = data.getData(); // 获取用户选择文件的URI
                            String path = FileUtil.getPath(this, uri);
                            File file = new File(path);
                            upFile(file);
                        } else {
                            showCustomToast("SD卡不可用,请检查");
                        }
                    }
                }
            }

        } else if (requestCode == 1) {
            // Results from both pickers arrive under request code 1 and are told apart by the type
            // extra. The name goes to the label and the id to the field sent on submit.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String type = bundle.getString("type");
                    if ("SafeduType".equals(type)) {
                        //活动类型选择

                        activitytype.setText(bundle.getString("typename"));
                        activitytypeid = bundle.getString("id");

                    }
                    else if ("SafeduFanwei".equals(type)) {

                        //面向范围选择
                        fanweiid = bundle.getString("id");
                        safedu_fanwei.setText(bundle.getString("fanweiname"));

                    }


                }
            }
        }
    }


    /**
     * Holds a tile's icon and delete button, looked up from list_item_picture.
     */
    private class MyViewHolder extends BaseViewHolder {

        private ImageView addico;
        private ImageView delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            addico = (ImageView) itemView.findViewById(R.id.addico);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }

        /**
         * Item clicks do nothing here; taps are handled by the listeners that onBindData sets on
         * addico and delete.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unhandled.
            return false;
        }

    }


}
