/*
 * Builds a daily operating log: a business condition, an optional abnormal description and up to
 * three uploaded photos. The condition comes back from ConditionActivity through onActivityResult,
 * which stores ConditionID and toggles the description section. Photos sit in picList, shown as a
 * three-column grid whose last cell is an "add" placeholder. Tapping a cell records its position
 * in witch and opens the selection dialog; takeSuccess then calls upFile, whose upload response
 * adds or replaces a list entry. commitLog validates the form, joins the photo URLs with strImg
 * and posts everything to LOG_ADD.
 */
package com.dordator.android.spsp.app.activitys.tehang.entertainment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.EmojiUtils;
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

/**
 * 经营日志添加
 */
@ContentView(R.layout.activity_entertainment_log_add)
public class EntertainmentLogAddActivity extends BaseTackPhotoActivity {


    @ViewInject(R.id.log_yingye)
    private TextView log_yingye;
    @ViewInject(R.id.log_description)
    private EditText log_description;
    @ViewInject(R.id.LogrecyclerView)
    private RecyclerView LogrecyclerView;
    @ViewInject(R.id.ll_ycsm)
    private LinearLayout ll_ycsm;
    // 经营情况
    private int  ConditionID;
    // 上传图片的list集合
    private List<ImageModel> picList;
    // 主健ID
    private String enterpriseRefId;
    // 上传图片以及拍照时要用的参数
    private int witch = 0;
    /**
     * witch holds the position of the cell last tapped and is read by takeSuccess and upFile; when
     * it equals the placeholder's position, a new photo is added.
     */
    private int type = 0;

