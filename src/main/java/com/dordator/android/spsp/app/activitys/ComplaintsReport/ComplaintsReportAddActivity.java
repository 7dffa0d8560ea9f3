/*
 * Collects a complaint or crime report (type, title, detail text, photos and videos) and posts it
 * to the server in one request. Two grids are each backed by a list whose last entry is an add
 * tile. Tapping a tile records its index and list in witch and type, then opens a picker. The
 * picked file comes back through takeSuccess for photos or onActivityResult for videos, and both
 * pass it to upFile. upFile uploads the file and either inserts the returned URL before the add
 * tile or overwrites the tapped tile's URL. commitMessage validates the form in a fixed order,
 * joins each list's URLs with strImg, posts the report and closes the screen on success.
 */
package com.dordator.android.spsp.app.activitys.ComplaintsReport;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 功能：投诉举报添加
 */
@ContentView(R.layout.activity_complaints_report_add)
public class ComplaintsReportAddActivity extends BaseTackPhotoActivity {

    //region 控件
    @ViewInject(R.id.Add1recyclerView)
    private RecyclerView Add1recyclerView;
    @ViewInject(R.id.AddrecyclerView)
    private RecyclerView AddrecyclerView;
    @ViewInject(R.id.edt_title)
    private EditText edt_title;
    @ViewInject(R.id.edt_type)
    private TextView edt_type;
    @ViewInject(R.id.content)
    private EditText content;

    /**
     * Each list keeps its add tile as the last entry, with uploaded items before it in display
     * order. init puts one shared ImageModel into both lists as that tile, and uploads insert at
     * size() - 1, so the add tile stays last.
     */
    private List<ImageModel> movList;
    private List<ImageModel> picList;
    /**
     * Index of the tapped tile and the list it belongs to (type 0 photos, 1 videos). upFile
     * reads both when it sends the file, to decide where the returned URL goes.
     */
    private int witch = 0;
    private int type = 0;
    //endregion

    //region 初始化
    private class MyViewHolder extends BaseViewHolder {

        private ImageView addico;
        private ImageView delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            addico = (ImageView) itemView.findViewById(R.id.addico);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }

