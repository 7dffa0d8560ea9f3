/*
 * Shows one complaint or report record, found by the id passed in the launching intent, and lets
 * the user comment on it and rate it once it has been handled. init wires three list views to
 * JSONArray fields (pictures, video attachments and comments) and sets up their bind callbacks.
 * onResume then calls getData and getReviewData, and their success callbacks refill those arrays
 * and the header text views. The state field and the text of complaints_state, both set by
 * getData, gate the three rating handlers. Each handler sets str through evaluate, asks for
 * confirmation in a dialog, then calls putEvaluate, whose success reloads the detail; the comment
 * box posts through review, whose success reloads the comment list.
 */
package com.dordator.android.spsp.app.activitys.ComplaintsReport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.activitys.Comm.PlayVideoActivity;
import com.dordator.android.spsp.app.utils.FullyLinearLayoutManager2;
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

/*
 * 投诉举报详情
 */
@ContentView(R.layout.activity_complaints_report_detail)
public class ComplaintsReportDetailActivity extends BaseTackPhotoActivity {

    @ViewInject(R.id.complaints_title)
    private TextView complaints_title;
    @ViewInject(R.id.complaints_date)
    private TextView complaints_date;
    @ViewInject(R.id.complaints_type)
    private TextView complaints_type;
    @ViewInject(R.id.complaints_state)
    private TextView complaints_state;
    @ViewInject(R.id.complaints_description)
    private TextView complaints_description;
    @ViewInject(R.id.ShowPrecyclerView)
    private RecyclerView ShowPrecyclerView;
    @ViewInject(R.id.ShowVrecyclerView)
    private RecyclerView ShowVrecyclerView;
    @ViewInject(R.id.ComplaintReview)
    private RecyclerView ComplaintReview;
    @ViewInject(R.id.Comreview)
    private EditText Comreview;
    //图片
    private JSONArray picList;
    //视频
    private JSONArray movList;
    //评论
    private JSONArray list;
    /**
     * Holds picture paths in picList order. It is rebuilt on every picture bind and handed to the
     * image browser as the album when more than one picture exists.
     */
    private List<String> pathlist;

    //评价按钮
    @ViewInject(R.id.manyis)
    private TextView manyis;
    @ViewInject(R.id.xianshis)
    private TextView xianshis;
    @ViewInject(R.id.layout31)
    private RelativeLayout layout31;
    @ViewInject(R.id.layout32)
    private RelativeLayout layout32;
    @ViewInject(R.id.layoutVieo)
    private LinearLayout layoutVieo;
    @ViewInject(R.id.linFooter)
    private RelativeLayout linFooter;
    @ViewInject(R.id.videoKan)
    private TextView	      videoKan;
    /**
     * Holds the last state read by getData, where 1, 2 and 3 map to the three labels. It stays 0
     * until the first detail response arrives, and the rating handlers treat 0 like any value
     * other than 1.
     */
    private int state;

    /**
     * Holds the record id from the intent extras. It is null when there are no extras or no "id"
     * key; review and putEvaluate then stop with a toast, while getData and getReviewData still
     * send it.
     */
    private String mID;

