/*
 * Collects a help request made of a category, a title, a body, up to three photos and one video,
 * and posts it to the server. init builds two three-column grids over picList and movList, and
 * each list ends in an add tile. Tapping a tile stores its index in witch and the media kind in
 * type, then opens a picker. Photo picks return through takeSuccess and video picks through
 * onActivityResult. Both paths call upFile, which uploads the file and writes the returned URL
 * into the list that witch and type select. commitM validates the form and sends the URLs as
 * comma-joined strings.
 */
package com.dordator.android.spsp.app.activitys.ConsultHelpe;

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

@ContentView(R.layout.activity_soncult_help_add)
public class ConsultHelpAddActivity extends BaseTackPhotoActivity {

    @ViewInject(R.id.et_type)
    private TextView et_type;
    @ViewInject(R.id.et_title)
    private TextView et_title;
    @ViewInject(R.id.content)
    private EditText content;
    @ViewInject(R.id.HelprecyclerView)
    private RecyclerView HelprecyclerView;
    @ViewInject(R.id.Help1recyclerView)
    private RecyclerView Help1recyclerView;
    /**
     * Each list ends with exactly one add tile (isAdd true) that is never uploaded; strImg, the
     * photo and video limits and upFile's target choice all assume the tile is the last element.
     */
    private List<ImageModel> picList, movList;
    /**
     * Category value returned by the category screen under the "Values" extra; commitM sends it as
     * recType.
     */
    private String consultID;