    @Override
    protected void init() {

        Bundle bunde=this.getIntent().getExtras();//获取传来的包裹
        if (bunde!=null){
            enterpriseRefId=bunde.getString("enterpriseRefId");//获取map里面的值
        }
        // The list always ends with exactly one placeholder whose isAdd is true; strImg, the
        // photo-count checks and the insert in upFile all rely on it being last.
        picList = new ArrayList<>();
        ImageModel model = new ImageModel();
        model.setIsAdd(true);
        picList.add(model);
        LogrecyclerView.setDataSource(picList);
        // Three columns, so the placeholder plus up to three photos wrap onto a second row.
        LogrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        LogrecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(EntertainmentLogAddActivity.this).inflate(R.layout.list_item_picture, parent, false);
                MyViewHolder duty_holder = new MyViewHolder(view);
                return duty_holder;
            }
            @Override
            public void onBindData(BaseViewHolder holder, final int i) {

                final MyViewHolder itemViewHolder = (MyViewHolder) holder;
                // The position i is fixed when the cell is bound, and the click handlers below
                // capture it.
                final ImageModel p = picList.get(i);
                if (p.isAdd()) {
                    itemViewHolder.addico.setImageResource(R.drawable.addpic);
                    itemViewHolder.delete.setVisibility(View.INVISIBLE);
                    itemViewHolder.addico.setEnabled(true);
                    itemViewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // type 0 lets the upload result in upFile update the list; an empty
                            // URL tells the dialog there is no current picture.
                            witch = i;
                            type = 0;
                            addPic("");
                        }
                    });
                }
                else {
                    ImageUtil.ShowIamge(itemViewHolder.addico, UrlConfig.BASE_IMAGE_URL + p.getUrl());
                    itemViewHolder.delete.setVisibility(View.VISIBLE);
                    itemViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removes by the bound position, then resets the data source so every
                            // cell is rebound with fresh positions and the placeholder stays last.
                            picList.remove(i);
                            LogrecyclerView.setDataSource(picList);
                        }
                    });
                    itemViewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping an existing photo passes its URL to the dialog; a later
                            // upload replaces this entry instead of adding one.
                            witch = i;
                            addPic(p.getUrl());
                        }
                    });
                }
            }
        });
    }

    @Event(R.id.ll_yingye)
    private void YingYe(View v){ // 营业情况
        startActivityForResult(ConditionActivity.class, "营业情况", (Bundle) null);
    }

    @Event(R.id.ll_commit_log)
    private void commitLog(View v){ // 提交日志

        EGRequestParams params = new EGRequestParams();
        String log_yy = log_yingye.getText().toString().trim();
        String log_des = log_description.getText().toString().trim();
        //验证营业状况
        if (StringUtils.isEmpty(log_yy)) {
            showCustomToast("请选择营业状况");
        } else {
            // The description rules apply only when ConditionID is 1; each failing check shows a
            // toast and returns before any request is built.
            if (ConditionID == 1) {
                //验证异常描述
                if (StringUtils.isEmpty(log_des)) {
                    showCustomToast("请输入异常描述");
                    return;
                }
                // String.length counts UTF-16 units, so characters outside the Basic Multilingual
                // Plane count as two toward the 200 limit.
                if (log_des.length() > 200) {
                    showCustomToast("异常说明最多输入200字符");
                    return;
                }

                if (EmojiUtils.containsEmoji(log_des)) {
                    showCustomToast("异常描述不能输入表情");
                    return;
                }
                params.addBodyParameter("suspiciousRemarks", log_des);
            }
            // Sent as text, for example "1" for abnormal, or "0" if no condition result ever
            // arrived.
            params.addBodyParameter("isSuspicious", ConditionID + "");
            // A size of 1 means only the placeholder is present, so at least one real photo is
            // required.
            if (picList.size() <= 1) {
                showCustomToast("请至少上传一张照片");
            } else {
                // 拼接图片地址
                params.addBodyParameter("images", strImg(picList));
                params.addBodyParameter("enterpriseRefId",enterpriseRefId);
                HttpUtil.post(this, UrlConfig.LOG_ADD, params, new HttpUtil.Ok() {
                    @Override
                    public void success(String s) {
                        showSuccess("数据提交成功");
                        finish();
                    }

                    @Override
                    public void complete(String s) {

                    }
                });
            }
        }
    }
    private void addPic(String url) {
        FileUtil.showSelectDialog(EntertainmentLogAddActivity.this, url);
    }
    /**
     * 将list集合内的图片地址用逗号拼接（不含最后的添加项）
     */
    private String strImg(List<ImageModel> list){
        // Example: photos a, b, c plus the placeholder give size 4; i=0 and 1 append "a," and
        // "b,", i=2 appends "c", and i=3 is skipped, giving "a,b,c". A list holding only the
        // placeholder yields "".
        String images = "";
        for (int i = 0; i < list.size(); i++) {
            if (i==list.size()-2){
                images += list.get(i).getUrl();
            }else if ( i < list.size() - 2) {
                images += list.get(i).getUrl() + ",";
            }
        }
        return images;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1 is handled, and only when the returned bundle has type
        // "IsCondition"; other results leave the condition unchanged.
        if (requestCode == 1) {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String type = bundle.getString("type");
                    if ("IsCondition".equals(type)) {
                        ConditionID = bundle.getInt("ConditionID");
                        // A ConditionID of 1 shows the description section, which matches the
                        // extra checks commitLog applies in that case.
                        if (ConditionID == 1) {
                            ll_ycsm.setVisibility(View.VISIBLE);
                        } else {
                            ll_ycsm.setVisibility(View.GONE);
                        }
                        log_yingye.setText(bundle.getString("Condition"));
                    }
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    private void upFile(File file){
        // The size is compared in bytes against 2 MB, so anything above 2 MB is rejected.
        if (file.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            EGRequestParams para = new EGRequestParams();
            // The File object itself is added as the body parameter, together with an isCompress
            // flag set to false.
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");
            // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
            final ImageModel target = witch < picList.size() - 1 ? picList.get(witch) : null;
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String fileurl) {
                    if(type==0){
                        // No target means the placeholder was tapped. Inserting at size-1 keeps
                        // the placeholder last; otherwise the tapped entry's URL is replaced.
                        if(target==null){
                            ImageModel model=new ImageModel();
                            model.setUrl(fileurl);
                            model.setIsAdd(false);
                            // Example: with photos a, b and the placeholder (size 3), the new
                            // entry goes to index 2 and the placeholder moves to index 3.
                            picList.add(picList.size()-1,model);
                            LogrecyclerView.setDataSource(picList);
                        }else{
                            target.setUrl(fileurl);
                            LogrecyclerView.setDataSource(picList);
                        }
                    }
                    // The success toast shows for every successful upload, even when type is not 0
                    // and the list is left unchanged.
                    showCustomToast("图片上传成功");
                }

                @Override
                public void complete(String s) {
                }
            });
        }
    }

    @Override
    public void takeSuccess(String file) {
        super.takeSuccess(file);
        // The size includes the placeholder, so a size of 4 means three pictures already exist; at
        // that point only adding a new one is blocked, replacing one is still allowed.
        if (picList.size() > 3 && witch == picList.size() - 1) {
            showCustomToast("照片最多可上传3张");
        } else {
            /**
             * 调用上传方法，上传图片
             */
            File myfile = new File(file);
            upFile(myfile);
        }
    }

    /**
     * Holds the picture and delete icons of list_item_picture; its own click methods do nothing,
     * because onBindData attaches the real listeners to each icon.
     */
    private class MyViewHolder extends BaseViewHolder {
        private ImageView addico, delete;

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

}