    /**
     * Holds the rating label that evaluate sets just before the confirm dialog opens. The same
     * label becomes the dialog text and the xianshis text. It starts empty.
     */
    private String str = "";

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mID = bundle.getString("id");
        }
        // getData clears and refills this same array object in place, so the adapter keeps its
        // reference. The comment list below is handled differently: getReviewData replaces it with
        // a new array.
        picList = new JSONArray();
        ShowPrecyclerView.setDataSource(picList);
        // Pictures and videos both use a three-column grid that shares the list_item_picture
        // layout and MyViewHolder.
        ShowPrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        ShowPrecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(ComplaintsReportDetailActivity.this).inflate(R.layout.list_item_picture, parent, false);
                return new ComplaintsReportDetailActivity.MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int i) {
                final JSONObject object = (JSONObject) picList.get(i);
                // Rebuilt on every bind so the album passed to the browser always matches the
                // current picList contents, including after getData refills it.
                pathlist = new ArrayList<String>();
                for (int j = 0; j < picList.size(); j++) {
                    JSONObject obj = (JSONObject) picList.get(j);
                    pathlist.add(obj.getString("path"));
                }
                ComplaintsReportDetailActivity.MyViewHolder viewHolder = (ComplaintsReportDetailActivity.MyViewHolder) holder;
                // The shared tile layout has a delete icon; it is hidden because this screen only
                // displays attachments.
                viewHolder.delete.setVisibility(View.GONE);
                ImageUtil.ShowIamge(viewHolder.addico, UrlConfig.BASE_IMAGE_URL + object.getString("path"));
                //点击图片
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // With exactly one picture, the browser gets it as a single photo path.
                        // Otherwise it gets the whole pathlist plus the tapped index i; for
                        // example, tapping the third of five pictures sends position 2.
                        if (picList.size() == 1) {
                            String url = object.getString("path").toString();
                            bundle.putString("image_type", "image_photo");
                            bundle.putString("path", url);
                        }else{
                            bundle.putString("image_type", "image_album");
                            bundle.putInt("position", i);
                            bundle.putSerializable("images", (Serializable)pathlist);
                        }
                        startActivity(ImageBrowserActivity.class,"图片浏览",bundle);
                    }
                });
            }
        });

        movList=new JSONArray();
        ShowVrecyclerView.setDataSource(movList);
        ShowVrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        ShowVrecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(ComplaintsReportDetailActivity.this).inflate(R.layout.list_item_picture, parent, false);
                return new ComplaintsReportDetailActivity.MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int i) {
                final JSONObject object = (JSONObject) movList.get(i);
                MyViewHolder viewHolder=(MyViewHolder) holder;
                viewHolder.delete.setVisibility(View.GONE);
                final String path=object.getString("path");
                // getIntValue returns 0 when the key is missing, so such a video falls through to
                // the cannot-play toast. Values 1 and 3 show the processing toast, and only 2
                // opens the player. The player gets the raw path, without the BASE_IMAGE_URL
                // prefix that pictures use.
                final int isTranscoding=object.getIntValue("isTranscoding");
                if(!StringUtils.isEmpty(path)){
                    viewHolder.addico.setVisibility(View.VISIBLE);
                    viewHolder.addico.setImageResource(R.drawable.videopic);
                    viewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(isTranscoding==1||isTranscoding==3){
                                showCustomToast("视频处理中，请稍后...");
                            }else if(isTranscoding==2){
                                Bundle b=new Bundle();
                                b.putString("url",path);
                                startActivity(PlayVideoActivity.class,"",b);
                            }else{
                                showCustomToast("视频无法播放");
                            }
                        }
                    });
                }else{
                    // videoKan belongs to the activity, not the row, so a single attachment with
                    // an empty path hides that label for the whole screen.
                    videoKan.setVisibility(View.GONE);
                    viewHolder.addico.setVisibility(View.GONE);
                }
            }
        });


        list=new JSONArray();
        ComplaintReview.setDataSource(list);
        ComplaintReview.getRecyclerView().setLayoutManager(new FullyLinearLayoutManager2(this, LinearLayoutManager.VERTICAL, false));
        // Nested scrolling stays on for the comment list, which uses the FullyLinearLayoutManager2
        // vertical layout.
        ComplaintReview.getRecyclerView().setNestedScrollingEnabled(true);
        ComplaintReview.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(ComplaintsReportDetailActivity.this).inflate(R.layout.list_item_review, parent, false);
                return new ComplaintsReportDetailActivity.MyViewHolder1(view);
            }

            @Override
            public void onBindData(BaseViewHolder holder, int i) {
                final JSONObject object=(JSONObject) list.get(i);
                MyViewHolder1 viewHolder=(MyViewHolder1) holder;
                String imgurl=Helper.value(object.getString("photo"));
                // The avatar is loaded only when a photo path exists; otherwise the default picture
                // is shown.
                if(!StringUtils.isEmpty(imgurl)){
                    ImageUtil.ShowHeader(viewHolder.head1,UrlConfig.BASE_IMAGE_URL+imgurl);
                }else{
                    viewHolder.head1.setImageResource(R.drawable.ic_chat_def_pic);
                }
                viewHolder.user_name.setText(Helper.value(object.getString("nickname"),""));
                // getLongValue returns 0 for a missing createTime, and this branch then clears any
                // text left over from a recycled row.
                long time=object.getLongValue("createTime");
                // createTime read with getLongValue is 0 when missing, and then the time is
                // cleared.
                if(time>0){
                    viewHolder.user_time.setText(TimerHelper.GetGoodTime(time));
                }else{
                    viewHolder.user_time.setText("");
                }
                String phone=Helper.value(object.getString("mobile"),"");
                String phoneStr="";
                // Only an 11-character mobile value is shown, masked as its first 3 characters,
                // four asterisks, then the last 4; for example "12345678901" becomes
                // "123****8901". Any other length shows an empty string.
                if(!StringUtils.isEmpty(phone)&&phone.length()==11){
                    phoneStr=phone.substring(0,3)+"****"+phone.substring(7,phone.length());
                }
                viewHolder.user_phone.setText(phoneStr);
                String content=Helper.value(object.getString("content"),"");
                viewHolder.review_show.setText(content);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, so returning from the image browser or the video
        // player reloads the detail and the comments.
        getData();
        getReviewData();
    }

    //点评
    @Event(R.id.review)
    private void review(View view) {
        EGRequestParams parms = new EGRequestParams();
        // Without an id the comment is not sent at all; the toast says the record id could not be
        // found.
        if (StringUtils.isEmpty(mID)) {
            showCustomToast("未获取到咨询内容的id");
        } else {
            parms.addBodyParameter("zxqzRefId", mID);
            String content = Comreview.getText().toString().trim();
            // The text is trimmed first, so a comment of only spaces is rejected as empty. The
            // limit check allows exactly 200 characters; 201 shows the length toast and sends
            // nothing.
            if (!StringUtils.isEmpty(content) || content.length() > 0) {
                if (content.length() > 200) {
                    showCustomToast("请输入200个字符以内的评论");
                }else {
                    parms.addBodyParameter("content", content);
                    HttpUtil.post(ComplaintsReportDetailActivity.this, UrlConfig.CONSULT_HELP_ASSESSMENT, parms, new HttpUtil.Ok() {
                        @Override
                        public void success(String s) {
                            // On success the input is cleared and only the comment list is
                            // reloaded; the record detail is not fetched again.
                            showSuccess("评论成功");
                            Comreview.setText("");
                            getReviewData();
                        }

                        @Override
                        public void complete(String s) {

                        }
                    });
                }
            } else {
                showCustomToast("输入评论内容不能为空");
            }
        }
    }

    /**
     * Holds the views of one comment row: avatar, name, time, masked phone and comment text. Its
     * click and long-click handlers do nothing.
     */
    private class MyViewHolder1 extends BaseViewHolder {
		private ImageView head1;
		private TextView user_name;
		private TextView user_time;
		private TextView user_phone;
		private TextView review_show;

        public MyViewHolder1(View itemView) {
            super(itemView);
            head1 = (ImageView) itemView.findViewById(R.id.head1);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            user_time = (TextView) itemView.findViewById(R.id.user_time);
            user_phone = (TextView) itemView.findViewById(R.id.user_phone);
            review_show = (TextView) itemView.findViewById(R.id.review_show);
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
     * Shared by the picture and video grids; addico shows the thumbnail or the video icon, and
     * delete is always hidden by the bind code.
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
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    //评价
    @Event(R.id.manyis)
    private void manyi(View view) {
        // Checks run in order. State 1 shows the not-accepted toast. An empty comment list shows a
        // similar toast. After that, the handler acts only when complaints_state reads the
        // processed label; for any other label, such as the already-rated label, nothing happens.
        if(state==1){
            showCustomToast("未受理不可评价");
        }else{
            if(list.size()<=0){
                showCustomToast("未受理不能评价");
            }else{
                if (complaints_state.getText().toString().equals("已处理")) {
                    // evaluate must run before the dialog is built, because the dialog message
                    // joins in str, here set to the label for rank 2.
                    evaluate(2);
                    new AlertDialog.Builder(ComplaintsReportDetailActivity.this).setMessage("您的评价是" + str + "?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    //发请求
                                    putEvaluate(2);
                                    // The rating row is switched right after the request is sent,
                                    // without waiting for the response. The colour pair matches
                                    // what getData applies for evaluationRank 2, so the later
                                    // reload from putEvaluate's success draws the same look.
                                    layout31.setVisibility(View.GONE);
                                    layout32.setVisibility(View.VISIBLE);
                                    manyis.setTextColor(0xffff0501);
                                    xianshis.setText(str);
                                    xianshis.setTextColor(0xffff0501);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        }
    }

    @Event(R.id.yiban)
    private void yiban(View view) {
        // Uses the same gating and confirmation flow as manyi, but for rank 1. Its colours match
        // the evaluationRank 1 branch in getData.
        if(state==1){
            showCustomToast("未受理不可评价");
        }else{
            if(list.size()<=0){
                showCustomToast("未受理不能评价");
            }else{
                if (complaints_state.getText().toString().equals("已处理")) {
                    evaluate(1);
                    new AlertDialog.Builder(ComplaintsReportDetailActivity.this).setMessage("您的评价是" + str + "?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    //发请求
                                    putEvaluate(1);
                                    layout31.setVisibility(View.GONE);
                                    layout32.setVisibility(View.VISIBLE);
                                    // Even for this rating, the colour is applied to the manyis
                                    // view, and the chosen label goes to xianshis.
                                    manyis.setTextColor(0xff269af2);
                                    xianshis.setText(str);
                                    xianshis.setTextColor(0xff269af2);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        }
    }

    @Event(R.id.bad)
    private void bad(View view) {
        // Uses the same gating and confirmation flow as manyi, but for rank 3. Its colours match
        // the evaluationRank 3 branch in getData.
        if(state==1){
            showCustomToast("未受理不可评价");
        }else{
            if(list.size()<=0){
                showCustomToast("未受理不能评价");
            }else{
                if (complaints_state.getText().toString().equals("已处理")) {
                    evaluate(3);
                    new AlertDialog.Builder(ComplaintsReportDetailActivity.this).setMessage("您的评价是" + str + "?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    //发请求
                                    putEvaluate(3);
                                    layout31.setVisibility(View.GONE);
                                    layout32.setVisibility(View.VISIBLE);
                                    manyis.setTextColor(0xffbebcbc);
                                    xianshis.setText(str);
                                    xianshis.setTextColor(0xffbebcbc);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        }
    }

    //获取回复数据
    private void getReviewData(){
        // Fetches the comments for mID and swaps them in as the comment list's data source. The
        // list size is what the rating handlers check before they allow a rating.
        EGRequestParams p=new EGRequestParams();
        p.addBodyParameter("zxqzRefId",mID);
        HttpUtil.postNoProcess(ComplaintsReportDetailActivity.this, UrlConfig.CONSULT_HELP_ASSESSMENT_LIST, p, new HttpUtil.Ok(){
            @Override
            public void success(String rspdata) {
                // The field is reassigned, so the comment bind callback, which reads the field,
                // indexes into the new array after setDataSource is called.
                list = JSON.parseArray(rspdata);
                ComplaintReview.setDataSource(list);
            }

            @Override
            public void complete(String ret) {

            }
        });
    }

    //获取数据
    private void getData() {
        // Fetches the record detail and fills the header, the picture grid, the rating row and the
        // video grid from a single JSON object.
        EGRequestParams p = new EGRequestParams();
        p.addBodyParameter("id", mID);
        HttpUtil.post(ComplaintsReportDetailActivity.this, UrlConfig.COMPLAINTS_REPORT_DETAIL, p, new HttpUtil.Ok() {
            @Override
            public void success(String rspdata) {
                JSONObject data = JSON.parseObject(rspdata);
                complaints_title.setText(Helper.value(data.getString("title")));
                long date=data.getLongValue("createTime");
                // The date is written only for a positive createTime in yyyy/MM/dd form; otherwise
                // the view keeps its previous text.
                if(date>0){
                    complaints_date.setText(TimerHelper.getFromatDate("yyyy/MM/dd", date));
                }
                // A missing recType becomes the placeholder text, which matches none of "1", "2"
                // or "3". That case, like any other unlisted value, leaves complaints_type
                // unchanged.
                String type=Helper.value(data.getString("recType"),"暂无");
                if (type.equals("1")) {
                    complaints_type.setText("投诉警员");
                }
                if (type.equals("2")) {
                    complaints_type.setText("举报犯罪");
                }
                if (type.equals("3")) {
                    complaints_type.setText("其他");
                }
                // The state field is kept for the rating handlers. The label is set only for 1, 2
                // or 3, and any other value leaves the previous label in place.
                state=data.getIntValue("state");
                if (state==1 ) {
                    complaints_state.setText("未处理");
                }
                if (state==2) {
                    complaints_state.setText("已处理");
                }
                if (state==3) {
                    complaints_state.setText("已评价");
                }

                complaints_description.setText(Helper.value(data.getString("content"), "暂无"));

                //图片
                picList.clear();
                JSONArray images = data.getJSONArray("imageList");
                if (images != null) {
                    picList.addAll(images);
                }
                if (picList != null && picList.size() > 0) {
                    ShowPrecyclerView.setDataSource(picList);
                }

                //判断评价
                if (complaints_state.getText().toString().equals("已评价")) {
                    int pingjia=data.getIntValue("evaluationRank");
                    if(pingjia==1){
                        layout31.setVisibility(View.GONE);
                        layout32.setVisibility(View.VISIBLE);
                        xianshis.setText("一般");
                        manyis.setTextColor(0xff269af2);
                        xianshis.setTextColor(0xff269af2);
                        linFooter.setVisibility(View.GONE);
                    }else if(pingjia==2){
                        layout31.setVisibility(View.GONE);
                        layout32.setVisibility(View.VISIBLE);
                        xianshis.setText("满意");
                        manyis.setTextColor(0xffff0501);
                        xianshis.setTextColor(0xffff0501);
                        linFooter.setVisibility(View.GONE);
                    }else if(pingjia==3){
                        layout31.setVisibility(View.GONE);
                        layout32.setVisibility(View.VISIBLE);
                        xianshis.setText("不满意");
                        manyis.setTextColor(0xffbebcbc);
                        xianshis.setTextColor(0xffbebcbc);
                        linFooter.setVisibility(View.GONE);
                    }
                }
                movList.clear();
                // Video attachments are copied into movList in place; when there are none, the
                // whole layoutVieo block is hidden before the grid is rebound.
                JSONArray arr=data.getJSONArray("attachment");
                if(arr!=null&&arr.size()>0){
                    movList.addAll(arr);
                }else{
                    layoutVieo.setVisibility(View.GONE);
                }
                ShowVrecyclerView.setDataSource(movList);
            }

            @Override
            public void complete(String res) {

            }
        });
    }

    /**
     * Maps a rank to its display label: 1 to "一般", 2 to "满意", 3 to "不满意". Any other value leaves
     * str as it was.
     */
    private void evaluate(int pos) {
        switch (pos) {
            case 1:
                str = "一般";
                break;
            case 2:
                str = "满意";
                break;
            case 3:
                str = "不满意";
                break;
        }
    }

    //评价请求
    private void putEvaluate(int flag) {
        // Sends the id and the rank as a string, for example "3" from bad. On success it calls
        // getData, so the header and the rating row are redrawn from the server's reply.
        EGRequestParams parms = new EGRequestParams();
        if (StringUtils.isEmpty(mID)) {
            showCustomToast("未获取到咨询内容的id");
        } else {
            parms.addBodyParameter("id", mID);
            parms.addBodyParameter("evaluationRank", flag + "");
            HttpUtil.post(ComplaintsReportDetailActivity.this, UrlConfig.CONSULT_HELP_EVALUATE, parms, new HttpUtil.Ok() {
                @Override
                public void success(String s) {
                    showSuccess("评价成功");
                    getData();
                }

                @Override
                public void complete(String s) {

                }
            });
        }
    }

}
