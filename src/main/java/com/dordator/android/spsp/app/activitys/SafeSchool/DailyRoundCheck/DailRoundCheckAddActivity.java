/*
 * Collects a round-check record (theme, date, activity type, scope, participant count, person in
 * charge, content) plus a three-column grid of attachments, and posts it to the server. The grid's
 * list ends with an "add" placeholder item, and tapping it opens the file chooser. The chosen or
 * captured file arrives through takeSuccess or onActivityResult and goes to upFile, which uploads
 * it and puts the returned URL into the list at the slot recorded in witch. The type and scope
 * pickers report back through onActivityResult, which stores both the shown names and the ids sent
 * on commit. setcommit checks the fields in a fixed order and submits only when every one is
 * filled.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.DailyRoundCheck;

import android.app.Activity;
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
 * 日常巡查
 */
@ContentView(R.layout.activity_dailround_check_add)
public class DailRoundCheckAddActivity extends BaseTackPhotoActivity {
    @ViewInject(R.id.activitytype)
    private TextView activitytype;

    @ViewInject(R.id.safedu_fanwei)
    private TextView safedu_fanwei;

    @ViewInject(R.id.fjrecyclerView)
    private RecyclerView fjrecyclerView;

    private List<ImageModel> list;

    /**
     * Scope id from the scope picker's result, sent as "scope"; commit only checks the visible
     * scope text, not this id.
     */
    private String fanweiid;

    /**
     * Extensions compared case-sensitively against the last dot-separated piece of an attachment
     * URL, so "jpg" shows a preview but "JPG" gets the document icon.
     */
    private String[] imgtype = {"png", "jpg", "bmp", "jpeg", "gif"};

    private String[] videotype = {"mp4", "3gp"};

    /**
     * Index of the grid item tapped last; upFile's success handler uses it to decide between
     * inserting a new item and overwriting an existing item's URL.
     */
    private int witch = 0;

    /**
     * Created with the activity, so the date picker always opens at that moment's date rather than
     * at the last selected date.
     */
    private Calendar calendar = Calendar.getInstance();

    private Dialog dialog1 = null;

    /**
     * Date text built by the picker listener; setcommit reads the displayed text instead, through
     * a local variable of the same name.
     */
    private String time;

    /**
     * Activity type id from the type picker's result, sent as "activityType".
     */
    private String activitytypeid;

    @ViewInject(R.id.safedu_theme)
    private EditText safedu_theme;

    @ViewInject(R.id.safedu_time)
    private TextView safedu_time;

    @ViewInject(R.id.safedu_joinnum)
    private EditText safedu_joinnum;

    @ViewInject(R.id.safeedu_person)
    private EditText safeedu_person;

    @ViewInject(R.id.safeedu_beizhu)
    private EditText safeedu_beizhu;


