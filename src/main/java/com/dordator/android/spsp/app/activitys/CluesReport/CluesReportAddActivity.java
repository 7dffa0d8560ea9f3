/*
 * Collects a clue report (anonymity, category, related person, area with detail address,
 * description, photos and videos) and posts it to the server. Two three-column grids show picList
 * and movList, and each list ends in an "add" placeholder. Tapping a tile sets witch and type,
 * then opens a picker dialog. The picked file comes back through takeSuccess, or through the last
 * branch of onActivityResult. upFile uploads it and either inserts the returned URL before the
 * placeholder or writes it into the tapped entry. Chooser screens return their picks in
 * onActivityResult, keyed by a "type" extra, and commitMessage validates the form before sending.
 */
package com.dordator.android.spsp.app.activitys.CluesReport;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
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

@ContentView(R.layout.activity_clues_report_add)
public class CluesReportAddActivity extends BaseTackPhotoActivity {
    @ViewInject(R.id.shejiName)
    private EditText shejiName;

    @ViewInject(R.id.DetailAddress)
    private EditText DetailAddress;

    @ViewInject(R.id.cluesContent)
    private TextView cluesContent;

    @ViewInject(R.id.et_type)
    private TextView et_type;

    @ViewInject(R.id.NMed)
    private TextView NMed;

    @ViewInject(R.id.AddPrecyclerView)
    private RecyclerView AddPrecyclerView;

    @ViewInject(R.id.AddP1recyclerView)
    private RecyclerView AddP1recyclerView;

    @ViewInject(R.id.areaName)
    private TextView areaName;

    /**
     * Uploaded photo models followed by one placeholder whose isAdd flag is true; the placeholder
     * must stay last because strImg, commitMessage and upFile locate it by size.
     */
    private List<ImageModel> picList;

    /**
     * Same layout as picList but for videos: uploaded entries first, the isAdd placeholder last.
     */
    private List<ImageModel> movList;

    /**
     * Position of the tile tapped most recently; upFile compares it with the placeholder's index
     * to choose between replacing an entry and appending a new one.
     */
    private int witch = 0;