        /**
         * The holder's own click handlers do nothing; taps are handled only by the listeners that
         * onBindData sets on addico and delete.
         */
        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {

            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Builds both lists and wires each grid to its own delegate. The two delegates differ only in
     * the list they read, the type they record (0 or 1), the picker they open and how a filled
     * tile is drawn.
     */
    @Override
    protected void init() {
        picList = new ArrayList<>();
        movList = new ArrayList<>();
        ImageModel model = new ImageModel();
        model.setIsAdd(true);
        picList.add(model);
        movList.add(model);
        AddrecyclerView.setDataSource(picList);
        AddrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        AddrecyclerView.setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(ComplaintsReportAddActivity.this).inflate(R.layout.list_item_picture, parent, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder viewHolder, final int i) {
                final MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
                final ImageModel model = picList.get(i);
                // The add tile never shows a delete button, so it cannot be removed and each list
                // always keeps at least one entry.
                if (model.isAdd()) {
                    myViewHolder.addico.setImageResource(R.drawable.addpic);
                    myViewHolder.delete.setVisibility(View.INVISIBLE);
                    myViewHolder.addico.setEnabled(true);
                    myViewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the add tile of [A, B, add] stores witch = 2, the last
                            // index, which upFile later reads as a request to insert a new photo.
                            witch = i;
                            type = 0;
                            addPic("");
                        }
                    });
                } else {
                    // Photo tiles load the uploaded image from the server, while video tiles in
                    // the grid below always show a fixed icon.
                    ImageUtil.ShowIamge(myViewHolder.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                    myViewHolder.delete.setVisibility(View.VISIBLE);
                    myViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes by the index captured when this tile was bound, then hands
                            // the list back so the grid redraws with shifted positions.
                            picList.remove(i);
                            AddrecyclerView.setDataSource(picList);
                        }
                    });
                    myViewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            witch = i;
                            type = 0;
                            // Tapping an existing photo passes its stored URL and points witch at
                            // it, so the upload result replaces that tile's URL instead of adding
                            // a tile.
                            addPic(model.getUrl());
                        }
                    });
                }
            }
        });
        Add1recyclerView.setDataSource(movList);
        Add1recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        Add1recyclerView.setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(ComplaintsReportAddActivity.this).inflate(R.layout.list_item_picture, parent, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder viewHolder, final int i) {
                final MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
                final ImageModel model = movList.get(i);
                if (model.isAdd()) {
                    myViewHolder.addico.setImageResource(R.drawable.addpic);
                    myViewHolder.delete.setVisibility(View.INVISIBLE);
                    myViewHolder.addico.setEnabled(true);
                    myViewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            witch = i;
                            type = 1;
                            addMov("");
                        }
                    });
                } else {
                    myViewHolder.addico.setImageResource(R.drawable.videopic);
                    myViewHolder.delete.setVisibility(View.VISIBLE);
                    myViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            movList.remove(i);
                            Add1recyclerView.setDataSource(movList);
                        }
                    });
                    myViewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            witch = i;
                            type = 1;
                            addMov(model.getUrl());
                        }
                    });

                }
            }
        });
    }
    //endregion

    //region 点击事件
    //举报类型
    @Event(R.id.edt_type)
    private void type(View view) {
        // The result that onActivityResult handles with type "cards_type" puts the chosen label
        // into edt_type.
        startActivityForResult(ComplaintsReportCategoryActivity.class, "举报类型", null);
    }

    //提交
    @Event(R.id.tv_commit)
    private void commitMessage(View view) {
        // Checks run in a fixed order and stop at the first failure with a toast: type, title,
        // content, at least one photo, then the video count. Nothing is sent until all of them
        // pass, and category is always "2".
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("category", "2");
        // This local type shadows the field of the same name, so the tile type that upFile reads
        // is left unchanged.
        String type = edt_type.getText().toString();
        if (StringUtils.isEmpty(type)) {
            showCustomToast("请选择举报类型");
        } else {
            // Labels map to recType 1, 2 and 3; any other non-empty text passes the check but
            // sends no recType at all.
            if (type.equals("投诉警员")) {
                params.addBodyParameter("recType", "1");
            } else if (type.equals("举报犯罪")) {
                params.addBodyParameter("recType", "2");
            } else if (type.equals("其他")) {
                params.addBodyParameter("recType", "3");
            }
            String title = edt_title.getText().toString().trim();
            if (StringUtils.isEmpty(title)) {
                showCustomToast("请输入标题");
            } else if (EmojiUtils.containsEmoji(title)) {
                showCustomToast("标题不能输入表情，请重新输入");
            } else {
                String content1 = content.getText().toString().trim();
                if (StringUtils.isEmpty(content1)) {
                    showCustomToast("请输入详细内容");
                } else if (content1.length() > 200) {
                    showCustomToast("详细内容不超过200个字符");
                } else if (EmojiUtils.containsEmoji(content1)) {
                    showCustomToast("详细内容不能输入表情，请重新输入");
                } else {
                    // The add tile is always present, so a size of 1 means no photo has been
                    // uploaded yet.
                    if (picList.size() <= 1) {
                        showCustomToast("请至少上传一张照片！");
                    } else {
                        // strImg leaves out the add tile from picList here, before the video count is
                        // checked.
                        params.addBodyParameter("images", strImg(picList));
                        // The size counts the add tile too, so the request is refused once the
                        // list holds four entries.
                        if (movList.size() > 3) {
                            showCustomToast("最多可以上传三段视频");
                        } else {
                            params.addBodyParameter("title", title);
                            params.addBodyParameter("content", content1);
                            params.addBodyParameter("videos", strImg(movList));
                            // On success a message is shown and the activity closes; complete does
                            // nothing here.
                            HttpUtil.post(ComplaintsReportAddActivity.this, UrlConfig.COMPLAINTS_REPORT_ADD, params, new HttpUtil.Ok() {
                                @Override
                                public void success(String result) {
                                    showSuccess("数据保存成功");
                                    finish();
                                }

                                @Override
                                public void complete(String result) {
                                }
                            });
                        }
                    }
                }
            }
        }
    }
    //endregion

    //region 添加图片
    private void addPic(String url) {
        FileUtil.showSelectDialog(ComplaintsReportAddActivity.this, url);
    }
    //endregion

    //region 添加视频
    private void addMov(String url) {
        FileUtil.showSelectVideoDialog(this, url);
    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with data is handled. It carries either the chosen report type or a
        // picked video path.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if ("cards_type".equals(bundle.getString("type"))) {
                edt_type.setText(bundle.getString("name"));
            } else {
                String url = bundle.getString("fileUrl");
                if (!StringUtils.isEmpty(url)) {
                    // With one video [V, add] the size is 2. Tapping add sets witch = 1 = size -
                    // 1, so a second video is refused, while tapping V sets witch = 0 and its
                    // replacement is allowed.
                    if (movList.size() > 1 && witch == movList.size() - 1) {
                        showCustomToast("只能上传一个视频！");
                    } else {
                        File file = new File(url);
                        upFile(file, "视频上传成功");
                    }
                }
            }
        }

    }

    //region 销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    //endregion

    //region 文件上传
    private void upFile(File file, final String tip) {
        // Uploads one file uncompressed and stores the returned string as a tile URL in the list
        // chosen by type.
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("fileName", file);
        para.addBodyParameter("isCompress", "false");
        // type, the list and the target tile are captured now, so a tap on another tile before the
        // response arrives does not send the result elsewhere.
        final int upType = type;
        final List<ImageModel> upList = type == 0 ? picList : movList;
        // A witch below the add tile's index picks an existing tile to overwrite, and a witch at
        // that index yields null and a new tile. For picList [A, B, add] the size is 3, so witch 1
        // gives B, while witch 2 gives null and the list becomes [A, B, new, add].
        final ImageModel target = witch < upList.size() - 1 ? upList.get(witch) : null;
        HttpUtil.post(ComplaintsReportAddActivity.this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                if (upType == 0) {
                    if (target == null) {
                        ImageModel model = new ImageModel();
                        model.setUrl(result);
                        model.setIsAdd(false);
                        // Inserting at size() - 1 places the new tile just before the add tile.
                        picList.add(picList.size() - 1, model);
                        AddrecyclerView.setDataSource(picList);
                    } else {
                        target.setUrl(result);
                        AddrecyclerView.setDataSource(picList);
                    }
                } else {
                    if (target == null) {
                        ImageModel model = new ImageModel();
                        model.setUrl(result);
                        model.setIsAdd(false);
                        movList.add(movList.size() - 1, model);
                        Add1recyclerView.setDataSource(movList);
                    } else {
                        target.setUrl(result);
                        Add1recyclerView.setDataSource(movList);
                    }
                }
                // The toast text comes from the caller and differs for photos and videos.
                showCustomToast(tip);

            }

            @Override
            public void complete(String result) {

            }
        });
    }
    //endregion

    //region 将照片的路径拼成字符串
    private String strImg(List<ImageModel> imageModels) {
        String imageStr = "";
        //跳过末尾的添加按钮项
        int count = imageModels.size() - 1;
        // For [A, B, add] count is 2, which gives "A,B" with no trailing comma. A list holding
        // only the add tile gives an empty string.
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                imageStr += imageModels.get(i).getUrl();
            } else {
                imageStr += imageModels.get(i).getUrl() + ",";
            }
        }
        return imageStr;
    }
    //endregion

    @Override
    public void takeSuccess(String imgURL) {
        super.takeSuccess(imgURL);

        // With three photos [A, B, C, add] the size is 4. Tapping add leaves witch = 3, so a
        // fourth photo is refused, while replacing A, B or C still uploads.
        if (picList.size() > 3 && witch == picList.size() - 1) {
            showCustomToast("最多可上传3张照片");
        } else {
            File file = new File(imgURL);
            upFile(file, "照片上传成功");
        }
    }

}