    /**
     * Index of the tile last tapped in either grid; a value equal to the list's last index means
     * the add tile was tapped. takeSuccess, onActivityResult and upFile read it after the picker
     * returns.
     */
    private int witch = 0;
    private String url;
    /**
     * 0 after a tap in the photo grid and 1 after a tap in the video grid; upFile picks picList or
     * movList by it.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void init() {
        picList = new ArrayList<ImageModel>();
        movList = new ArrayList<ImageModel>();
        // One ImageModel instance is the add tile in both lists; upFile never targets the last
        // index, so this shared instance never receives a URL.
        ImageModel i = new ImageModel();
        i.setIsAdd(true);
        picList.add(i);
        movList.add(i);
        HelprecyclerView.setDataSource(picList);
        HelprecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(ConsultHelpAddActivity.this, 3));
        HelprecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(ConsultHelpAddActivity.this).inflate(R.layout.list_item_picture, parent, false);
                ConsultHelpAddActivity.MyViewHolder myViewHolder = new ConsultHelpAddActivity.MyViewHolder(view);
                return myViewHolder;
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                ConsultHelpAddActivity.MyViewHolder myViewHolder = (ConsultHelpAddActivity.MyViewHolder) baseViewHolder;
                final ImageModel model = picList.get(i);
                if (model.isAdd()) {
                    myViewHolder.addico.setImageResource(R.drawable.addpic);
                    myViewHolder.delete.setVisibility(View.INVISIBLE);
                    myViewHolder.addico.setEnabled(true);
                    myViewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            witch = i;
                            type = 0;
                            // An empty URL opens the picker for a new photo, and the chosen file
                            // comes back through takeSuccess.
                            addPic("");
                        }
                    });

                } else {
                    ImageUtil.ShowIamge(myViewHolder.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                    myViewHolder.delete.setVisibility(View.VISIBLE);
                    myViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing shifts later items left; the add tile stays last because
                            // its row never shows the delete button.
                            picList.remove(i);
                            HelprecyclerView.setDataSource(picList);
                        }
                    });

                    myViewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping an uploaded photo stores its own index, so the next pick is
                            // written over this entry instead of being appended.
                            witch = i;
                            type = 0;
                            addPic(model.getUrl());
                        }
                    });

                }

            }
        });

        Help1recyclerView.setDataSource(movList);
        Help1recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(ConsultHelpAddActivity.this, 3));
        Help1recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(ConsultHelpAddActivity.this).inflate(R.layout.list_item_picture, parent, false);
                ConsultHelpAddActivity.MyViewHolder myViewHolder = new ConsultHelpAddActivity.MyViewHolder(view);
                return myViewHolder;
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                ConsultHelpAddActivity.MyViewHolder myViewHolder = (ConsultHelpAddActivity.MyViewHolder) baseViewHolder;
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
                            // The chosen video comes back through onActivityResult rather than
                            // takeSuccess.
                            addMov("");
                        }
                    });

                } else {
                    // Uploaded videos show a fixed placeholder image, not a preview of the file.
                    myViewHolder.addico.setImageResource(R.drawable.videopic);
                    myViewHolder.delete.setVisibility(View.VISIBLE);
                    myViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            movList.remove(i);
                            Help1recyclerView.setDataSource(movList);
                        }
                    });

                    myViewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            witch = i;
                            type=1;
                            addMov(model.getUrl());
                        }
                    });
                }

            }
        });


    }

    @Event(R.id.et_type)
    private void type(View view) {
        // The chosen category returns in onActivityResult with the extra type set to cards_type.
        startActivityForResult(ConsultHelpCategoryActivity.class, "问题类型", null);
    }

    @Event(R.id.commitM)
    private void commitM(View view) {
        // Checks run in field order and stop at the first failure with a toast, so no request is
        // sent until every field passes.
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("category", "1");
        // This local shadows the type field and holds only the displayed category name; the value
        // actually sent is consultID.
        String type = et_type.getText().toString();
        if (StringUtils.isEmpty(type)) {
            showCustomToast("请选择问题类型");
            return;
        }
        params.addBodyParameter("recType", consultID);

        String title = et_title.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showCustomToast("请输入标题");
            return;
        }
        // Limits apply to the trimmed text, so leading and trailing spaces do not count toward the
        // 100 characters.
        if (title.length() > 100) {
            showCustomToast("请输入100字符以内的标题");
            return;
        }
        if (EmojiUtils.containsEmoji(title)) {
            showCustomToast("标题不能输入表情，请重新输入");
            return;
        }
        params.addBodyParameter("title", title);
        String Cont = content.getText().toString().trim();
        if (StringUtils.isEmpty(Cont)) {
            showCustomToast("请输入详细内容");
            return;
        }
        if (Cont.length() > 200) {
            showCustomToast("详细内容不超过200个字符");
            return;
        }
        if (EmojiUtils.containsEmoji(Cont)) {
            showCustomToast("详细内容不能输入表情，请重新输入");
            return;
        }
        params.addBodyParameter("content", Cont);
        // picList always holds the add tile, so a size of 1 means no photo has been uploaded yet;
        // takeSuccess enforces the upper limit of three.
        if (picList.size() <= 1) {
            showCustomToast("请至少上传一张最多上传三张照片");
            return;
        }
        // strImg removes the last element of the list it is given, so it receives copies and
        // picList and movList keep their add tiles.
        params.addBodyParameter("images", "" + strImg(new ArrayList<ImageModel>(picList)));
        params.addBodyParameter("videos", "" + strImg(new ArrayList<ImageModel>(movList)));
        HttpUtil.post(ConsultHelpAddActivity.this, UrlConfig.CONSULT_HELP_ADD, params, new HttpUtil.Ok() {
            @Override
            public void complete(String str) {

            }

            @Override
            public void success(String str) {
                // The activity closes only after the server reports success; on any other outcome
                // the form stays filled in.
                showSuccess("咨询求助提交成功");
                finish();

            }
        });

    }

    private void addPic(String url) {
        FileUtil.showSelectDialog(this, url);

    }

    private void addMov(String url) {
        FileUtil.showSelectVideoDialog(this, url);

    }

    /**
     * Holds the tile image and its delete button; clicks are wired per row in onBindData, so the
     * holder's own click handlers do nothing.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries both the category choice and picked videos, and the type extra
        // tells them apart.
        if (requestCode == 1) {
            if (data != null) {
                Bundle b = data.getExtras();
                if ("cards_type".equals(b.getString("type"))) {//问题类型
                    et_type.setText(b.getString("name"));
                    consultID = b.getString("Values");

                } else {
                    String fileUrl = b.getString("fileUrl");
                    if (StringUtils.isEmpty(fileUrl)) return;

                    // A video is refused only when one already exists and the add tile was tapped:
                    // with [video, tile] the size is 2, so witch 1 shows the toast, while witch 0
                    // replaces the existing video.
                    if (movList.size() > 1 && witch == movList.size() - 1) {
                        showCustomToast("只能上传1个视频");
                        return;
                    }
                    File file = new File(fileUrl);
                    upFile(file, "视频上传成功");

                }


            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Uploads one file and stores the URL string that the server returns in the list chosen by
     * type.
     */
    private void upFile(File file, final String tip) {
        EGRequestParams ep = new EGRequestParams();
        ep.addBodyParameter("fileName",file);
        ep.addBodyParameter("isCompress","false");
        // type is copied for the callback, because a tap on another tile can change the field
        // before the response arrives.
        final int type = this.type;
        final List<ImageModel> upList = type == 0 ? picList : movList;
        // With picList = [p0, p1, tile], witch 2 fails 2 < 2 and leaves target null, so success
        // inserts a new item; witch 1 targets p1 and replaces its URL.
        final ImageModel target = witch < upList.size() - 1 ? upList.get(witch) : null;
        HttpUtil.post(ConsultHelpAddActivity.this, UrlConfig.UP_LOAD_FILE, ep, new HttpUtil.Ok() {
            @Override
            public void complete(String str) {

            }

            @Override
            public void success(String str) {
                if (type == 0) {
                    // target is the tapped item, taken when the upload was sent because this
                    // callback arrives later. If the add tile was tapped there is none, and the new
                    // item goes in just before the tile so the tile stays last. Otherwise the
                    // tapped item's URL is replaced in place.
                    if (target == null) {
                        ImageModel img = new ImageModel();
                        img.setUrl(str);
                        img.setIsAdd(false);
                        picList.add(picList.size() - 1, img);
                        HelprecyclerView.setDataSource(picList);
                    } else {
                        target.setUrl(str);
                        HelprecyclerView.setDataSource(picList);
                    }
                } else {
                    if (target == null) {
                        ImageModel img = new ImageModel();
                        img.setUrl(str);
                        img.setIsAdd(false);
                        movList.add(movList.size() - 1, img);
                        Help1recyclerView.setDataSource(movList);
                    } else {
                        target.setUrl(str);
                        Help1recyclerView.setDataSource(movList);
                    }
                }
                // The caller picks the tip, which tells a photo upload from a video upload; it
                // shows after the grid is refreshed.
                showCustomToast(tip);
            }
        });
    }

    @Override
    public void takeSuccess(String fileUrl) {
        super.takeSuccess(fileUrl);
        // The size includes the add tile, so three photos plus the tile make 4 and reject a fourth
        // photo. Replacing an existing photo is still allowed.
        if (witch == picList.size() - 1 && picList.size() > 3) {
            showCustomToast("最多可上传3张照片");
            return;
        }
        // When the limit check passes, the photo goes through the same upload path as videos, with
        // type and witch still holding the values from the last tap in the photo grid.
        File file = new File(fileUrl);
        upFile(file, "照片上传成功");

    }

    /**
     * Drops the last element, the add tile, then joins the remaining URLs with commas and no
     * trailing comma: [a, b, tile] gives "a,b", and [tile] alone gives an empty string. The list
     * must hold at least the tile, because removing from an empty list throws.
     */
    private String strImg(List<ImageModel> list) {
        String img = "";
        list.remove(list.size() - 1);
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                img += list.get(i).getUrl();
            } else {
                img += list.get(i).getUrl() + ",";
            }
        }
        return img;
    }
}
