/*
 * Collects a school safety report form, uploads each attachment as soon as it is picked or
 * recorded, and posts the whole form once every text field is filled. The attachment grid is
 * backed by list, whose last element stays an "add" placeholder. Each upload either goes in just
 * before that placeholder or replaces the item at index witch, depending on which cell was tapped
 * last. Picked files, recorded media and the chosen type or scope come back through
 * onActivityResult. It routes them by request code, either to upFile or to the type and scope
 * fields. Each upload response string becomes an item's url, and the list is handed to
 * ImageUtil.getImages when the form is posted.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.HiddenDangerReport;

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

@ContentView(R.layout.activity_dailround_check_add)
public class HiddenDangerAddActivity extends BaseTackPhotoActivity  {

    //附件列表
    @ViewInject(R.id.fjrecyclerView)
    private RecyclerView fjrecyclerView;
    //附件集合
    private List<ImageModel> list;
    /**
     * Compared case-sensitively against the text after the last dot of an attachment url to choose
     * a thumbnail; "JPG" would not match.
     */
    private String[] imgtype = {"png","jpg","bmp","jpeg","gif"};
    private String[] videotype = {"mp4","3gp"};
    //宣传主题
    @ViewInject(R.id.safedu_theme)
    private EditText safedu_theme;
    //开展时间
    @ViewInject(R.id.safedu_time)
    private TextView safedu_time;
    //活动类型
    @ViewInject(R.id.activitytype)
    private TextView activitytype;
    //面向范围
    @ViewInject(R.id.safedu_fanwei)
    private TextView safedu_fanwei;
    //参与人次
    @ViewInject(R.id.safedu_joinnum)
    private EditText safedu_joinnum;
    //备注
    @ViewInject(R.id.safeedu_beizhu)
    private EditText safeedu_beizhu;
    //负责人
    @ViewInject(R.id.safeedu_person)
    private EditText safeedu_person;
    //标记上传时新增 = list.size()-1位置穿新过来的图片
    private int witch = 0;
    /**
     * Read once when the activity is created, so the date picker always opens at that day, not at
     * a previously chosen date.
     */
    private Calendar calendar = Calendar.getInstance();
    private Dialog dialog1 = null;
    /**
     * Set by the date picker; setcommit reads the displayed text into a local of the same name
     * instead of this field.
     */
    private String time;
    /**
     * Filled only in onActivityResult from the picker screens' "id" extra and sent as activityType
     * and scope on submit.
     */
    private String activitytypeid,fanweiid;

    @Override
    protected void init(){
        //初始化
        list = new ArrayList<ImageModel>();
        // The placeholder has no url and isAdd true; no delete button is shown for it, so it
        // cannot be removed and remains the last item.
        ImageModel m = new ImageModel();
        m.setIsAdd(true);
        list.add(m);

        fjrecyclerView.setDataSource(list);
        // Three attachments per row.
        fjrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(HiddenDangerAddActivity.this, 3));
        fjrecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View v = LayoutInflater.from(HiddenDangerAddActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder(v);
            }
            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int position) {
                MyViewHolder holder = (MyViewHolder)baseViewHolder;
                final ImageModel m = list.get(position);
                if(m.isAdd()){
                    holder.addico.setImageResource(R.drawable.addpic);
                    holder.delete.setVisibility(View.INVISIBLE);
                    holder.addico.setEnabled(true);
                    //添加新图片
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The placeholder sits at list.size()-1, so setting witch here makes
                            // the next successful upload append a new item.
                            witch = position;
                            addFile("");
                        }
                    });
                }else{
                    final String url =  UrlConfig.BASE_IMAGE_URL+ m.getUrl();
                    // Splits on dots so the last piece is the extension; for ".../a.jpg" that is
                    // "jpg" and the image is loaded, "mp4" shows the video icon, and a url with no
                    // dot yields the whole url, which falls to the document icon.
                    final String[] s =url.split("\\.");
                    if(s != null && s.length > 0 && s[s.length-1] != null) {
                        if (s[s.length - 1].equals(imgtype[0]) || s[s.length - 1].equals(imgtype[1]) || s[s.length - 1].equals(imgtype[2])|| s[s.length - 1].equals(imgtype[3])|| s[s.length - 1].equals(imgtype[4])) {
                            ImageUtil.ShowIamge(holder.addico, url);
                        } else if(s[s.length - 1].equals(videotype[0])  || s[s.length - 1].equals(videotype[1]) ){
                            holder.addico.setImageResource(R.drawable.videopic);
                        }else{
                            holder.addico.setImageResource(R.drawable.wordpic);
                        }
                    }
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // witch is kept pointing at the same item after removal. With
                            // [A,B,C,+], witch 3 and B deleted, witch becomes 2, still the
                            // placeholder. If the deleted item was witch itself, it is moved to
                            // the placeholder so the next upload appends.
                            list.remove(position);
                            if(witch > position){
                                witch--;
                            }else if(witch == position){
                                witch = list.size()-1;
                            }
                            fjrecyclerView.setDataSource(list);
                        }
                    });
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping an existing attachment makes it the target, so a later
                            // upload started without tapping the add cell replaces this item
                            // instead of appending.
                            witch = position;
                            //查看附件
                            AttachmentUtils.show(HiddenDangerAddActivity.this,HiddenDangerAddActivity.this,UrlConfig.BASE_IMAGE_URL+m.getUrl(),s[s.length - 1],System.currentTimeMillis()+"."+s[s.length - 1]);
                        }
                    });
                }
            }
        });
    }
    @Override
    public void takeSuccess(String s) {
        // upToast is set before upFile so that a successful camera upload shows a confirmation.
        super.takeSuccess(s);
        File file = new File(s);
        //上传附件
        upToast = "附件上传成功";
        upFile(file);
    }
    /**
     * 添加附件
     * */
    private void addFile(String s){
        FileUtil.showSelectFiles(this,s);
    }
    /**
     * One-shot success message consumed by the next upFile call; uploads from request code 345
     * leave it null and show no confirmation.
     */
    private String upToast;
    /**
     * 上传附件，新增时放在添加按钮之前，否则替换当前位置的附件
     * */
    private void upFile(File file){
        // Copied and cleared up front so the message belongs to this upload only and cannot leak
        // into a later one.
        final String toast = upToast;
        upToast = null;
        // File.length() returns 0 both for an empty file and for a path that does not exist, so
        // both get the "too short" toast.
        if(file.length() == 0){
            showCustomToast("拍摄时间过短，请重新上传！");
        }else{
            // The limit is checked on the exact byte length, so anything over 20 MB is refused.
            if(file.length()>20L*1024*1024 ){
                showCustomToast("请上传20M以内的附件！");
            }else {
                // The file goes up uncompressed; the server's response body is stored as the
                // attachment url.
                EGRequestParams egRequestParams = new EGRequestParams();
                egRequestParams.addBodyParameter("fileName", file);
                egRequestParams.addBodyParameter("isCompress", "false");
                HttpUtil.post(HiddenDangerAddActivity.this, UrlConfig.UP_LOAD_FILE, egRequestParams, new HttpUtil.Ok() {
                    @Override
                    public void success(String data) {
                        if(toast != null){
                            showCustomToast(toast);
                        }
                        //判断是否是最后一条
                        if(witch==list.size()-1){
                            ImageModel m = new ImageModel();
                            m.setUrl( data);
                            m.setIsAdd(false);
                            //添加到最后一条之前
                            list.add(list.size() - 1, m);
                            fjrecyclerView.setDataSource(list);
                        }else{
                            //替换当前位置的附件
                            list.get(witch).setUrl(data);
                            fjrecyclerView.setDataSource(list);
                        }
                    }

                    @Override
                    public void complete(String data) {

                    }
                });
            }
        }
    }
    /**
     * Click and long-click are no-ops here; the cell behaviour is attached per position in
     * onBindData.
     */
    private class MyViewHolder extends BaseViewHolder {
        private ImageView addico;
        private ImageView delete;
        public MyViewHolder(View itemView) {
            super(itemView);
            addico =(ImageView) itemView.findViewById(R.id.addico);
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

    //选择开展时间
    @Event(R.id.safedu_time)
    private void setrl_safedu_time(View view){
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so one is added, and month and day are zero-padded to
                // two digits. monthOfYear 2 and dayOfMonth 5 give year+"-03-05"; monthOfYear 10
                // and day 12 give year+"-11-12".
                if(monthOfYear+1 > 9){
                    if(dayOfMonth > 9){
                        time = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                        safedu_time.setText(time);
                    }else{
                        time = year+"-"+(monthOfYear+1)+"-0"+dayOfMonth;
                        safedu_time.setText(time);
                    }
                }else{
                    if(dayOfMonth > 9){
                        time = year+"-0"+(monthOfYear+1)+"-"+dayOfMonth;
                        safedu_time.setText(time);
                    }else{
                        time =  year+"-0"+(monthOfYear+1)+"-0"+dayOfMonth;
                        safedu_time.setText(time);
                    }
                }
            }
        };
        // A new dialog is created on every tap, starting from the activity's creation date.
        dialog1 = new DatePickerDialog(HiddenDangerAddActivity.this, dateListener, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }
    //选择活动类型
    @Event(R.id.activitytype)
    private void setrl_safedu_activitytype(View view){
        // The chosen value comes back to onActivityResult, where the requestCode 1 branch tells
        // type from scope by the "type" extra.
        startActivityForResult(SafeduType.class,"活动类型",null);
    }

    //选择面向范围
    @Event(R.id.safedu_fanwei)
    private void setrl_safedu_fanwei(View view){
        startActivityForResult(SafeduFanwei.class,"面向范围",null);
    }
    //发布
    @Event(R.id.commit)
    private void setcommit(View view){
        //宣传主题不为空
        String theme = safedu_theme.getText().toString().trim();
        // Fields are checked in order and the first empty one stops the submit with its own toast,
        // so only one message is shown at a time.
        if(StringUtils.isEmpty(theme)){
            showCustomToast("请输入宣传主题");
        }else{
            //开展时间不为空
            String time = safedu_time.getText().toString().trim();
            if(StringUtils.isEmpty(time)){
                showCustomToast("请选择开展时间");
            }else{
                //活动类型不能为空
                String activitytype1 = activitytype.getText().toString().trim();
                // Only the displayed name is checked; the id actually sent comes from
                // activitytypeid.
                if(StringUtils.isEmpty(activitytype1)){
                    showCustomToast("请选择活动类型");
                }else{
                    //面向范围不能为空
                    String safedu_fanwei1 = safedu_fanwei.getText().toString().trim();
                    if(StringUtils.isEmpty(safedu_fanwei1)){
                        showCustomToast("请选择面向范围");
                    }else{
                        //参与人数不能为空
                        String safedu_joinnum1 = safedu_joinnum.getText().toString().trim();
                        if(StringUtils.isEmpty(safedu_joinnum1)){
                            showCustomToast("请输入参与人数");
                        }else{
                            //负责人不能为空
                            String safeedu_person1 = safeedu_person.getText().toString().trim();
                            if(StringUtils.isEmpty(safeedu_person1)){
                                showCustomToast("请输入负责人");
                            }else{
                                //安全教育主要内容不能为空
                                String safeedu_beizhu1 = safeedu_beizhu.getText().toString().trim();
                                if(StringUtils.isEmpty(safeedu_beizhu1)){
                                    showCustomToast("请输入安全教育主要内容");
                                }else{
                                    //提交
                                    EGRequestParams egRequestParams = new EGRequestParams();
                                    egRequestParams.addBodyParameter("theme", theme);
                                    egRequestParams.addBodyParameter("time", time);
                                    egRequestParams.addBodyParameter("activityType", activitytypeid);
                                    egRequestParams.addBodyParameter("scope", fanweiid);
                                    egRequestParams.addBodyParameter("joinNum", safedu_joinnum1);
                                    egRequestParams.addBodyParameter("principal", safeedu_person1);
                                    egRequestParams.addBodyParameter("content", safeedu_beizhu1);
                                    // The whole list, including the placeholder, is passed for
                                    // ImageUtil to turn into the images value.
                                    egRequestParams.addBodyParameter("images", ImageUtil.getImages(list));
                                    HttpUtil.post(HiddenDangerAddActivity.this, UrlConfig.SCHOOL_HIDDEN_DANGER_SAVE, egRequestParams, new HttpUtil.Ok() {
                                        @Override
                                        public void success(String data) {
                                            // The screen closes only after the server reports
                                            // success; on failure it stays open with the form
                                            // intact.
                                            showSuccess("提交成功");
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
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 346 carry a file path in the "fileUrl" extra; resultCode is
        // not checked, so any result that has the extra triggers an upload.
        if(requestCode==346){

            if(data != null){
                Bundle bundle = data.getExtras();
                if(bundle != null){
                    String s = bundle.getString("fileUrl");
                    if(!StringUtils.isEmpty(s)){
                        File file = new File(s);
                        //上传附件
                        upToast = "视频上传成功";
                        upFile(file);
                    }
                }
            }
        }else if(requestCode==345) {
            // Request code 345 needs RESULT_OK and a content Uri, which FileUtil.getPath turns
            // into a file path.
            if (data != null&&resultCode==RESULT_OK) {
                if(data.getData()!=null){
                    // Checked before resolving the Uri, so nothing is uploaded when external
                    // storage is unavailable.
                    if(!FileUtil.isSdcardExist()){
                        showCustomToast("SD卡不可用,请检查");
                    }else{
                        Uri uri = data.getData();
                        String path=FileUtil.getPath(this,uri);
                        // Unlike the other two upload paths, upToast is not set here, so this
                        // upload shows no confirmation.
                        File file = new File(path);
                        //上传附件
                        upFile(file);
                    }
                }
            }
        }else if(requestCode==1){
            //选择活动类型或面向范围
            if(data != null){
                Bundle bundle = data.getExtras();
                if(bundle != null){
                    String s = bundle.getString("type");
                    // The picker screens say which field they fill through the "type" extra; any
                    // other value is ignored, and the two screens use different name keys.
                    if("SafeduType".equals(s)){
                        activitytype.setText(bundle.getString("typename"));
                        activitytypeid = bundle.getString("id");
                    }else if("SafeduFanwei".equals(s)){
                        fanweiid = bundle.getString("id");
                        safedu_fanwei.setText(bundle.getString("fanweiname"));
                    }
                }
            }
        }
    }
}