    @Override
    protected void init() {
        // The list starts with only the placeholder item flagged isAdd, and uploaded attachments
        // are later inserted in front of it so it stays last.
        list = new ArrayList<>();
        ImageModel imageModel1 = new ImageModel();
        imageModel1.setIsAdd(true);
        list.add(imageModel1);
        fjrecyclerView.setDataSource(list);
        // Three columns per row for the attachment thumbnails.
        fjrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(DailRoundCheckAddActivity.this, 3));
        fjrecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(DailRoundCheckAddActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(final BaseViewHolder holder, final int position) {
                final MyViewHolder myViewHolder = (MyViewHolder) holder;
                final ImageModel imageModel = list.get(position);
                // The placeholder shows the add icon and hides the delete button, so it can't be
                // removed from the grid.
                if (imageModel.isAdd()) {
                    myViewHolder.addico.setImageResource(R.drawable.addpic);
                    myViewHolder.delete.setVisibility(View.INVISIBLE);
                    myViewHolder.addico.setEnabled(true);
                    myViewHolder.addico.setOnClickListener(new View.OnClickListener() {//最后一位
                        @Override
                        public void onClick(View v) {
                            // The placeholder is the last item, so witch becomes list.size() - 1
                            // and the next upload takes upFile's insert branch.
                            witch = position;
                            addFile("");
                        }
                    });
                } else {
                    // Stored URLs are relative, and the base image URL is prefixed before display
                    // or download.
                    final String url = UrlConfig.BASE_IMAGE_URL + imageModel.getUrl();
                    // Splitting on dots gives the extension as the last piece, e.g.
                    // ".../a.b/photo.jpg" yields "jpg"; a URL without any dot leaves the whole URL
                    // as that piece and falls into the document icon.
                    final String[] imgs = url.split("\\.");
                    if (imgs != null && imgs.length > 0 && imgs[imgs.length - 1] != null) {
                        if (imgs[imgs.length - 1].equals(imgtype[0]) || imgs[imgs.length - 1].equals(imgtype[1]) || imgs[imgs.length - 1].equals(imgtype[2]) || imgs[imgs.length - 1].equals(imgtype[3]) || imgs[imgs.length - 1].equals(imgtype[4])) {
                            //图片
                            ImageUtil.ShowIamge(myViewHolder.addico, url);
                        } else if (imgs[imgs.length - 1].equals(videotype[0]) || imgs[imgs.length - 1].equals(videotype[1])) {
                            //视频
                            myViewHolder.addico.setImageResource(R.drawable.videopic);
                        } else {
                            //文档
                            myViewHolder.addico.setImageResource(R.drawable.wordpic);
                        }
                    }
                    myViewHolder.delete.setVisibility(View.VISIBLE);
                    myViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After removing the item the data source is set again so the grid
                            // redraws and later positions shift down by one.
                            list.remove(position);
                            fjrecyclerView.setDataSource(list);
                        }
                    });
                    myViewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            witch = position;
                            // Hands the full URL, its extension and a local file name made of the
                            // current millisecond time plus that extension to AttachmentUtils for
                            // opening.
                            AttachmentUtils.show(DailRoundCheckAddActivity.this, DailRoundCheckAddActivity.this, UrlConfig.BASE_IMAGE_URL + imageModel.getUrl(), imgs[imgs.length - 1], System.currentTimeMillis() + "." + imgs[imgs.length - 1]);

                        }
                    });
                }
            }
        });
    }

    /**
     * Holds the icon and delete views of list_item_picture; clicks are wired per item in
     * onBindData, so its own onClick does nothing and onLongClick returns false so the long press
     * is not consumed.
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

    @Override
    public void takeSuccess(String fileName) {
        // The captured file's path is uploaded straight away, after the base class has handled the
        // capture.
        super.takeSuccess(fileName);
        File file = new File(fileName);
        upFile(file);
    }

    /**
     * 选择附件
     */
    private void addFile(String url) {
        // Called only from the placeholder with an empty string, and the chosen file comes back
        // through onActivityResult.
        FileUtil.showSelectFiles(DailRoundCheckAddActivity.this, url);
    }

    /**
     * 上传附件到服务器
     */
    private void upFile(File file) {
        // An empty file is taken as a recording stopped too soon, and nothing is uploaded.
        if (file.length() == 0) {
            showCustomToast("拍摄时间过短，请重新上传！");
        } else {
            // The limit is checked on the exact byte length, so anything over 20 MB is rejected.
            if (file.length() > 20L * 1024 * 1024) {
                showCustomToast("请上传20M以内的附件！");
            } else {
                // Sends the file as the "fileName" part with compression turned off, and the
                // success string is used directly as the attachment's URL.
                EGRequestParams params = new EGRequestParams();
                params.addBodyParameter("fileName", file);
                params.addBodyParameter("isCompress", "false");
                HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, params, new HttpUtil.Ok() {
                    @Override
                    public void success(String s) {
                        showCustomToast("附件上传成功");
                        // Example: list [A, B, +] has size 3; with witch 2 (the placeholder), 2 >=
                        // 2 inserts the new item at index 2 giving [A, B, new, +]; with witch 0, A
                        // keeps its place and only its URL is replaced.
                        if (witch >= list.size() - 1) {
                            ImageModel imageModel = new ImageModel();
                            imageModel.setUrl(s);
                            imageModel.setIsAdd(false);
                            list.add(list.size() - 1, imageModel);
                            fjrecyclerView.setDataSource(list);
                        } else {
                            ImageModel imageModel = list.get(witch);
                            imageModel.setUrl(s);
                            fjrecyclerView.setDataSource(list);
                        }
                    }

                    @Override
                    public void complete(String s) {

                    }
                });
            }
        }
    }

    @Event(value = R.id.rl_safedu_time)
    private void setrl_safedu_time(View view) {
        DatePickerDialog.OnDateSetListener listeners = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months run from 0, so one is added, and a month or day below 10 gets
                // a leading zero so the text is always in yyyy-MM-dd form.
                if (month + 1 > 9) {
                    if (day > 9) {
                        time = year + "-" + (month + 1) + "-" + day;
                        safedu_time.setText(time);
                    } else {
                        time = year + "-" + (month + 1) + "-0" + day;
                        safedu_time.setText(time);
                    }
                } else {
                    if (day > 9) {
                        time = year + "-0" + (month + 1) + "-" + day;
                        safedu_time.setText(time);
                    } else {
                        time = year + "-0" + (month + 1) + "-0" + day;
                        safedu_time.setText(time);
                    }
                }
            }
        };
        // The dialog is kept in a field, and each tap creates a new one seeded from calendar.
        dialog1 = new DatePickerDialog(this, listeners, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    @Event(value = R.id.rl_safedu_activitytype)
    private void setrl_safedu_activitytype(View view) {
        // The picked type comes back in onActivityResult with "type" equal to "SafeduType", along
        // with "typename" and "id".
        startActivityForResult(SafeduType.class, "活动类型", null);
    }

    @Event(value = R.id.rl_safedu_fanwei)
    private void setrl_safedu_fanwei(View view) {
        // The picked scope comes back with "type" equal to "SafeduFanwei", along with "fanweiname"
        // and "id".
        startActivityForResult(SafeduFanwei.class, "面向范围", null);
    }

    @Event(value = R.id.commit)
    private void setcommit(View view) {
        // Each field is checked in screen order, and the first empty one shows its own toast and
        // stops the submission.
        String theme = safedu_theme.getText().toString().trim();
        if (StringUtils.isEmpty(theme)) {
            showCustomToast("请输入宣传主题");
        } else {
            String time = safedu_time.getText().toString().trim();
            if (StringUtils.isEmpty(time)) {
                showCustomToast("请选择开展时间");
            } else {
                // Only the shown type name is checked here; the value sent is activitytypeid from
                // the picker result.
                String type = activitytype.getText().toString().trim();
                if (StringUtils.isEmpty(type)) {
                    showCustomToast("请选择活动类型");
                } else {
                    String fanwei = safedu_fanwei.getText().toString().trim();
                    if (StringUtils.isEmpty(fanwei)) {
                        showCustomToast("请选择面向范围");
                    } else {
                        String joinnum = safedu_joinnum.getText().toString().trim();
                        if (StringUtils.isEmpty(joinnum)) {
                            showCustomToast("请输入参与人数");
                        } else {
                            String person = safeedu_person.getText().toString().trim();
                            if (StringUtils.isEmpty(person)) {
                                showCustomToast("请输入负责人");
                            } else {
                                String beizhu = safeedu_beizhu.getText().toString().trim();
                                if (StringUtils.isEmpty(beizhu)) {
                                    showCustomToast("请输入安全教育主要内容");
                                } else {
                                    EGRequestParams params = new EGRequestParams();
                                    params.addBodyParameter("theme", theme);
                                    params.addBodyParameter("time", time);
                                    params.addBodyParameter("activityType", activitytypeid);
                                    params.addBodyParameter("scope", fanweiid);
                                    params.addBodyParameter("joinNum", joinnum);
                                    params.addBodyParameter("principal", person);
                                    params.addBodyParameter("content", beizhu);
                                    // The attachment list is turned into the "images" value by
                                    // ImageUtil.getImages.
                                    params.addBodyParameter("images", ImageUtil.getImages(list));
                                    HttpUtil.post(this, UrlConfig.SCHOOL_ROUND_CHECK_SAVE, params, new HttpUtil.Ok() {
                                        @Override
                                        public void success(String s) {
                                            // The screen closes only after the server reports
                                            // success.
                                            showSuccess("提交成功");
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
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for this request code carry a file path in the "fileUrl" extra, and only a
        // non-empty path is uploaded.
        if (requestCode == 346) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String fileUrl = bundle.getString("fileUrl");
                    if (!StringUtils.isEmpty(fileUrl)) {
                        File file = new File(fileUrl);
                        upFile(file);
                    }
                }
            }
        } else if (requestCode == 345) {
            // Here the picked content Uri is needed with RESULT_OK, and it is resolved to a file
            // path through FileUtil.getPath only when the SD card is available.
            if (data != null && resultCode == Activity.RESULT_OK) {
                if (data.getData() != null) {
                    if (!FileUtil.isSdcardExist()) {
                        showCustomToast("SD卡不可用,请检查");
                    } else {
                        Uri uri = data.getData();
                        String path = FileUtil.getPath(DailRoundCheckAddActivity.this, uri);
                        File file = new File(path);
                        upFile(file);
                    }
                }
            }
        } else if (requestCode == 1) {
            // Both pickers return here and are told apart by the "type" extra; the type picker
            // gives its name in "typename" and the scope picker in "fanweiname", and both give
            // "id".
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String typename = bundle.getString("type");
                    if ("SafeduType".equals(typename)) {
                        activitytype.setText(bundle.getString("typename"));
                        activitytypeid = bundle.getString("id");
                    } else if ("SafeduFanwei".equals(typename)) {
                        fanweiid = bundle.getString("id");
                        safedu_fanwei.setText(bundle.getString("fanweiname"));
                    }
                }
            }
        }
    }
}
