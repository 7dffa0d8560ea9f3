/*
 * Shows one consultation request, found by the id passed in the launching intent, and lets the
 * user comment on it and rate it. init builds three lists, a 3-column picture grid, a 3-column
 * video grid and a vertical review list, each backed by a JSONArray field that its delegate reads
 * on every bind. It then requests the detail and the reviews. The detail response fills the
 * header, refills the picture and video arrays in place and, for a request that is already rated,
 * shows the stored rating. The three rating buttons share one guard and a confirm dialog. A
 * confirmed rating reloads the detail, and a posted comment reloads the reviews.
 */
package com.dordator.android.spsp.app.activitys.ConsultHelpe;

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
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_consult_help_detail)
public class ConsultHelpDetailActivity extends BaseTackPhotoActivity {

    /**
     * Label of the rating last chosen by evaluate, shown in the confirm dialog and then copied
     * into xianshi.
     */
    private String str = "";
    @ViewInject(R.id.consult_title)
    private TextView consult_title;
    @ViewInject(R.id.consult_date)
    private TextView consult_date;
    @ViewInject(R.id.consult_type)
    private TextView consult_type;
    @ViewInject(R.id.consult_state)
    private TextView consult_state;
    @ViewInject(R.id.specific_description)
    private TextView specific_description;
    @ViewInject(R.id.layout29)
    private RelativeLayout layout29;
    @ViewInject(R.id.layout30)
    private RelativeLayout layout30;
    @ViewInject(R.id.ShowHrecyclerView)
    private RecyclerView ShowHrecyclerView;

    @ViewInject(R.id.layoutVideo1)
    private LinearLayout layoutVideo1;

    @ViewInject(R.id.ShowH1recyclerView)
    private RecyclerView ShowH1recyclerView;

    @ViewInject(R.id.chakan)
    private TextView chakan;

    @ViewInject(R.id.xianshi)
    private TextView xianshi;
    @ViewInject(R.id.manyi)
    private TextView manyi;
    @ViewInject(R.id.review)
    private EditText review;
    @ViewInject(R.id.liFooter)
    private RelativeLayout liFooter;
    @ViewInject(R.id.ConsultReview)
    private RecyclerView ConsultReview;
    /**
     * Consultation id taken from the "id" extra; it is sent as "id" to the detail and rating
     * requests and as "zxqzRefId" to the review requests. It stays null when the intent has no
     * extras.
     */
    private String mID;

    /**
     * Server paths of every picture, rebuilt from picList on each bind so the image browser gets
     * the whole album.
     */
    private List<String> pathlist;//查看大图
    private JSONArray movList;
    private JSONArray picList;
    /**
     * Reviews shown in ConsultReview. The rating handlers also use its size: with no reviews,
     * rating is refused.
     */
    private JSONArray list;
    /**
     * Raw "state" string from the detail response; "1" blocks rating. It stays null until the
     * detail has loaded.
     */
    private String state;