    /**
     * Which list the pending pick belongs to: 0 for picList, 1 for movList.
     */
    private int type = 0;
    /**
     * Optional id from the launching intent; it is sent as "caseRefId" only when non-empty.
     */
    private String zcId;
    /**
     * Stays -1 until IsAnonymousActivity returns 1 or 2; submission checks the NMed label, not
     * this value.
     */
    private int sAnonymousID = -1;
    /**
     * Category code returned by the category chooser and sent as "category".
     */
    private String CluesValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        picList = new ArrayList<>();
        movList = new ArrayList<>();
        ImageModel model = new ImageModel();
        ImageModel model1 = new ImageModel();
        model.setIsAdd(true);
        model1.setIsAdd(true);
        picList.add(model);
        movList.add(model1);
        // Extras may be absent, which leaves zcId null and skips caseRefId at submit time.
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            zcId = bundle.getString("zcId");
        }

        // At first each list holds only its placeholder, so each grid shows a single add tile.
        AddPrecyclerView.setDataSource(picList);
        AddPrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(CluesReportAddActivity.this, 3));

        AddPrecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(CluesReportAddActivity.this)
                        .inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder(itemView);
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int i) {
                final MyViewHolder vholder = (MyViewHolder) holder;
                final ImageModel model = picList.get(i);
                // The placeholder tile shows the add icon, hides delete, and starts a new pick
                // with an empty URL.
                if (model.isAdd()) {
                    vholder.addico.setImageResource(R.drawable.addpic);
                    vholder.delete.setVisibility(View.INVISIBLE);
                    vholder.addico.setEnabled(true);
                    vholder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // On the placeholder, witch equals size - 1, so upFile sees no target
                            // and appends.
                            witch = i;
                            type = 0;
                            addPic("");
                        }
                    });
                } else {
                    // Uploaded photos are stored as server-relative URLs and shown with the base
                    // image URL prepended.
                    ImageUtil.ShowIamge(vholder.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                    vholder.delete.setVisibility(View.VISIBLE);
                    vholder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removes by the position captured at bind time, then resets the data
                            // source so positions are rebound.
                            picList.remove(i);
                            AddPrecyclerView.setDataSource(picList);
                        }
                    });
                    // Tapping an uploaded photo re-picks with its current URL; witch points at
                    // this entry, so the upload overwrites it in place.
                    vholder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            witch = i;
                            type = 0;
                            addPic(model.getUrl());
                        }
                    });
                }
            }
        });

        AddP1recyclerView.setDataSource(movList);
        AddP1recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(CluesReportAddActivity.this, 3));
        AddP1recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(CluesReportAddActivity.this)
                        .inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder(itemView);
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int i) {
                final MyViewHolder vholder = (MyViewHolder) holder;
                final ImageModel model = movList.get(i);
                if (model.isAdd()) {
                    vholder.addico.setImageResource(R.drawable.addpic);
                    vholder.delete.setVisibility(View.INVISIBLE);
                    vholder.addico.setEnabled(true);
                    vholder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // movList counts the placeholder, so size > 3 means three videos are
                            // already present; with two videos (size 3) a third is still allowed.
                            if (movList.size() > 3) {
                                showCustomToast("最多上传3个视频");
                            } else {
                                witch = i;
                                type = 1;
                                addMov("");
                            }
                        }
                    });
                } else {
                    // Videos get a fixed icon instead of a preview.
                    vholder.addico.setImageResource(R.drawable.videopic);
                    vholder.delete.setVisibility(View.VISIBLE);
                    vholder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            movList.remove(i);
                            AddP1recyclerView.setDataSource(movList);
                        }
                    });
                    vholder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            witch = i;
                            type = 1;
                            addMov(model.getUrl());
                        }
                    });
                }
            }
        });
    }

    /**
     * Anonymity, category and area choosers return through onActivityResult, which handles only
     * request code 1.
     */
    @Event(R.id.NMed)
    private void Anonymous(View view) {
        startActivityForResult(IsAnonymousActivity.class, "是否匿名", null);
    }

    @Event(R.id.et_type)
    private void Category(View view) {
        startActivityForResult(CluesReportCategoryActivity.class, "线索类别", null);
    }

    @Event(R.id.areaName)
    private void SelectArea(View view) {
        startActivityForResult(AreaSelectActivity.class, "地区选择", null);
    }

    /**
     * Checks fields in a fixed order; the first failure shows a toast and returns before any
     * request is sent.
     */
    @Event(R.id.submitBtn)
    private void commitMessage(View view) {
        final EGRequestParams params = new EGRequestParams();

        // The label is checked, but the numeric sAnonymousID is what gets sent.
        String niming = NMed.getText().toString();
        if (StringUtils.isEmpty(niming)) {
            showCustomToast("请选择是否匿名");
            return;
        } else {
            params.addBodyParameter("isAnonymous", sAnonymousID + "");
        }
        // This local type shadows the type field; the field is not changed here.
        String type = et_type.getText().toString();
        if (StringUtils.isEmpty(type)) {
            showCustomToast("请选择线索类别");
            return;
        } else {
            params.addBodyParameter("category", CluesValue);
        }
        // Related person must be non-empty, emoji-free and at most 500 characters; unlike the
        // other text fields it is not trimmed.
        String person = shejiName.getText().toString();
        if (StringUtils.isEmpty(person)) {
            showCustomToast("请输入涉及人员！");
            return;
        } else {
            if (EmojiUtils.containsEmoji(person)) {
                showCustomToast("涉及人员不能输入表情，请重新输入");
                return;
            } else {
                if (person.length() > 500) {
                    showCustomToast("涉及人员最多500字符！");
                    return;
                } else {
                    params.addBodyParameter("relatedPerson", person);
                }
            }

        }
        String area = areaName.getText().toString();
        if (StringUtils.isEmpty(area)) {
            showCustomToast("请选择涉及区域");
            return;
        } else {
            // The detail address is trimmed and must be 1 to 80 characters with no emoji.
            String Detail = DetailAddress.getText().toString().trim();
            if (StringUtils.isEmpty(Detail)) {
                showCustomToast("请输入详细地址");
                return;
            } else {
                if (Detail.length() > 80) {
                    showCustomToast("请输入少于80个字符的详细地址");
                    return;
                } else {
                    if (EmojiUtils.containsEmoji(Detail)) {
                        showCustomToast("详细地址不能输入表情，请重新输入");
                        return;
                    } else {
                        // relatedArea is sent as a JSON string with the picked area name and code
                        // plus the typed detail address; sArea and areaId were set by the area
                        // chooser whose label the check above requires.
                        JSONObject object = new JSONObject();
                        object.put("addressName", sArea);
                        object.put("addressCode", areaId);
                        object.put("addressDetail", Detail);
                        params.addBodyParameter("relatedArea", object.toJSONString());
                    }
                }
            }

        }
        // Description is trimmed and must be 1 to 200 characters with no emoji.
        String content = cluesContent.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            showCustomToast("请输入描述内容");
            return;
        } else {
            if (content.length() > 200) {
                showCustomToast("输入的描述内容应该少于200个字符");
                return;
            } else {
                if (EmojiUtils.containsEmoji(content)) {
                    showCustomToast("描述内容不能输入表情，请重新输入");
                    return;
                } else {
                    params.addBodyParameter("description", content);
                }
            }
        }

        // A size of 1 means only the placeholder is present, so no photo has been uploaded.
        if (picList.size() <= 1) {
            showCustomToast("请至少上传一张照片！");
            return;
        } else {
            // strImg skips the placeholder as it builds the string.
            params.addBodyParameter("images", strImg(picList));
        }

        if (!StringUtils.isEmpty(zcId)) {
            params.addBodyParameter("caseRefId", zcId);
        }

        // Videos are optional: with only the placeholder, strImg returns "", and that empty value
        // is sent.
        params.addBodyParameter("attchment", strImg(movList));

        // On success the screen sends a JSON message with type "jubao" through RefreshSender, then
        // closes; complete does nothing.
        HttpUtil.post(this, UrlConfig.CLUES_REPORT_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                showSuccess("线索上报成功");
                JSONObject object=new JSONObject();
                object.put("type","jubao");
                RefreshSender.getInstances().sendMessage(object.toJSONString());
                finish();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * The URL is the tapped entry's current one, or "" for a new pick.
     */
    private void addPic(String url) {
        FileUtil.showSelectDialog(this, url);
    }

    private void addMov(String url) {
        FileUtil.showSelectVideoDialog(this, url);
    }

    // Skips the trailing "add" placeholder of the list and joins the other URLs with commas
    private String strImg(List<ImageModel> list) {
        String path = "";
        // count excludes the last element; for [a, b, placeholder] count is 2, giving "a,b", and a
        // placeholder-only list gives "".
        int count = list.size() - 1;
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                path += list.get(i).getUrl();
            } else {
                path += list.get(i).getUrl() + ",";
            }
        }
        return path;
    }

    /**
     * Filled by the area chooser; null until then.
     */
    private String sArea;
    private String areaId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by their "type" extra, not by request code.
        if (requestCode == 1) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (null != extras) {
                    String type = extras.getString("type");
                    // This check is separate from the chain below, so an IsAnonymous result also
                    // reaches that chain's final else, which uploads only when a fileUrl extra is
                    // present.
                    if ("IsAnonymous".equals(type)) {
                        sAnonymousID = extras.getInt("AnonymousID");
                        NMed.setText(extras.getString("Anonymous"));
                    }

                    if ("clues_type".equals(extras.getString("type"))) {
                        et_type.setText(extras.getString("name"));
                        CluesValue = extras.getString("CluesValue");

                    } else if ("area_select".equals(extras.getString("type"))) {
                        sArea = extras.getString("area");
                        areaId = extras.getString("area_id");
                        areaName.setText(ValueUtils.getValue(sArea));
                    } else {
                        // Any other result is treated as a picked file path and uploaded with the
                        // video success tip.
                        String url = extras.getString("fileUrl");
                        if (!StringUtils.isEmpty(url)) {
                            File file = new File(url);
                            upFile(file, "视频上传成功");
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Upload with no success toast; used by takeSuccess.
     */
    private void upFile(File file) {
        upFile(file, null);
    }

    private void upFile(File file, final String tip) {
        // Files larger than 2 MB are rejected.
        if (file.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            // 2L * 1024 * 1024 is 2,097,152 bytes; a file of exactly that size is uploaded, one
            // byte more is refused.
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");
            // The list and the target are fixed before the asynchronous request, so a later tap
            // that changes witch or type cannot redirect this result.
            final int type = this.type;
            final List<ImageModel> upList = type == 0 ? picList : movList;
            // With picList [a, placeholder], witch 1 gives 1 < 1 false, so target is null and a
            // new entry is appended; witch 0 gives target a, which is overwritten.
            final ImageModel target = witch < upList.size() - 1 ? upList.get(witch) : null;
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    if (type == 0) {
                        if (target == null) {
                            ImageModel model = new ImageModel();
                            model.setUrl(result);
                            model.setIsAdd(false);
                            // Inserting at size - 1 keeps the placeholder last.
                            picList.add(picList.size() - 1, model);
                            AddPrecyclerView.setDataSource(picList);
                        } else {
                            target.setUrl(result);
                            AddPrecyclerView.setDataSource(picList);
                        }
                    } else {
                        if (target == null) {
                            ImageModel model = new ImageModel();
                            model.setUrl(result);
                            model.setIsAdd(false);
                            movList.add(movList.size() - 1, model);
                            AddP1recyclerView.setDataSource(movList);
                        } else {
                            target.setUrl(result);
                            AddP1recyclerView.setDataSource(movList);
                        }
                    }
                    // tip is set only by the two-argument call from onActivityResult.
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

    /**
     * Holds the tile image and its delete icon; listeners are attached on each bind by the grid
     * delegates, so this holder's own click handlers do nothing.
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
    public void takeSuccess(String Imagepath) {
        super.takeSuccess(Imagepath);
        // The limit applies only when the placeholder was tapped: with [a, b, c, placeholder] and
        // witch 3 the pick is refused, while witch 0 still uploads and replaces a.
        if (picList.size() > 3 && witch == picList.size() - 1) {
            showCustomToast("最多上传3张照片");
        } else {
            File file = new File(Imagepath);
            upFile(file);
        }
    }
}
