/*
 * Collects a report made of a type, an area, a description, photos and an optional video. It
 * either creates the record or, when an "id" extra is passed, loads and modifies an existing one.
 * Photos and the video are uploaded one at a time through upFile as soon as they are picked, and
 * only the returned server paths are kept for save to send with the form fields. Type and area
 * choices come back as RefreshSender notifications handled in update, which indexes into listStr,
 * the list getChooseData last fetched. The list field keeps a single add-placeholder item at its
 * end, which the photo grid renders as the add button.
 */
package com.dordator.android.spsp.app.activitys.WangGeYuan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.PlayVideoActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.DateUtils;
import com.dordator.android.spsp.app.xmpp.MsgType;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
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
import java.util.Observable;
import java.util.Observer;

@ContentView(R.layout.activity_wang_ge_wushi_add)
public class WangGeWuShiAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate, Observer{
    @ViewInject(R.id.lstView)
    private RecyclerView lstView;
    @ViewInject(R.id.tv_video)
    private TextView tv_video;
    @ViewInject(R.id.rl_type)
    private RelativeLayout rl_type;
    @ViewInject(R.id.rl_area)
    private RelativeLayout rl_area;
    @ViewInject(R.id.tv_area)
    private TextView tv_area;
    @ViewInject(R.id.tv_type)
    private TextView tv_type;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.rl_video)
    private RelativeLayout rl_video;
    @ViewInject(R.id.iv_delete)
    private ImageView iv_delete;
    @ViewInject(R.id.et_content)
    private EditText et_content;


    /**
     * Index of the grid cell last tapped; upFile compares it with list.size() - 1 to decide
     * between replacing that photo and inserting a new one.
     */
    private int witch = 0;
    /**
     * Set to 0 on every tap; upFile only updates the photo list when it is 0.
     */
    private int type = 0;

    /**
     * Server path of the video, read back from tv_video's text before use, with the prompt text
     * treated as empty.
     */
    private String videoUrl = "";
    /**
     * Routes the next upload result: true (set by addPic) sends it to the photo list, false (set
     * by the video row) sends it to tv_video.
     */
    private boolean isImg = true;
    /**
     * Options last fetched by getChooseData, either types or areas; update reads the chosen entry
     * from it by index, so a choice refers to whichever list arrived most recently.
     */
    private JSONArray listStr;
    int chooseIndex=0;//选择的是第几个
    int chooseType = 0;//选择的是那个

    /**
     * When non-empty the screen edits that record, otherwise it creates one.
     */
    private String  saveId;
    /**
     * The "value" of the chosen type, or the record's "type" when editing; save rejects an empty
     * one.
     */
    private String  saveType;
    /**
     * gridAddress holds a JSON object string for the area, either the whole chosen entry or one
     * rebuilt from name and code when editing; areaName and areaCode are sent separately when
     * present.
     */
    private String gridAddress,areaName,areaCode;
    private String descriptionStr;
    /**
     * Status read from the record's first attachment: 2 lets the video play, 1 or 3 show a wait
     * message, and anything else says it cannot play.
     */
    private int isTranscoding;

    /**
     * Registers as observer first so chooser results reach update. The starting intent must carry
     * extras, since getExtras() is dereferenced directly. With an id the detail request fills
     * every field; otherwise the area list is fetched with isCheck true, which fills the area only
     * when exactly one exists. initList runs at once, before either reply, so updateView can later
     * clear and refill the list.
     */
    @Override
    protected void init() {
        RefreshSender.getInstances().addObserver(this);

        saveId = getIntent().getExtras().getString("id");
        if(!TextUtils.isEmpty(saveId)){
            getDetail();
        }else{
            getChooseData(UrlConfig.tfGridThing_gridType,"addressName",2,true);
        }
        initList();
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the shared sender stops calling update on a destroyed screen.
        RefreshSender.getInstances().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Photos shown in the grid, one ImageModel per uploaded path, followed by a placeholder with
     * isAdd true; save treats size 1 as no photos.
     */
    private List<ImageModel> list;

    /**
     * Starts with only the placeholder, so the grid first shows just the add button, three cells
     * per row.
     */
    private void initList() {

        list = new ArrayList<ImageModel>();
        ImageModel model = new ImageModel();
        model.setIsAdd(true);
        list.add(model);

        lstView.setDataSource(list);
        lstView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,
                3));
        lstView.setDelegate(this);
        initEvent();
    }

    private void initEvent() {
        // The type list is fetched on each tap with isCheck false, so the chooser opens whenever
        // the list is non-empty.
        rl_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getChooseData(UrlConfig.tfGridThing_type,"name",1,false);
            }
        });

        // Same for areas: the chooser opens here even when only one area exists.
        rl_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getChooseData(UrlConfig.tfGridThing_gridType,"addressName",2,false);
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        // An empty or prompt text opens the video picker; otherwise isTranscoding decides between
        // playing and a message. isImg is set false first so the upload result goes to the video
        // field.
        rl_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isImg = false;

                videoUrl = tv_video.getText().toString().trim();
                if("请点击上传视频".equals(videoUrl)){
                    videoUrl = "";
                }
                if(TextUtils.isEmpty(videoUrl)) {
                    //调出视频库 和 录像界面
                    FileUtil.showSelectVideoDialog(WangGeWuShiAddActivity.this, videoUrl);
                }else{
                    if(isTranscoding == 1 || isTranscoding == 3){
                        showCustomToast("视频处理中，请稍后...");
                    }else if(isTranscoding == 2){
                        Bundle bundle = new Bundle();
                        bundle.putString("url",videoUrl);
                        startActivity(PlayVideoActivity.class,"",bundle);
                    }else{
                        showCustomToast("视频无法播放");
                    }

                }
            }
        });

        // Clearing the text is enough to drop the video, because save and the video row both treat
        // empty text as no video.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_video.setText("");
                iv_delete.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the params first, then validates in a fixed order (area, type, description, photos)
     * and shows only the first failure; nothing is posted when a check fails. An edit posts to the
     * modify URL with id and the video under "attchments"; a new record uses the save URL and
     * "attchment". On success the screen closes.
     */
    private void save() {

        descriptionStr = et_content.getText().toString().trim();
        videoUrl = tv_video.getText().toString().trim();
        if("请点击上传视频".equals(videoUrl)){
            videoUrl = "";
        }

        EGRequestParams para = new EGRequestParams();
        String url = "";
        if(!TextUtils.isEmpty(saveId)){
            para.addBodyParameter("id", saveId);
            url = UrlConfig.tfGridThing_modify;
            para.addBodyParameter("attchments", "" + videoUrl);
        }else {
            para.addBodyParameter("attchment", "" + videoUrl);
            url = UrlConfig.tfGridThing_save;
        }

        if(TextUtils.isEmpty(gridAddress)){
            showCustomToast("所在社区不能为空");
        }else if (TextUtils.isEmpty(saveType)) {
            showCustomToast("类别不能为空");
        } else if (TextUtils.isEmpty(descriptionStr)) {
            showCustomToast("描述不能为空");
        } else if(list.size()==1){
            showCustomToast("照片不能为空");
        }else{
            if(!StringUtils.isEmpty(areaName)){
                para.addBodyParameter("gridAddressName", areaName);
            }

            if(!StringUtils.isEmpty(areaCode)){
                para.addBodyParameter("gridAddressCode", areaCode);
            }
            para.addBodyParameter("type", saveType);
            para.addBodyParameter("gridAddress", gridAddress);
            para.addBodyParameter("description", descriptionStr);
            // The creation time comes from the device clock, converted to seconds and formatted by
            // DateUtils.
            String time = DateUtils.ParseLongDate3(System.currentTimeMillis()/1000);
            para.addBodyParameter("createTime", time);
            para.addBodyParameter("images", getImagesList(list));

            HttpUtil.post(this, url , para, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    showCustomToast("操作成功");
                    finish();
                }

                @Override
                public void complete(String result) {

                }
            });
        }
    }

    /**
     * Joins the path of every item except the last (the placeholder) with commas, then drops the
     * trailing comma. Example: paths a and b plus the placeholder give "a,b," and then "a,b". The
     * list must hold more than one item, since otherwise substring gets an end index of -1.
     */
    private String getImagesList(List<ImageModel> list) {
        String rentStr = "";
        for (int i = 0; i < list.size() - 1; i++) {
            ImageModel model = list.get(i);
            rentStr += model.getUrl() + ",";
        }
        return rentStr.substring(0, rentStr.length() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries a file path under "fileUrl", which is uploaded at once with the
        // video success message; the result goes where isImg points.
        if (requestCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String url = bundle.getString("fileUrl");
                    if (!StringUtils.isEmpty(url)) {
                        File file = new File(url);
                        upFile(file, "视频上传成功");//上传视频
                    }
                }
            }
        }
    }

    /**
     * Marks the next upload as a photo and opens the photo source dialog, passing the current URL
     * (empty for the add button).
     */
    private void addPic(String url){
        isImg=true;
        FileUtil.showSelectDialog(this,url);
    }

    private void tempdate() {
    }

    private void getData(boolean isAdd) {
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_picture,
                null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int i) {
        final MyViewHolder holder = (MyViewHolder) baseViewHolder;
        final ImageModel model = list.get(i);
        // Placeholder cell: add icon, no delete button, and a tap that adds a photo.
        if (model.isAdd()) {
            holder.addico.setImageResource(R.drawable.addpic);
            holder.delete.setVisibility(View.INVISIBLE);
            holder.addico.setEnabled(true);
            final int finalI = i;
            holder.addico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the tapped index, which upFile reads when it sends. type is always
                    // set to 0, the only value upFile handles.
                    witch  = finalI;
                    type = 0;
                    addPic("");
                }
            });
        } else {
            // Photo cell: the image loads from BASE_IMAGE_URL plus its stored path.
            ImageUtil.ShowIamge(holder.addico, UrlConfig.BASE_IMAGE_URL
                    + model.getUrl());
            holder.delete.setVisibility(View.VISIBLE);
            final int finalI = i;
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After removal a placeholder is appended only if the last item is no longer
                    // one, keeping the add button at the end; the grid is then rebound.
                    list.remove(finalI);
                    if (!list.get(list.size() - 1).isAdd()) {
                        ImageModel m = new ImageModel();
                        m.setIsAdd(true);
                        list.add(m);
                    }
                    lstView.setDataSource(list);
                }
            });
            holder.addico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a photo uses the same upload path with witch pointing at that photo,
                    // so the result replaces its URL instead of adding one.
                    witch  = finalI;
                    type = 0;
                    addPic(model.getUrl());

                }
            });
        }
    }

    /**
     * Only messages whose "type" equals WangGeChoose_Add are handled; "index" selects an entry in
     * listStr and "chooseType" 1 means a type choice, anything else an area. Example: index "2"
     * with chooseType "1" sets saveType to the "value" of entry 2 and shows its "name". Any
     * exception inside, such as a non-numeric index or one past the list, is caught and the choice
     * is ignored.
     */
    @Override
    public void update(Observable observable, Object o) {
        JSONObject jsonObject = JSON.parseObject(o.toString());
        boolean isChangeStation = MsgType.WangGeChoose_Add.equals(jsonObject.getString("type"));
        try {
            if (isChangeStation){
                chooseIndex = Integer.valueOf(jsonObject.getString("index"));
                chooseType = Integer.valueOf(jsonObject.getString("chooseType"));
                if(chooseType == 1){
                    saveType = listStr.getJSONObject(chooseIndex).getString("value");
                    String temp = listStr.getJSONObject(chooseIndex).getString("name");
                    tv_type.setText(""+temp);
                    tv_type.setTextColor(0xff333333);
                }else {
                    gridAddress = listStr.getJSONObject(chooseIndex).toJSONString();

                    areaName =  listStr.getJSONObject(chooseIndex).getString("addressName");
                    areaCode =  listStr.getJSONObject(chooseIndex).getString("addressCode");
                    if(!StringUtils.isEmpty(areaName)){
                        tv_area.setText(""+areaName);
                    }
                    tv_area.setTextColor(0xff333333);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Requests the record by saveId and hands the parsed reply to updateView.
     */
    public void getDetail(){
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id",saveId);
        HttpUtil.post(this, UrlConfig.tfGridThing_query, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject list = JSON.parseObject(result);
                updateView(list);
            }

            @Override
            public void complete(String result) {
            }
        });
    }

    /**
     * Fills every form field from the record. The shown area comes from the "gridAddress" JSON
     * string when it parses, else from "gridAddressName". gridAddress itself is rebuilt as a JSON
     * object of addressName and addressCode, so save sends that shape when editing.
     */
    private void updateView(JSONObject obj) {
        String typeName = obj.getString("typeName");
        tv_type.setText(""+typeName);
        tv_type.setTextColor(0xff333333);
        saveType = obj.getString("type");

        String temp = obj.getString("gridAddress");
        JSONObject jsonObject = JSON.parseObject(temp);
        if(jsonObject !=null){
            tv_area.setText(""+jsonObject.getString("addressName"));

        } else{
            tv_area.setText(Helper.value(obj.getString("gridAddressName"),""));
        }
        tv_area.setTextColor(0xff333333);

        areaName =  obj.getString("gridAddressName");
        areaCode =  obj.getString("gridAddressCode");

        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("addressName",areaName);
        jsonObject2.put("addressCode",areaCode);
        gridAddress = jsonObject2.toJSONString().toString();

        descriptionStr = obj.getString("description");
        et_content.setText(""+descriptionStr);

        String attchment ="";
        String temp2 = obj.getString("attachmentList");
        // Only the first entry of "attachmentList" is used; a missing or malformed list leaves the
        // prompt text in grey with no delete button.
        try {
            JSONObject temp3 = JSON.parseArray(temp2).getJSONObject(0);
            attchment = temp3.getString("path");
            isTranscoding = temp3.getIntValue("isTranscoding");
        }catch (Exception ex){
            attchment = "";
        }
        if(TextUtils.isEmpty(attchment)){
            attchment = "请点击上传视频";
        }
        tv_video.setText(""+attchment);
        tv_video.setTextColor("请点击上传视频".equals(attchment) ? 0xffaaaaaa : 0xff333333);
        if(!TextUtils.isEmpty(attchment) && !"请点击上传视频".equals(attchment)){
            iv_delete.setVisibility(View.VISIBLE);
        }

        JSONArray jlist;
        // A missing or unparsable "imageList" yields no photos; the list is refilled with one
        // model per path and the placeholder added last.
        try{
            String temp4 = obj.getString("imageList");
            jlist = JSONArray.parseArray(temp4);
        }catch (Exception ex){
            jlist = new JSONArray();
        }
        list.clear();
        if (jlist == null) jlist = new JSONArray();
        for (int i = 0; i < jlist.size(); i++) {
            JSONObject image = jlist.getJSONObject(i);
            ImageModel m = new ImageModel();
            m.setUrl(image.getString("path"));
            m.setIsAdd(false);
            list.add(m);
        }
        ImageModel m = new ImageModel();
        m.setIsAdd(true);
        list.add(m);

        lstView.setDataSource(list);
    }

    /**
     * Posts the file uncompressed. target is resolved now, before the reply, from witch: an index
     * below the placeholder's position names an existing photo, anything else means add. Example:
     * with two photos (size 3), witch 1 replaces the second photo while witch 2 adds a third
     * before the placeholder. The reply body is used directly as the stored path.
     */
    private void upFile(File f, final String tip) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("fileName", f);
        params.addBodyParameter("isCompress","false");
        final ImageModel target = witch < list.size() - 1 ? list.get(witch) : null;
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, params,
                new HttpUtil.Ok() {
                    @Override
                    public void success(String result) {
                        if(isImg){
                            if(type ==0){
                                // No target means the add placeholder was tapped. The new photo is
                                // inserted before it so the placeholder stays last. Otherwise the
                                // URL of the photo tapped is replaced.
                                if(target == null){
                                    ImageModel m = new ImageModel();
                                    m.setUrl(result);
                                    m.setIsAdd(false);
                                    list.add(list.size() - 1, m);
                                    lstView.setDataSource(list);
                                }else{
                                    target.setUrl(result);
                                    lstView.setDataSource(list);
                                }
                            }
                        }else {
                            // The returned path becomes tv_video's text, which save and the video
                            // row later read as the video.
                            tv_video.setText(result);
                            tv_video.setTextColor(0xff333333);
                            if(!TextUtils.isEmpty(result)){
                                iv_delete.setVisibility(View.VISIBLE);
                            }
                        }
                        showCustomToast(tip);
                    }

                    @Override
                    public void complete(String result) {
                    }
                });
    }

    @Override
    public void takeSuccess(String url) {
        super.takeSuccess(url);

        File file = new File(url);
        upFile(file, "照片上传成功");
    }

    /**
     * Holder for a list_item_picture cell: addico shows the photo or the add icon, delete removes
     * the photo.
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

    /**
     * Posts villageType "2" to the given list URL and stores the reply in listStr, or an empty
     * array when parsing yields null. With isCheck true and exactly one entry, that entry becomes
     * the area directly. Otherwise the chooser opens only when isCheck is false, with chooseType,
     * the label key and the whole list as extras, and a title telling type from area. So on first
     * load with several areas nothing opens, and the area row must be tapped.
     */
    private void getChooseData(String url, final String key, final int chooseType, final Boolean isCheck){
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("villageType", "2");
        HttpUtil.post(this, url, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                listStr = JSON.parseArray(result);
                if (listStr == null) {
                    listStr = new JSONArray();
                }
                if(listStr.size() > 0){
                    if(listStr.size() == 1 && isCheck){//如果当前社区下只有单独一个社区 则直接默认赋值，并不需要选择
                        gridAddress =  listStr.getJSONObject(0).toJSONString();
                        areaName =   listStr.getJSONObject(0).getString("addressName");
                        areaCode =  listStr.getJSONObject(0).getString("addressCode");
                        if(!StringUtils.isEmpty(areaName)){
                            tv_area.setText(""+areaName);
                        }
                        tv_area.setTextColor(0xff333333);

                    }else {
                        Bundle b = new Bundle();
                        b.putInt("chooseType",chooseType);
                        b.putString("label",key);
                        b.putString("listStr",listStr.toJSONString());
                        if (chooseType == 1) {

                            if(!isCheck){
                                startActivity(WangGeChooseActivity.class,"类别",b);
                            }
                        } else {
                            if(!isCheck){
                                startActivity(WangGeChooseActivity.class,"区域",b);
                            }

                        }
                    }
                }
            }

            @Override
            public void complete(String result) {
            }
        });
    }

}
