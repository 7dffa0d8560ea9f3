/*
 * Shows one previously reported clue, fetched by the id passed in the launch extras, and lets the
 * user edit and resubmit it or cancel it. init reads the extras, sets up two three-column grids
 * backed by picList1 and movList1, and calls getData. getData's success callback fills the fields,
 * sets the status label and the commit button from the state code, and appends each media item
 * followed by a trailing "+" placeholder item. Grid taps record witch and type, which upFile reads
 * later to decide whether an upload replaces a tapped item or is inserted before the placeholder.
 * bianji validates the fields in a fixed order and posts the edited clue, and cancel posts only
 * the id.
 */
package com.dordator.android.spsp.app.activitys.CluesReport;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.PlayVideoActivity;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.Helper;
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

@ContentView(R.layout.activity_clues_report_detail)
public class CluesReportDetailActivity extends BaseTackPhotoActivity {
    @ViewInject(R.id.studas)
    private TextView studas;
    @ViewInject(R.id.leibie)
    private TextView leibie;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.shejiArea)
    private TextView shejiArea;
    @ViewInject(R.id.xiansuoContent)
    private EditText xiansuoContent;
    @ViewInject(R.id.renyuanName)
    private EditText renyuanName;
    @ViewInject(R.id.detailAddress)
    private EditText detailAddress;
    @ViewInject(R.id.ShowPrecyclerView)
    private RecyclerView ShowPrecyclerView;
    @ViewInject(R.id.ShowVideorecyclerView)
    private RecyclerView ShowVideorecyclerView;
    @ViewInject(R.id.layout26)
    private LinearLayout layout26;
    @ViewInject(R.id.chuliyijian)
    private TextView chuliyijian;
    @ViewInject(R.id.ll_clues_commit)
    private LinearLayout ll_clues_commit;
    @ViewInject(R.id.layout5)
    private LinearLayout layout5;
    @ViewInject(R.id.clues_person)
    private LinearLayout clues_person;


    /**
     * Raw imageList entries from the detail response; cleared and refilled in getData, which
     * converts each entry into an ImageModel in picList1.
     */
    private JSONArray picList;
    /**
     * Backing list of the photo grid. After getData it ends with an item whose isAdd is true,
     * which is drawn as the "+" cell; bianji and takeSuccess count that item in their size checks.
     */
    private List<ImageModel> picList1;
    /**
     * Backing list of the video grid, with the same trailing placeholder; each real item carries
     * its isTranscoding status for the play check.
     */
    private List<ImageModel> movList1;
    /**
     * Raw attachment entries from the detail response, converted into movList1 in getData.
     */
    private JSONArray movList;
    private String niming;
    /**
     * isAnonymous value from the detail response, sent back unchanged by bianji; still null if
     * getData has not succeeded.
     */
    private String cAnonymousID;//匿名
    /**
     * Index of the last tapped grid cell. upFile compares it with the list size: the placeholder's
     * index means insert, a lower index means replace that item.
     */
    private int witch = 0;
    /**
     * Grid of the last tap: 0 selects picList1 in upFile, 1 selects movList1.
     */
    private int type = 0;

    /**
     * Clue id from the "id" extra; getData, bianji and cancel all send it.
     */
    private String mID;
    /**
     * Detail address, first taken from the response and then read again from detailAddress when
     * submitting.
     */
    private String address;
    private String prov;
    private String city;

    /**
     * Area name and code, set either from the response's relatedArea or from the area picker;
     * bianji sends them together in relatedArea.
     */
    private String sArea;
    private String areaId;
    private String states;

    /**
     * Status code from the response: 1 to 4, as listed in getData.
     */
    private int state;
    /**
     * Category code sent on submit. It starts empty and is replaced by the response's category or
     * by the picker's CluesValue extra.
     */
    private String CluesValue = "";


    @Override
    protected void init() {

        // Without extras, mID stays null; bianji and cancel then stop with a toast instead of
        // posting.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mID = b.getString("id");
            states = b.getString("flag");
        }

        // The lists are created before the grids receive them, so the delegates, getData's
        // callback and upFile all work on these same instances.
        picList1 = new ArrayList<ImageModel>();
        movList1 = new ArrayList<ImageModel>();
        picList = new JSONArray();
        // The data source is empty here and is set again once getData has filled the list.
        ShowPrecyclerView.setDataSource(picList1);
        ShowPrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        ShowPrecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(CluesReportDetailActivity.this).inflate(R.layout.list_item_picture, parent, false);
                return new MyViewHolder(itemView);
            }

            @Override
            public void onBindData(final BaseViewHolder baseViewHolder, final int i) {
                final MyViewHolder holder = (MyViewHolder) baseViewHolder;
                // The model and position i are captured when the cell is bound, and the click
                // handlers below use these captured values.
                final ImageModel model = picList1.get(i);

                //点击预览图片
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addPic(model.getUrl());
                    }


                });

                // The placeholder cell shows the add icon and hides the delete button.
                if (model.isAdd()) {
                    holder.addico.setImageResource(R.drawable.addpic);
                    holder.delete.setVisibility(View.INVISIBLE);
                    holder.addico.setEnabled(true);
                    //添加item点击事件
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For the placeholder, witch equals size - 1, so upFile finds no
                            // target and inserts the new file before the "+" item.
                            witch = i;
                            type = 0;
                            addPic("");
                        }
                    });
                } else
                //已添加的
                {
                    // Stored paths are relative and are shown under BASE_IMAGE_URL.
                    ImageUtil.ShowIamge(holder.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                    holder.delete.setVisibility(View.VISIBLE);
                    //上传照片小红叉删除事件
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the position captured at bind time, then resets the data
                            // source so the grid redraws.
                            picList1.remove(i);
                            ShowPrecyclerView.setDataSource(picList1);

                        }
                    });

                    //大图点击事件
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recording an existing photo's index makes a later upload replace
                            // that item's url instead of adding a new one.
                            witch = i;
                            type = 0;
                            addPic(model.getUrl());
                        }
                    });
                }


            }

        });

        // Loads the clue; the grids and fields are filled only when the response arrives.
        getData();

        movList = new JSONArray();
        ShowVideorecyclerView.setDataSource(movList1);
        ShowVideorecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        ShowVideorecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(CluesReportDetailActivity.this).inflate(R.layout.list_item_picture, parent, false);
                return new MyViewHolder(itemView);
            }

            @Override
            public void onBindData(final BaseViewHolder baseViewHolder, final int i) {
                final MyViewHolder holder = (MyViewHolder) baseViewHolder;
                final ImageModel model = movList1.get(i);

                //点击预览视频
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Status 1 or 3 shows a wait message, 2 opens PlayVideoActivity with the
                        // item's url, and any other value is reported as unplayable.
                        int status = model.getIsTranscoding();
                        //转码中或者等待转码
                        if (status == 1 || status == 3) {
                            showCustomToast("视频处理中，请稍后...");
                            return;
                        }
                        if (status == 2) {//转码完成
                            Bundle b = new Bundle();
                            b.putString("url", model.getUrl());
                            startActivity(PlayVideoActivity.class, "", b);
                        } else {//转码失败
                            showCustomToast("视频无法播放");
                        }
                    }
                });
                // Video placeholder: type 1 with the placeholder index makes upFile insert the new
                // video before it.
                if (model.isAdd()) {
                    holder.addico.setImageResource(R.drawable.addpic);
                    holder.delete.setVisibility(View.INVISIBLE);
                    holder.addico.setEnabled(true);
                    //添加item点击事件
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            witch = i;
                            type = 1;
                            addMov("");
                        }
                    });
                } else {
                    // Existing videos show a fixed icon rather than a thumbnail.
                    holder.addico.setImageResource(R.drawable.videopic);
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same removal as in the photo grid, using the position captured at
                            // bind time.
                            movList1.remove(i);
                            ShowVideorecyclerView.setDataSource(movList1);
                        }
                    });
                    //大图点击事件
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records the tapped video so that upFile replaces its url.
                            witch = i;
                            type = 1;
                            addMov(model.getUrl());
                        }
                    });
                }


            }

        });

        //取消线索
        layout26.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getData disables layout26 when the clue has state 2.
                cancel();
            }
        });

    }

    //线索类别
    @Event(R.id.leibie)
    private void Category(View view) {
        // The result comes back to onActivityResult with type "clues_type", which sets leibie's
        // text and CluesValue.
        startActivityForResult(CluesReportCategoryActivity.class, "线索类别", null);
    }

    //涉及区域
    @Event(R.id.shejiArea)
    private void SelectArea(View view) {
        // The result comes back with type "area_select", which sets sArea, areaId and shejiArea's
        // text.
        startActivityForResult(AreaSelectActivity.class, "地区选择", null);
    }

    /**
     * 查看图片 pic
     */
    private void addPic(String url) {
        // Opens FileUtil's dialog with the cell's url, or an empty string for the add cell; upFile
        // later reads witch and type, so the tap handlers that lead to an upload set them first.
        FileUtil.showSelectDialog(this, url);
    }

    /**
     * 查看视频 video
     */
    private void addMov(String url) {
        // Same as addPic for videos; onActivityResult uploads any fileUrl extra it receives, using
        // the video success message.
        FileUtil.showSelectVideoDialog(this, url);
    }

    /**
     * 编辑提交
     */
    @Event(R.id.ll_clues_commit)
    private void bianji(View view) {
        // Checks run in a fixed order and stop at the first failure with a toast. Each parameter
        // is added once its check passes, so the post is sent only after every check has passed.
        EGRequestParams para = new EGRequestParams();
        if (StringUtils.isEmpty(mID)) {
            showCustomToast("未获取到用户的id");
        } else {
            para.addBodyParameter("id", mID);
            // Sends the anonymity flag exactly as it came from the detail response.
            para.addBodyParameter("isAnonymous", cAnonymousID);

            // The check uses the displayed category label, but the value sent is the CluesValue
            // code.
            if (StringUtils.isEmpty(leibie.getText().toString())) {
                showCustomToast("请选择线索类别");
            } else {
                para.addBodyParameter("category", CluesValue);
                if (StringUtils.isEmpty(renyuanName.getText().toString())) {
                    showCustomToast("请输入涉及人员！");
                } else if (EmojiUtils.containsEmoji(renyuanName.getText().toString())) {
                    showCustomToast("涉及人员不能输入表情，请重新输入");
                } else if ((renyuanName.getText().toString()).length() > 500) {
                    showCustomToast("涉及人员最多500字符！");
                } else {
                    para.addBodyParameter("relatedPerson", renyuanName.getText().toString());

                    // The area is checked by its displayed text; the name and code sent come from
                    // sArea and areaId.
                    if (StringUtils.isEmpty(shejiArea.getText().toString())) {
                        showCustomToast("请选择涉及区域");
                    }
                    //详细地址
                    else {
                        // Reads the field again, so any edits replace the address loaded by
                        // getData.
                        address = detailAddress.getText().toString();
                        if (StringUtils.isEmpty(address)) {
                            showCustomToast("请输入详细地址");
                        } else if (address.length() > 80) {
                            showCustomToast("请输入少于80个字符的详细地址");
                        } else if (EmojiUtils.containsEmoji(address)) {
                            showCustomToast("详细地址不能输入表情，请重新输入");
                        } else {
                            // Builds the same name/code/detail shape that getData parses through
                            // AddressModel, and sends it as a JSON string.
                            JSONObject idAddress = new JSONObject();
                            idAddress.put("addressName", sArea);
                            idAddress.put("addressCode", areaId);
                            idAddress.put("addressDetail", address);
                            para.addBodyParameter("relatedArea", idAddress.toJSONString());
                            // The description gets emptiness and emoji checks but no length limit.
                            if (StringUtils.isEmpty(xiansuoContent.getText().toString())) {
                                showCustomToast("请输入线索详情");
                            } else if (EmojiUtils.containsEmoji(xiansuoContent.getText().toString())) {
                                showCustomToast("线索详情不能输入表情，请重新输入");
                            } else {
                                para.addBodyParameter("description", xiansuoContent.getText().toString());
                                // The size includes the "+" placeholder, so a size of 1 means no
                                // real photo. For example, [+] is refused and [a, +] is accepted.
                                if (picList1.size() <= 1) {
                                    showCustomToast("您至少要上传一张照片！");
                                } else {
                                    // strImg drops the trailing placeholder from a copy and joins
                                    // the remaining paths with commas.
                                    para.addBodyParameter("images", strImg(picList1));
                                    para.addBodyParameter("attchments", strImg(movList1));
                                    // On success it shows the success message and finishes the
                                    // activity; complete does nothing.
                                    HttpUtil.post(this, UrlConfig.CLUES_REPORT_MONDIFY, para, new HttpUtil.Ok() {
                                        @Override
                                        public void success(String msg) {
                                            showSuccess("线索编辑成功");
                                            finish();
                                        }

                                        @Override
                                        public void complete(String str) {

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

    /**
     * 取消提交
     */
    private void cancel() {
        // Posts only the id, and on success shows a toast and finishes the activity.
        EGRequestParams params = new EGRequestParams();
        if (StringUtils.isEmpty(mID)) {
            showCustomToast("未获取到用户的id");
        } else {
            params.addBodyParameter("id", mID);
            HttpUtil.post(this, UrlConfig.CLUES_REPORT_CANCEL, params, new HttpUtil.Ok() {

                @Override
                public void success(String msg) {
                    showCustomToast("线索已取消");
                    finish();
                }

                @Override
                public void complete(String str) {

                }
            });
        }

    }

    /**
     * Posts the id to the detail endpoint; the success callback fills every field and rebuilds
     * both media lists.
     */
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", mID);
        HttpUtil.post(this, UrlConfig.CLUES_REPORT_DETAIL, params, new HttpUtil.Ok() {

            @Override
            public void success(String msg) {
                JSONObject data = JSON.parseObject(msg);
                // Stores the anonymity flag with "" as the fallback argument, so that bianji can
                // send it back.
                cAnonymousID = Helper.value(data.getString("isAnonymous"), "");
                //线索上报时间
                long ltime = data.getLongValue("createTime");
                // fastjson's getLongValue gives 0 for a missing key, so the time label keeps its
                // layout text when createTime is absent.
                if (ltime > 0) {
                    time.setText(TimerHelper.getFromatDate("yyyy年MM月dd日 HH:mm:ss", ltime));
                }

                //线索进行状态 （大状态）[1] 待受理  【2】已受理 【3】已拒绝 【4】已取消
                state = data.getIntValue("state");
                // Only state 1 shows the commit button. State 2 also disables layout5 and
                // layout26, and unknown codes leave the label and button as laid out.
                if (state == 1) {
                    studas.setText("未受理");
                    ll_clues_commit.setVisibility(View.VISIBLE);
                }
                if (state == 2) {
                    studas.setText("已受理");
                    layout5.setEnabled(false);
                    layout26.setEnabled(false);
                    ll_clues_commit.setVisibility(View.GONE);
                    ll_clues_commit.setBackgroundResource(R.drawable.grey_bg);
                }
                if (state == 3) {
                    studas.setText("已拒绝");
                    ll_clues_commit.setVisibility(View.GONE);
                }
                if (state == 4) {
                    studas.setText("已取消");
                    ll_clues_commit.setVisibility(View.GONE);
                }


                // Codes 1 to 3 set the category label; any other code leaves leibie unchanged,
                // while CluesValue still keeps that code.
                String category = Helper.value(data.getString("category"), "");
                CluesValue = category;
                if (category.equals("1")) {
                    leibie.setText("人");
                }
                if (category.equals("2")) {
                    leibie.setText("物");
                }
                if (category.equals("3")) {
                    leibie.setText("事");
                }
                //涉及人员
                renyuanName.setText(Helper.value(data.getString("relatedPerson"), ""));
                //涉及区域
                String relatedArea = data.getString("relatedArea");

                // relatedArea arrives as a JSON string; when it is empty, the area fields keep
                // their current values.
                if (!StringUtils.isEmpty(relatedArea)) {

                    AddressModel am = JSON.parseObject(relatedArea, AddressModel.class);
                    if (am != null) {
                        areaId = Helper.value(am.getAddressCode(), "");
                        sArea = Helper.value(ValueUtils.getValue(am.getAddressName()), "");
                        shejiArea.setText(sArea);
                        address = Helper.value(ValueUtils.getValue(am.getAddressDetail()), "");
                        detailAddress.setText(address);
                    }
                }
                //线索详情
                xiansuoContent.setText(Helper.value(data.getString("description"), ""));
                //处理意见
                chuliyijian.setText(Helper.value(data.getString("recvResult"), ""));

                niming = Helper.value(data.getString("isAnonymous"), "");
                picList.clear();

                // A missing imageList leaves picList empty, so only the placeholder is added
                // below.
                JSONArray arrays = data.getJSONArray("imageList");
                if (arrays != null) {
                    picList.addAll(arrays);
                }
                //path
                for (int i = 0; i < picList.size(); i++) {
                    // Each entry's path becomes a non-add ImageModel appended to picList1.
                    String url = ((JSONObject) (picList.get(i))).getString("path").toString();
                    ImageModel model = new ImageModel();
                    model.setUrl(url);
                    model.setIsAdd(false);

                    picList1.add(model);

                }
                // The placeholder must stay last: upFile, strImg, bianji and takeSuccess all rely
                // on the last item being the "+" cell.
                ImageModel model = new ImageModel();
                model.setIsAdd(true);
                picList1.add(model);//最后加+号

                if (picList1 != null && picList1.size() > 0) {
                    ShowPrecyclerView.setDataSource(picList1);
                }
                //上传文件  视频
                movList.clear();
                JSONArray array = data.getJSONArray("attachment");
                //取视频 时候 判断转码状态，如果不是2 则不可播放
                if (array != null) {
                    movList.addAll(array);
                }
                for (int i = 0; i < movList.size(); i++) {

                    // The transcoding status is copied into the model so that the tap handler can
                    // decide whether the video is playable.
                    int isTranscoding = ((JSONObject) (movList.get(i))).getIntValue("isTranscoding");

                    String url = ((JSONObject) (movList.get(i))).getString("path").toString();
                    // Entries with an empty path are skipped and do not appear in the grid.
                    if (!url.isEmpty()) {
                        ImageModel model1 = new ImageModel();
                        model1.setUrl(url);
                        model1.setIsAdd(false);
                        model1.setIsTranscoding(isTranscoding);//转码成功的视频可播，不成功的不能播

                        movList1.add(model1);
                    }
                }
                // Adds the video placeholder last, for the same reasons as the photo list.
                ImageModel model1 = new ImageModel();
                model1.setIsAdd(true);
                movList1.add(model1);//最后加+号

                if (movList1 != null && movList1.size() > 0) {
                    ShowVideorecyclerView.setDataSource(movList1);
                }
            }

            @Override
            public void complete(String str) {

            }
        });

    }

    /**
     * 上传图片，解析图片路径（去掉末尾的+号项，用逗号拼接）
     */
    private String strImg(List<ImageModel> list) {
        // Expects the list to end with the "+" placeholder and removes that item from a copy, so
        // the caller's list keeps its add item. Example: [a, b, +] gives "a,b", and [+] gives an
        // empty string.
        String str = "";
        list = new ArrayList<>(list);
        list.remove(list.size() - 1);
        // Commas go only between items: the last item is appended without one.
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                str += list.get(i).getUrl();
            } else {
                str += list.get(i).getUrl() + ",";
            }

        }
        return str;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a result Intent is handled; the "type" extra chooses the
        // branch, and any other type is treated as a file to upload.
        if (requestCode == 1 && data != null) {

            Bundle b = data.getExtras();
            if (b != null) {
                if ("clues_type".equals(b.getString("type"))) {
                    leibie.setText(b.getString("name"));
                    CluesValue = b.getString("CluesValue");
                }
                //地区选择
                else if ("area_select".equals(b.getString("type"))) {

                    // The area name and code are stored for submission, while the label shows the
                    // name through ValueUtils.getValue.
                    sArea = b.getString("area");
                    areaId = b.getString("area_id");
                    shejiArea.setText(ValueUtils.getValue(sArea));

                }
                //附件上传
                else {
                    // The upload uses the current witch and type, so it goes to whichever grid
                    // cell was tapped last.
                    String url = b.getString("fileUrl");
                    if (!StringUtils.isEmpty(url)) {
                        File file = new File(url);
                        upFile(file, "视频上传成功");
                    }

                }
            }
        }
    }

    /**
     * Shared by both grids, which inflate the same list_item_picture layout: addico shows the
     * image or add icon, and delete removes the item.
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
         * Returning false leaves long presses unconsumed.
         */
        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        @Override
        public void onClick(View v) {
            //此方法可以获取click事件
        }
    }

    /**
     * Sends the file as fileName with isCompress "false". The response string becomes the item's
     * new url.
     */
    private void upFile(File file, final String tip) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("fileName", file);
        para.addBodyParameter("isCompress", "false");
        // type and the target item are captured before posting, so taps made while the upload runs
        // do not change where its result goes.
        final int type = this.type;
        final List<ImageModel> upList = type == 0 ? picList1 : movList1;
        // Example: with [a, b, +], witch 2 is not below 2, so target is null and the file is
        // inserted before "+"; witch 1 gives target b, whose url is replaced.
        final ImageModel target = witch < upList.size() - 1 ? upList.get(witch) : null;
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {

            @Override
            public void success(String str) {
                if (type == 0) {
                    // No target means the "+" item was tapped. The new file is inserted before it
                    // so the placeholder stays last. Otherwise the url of the tapped item is
                    // replaced.
                    if (target == null) {
                        ImageModel model = new ImageModel();
                        model.setUrl(str);
                        model.setIsAdd(false);
                        picList1.add(picList1.size() - 1, model);
                        ShowPrecyclerView.setDataSource(picList1);
                    } else {
                        target.setUrl(str);
                        ShowPrecyclerView.setDataSource(picList1);
                    }

                } else {
                    if (target == null) {
                        ImageModel model = new ImageModel();
                        model.setUrl(str);
                        model.setIsAdd(false);
                        movList1.add(movList1.size() - 1, model);
                        ShowVideorecyclerView.setDataSource(movList1);
                    } else {
                        target.setUrl(str);
                        ShowVideorecyclerView.setDataSource(movList1);
                    }
                }
                // The message passed by the caller is shown only after the list has been updated.
                showCustomToast(tip);
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Override
    public void takeSuccess(String fileName) {
        // The parent's handling runs before the limit check below.
        super.takeSuccess(fileName);
        // The count includes the trailing "+" placeholder. Three photos make the size 4, so a
        // fourth photo is refused; replacing one of them still goes ahead.
        if(picList1.size() >3 && witch == picList1.size() - 1){
            showCustomToast("最多可以上传3张照片");
        }else{
            // fileName is treated as a local path and uploaded through upFile, which reads witch
            // and type.
            File file = new File(fileName);
            upFile(file, "照片上传成功");
        }

    }
}
