/*
 * Loads one card record by the id from the launch extras and shows its type, number, review state,
 * times, review note and images. getData fills the views and the shared JSONArray that the image
 * grid binds from. Each image tile opens the image browser, either as one photo or as an album
 * starting at the tapped image. The modify button forwards the shown type, number and id to the
 * edit screen and then closes this one. It acts only when the state label reads passed or
 * rejected.
 */
package com.dordator.android.spsp.app.activitys.MyCards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.files.images.CropParams;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.material.widget.Button;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 详情
 */
@ContentView(R.layout.activity_my_cards_detail)
public class MyCardsDetailActivity extends BaseAppActivity implements UITableViewDelegate {
    @ViewInject(R.id.card_type)
    private TextView card_type;
    @ViewInject(R.id.card_number)
    private TextView card_number;
    @ViewInject(R.id.commit_time)
    private TextView commit_time;
    @ViewInject(R.id.audit_state)
    private TextView audit_state;
    @ViewInject(R.id.audit_time)
    private TextView audit_time;
    @ViewInject(R.id.examine_idea)
    private TextView examine_idea;
    @ViewInject(R.id.btn_modify)
    private Button btn_modify;
    @ViewInject(R.id.card_pic)
    private RecyclerView card_pic;
    /**
     * These four rows, the modify button and the two separators below are hidden only for category
     * 1.
     */
    @ViewInject(R.id.layout16)
    private LinearLayout layout16;
    @ViewInject(R.id.layout17)
    private LinearLayout layout17;
    @ViewInject(R.id.layout18)
    private LinearLayout layout18;
    @ViewInject(R.id.layout19)
    private LinearLayout layout19;
    @ViewInject(R.id.view1)
    private View view1;
    @ViewInject(R.id.view2)
    private View view2;


    private CropParams mCropParams;//裁减参数