    @Override
    protected void init() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mID = bundle.getString("id");
        }
        // picList is created here and later only cleared and refilled, so the adapter and the
        // delegate below keep reading the same instance.
        picList = new JSONArray();
        ShowHrecyclerView.setDataSource(picList);
        ShowHrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        ShowHrecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View convertView = LayoutInflater.from(ConsultHelpDetailActivity.this).inflate(R.layout.list_item_picture, parent, false);
                return new MyViewHolder(convertView);
            }

            @Override
            public void onBindData(BaseViewHolder viewHolder, int i) {
                // The whole path list is rebuilt here so that a tap on any cell opens the browser
                // at that cell's index within the full album.
                final JSONObject object = (JSONObject) picList.get(i);
                pathlist = new ArrayList<>();
                for (int j = 0; j < picList.size(); j++) {
                    JSONObject object1 = (JSONObject) picList.get(j);
                    pathlist.add(object1.getString("path"));
                }
                MyViewHolder viewHolder2 = (MyViewHolder) viewHolder;
                viewHolder2.delete.setVisibility(View.GONE);
                ImageUtil.ShowIamge(viewHolder2.addico, UrlConfig.BASE_IMAGE_URL + object.getString("path"));
                viewHolder2.addico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查看大图的
                        Bundle bundle = new Bundle();
                        // A single picture opens in photo mode with its path, while two or more
                        // open in album mode at position i. For example, a tap on the third of
                        // five pictures sends position 2 and all five paths.
                        if (picList.size() == 1) {
                            String big = object.getString("path").toString();
                            bundle.putString("image_type", "image_photo");
                            bundle.putString("path", big);
                        } else {
                            bundle.putString("image_type", "image_album");
                            bundle.putInt("position", i);
                            bundle.putSerializable("images", (Serializable) pathlist);
                        }
                        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                    }
                });

            }
        });
        movList = new JSONArray();
        ShowH1recyclerView.setDataSource(movList);
        ShowH1recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        ShowH1recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View convertView = LayoutInflater.from(ConsultHelpDetailActivity.this).inflate(R.layout.list_item_picture, parent, false);
                return new MyViewHolder(convertView);
            }

            @Override
            public void onBindData(BaseViewHolder viewHolder, int i) {
                final JSONObject object = (JSONObject) movList.get(i);
                MyViewHolder viewHolder2 = (MyViewHolder) viewHolder;
                viewHolder2.delete.setVisibility(View.GONE);
                String path = object.getString("path");
                // getIntValue yields 0 when the field is absent, which falls to the "cannot play"
                // branch on tap.
                final int isTranscoding = object.getIntValue("isTranscoding");

                if (!StringUtils.isEmpty(path)) {
                    viewHolder2.addico.setImageResource(R.drawable.videopic);
                    viewHolder2.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Codes 1 and 3 only show a "still processing" toast and code 2 opens
                            // the player with the raw path. Any other code shows "video cannot be
                            // played".
                            if (isTranscoding == 1 || isTranscoding == 3) {
                                showCustomToast("视频处理中，请稍后...");
                            } else if (isTranscoding == 2) {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", path);
                                ConsultHelpDetailActivity.this.startActivity(PlayVideoActivity.class, "", bundle);
                            } else {
                                showCustomToast("视频无法播放");
                            }
                        }
                    });
                } else {

                    // An item without a path hides its own icon and also the chakan view outside
                    // the list.
                    chakan.setVisibility(View.GONE);
                    viewHolder2.addico.setVisibility(View.GONE);
                }

            }
        });
        // The detail request is started once picList and movList exist, because its callback
        // refills both.
        getData();
        // The review delegate reads the list field at bind time, so getReviewData can later
        // replace this array with a parsed one.
        list = new JSONArray();
        ConsultReview.setDataSource(list);
        ConsultReview.getRecyclerView().setLayoutManager(new FullyLinearLayoutManager2(this, LinearLayoutManager.VERTICAL, false));
        ConsultReview.getRecyclerView().setNestedScrollingEnabled(true);
        ConsultReview.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View convertView = LayoutInflater.from(ConsultHelpDetailActivity.this).inflate(R.layout.list_item_review, parent, false);
                return new MyViewHolder1(convertView);
            }

            @Override
            public void onBindData(BaseViewHolder viewHolder, int i) {
                JSONObject object = (JSONObject) list.get(i);
                MyViewHolder1 viewHolder3 = (MyViewHolder1) viewHolder;
                String imgurl = Helper.value(object.getString("photo"));
                // No avatar is loaded when the photo is empty, so the default image is shown.
                if (!StringUtils.isEmpty(imgurl)) {
                    ImageUtil.ShowHeader(viewHolder3.head1, UrlConfig.BASE_IMAGE_URL + imgurl);
                } else {
                    viewHolder3.head1.setImageResource(R.drawable.ic_chat_def_pic);
                }
                viewHolder3.user_name.setText(Helper.value(object.getString("nickname"), ""));
                long time = object.getLongValue("createTime");
                viewHolder3.user_time.setText(TimerHelper.GetGoodTime(time));
                String phone = Helper.value(object.getString("mobile"), "");
                String phones = "";
                //隐藏电话号码
                if (!StringUtils.isEmpty(phone)) {
                    // Only an 11-character number is masked to its first 3 and last 4 characters,
                    // for example "12345678901" becomes "123****8901". Any other length, or an
                    // empty value, shows an empty string.
                    if (phone.length() == 11) {
                        phones = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
                    }
                }
                viewHolder3.user_phone.setText(phones);
                String content = Helper.value(object.getString("content"));
                viewHolder3.review_show.setText(content);
            }
        });
        getReviewData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Rates the request as rank 2. The guard blocks a request whose raw state is "1" and a request
     * with no reviews loaded. It then proceeds only if the state label reads "已处理", so a request
     * that is already rated does nothing.
     */
    @Event(value = R.id.manyi)
    private void manyi(View v) {
        if ("1".equals(state)) {
            showCustomToast("未受理不能评价");
        } else {
            if (list.size() <= 0) {
                showCustomToast("未受理不能评价");
            } else {
                String text = consult_state.getText().toString();
                if (text.equals("已处理")) {
                    // evaluate must run before the dialog is built, because the message
                    // concatenates str at that moment.
                    evaluate(2);                                                        //获取评价
                    new AlertDialog.Builder(this).setMessage("您的评价是" + str + "?").                            //显示您的评价.
                            setPositiveButton("确定", new DialogInterface.OnClickListener() {                              //设置确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The views below switch to the result panel in the same
                                    // handler, whatever the request outcome, and the success
                                    // callback of putEvaluate reloads the detail afterward.
                                    putEvaluate(2);
                                    layout29.setVisibility(View.GONE);
                                    layout30.setVisibility(View.VISIBLE);
                                    // Red marks rank 2; getData uses the same colour when it
                                    // restores a stored rank 2.
                                    manyi.setTextColor(0xffff0501);
                                    xianshi.setText(str);
                                    xianshi.setTextColor(0xffff0501);
                                    dialog.dismiss(); //关闭dialog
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

    /**
     * Same guard and dialog as manyi, with rank 1 and blue text.
     */
    @Event(value = R.id.yiban)
    private void yiban(View v) {
        if ("1".equals(state)) {
            showCustomToast("未受理不能评价");
        } else {
            if (list.size() <= 0) {
                showCustomToast("未受理不能评价");
            } else {
                String text = consult_state.getText().toString();
                if (text.equals("已处理")) {
                    evaluate(1);                                                        //获取评价
                    new AlertDialog.Builder(this).setMessage("您的评价是" + str + "?").                            //显示您的评价.
                            setPositiveButton("确定", new DialogInterface.OnClickListener() {                              //设置确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    putEvaluate(1);
                                    layout29.setVisibility(View.GONE);
                                    layout30.setVisibility(View.VISIBLE);
                                    manyi.setTextColor(0xff269af2);
                                    xianshi.setText(str);
                                    xianshi.setTextColor(0xff269af2);
                                    dialog.dismiss(); //关闭dialog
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

    /**
     * Same guard and dialog as manyi, with rank 3 and grey text.
     */
    @Event(value = R.id.bad)
    private void bad(View v) {
        if ("1".equals(state)) {
            showCustomToast("未受理不能评价");
        } else {
            if (list.size() <= 0) {
                showCustomToast("未受理不能评价");
            } else {
                String text = consult_state.getText().toString();
                if (text.equals("已处理")) {
                    evaluate(3);                                                        //获取评价
                    new AlertDialog.Builder(this).setMessage("您的评价是" + str + "?").                            //显示您的评价.
                            setPositiveButton("确定", new DialogInterface.OnClickListener() {                              //设置确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    putEvaluate(3);
                                    layout29.setVisibility(View.GONE);
                                    layout30.setVisibility(View.VISIBLE);
                                    manyi.setTextColor(0xffbebcbc);
                                    xianshi.setText(str);
                                    xianshi.setTextColor(0xffbebcbc);
                                    dialog.dismiss(); //关闭dialog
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

    /**
     * Posts the text of the review field as a comment on this consultation. It refuses a missing
     * id, empty trimmed text and text over 200 characters. On success it clears the field and
     * reloads the review list.
     */
    @Event(value = R.id.review)
    private void review(View v) {
        EGRequestParams parms = new EGRequestParams();
        if (StringUtils.isEmpty(mID)) {
            showCustomToast("未获取到咨询内容的id");
        } else {

            parms.addBodyParameter("zxqzRefId", mID);
            String content = review.getText().toString().trim();
            // The trimmed text is tested, so input made only of spaces counts as empty.
            if (StringUtils.isEmpty(content) && content.length() <= 0) {
                showCustomToast("输入评论内容不能为空");
            } else {
                if (content.length() > 200) {
                    showCustomToast("请输入200个字符以内的评论");
                } else {
                    parms.addBodyParameter("content", content);

                    HttpUtil.post(ConsultHelpDetailActivity.this, UrlConfig.CONSULT_HELP_ASSESSMENT, parms, new HttpUtil.Ok() {
                        @Override
                        public void success(String t) {
                            showSuccess("评论成功");
                            review.setText("");
                            getReviewData();
                        }

                        @Override
                        public void complete(String t) {
                        }
                    });
                }
            }
        }

    }

    /**
     * Loads the reviews for mID without the progress handling used by post. The parsed array
     * replaces the list field, and the view is made visible and rebound only when at least one
     * review came back.
     */
    private void getReviewData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("zxqzRefId", mID);
        HttpUtil.postNoProcess(this, UrlConfig.CONSULT_HELP_ASSESSMENT_LIST, params, new HttpUtil.Ok() {
            @Override
            public void success(String t) {
                list = JSON.parseArray(t);
                if (list.size() > 0) {
                    ConsultReview.setVisibility(View.VISIBLE);
                    ConsultReview.setDataSource(list);
                }
            }

            @Override
            public void complete(String t) {
            }
        });
    }

    /**
     * Fetches the detail and fills every header field from it. This is called from init and again
     * after a rating succeeds, so it must leave the screen consistent when it runs twice.
     */
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", mID);
        HttpUtil.post(this, UrlConfig.CONSULT_HELP_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String t) {
                JSONObject object = JSON.parseObject(t);
                // Kept as the raw string for the rating guard, and read again below as an int for
                // the state label.
                state = object.getString("state");
                //title
                String title = Helper.value(object.getString("title"));
                consult_title.setText(title);
                //咨询日期
                long date = object.getLongValue("createTime");
                if (date > 0) {
                    consult_date.setText(TimerHelper.getFromatDate("yyyy-MM-dd", date));
                }
                //咨询分类
                String value = Helper.value(object.getString("recType"), "暂无");
                if (value.equals("1")) {
                    consult_type.setText("治安");
                }
                if (value.equals("2")) {
                    consult_type.setText("户政");
                }
                if (value.equals("3")) {
                    consult_type.setText("交通");
                }
                if (value.equals("4")) {
                    consult_type.setText("出入境");
                }
                if (value.equals("5")) {
                    consult_type.setText("网安");
                }
                if (value.equals("6")) {
                    consult_type.setText("刑侦");
                }
                if (value.equals("7")) {
                    consult_type.setText("经侦");
                }
                if (value.equals("8")) {
                    consult_type.setText("安防");
                }
                if (value.equals("9")) {
                    consult_type.setText("禁毒");
                }
                if (value.equals("10")) {
                    consult_type.setText("法制");
                }
                if (value.equals("11")) {
                    consult_type.setText("消防");
                }
                if (value.equals("12")) {
                    consult_type.setText("其他");
                }
                //处理状态
                int value2 = object.getIntValue("state");
                if (value2 == 1) {
                    consult_state.setText("未处理");
                }
                if (value2 == 2) {
                    consult_state.setText("已处理");
                }
                if (value2 == 3) {
                    consult_state.setText("已评价");
                }
                //具体描述
                String strdescription = Helper.value(object.getString("content"), "暂无");
                // The description arrives URL-encoded and is decoded before display; the "暂无"
                // default passes through unchanged.
                specific_description.setText(URLDecoder.decode(strdescription));
                // Cleared and refilled in place instead of being reassigned, so a reload does not
                // keep stale pictures and the grid keeps its data source.
                picList.clear();
                JSONArray imageList = object.getJSONArray("imageList");
                if (imageList != null) {
                    picList.addAll(imageList);
                }
                if (picList != null && picList.size() > 0) {
                    ShowHrecyclerView.setDataSource(picList);
                }
                // The label set just above decides whether a stored rating is shown. Ranks 1, 2
                // and 3 use the same texts and colours as the rating handlers, and they also hide
                // liFooter.
                String isscore = consult_state.getText().toString();
                if (isscore.equals("已评价")) {
                    int pingjia = object.getIntValue("evaluationRank");
                    if (pingjia == 1) {
                        layout29.setVisibility(View.GONE);
                        layout30.setVisibility(View.VISIBLE);
                        xianshi.setText("一般");
                        manyi.setTextColor(0xff269af2);
                        xianshi.setTextColor(0xff269af2);
                        liFooter.setVisibility(View.GONE);
                    } else if (pingjia == 2) {
                        layout29.setVisibility(View.GONE);
                        layout30.setVisibility(View.VISIBLE);
                        xianshi.setText("满意");
                        manyi.setTextColor(0xffff0501);
                        xianshi.setTextColor(0xffff0501);
                        liFooter.setVisibility(View.GONE);
                    } else if (pingjia == 3) {
                        layout29.setVisibility(View.GONE);
                        layout30.setVisibility(View.VISIBLE);
                        xianshi.setText("不满意");
                        manyi.setTextColor(0xffbebcbc);
                        xianshi.setTextColor(0xffbebcbc);
                        liFooter.setVisibility(View.GONE);
                    }
                }
                movList.clear();
                JSONArray attachment = object.getJSONArray("attachment");
                // With no attachments the whole video section is hidden; the grid is still rebound
                // so a reload drops old videos.
                if (attachment != null && attachment.size() > 0) {
                    movList.addAll(attachment);
                } else {

                    layoutVideo1.setVisibility(View.GONE);
                }
                ShowH1recyclerView.setDataSource(movList);
            }

            @Override
            public void complete(String t) {

            }
        });
    }

    /**
     * Maps rank 1, 2 or 3 to its label in str; any other value leaves str at its previous label.
     */
    private void evaluate(int statu) {      //评价
        switch (statu) {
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

    /**
     * Sends the rank as a string together with the consultation id. On success it reloads the
     * detail, which now reports the rated state and hides the footer.
     */
    private void putEvaluate(int statu) {       //提交评价
        EGRequestParams params = new EGRequestParams();
        if (StringUtils.isEmpty(mID)) {
            showCustomToast("未获取到咨询内容的id");
        } else {
            params.addBodyParameter("id", mID);
            params.addBodyParameter("evaluationRank", "" + statu);

            HttpUtil.post(ConsultHelpDetailActivity.this, UrlConfig.CONSULT_HELP_EVALUATE, params, new HttpUtil.Ok() {
                @Override
                public void success(String t) {
                    showSuccess("评价成功");
                    getData();
                }

                @Override
                public void complete(String t) {

                }
            });
        }
    }

    /**
     * Cell of the picture and video grids. The delete icon is always hidden on this screen, and
     * taps are handled by listeners set in onBindData, not by onClick.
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
     * Row of the review list: avatar, nickname, relative time, masked phone and comment text.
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
        public void onClick(View view) {
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
