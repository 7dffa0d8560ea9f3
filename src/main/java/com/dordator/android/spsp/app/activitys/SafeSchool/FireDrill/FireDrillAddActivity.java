/*
 * Lets the user enter a drill theme and time, collect attachments in a three-column grid, and post
 * everything to the drill save endpoint. The grid is backed by list, whose last entry is always
 * the add tile. A tap sets witch to -1 for the add tile or to the tapped index. Each picked or
 * captured file goes through upFile, whose success callback reads witch to append a new entry or
 * replace an existing url. The time picker is built on each tap of the time row and writes
 * formatted text into firedrill_time, which setcommit reads back together with the theme and list.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.FireDrill;

import android.app.Activity;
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

/**
 * 去演练 新增
 */
@ContentView(R.layout.activity_firedrill_add)
public class FireDrillAddActivity extends BaseTackPhotoActivity {
    @ViewInject(R.id.firedrill_theme)
    private EditText firedrill_theme;
    @ViewInject(R.id.firedrill_time)
    private TextView firedrill_time;
    @ViewInject(R.id.fjrecyclerView)
    private RecyclerView fjrecyclerView;//附件列表
    /**
     * Attachment entries shown by the grid; the add tile stays last because uploads insert at
     * size-1 and the add tile never shows a delete button.
     */
    private List<ImageModel> list;//附件表
    /**
     * Matched against the url's last dot-separated piece with case-sensitive equals, so an
     * uppercase extension such as PNG falls through to the document icon.
     */
    private String[] imgtype={"png","jpg", "bmp", "jpeg", "gif"};
    private String[] videotype={"mp4","3gp"};
    /**
     * -1 means the add tile was tapped; otherwise it is the list index of the tapped attachment,
     * read later when an upload succeeds.
     */
    private int witch=0;//选择第几个附件图片
    /**
     * Created by initTimePicker, which must run before setDate and show are called on it.
     */
    private TimePickerView pvTime;
    @Override
    protected void init() {
        // The grid starts with only the add tile, so an untouched form submits no real
        // attachments.
        list=new ArrayList<>();
        ImageModel model_bottom=new ImageModel();
        model_bottom.setIsAdd(true);
        list.add(model_bottom);
        fjrecyclerView.setDataSource(list);
        fjrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));//初始化九宫格
        fjrecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                MyViewHolder viewHolder = null;
                View view = LayoutInflater.from(FireDrillAddActivity.this).inflate(R.layout.list_item_picture, null, false);
                viewHolder = new MyViewHolder(view);
                return viewHolder;
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int position) {
                MyViewHolder vh = (MyViewHolder) holder;
                final ImageModel model = list.get(position);
                // The add tile shows the plus icon and hides delete; real attachments get a type
                // icon, a visible delete button and a tap that opens the file.
                if (model.isAdd()) {
                    vh.addico.setImageResource(R.drawable.addpic);
                    vh.delete.setVisibility(View.INVISIBLE);
                    vh.addico.setEnabled(true);
                    vh.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks the add tile (-1) so the upload callback appends rather than
                            // replaces.
                            witch=-1;
                            addFile("");
                        }
                    });
                } else {
                    // The extension is taken as the last piece after splitting on dots: for a url
                    // ending in b.jpg the last piece is jpg and the image is loaded; a url with no
                    // dot yields the whole url as the only piece and shows the document icon.
                    String url=UrlConfig.BASE_IMAGE_URL+model.getUrl();
                    final String[] strs = url.split("\\.");
                    // The empty branch leaves the icon as inflated when no extension piece can be
                    // read.
                    if (strs == null||strs.length<=0||strs[strs.length - 1]==null) {
                    } else {
                        //如果是图片格式有，直接加载
                        if (strs[strs.length - 1].equals(imgtype[0]) || strs[strs.length - 1].equals(imgtype[1])
                                || strs[strs.length - 1].equals(imgtype[2]) || strs[strs.length - 1].equals(imgtype[3])
                                || strs[strs.length - 1].equals(imgtype[4])) {
                            ImageUtil.ShowIamge(vh.addico, url);
                        } else if (strs[strs.length - 1].equals(videotype[0]) || strs[strs.length - 1].equals(videotype[1])) {
                            vh.addico.setImageResource(R.drawable.videopic);
                        } else {
                            vh.addico.setImageResource(R.drawable.wordpic);
                        }
                    }
                    vh.delete.setVisibility(View.VISIBLE);
                    vh.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes by the position captured at bind time, then resets the data
                            // source so the grid redraws.
                            list.remove(position);
                            fjrecyclerView.setDataSource(list);
                        }
                    });
                    vh.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recording the index means a file uploaded after this viewer is
                            // opened replaces this item's url instead of adding a new one.
                            witch=position;
                            //附件
                            AttachmentUtils.show( FireDrillAddActivity.this,FireDrillAddActivity.this,  UrlConfig.BASE_IMAGE_URL+model.getUrl(), strs[strs.length - 1],System.currentTimeMillis()+"."+strs[strs.length - 1]);

                        }
                    });
                }
            }
        });
    }
    @Override
    public void takeSuccess(String imagePath) {
        // Base class handling runs first; the captured file is then uploaded with a success toast.
        super.takeSuccess(imagePath);
        File file=new File(imagePath);
        upFile(file,"附件上传成功");
    }
    /**
     * 添加附件
     */
    private void addFile(String type){
        FileUtil.showSelectFiles(this,type);
    }

    /**
     * 上传附件
     * @param file
     */
    private void upFile(File file){
        // Without a tip, a successful upload updates the list silently.
        upFile(file,null);
    }

    private void upFile(File file,final String tip){
        // An empty file is refused before any request is made.
        if (file.length()==0){
            showCustomToast("拍摄时间过短，请重新上传！");
            return;
        }
        // The limit is checked on the exact byte length, so anything over 20 MB is rejected.
        if(file.length()>20L*1024*1024){
            showCustomToast("请上传20M以内的附件！");
            return;
        }
        // The file goes in the body under fileName with compression turned off; the response text
        // is stored directly as the attachment url.
        EGRequestParams params=new EGRequestParams();
        params.addBodyParameter("fileName",file);
        params.addBodyParameter("isCompress","false");
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE,params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // A null tip suppresses the success toast.
                if(tip!=null){
                    showCustomToast(tip);
                }
                // The list always ends with the "add" tile, so a tap on that tile (witch is -1)
                // inserts the new file just before it; a tap on an existing item
                // replaces that item's url in place.
                if (witch<0){
                    ImageModel itemModel=new ImageModel();
                    itemModel.setUrl(result);
                    itemModel.setIsAdd(false);
                    // Inserting at size-1 keeps the add tile last: with [A, add] the new item
                    // lands at index 1, giving [A, new, add].
                    list.add(list.size()-1,itemModel);
                    fjrecyclerView.setDataSource(list);
                }else {
                    //修改当前
                    list.get(witch).setUrl(result);
                    fjrecyclerView.setDataSource(list);
                }
            }

            @Override
            public void complete(String msg) {

            }
        });
    }
    /**
     * 添加演练时间
     */
    @Event(R.id.rl_firedrill_time)
    private void setrl_firedrill_time(View view){
        // The picker is rebuilt on every tap and then reset to the current moment before showing.
        initTimePicker(firedrill_time);//初始化弹出时间控件
        Calendar selectedDate = Calendar.getInstance();
        pvTime.setDate(selectedDate);//设置选中的时间
        pvTime.show();
    }

    /**
     * 初始化弹出时间控件
     * @param txt
     */
    private void initTimePicker(final TextView txt) {
        //选中的时间
        Calendar selectedDate = Calendar.getInstance();
        //开始时间
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 11 is December and the selectable range runs from 28
        // December 1900 to 28 December 2300.
        startDate.set(1900, 11, 28);
        //结束时间
        Calendar endDate = Calendar.getInstance();
        endDate.set(2300, 11, 28);
        //时间选择器
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String now = df.format(new Date());
                // The field receives date and time in getTime's format, and that text is what
                // setcommit sends.
                txt.setText(getTime(date));

            }
        })
                //显示年月日时分秒
                .setType(TimePickerView.Type.ALL)
                .setLabel("年","月","日","时","分","秒")
                .setDividerColor(Color.DKGRAY)
                .setContentSize(16)
                .setDate(selectedDate)//选中的时间
                .setRangDate(startDate,endDate)//开始结束时间
                .build();
    }
    /**
     * 格式化时间
     * @param date
     * @return
     */
    private String getTime(Date date) {
        // The pattern gives a 19-character value with 24-hour hours, and a new formatter is made
        // on each call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
    /**
     * 提交演练信息
     * @param view
     */
    @Event(R.id.commit)
    private void setcommit(View view){
        //获取演练主题
        String firedrill_name=firedrill_theme.getText().toString().trim();
        // Theme is checked before time; the first empty field shows its toast and stops the
        // submission.
        if(StringUtils.isEmpty(firedrill_name)){
            showCustomToast("请输入演练主题");
            return;
        }
        //演练时间
        String drill_time=firedrill_time.getText().toString().trim();
        if(StringUtils.isEmpty(drill_time)){
            showCustomToast("请选择演练时间");
            return;
        }

        EGRequestParams params=new EGRequestParams();
        params.addBodyParameter("theme",firedrill_name);//演练主题
        params.addBodyParameter("time",drill_time);//演练时间
        // The whole list, add tile included, is passed to ImageUtil.getImages to build the images
        // value.
        params.addBodyParameter("images",ImageUtil.getImages(list));//附件
        HttpUtil.post(this,UrlConfig.SCHOOL_FIRE_DRILL_SAVE,params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // Only success is handled: a toast, then the screen closes; complete does nothing,
                // so the form stays open when the request does not succeed.
                showSuccess("提交成功");
                finish();
            }

            @Override
            public void complete(String msg) {

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first, so codes other than 345 and 346 are left
        // entirely to it.
        super.onActivityResult(requestCode, resultCode, data);
        //选择视频
        if (requestCode == 346) {
            if (data != null) {
                Bundle bundles = data.getExtras();
                if (bundles != null) {
                    String fileUrl = bundles.getString("fileUrl");
                    if (!StringUtils.isEmpty(fileUrl)) {
                        File file = new File(fileUrl);
                        upFile(file,"视频上传成功");
                    }
                }
            }
        }
        //选择文件
        else if (requestCode == 345) {
            // The file branch needs RESULT_OK and a uri, which FileUtil.getPath turns into a local
            // path before upload.
            if (data != null && resultCode == Activity.RESULT_OK) {
                if (data.getData() != null) {
                    // Without external storage the user is told and nothing is uploaded.
                    if (!FileUtil.isSdcardExist()) {
                        showCustomToast("SD卡不可用,请检查");
                    } else {
                        Uri originalUri = data.getData();        //获得文件的uri
                        String path = FileUtil.getPath(this,originalUri);
                        File file = new File(path);
                        // Uses the overload with no tip, so a picked file gives no success toast.
                        upFile(file);
                    }
                }
            }

        }
    }
    //************************************************************************************************************************
    /**
     * 附件图片类
     */
    private class MyViewHolder extends BaseViewHolder {
        /**
         * The tile image, showing the add icon, a loaded picture, or a video or document icon.
         */
        private ImageView addico;
        /**
         * Delete button, visible only on real attachments.
         */
        private ImageView delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            addico=(ImageView)itemView.findViewById(R.id.addico);
            delete=(ImageView)itemView.findViewById(R.id.delete);
        }
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
        @Override
        public void onClick(View v) {
        }
    }
}