    /**
     * Image entries from the last detail response, each a JSON object with a "path". The grid
     * holds this same object, so clearing or filling it changes what the grid shows.
     */
    private JSONArray list;
    /**
     * Record id from the launch extras; it stays null when no extras were passed, and is sent as
     * is.
     */
    private String mID;
    String img;
    /**
     * Every image path in list order, rebuilt on each bind and passed to the browser in album
     * mode.
     */
    private List<String> pathlist;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            mID = bundle.getString("id");
        }
        mCropParams = new CropParams(this);
        list = new JSONArray();
        card_pic.setDelegate(this);
        card_pic.setDataSource(list);
        card_pic.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        getData();
    }

    private void getData(){
        EGRequestParams mRequestParams = new EGRequestParams();
        mRequestParams.addBodyParameter("id", mID);
        HttpUtil.post(this, UrlConfig.MYCARDS_DETAIL,mRequestParams, new HttpUtil.Ok() {
            @Override
            public void success(String jsonstring) {
                JSONObject obj = JSON.parseObject(jsonstring);
                String no = Helper.value(obj.getString("cardNum"),"未知");
                card_number.setText(no);

                // Category codes 1 to 4 are the same ones MyCardsAddActivity sends. Branches 2, 3
                // and 4 fill the same fields and differ only in the type label, and a code outside
                // 1 to 4 sets no type text.
                if(obj.getString("category").equals("1")){
                    card_type.setText("身份证");
                    layout16.setVisibility(View.GONE);
                    layout17.setVisibility(View.GONE);
                    layout18.setVisibility(View.GONE);
                    layout19.setVisibility(View.GONE);
                    btn_modify.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                } else if(obj.getString("category").equals("2")){
                    card_type.setText("营业执照");
                    commit_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss",obj.getLongValue("createTime")));
                    int state =  obj.getIntValue("authState");//1待验证，2已验证，3未通过
                    // A state other than 1, 2 or 3 leaves both the state text and the button
                    // visibility as they were.
                    if( state == 1){
                        audit_state.setText("待核验");
                        btn_modify.setVisibility(View.GONE);
                    }
                    if( state == 2){
                        audit_state.setText("已核验");
                        btn_modify.setVisibility(View.VISIBLE);
                    }
                    if( state == 3){
                        audit_state.setText("未通过");
                        btn_modify.setVisibility(View.VISIBLE);
                    }
                    // fastjson reads a missing authTime as 0, so the review time is written only
                    // when a positive timestamp is present.
                    if(obj.getLongValue("authTime")>0) {
                        audit_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", obj.getLongValue("authTime")));
                    }
                    examine_idea.setText(obj.getString("authIntro"));

                }
                else if(obj.getString("category").equals("3")){
                    card_type.setText("驾驶证");
                    commit_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss",obj.getLongValue("createTime")));
                    int state =  obj.getIntValue("authState");//1待验证，2已验证，3未通过
                    if( state == 1){
                        audit_state.setText("待核验");
                        btn_modify.setVisibility(View.GONE);
                    }
                    if( state == 2){
                        audit_state.setText("已核验");
                        btn_modify.setVisibility(View.VISIBLE);
                    }
                    if( state == 3){
                        audit_state.setText("未通过");
                        btn_modify.setVisibility(View.VISIBLE);
                    }
                    if(obj.getLongValue("authTime")>0) {
                        audit_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", obj.getLongValue("authTime")));
                    }
                    examine_idea.setText(obj.getString("authIntro"));

                }else if(obj.getString("category").equals("4")){
                    card_type.setText("行驶证");
                    commit_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss",obj.getLongValue("createTime")));
                    int state =  obj.getIntValue("authState");//1待验证，2已验证，3未通过
                    if( state == 1){
                        audit_state.setText("待核验");
                        btn_modify.setVisibility(View.GONE);
                    }
                    if( state == 2){
                        audit_state.setText("已核验");
                        btn_modify.setVisibility(View.VISIBLE);
                    }
                    if( state == 3){
                        audit_state.setText("未通过");
                        btn_modify.setVisibility(View.VISIBLE);
                    }
                    if(obj.getLongValue("authTime")>0) {
                        audit_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", obj.getLongValue("authTime")));
                    }
                    examine_idea.setText(obj.getString("authIntro"));

                }
                // Clearing first keeps a repeated load from duplicating images. setDataSource runs
                // again only when images arrived; with none, the emptied list is still the object
                // the grid holds.
                list.clear();
                JSONArray images = obj.getJSONArray("imageList");
                if(images!=null) {
                    list.addAll(images);
                }
                if(list!=null && list.size()>0){
                    card_pic.setDataSource(list);
                }
            }

            @Override
            public void complete(String retstring) {

            }
        });
    }

    /**
     * 修改
     * @param v
     */
    @Event(R.id.btn_modify)
    private void Modify(View v){
        // The check compares the label text rather than the numeric state, so these strings must
        // match the labels written in getData.
        String state = audit_state.getText().toString().trim();
        if(state.equals("未通过") || state.equals("已核验")){
            Bundle bundle = new Bundle();
            bundle.putString("type",card_type.getText().toString());
            bundle.putString("num",card_number.getText().toString());
            bundle.putString("image",img);
            bundle.putString("id",mID);
            startActivity(MyCardsModifyActivity.class,"我的证卡修改",bundle);
            // The detail screen closes once the edit screen has been started.
            finish();
        }
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_log_detail, null, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int i) {
        final JSONObject object = (JSONObject) list.get(i);

        // pathlist is a field that each bind replaces, so a click uses the list built by the
        // latest bind, and that list covers every entry.
        pathlist = new ArrayList<>();
        for(int k = 0;k<list.size();k++){
            JSONObject object2 = (JSONObject) list.get(k);
            pathlist.add(object2.getString("path"));
        }

        MyViewHolder viewHolder = (MyViewHolder) holder;
        ImageUtil.ShowIamge(viewHolder.pic, UrlConfig.BASE_IMAGE_URL + object.getString("path"));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // With one image the browser gets just that path. With two or more it gets every
                // path plus this tile's position i, so it opens the album at the tapped image.
                if (list.size()==1){
                    String path = object.getString("path").toString();
                    bundle.putString("image_type","image_photo");
                    bundle.putString("path",path);
                }else{
                    bundle.putString("image_type","image_album");
                    bundle.putInt("position",i);
                    bundle.putSerializable("images", (Serializable) pathlist);
                }
                startActivity(ImageBrowserActivity.class,"图片浏览",bundle);
            }
        });
    }


    /**
     * Holds a tile's single image view; clicks are wired in onBindData, so its own handlers do
     * nothing.
     */
    private class MyViewHolder extends BaseViewHolder {
        private ImageView pic;

        public MyViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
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
