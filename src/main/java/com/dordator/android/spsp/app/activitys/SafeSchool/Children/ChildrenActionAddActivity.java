/*
 * Collects a new children's activity record (theme, school, start time, organizer, participant
 * count, description) together with uploaded attachments, and submits it to the server.
 * Attachments live in `list`, which always ends with an "add" tile. Tapping that tile opens file
 * selection. Results come back through takeSuccess or onActivityResult and go to upFile, which
 * posts the file. Depending on `witch`, upFile then inserts a new entry before the add tile or
 * replaces an existing one. Submission validates the fields in order and sends them with the
 * images derived from the same list.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.Children;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.activity_childaction_add)
public class ChildrenActionAddActivity extends BaseTackPhotoActivity {
    @ViewInject(R.id.childaction_theme)
    private EditText childaction_theme;
    @ViewInject(R.id.childaction_school)
    private TextView childaction_school;
    @ViewInject(R.id.childaction_kztime)
    private TextView childaction_kztime;
    @ViewInject(R.id.childaction_zuzhiname)
    private EditText childaction_zuzhiname;
    @ViewInject(R.id.childaction_joinnum)
    private EditText childaction_joinnum;
    @ViewInject(R.id.childaction_des)
    private EditText childaction_des;
    @ViewInject(R.id.fjrecyclerView)
    private RecyclerView fjrecyclerView;
    /**
     * Extensions are compared with equals, so matching is case-sensitive: an upper-case "JPG"
     * matches neither array and gets the document icon.
     */
    private String[] imgtype;
    private String[] videotype;
    private TimePickerView pvTime;
    private List<ImageModel> list;
    /**
     * Holds the position of the tile last tapped; upFile compares it with list.size()-1. For
     * example, with [A, B, add], witch=1 makes the next upload replace B, while witch=2 appends a
     * new entry.
     */
    private int witch=0;
    public ChildrenActionAddActivity() {
        imgtype = new String[]{"png", "jpg", "bmp", "jpeg", "gif"};
        videotype = new String[]{"mp4", "3gp"};
    }

    @Override
    protected void init() {
        // Seeds the list with the add tile; upFile always inserts at size()-1, which keeps this
        // tile last.
        list = new ArrayList<>();
        ImageModel model = new ImageModel();
        model.setIsAdd(true);
        list.add(model);
        fjrecyclerView.setDataSource(list);
        // Lays the attachment tiles out three per row.
        fjrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(ChildrenActionAddActivity.this, 3));
        fjrecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View potoview = LayoutInflater.from(ChildrenActionAddActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new ChildrenActionAddActivity.MyViewHolder(potoview);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int position) {
                ChildrenActionAddActivity.MyViewHolder holder = (ChildrenActionAddActivity.MyViewHolder) baseViewHolder;
                final ImageModel model = list.get(position);
                if (model.isAdd()) {
                    holder.addico.setImageResource(R.drawable.addpic);
                    holder.delete.setVisibility(View.INVISIBLE);
                    holder.addico.setEnabled(true);
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // upFile reads this to tell adding from replacing. The add tile's
                            // position here equals list.size()-1.
                            witch=position;
                            addFile("");
                        }
                    });

                } else {
                    // The extension is taken as the text after the last dot of the full URL, e.g.
                    // "files/x.mp4" gives "mp4". A URL without a dot yields the whole URL, which
                    // falls through to the document icon.
                    final String imageurl= UrlConfig.BASE_IMAGE_URL+model.getUrl();
                    final String[] tiparr = imageurl.split("\\.");
                    if (tiparr != null && tiparr.length > 0 && tiparr[tiparr.length-1]!= null) {
                        if (tiparr[tiparr.length - 1].equals(imgtype[0]) || tiparr[tiparr.length - 1].equals(imgtype[1])
                                || tiparr[tiparr.length - 1].equals(imgtype[2]) || tiparr[tiparr.length - 1].equals(imgtype[3])
                                ||  tiparr[tiparr.length - 1].equals(imgtype[4])) {
                            ImageUtil.ShowIamge(holder.addico,imageurl);
                        } else if (tiparr[tiparr.length - 1].equals(videotype[0]) || tiparr[tiparr.length - 1].equals(videotype[1])) {
                            holder.addico.setImageResource(R.drawable.videopic);
                        } else {
                            holder.addico.setImageResource(R.drawable.wordpic);
                        }
                    }
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes by the position captured at bind time. Resetting the data
                            // source rebinds all tiles, so the remaining tiles get fresh positions
                            // and listeners.
                            list.remove(position);
                            fjrecyclerView.setDataSource(list);
                        }
                    });
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recording this entry's position means any upload that follows
                            // replaces this entry rather than appending.
                            witch=position;
                            // Opens the attachment with its full URL and extension, plus a local
                            // file name built from the current milliseconds and that extension,
                            // such as "<millis>.pdf".
                            AttachmentUtils.show(ChildrenActionAddActivity.this, ChildrenActionAddActivity.this
                                    , UrlConfig.BASE_IMAGE_URL + model.getUrl(), tiparr[tiparr.length - 1], System.currentTimeMillis() + "." + tiparr[tiparr.length - 1]);
                        }
                    });
                }
            }
        });
    }

    /**
     * Holds only the two image views of list_item_picture. Its own click handlers do nothing, so
     * all taps are wired per item in onBindData.
     */
    private class MyViewHolder extends BaseViewHolder {

        private ImageView addico;
        private ImageView delete;

        public MyViewHolder(View convertView) {
            super(convertView);
            addico = (ImageView) convertView.findViewById(R.id.addico);
            delete = (ImageView) convertView.findViewById(R.id.delete);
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
     * Photo results from the base class go through the same upload path as picked files, with a
     * success tip.
     */
    @Override
    public void takeSuccess(String imagePath) {
        super.takeSuccess(imagePath);
        File file = new File(imagePath);
        upFile(file, "附件上传成功");
    }

    /**
     * The argument is passed straight to FileUtil.showSelectFiles; the add tile passes an empty
     * string.
     */
    private void addFile(String caragePermissionDenied) {
        FileUtil.showSelectFiles(ChildrenActionAddActivity.this, caragePermissionDenied);
    }

    /**
     * Used for files picked through request 345; with a null tip, no toast is shown after a
     * successful upload.
     */
    private void upFile(File file) {
        upFile(file, null);
    }

    private void upFile(File file, final String tip) {
        // A zero-length file is rejected before any size check or request.
        if (file.length() == 0) {
            showCustomToast("拍摄时间过短，请重新上传！");
        } else {

            // The limit is checked on the exact byte length, so anything over 20 MB is rejected.
            if (file.length() > 20L * 1024 * 1024) {
                showCustomToast("请上传20M以内的附件！");
            } else {
                EGRequestParams para = new EGRequestParams();
                para.addBodyParameter("fileName", file);
                para.addBodyParameter("isCompress", "false");//是否压缩
                // The target entry is fixed before the request starts, so the response applies to
                // the tile chosen at that moment even if `witch` changes while uploading. A null
                // target means append.
                final ImageModel target = witch < list.size() - 1 ? list.get(witch) : null;
                HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                    @Override
                    public void success(String result) {
                        if(target==null){
                            ImageModel model = new ImageModel();
                            model.setUrl(result);
                            model.setIsAdd(false);
                            // Inserting at size()-1 keeps the add tile last: [A, add] becomes [A,
                            // B, add].
                            list.add(list.size()-1, model);
                            fjrecyclerView.setDataSource(list);
                        }else{
                            // Replacing only swaps the URL returned by the server; the entry keeps
                            // its position in the list.
                            target.setUrl(result);
                            fjrecyclerView.setDataSource(list);
                        }
                        if (tip != null) {
                            showCustomToast(tip);
                        }
                    }
                    @Override
                    public void complete(String result) {


                    }
                });
            }
        }
    }

    /**
     * Each tap builds a fresh picker bound to the start-time field and opens it on the current
     * date and time.
     */
    @Event(R.id.rl_safedu_fanwei)
    private void setrl_safedu_fanwei(View view) {
        initTimePicker(childaction_kztime);
        Calendar nowDate = Calendar.getInstance();
        pvTime.setDate(nowDate);
        pvTime.show();
    }

    /**
     * Calendar months are zero-based, so 11 is December: the selectable range runs from 28
     * December 1900 to 28 December 2300.
     */
    private void initTimePicker(final TextView txt) {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 11, 28);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2300, 11, 28);
        //时间选择器
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd"); //今日日期
                simpleDateFormat.format(new Date());
                txt.setText(getTime(date));
            }
        })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
                .setLabel("年", "月", "日", "时", "分", "")
                .setDividerColor(Color.DKGRAY)
                .setContentSize(16)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .build();
    }

    /**
     * Produces minute precision in "yyyy-MM-dd HH:mm" form; this text is what the submit step
     * sends as "time".
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    //提交
    @Event(R.id.commit_tv)
    private void setcommit(View view) {
        String theme = childaction_theme.getText().toString().trim();
        if (!StringUtils.isEmpty(theme)) {
            String school = childaction_school.getText().toString().trim();
            String kztime = childaction_kztime.getText().toString().trim();
            if (!StringUtils.isEmpty(kztime)) {
                String zuzhiname = childaction_zuzhiname.getText().toString().trim();
                if (!StringUtils.isEmpty(zuzhiname)) {
                    String joinnum = childaction_joinnum.getText().toString().trim();
                    if (!StringUtils.isEmpty(joinnum)) {
                        String des = childaction_des.getText().toString().trim();
                        if (!StringUtils.isEmpty(des)) {
                            EGRequestParams params=new EGRequestParams();
                            params.addBodyParameter("theme",theme);
                            params.addBodyParameter("school",school);
                            params.addBodyParameter("time",kztime);
                            params.addBodyParameter("organizer",zuzhiname);
                            params.addBodyParameter("joinNum",joinnum);
                            params.addBodyParameter("content",des);
                            // The whole attachment list, add tile included, is handed to
                            // ImageUtil.getImages to build the "images" value.
                            params.addBodyParameter("images", ImageUtil.getImages(list));
                            HttpUtil.post(this, UrlConfig.SCHOOL_STUDENT_ACTIVITY_SAVE, params, new HttpUtil.Ok() {
                                @Override
                                public void success(String result) {
                                    // Closes the form only after the server reports success; on
                                    // failure the entered data stays on screen.
                                    showSuccess("提交成功");
                                    finish();
                                }
                                @Override
                                public void complete(String result) {

                                }
                            });

                        } else {
                            showCustomToast("请输入活动主要内容");
                        }
                    } else {
                        showCustomToast("请输入参与儿童数");
                    }
                } else {
                    showCustomToast("请输入组织者姓名");
                }

            } else {
                showCustomToast("请选择开展时间");
            }

        } else {
            showCustomToast("请输入活动主题");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 346 delivers a video path in the "fileUrl" extra and does not check resultCode.
        // Request 345 delivers a content Uri, which is used only when the result is RESULT_OK and
        // the SD card is present, and is then resolved to a file path.
        if (requestCode == 346) {//视频
            if (data != null) {
                Bundle b = data.getExtras();
                if (b != null) {
                    String vSecond =b.getString("fileUrl");
                    if (!StringUtils.isEmpty(vSecond)) {
                        File file = new File(vSecond);
                        upFile(file, "视频上传成功");
                    }
                }
            }
        } else if (requestCode == 345) {
            if (data != null && resultCode == RESULT_OK && data.getData() != null) {
                if (FileUtil.isSdcardExist()) {
                    Uri uri = data.getData();
                    String filePath = FileUtil.getPath(ChildrenActionAddActivity.this, uri);
                    File file = new File(filePath);
                    upFile(file);

                }else{
                    showCustomToast("SD卡不可用,请检查");
                }
            }
        }
    }
}
