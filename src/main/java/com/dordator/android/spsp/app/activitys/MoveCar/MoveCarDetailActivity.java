/*
 * Shows one move-car request fetched by the "id" extra and lets the user resend the SMS, call 122
 * or mark the move as done. init sets up a two-column picture grid bound to picList and then calls
 * getData. getData posts the id and fills the text views, status label, remaining-SMS count and
 * button states from the JSON reply, then swaps in the reply's image list. A successful resend
 * calls getData again to refresh the screen, while marking the move done calls getData and then
 * closes the activity. All three requests send the id field, so it has to be read from the extras
 * in init before any of them run.
 */
package com.dordator.android.spsp.app.activitys.MoveCar;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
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
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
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

@ContentView(R.layout.activity_move_car_detail)
public class MoveCarDetailActivity extends BaseAppActivity {

    @ViewInject(R.id.txt_chepai_type)
    private TextView txt_chepai_type;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.txt_chepai)
    private TextView txt_chepai;
    @ViewInject(R.id.tongzhi)
    private TextView tongzhi;
    @ViewInject(R.id.call)
    private LinearLayout call;
    @ViewInject(R.id.move_over)
    private LinearLayout move_over;
    @ViewInject(R.id.sendMessage)
    private LinearLayout sendMessage;
    @ViewInject(R.id.times)
    private TextView times;
    @ViewInject(R.id.picRecyclerView)
    private RecyclerView picRecyclerView;
    @ViewInject(R.id.intro)
    private TextView intro;
    /**
     * Request id taken from the launching intent's "id" extra; it stays null when there are no
     * extras and is then sent as is in every request body.
     */
    private String id;
    /**
     * Image entries that each carry a relative "path". It starts as an empty array so the grid has
     * a source before the reply arrives, and getData later replaces it with the reply's
     * "imageList".
     */
    private JSONArray picList;
    private JSONArray movList;
    /**
     * Every image path in picList order, rebuilt on each bind and handed to the image browser in
     * album mode.
     */
    private List<String> pathlist;


    /**
     * Holder for a list_item_picture row; its own click and long-click handlers do nothing,
     * because taps are handled by the listener that onBindData sets on addico.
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
    protected void init() {
        // getExtras returns null when the intent carries no bundle, in which case id keeps its
        // null value.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }
        picList = new JSONArray();
        movList = new JSONArray();
        // An empty array is bound first so the grid has a source until getData installs the real
        // image list.
        picRecyclerView.setDataSource(picList);
        // A span count of 2 lays the pictures out two per row.
        picRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 2));
        picRecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(MoveCarDetailActivity.this).inflate(R.layout.list_item_picture, null, false);
                MyViewHolder holder = new MyViewHolder(view);
                return holder;
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int position) {
                final JSONObject item = (JSONObject) picList.get(position);
                // The whole path list is rebuilt on every bind, so it always matches the current
                // picList. With 3 images, each bind builds a 3-entry list, and binding all rows
                // reads 9 entries.
                pathlist = new ArrayList<>();
                for (int j = 0; j < picList.size(); j++) {
                    JSONObject jsonObject = (JSONObject) picList.get(j);
                    pathlist.add(jsonObject.getString("path"));
                }
                MyViewHolder viewHolder = (MyViewHolder) holder;
                // The delete icon is hidden because this screen only views the images.
                viewHolder.delete.setVisibility(View.GONE);
                // Full image URL is BASE_IMAGE_URL followed by the entry's relative path.
                ImageUtil.ShowIamge(viewHolder.addico, UrlConfig.BASE_IMAGE_URL + item.getString("path"));
                viewHolder.addico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // A single image opens the browser in photo mode with just its path.
                        // Otherwise album mode gets the tapped position and every path; for
                        // example, tapping the second of three images passes position 1 and a
                        // 3-entry list.
                        if (picList.size() == 1) {
                            String path = item.getString("path").toString();
                            bundle.putString("image_type", "image_photo");
                            bundle.putString("path", path);
                        } else {
                            bundle.putString("image_type", "image_album");
                            bundle.putInt("position", position);
                            bundle.putSerializable("images", (Serializable) pathlist);
                        }
                        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                    }
                });
            }
        });
        // The fetch starts only after the grid and delegate are set up, so the success callback
        // can call setDataSource on a fully configured view.
        getData();
    }


    /**
     * 获取详情数据
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        // The request body carries only the id.
        para.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.MOVE_CAR_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                // A missing or zero createTime yields 0, which leaves the date view unchanged.
                long lTime = object.getLongValue("createTime");
                if (lTime > 0)
                    date.setText(TimerHelper.getFromatDate("yyyy年MM月dd日 HH:mm", lTime));
                txt_chepai_type.setText(object.getString("categoryName"));
                // Address, plate and intro arrive URL-encoded and are decoded with the platform
                // default charset.
                address.setText(URLDecoder.decode(object.getString("address")));
                int state = object.getIntValue("state");
                int messnum = object.getIntValue("messNum");
                int smsCount = object.getIntValue("smsCount");
                // Remaining count is messNum minus smsCount, shown in blue between grey text. For
                // example, messNum 3 and smsCount 1 shows 2; if smsCount exceeds messNum the
                // number goes negative.
                String html = "<font color='" + "#C8C7C7" + "'>还剩余</font><font color='#2b96e8'>" + (messnum - smsCount) + "</font><font color='#C8C7C7'>次</font>";
                times.setText(Html.fromHtml(html));
                // States 1 to 4 set the label and its colour, and disable resending only once the
                // quota is used up. State 5 hides the counter and disables all three buttons. Any
                // other value leaves the label as it was. Nothing here re-enables a button, so a
                // button disabled on one refresh stays disabled.
                switch (state) {
                    case 1:
                        tongzhi.setText("处理中");
                        tongzhi.setTextColor(Color.parseColor("#2b96e8"));
                        // With messNum 3 and smsCount 3 the condition holds, so the resend button
                        // is greyed to #eaeaea and stops responding.
                        if (smsCount >= messnum) {
                            sendMessage.setBackgroundColor(Color.parseColor("#eaeaea"));
                            sendMessage.setEnabled(false);
                        }
                        break;
                    case 2:
                        tongzhi.setText("已通知");
                        tongzhi.setTextColor(Color.parseColor("#2b96e8"));
                        if (smsCount >= messnum) {
                            sendMessage.setBackgroundColor(Color.parseColor("#eaeaea"));
                            sendMessage.setEnabled(false);
                        }
                        break;
                    case 3:
                        tongzhi.setText("通知失败");
                        tongzhi.setTextColor(Color.parseColor("#DD0000"));
                        if (smsCount >= messnum) {
                            sendMessage.setBackgroundColor(Color.parseColor("#eaeaea"));
                            sendMessage.setEnabled(false);
                        }
                        break;
                    case 4:
                        tongzhi.setText("赶来中");
                        tongzhi.setTextColor(Color.parseColor("#2b96e8"));
                        if (smsCount >= messnum) {
                            sendMessage.setBackgroundColor(Color.parseColor("#eaeaea"));
                            sendMessage.setEnabled(false);
                        }
                        break;
                    case 5:
                        tongzhi.setText("已完成");
                        times.setVisibility(View.GONE);
                        tongzhi.setTextColor(Color.parseColor("#666666"));
                        sendMessage.setBackgroundColor(Color.parseColor("#eaeaea"));
                        sendMessage.setEnabled(false);
                        call.setBackgroundColor(Color.parseColor("#eaeaea"));
                        call.setEnabled(false);
                        move_over.setBackgroundColor(Color.parseColor("#eaeaea"));
                        move_over.setEnabled(false);
                        break;
                }
                txt_chepai.setText(URLDecoder.decode(object.getString("licensePlate")));
                // The delegate reads the picList field on each bind, so replacing the reference
                // here is enough for rows bound from now on to use the new images.
                picList = object.getJSONArray("imageList");
                picRecyclerView.setDataSource(picList);
                intro.setText(URLDecoder.decode(object.getString("intro")));
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Resends the SMS for the same id. On success it shows a toast and reloads, so the remaining
     * count and the button state reflect the new smsCount.
     */
    @Event(R.id.sendMessage)
    private void onSendMessage(View view) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.SEND_MESSAGE_AGAIN, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                MoveCarDetailActivity.this.showSuccess("短信发送成功！");

                getData();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * 呼叫122
     *
     * @param view
     */
    @Event(R.id.call)
    private void onCall(View view) {
        // ACTION_CALL dials straight away without the dialer's confirmation. It needs the
        // CALL_PHONE permission; without it the permission is asked for, and a grant calls again.
        if (ActivityCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the one onRequestPermissionsResult matches before retrying the
            // call.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CALL_PHONE"}, 1);
            return;
        }
        // The tel: URI always targets 122.
        Intent phoneIntent = new Intent("android.intent.action.CALL",
                Uri.parse("tel:122"));
        //启动
        startActivity(phoneIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because exactly one permission is requested. A grant
        // re-enters onCall, which now passes the permission check and places the call.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onCall(call);
        }
    }

    /**
     * 发送移车完成
     *
     * @param view
     */
    @Event(R.id.move_over)
    private void onMoveOver(View view) {
        // Posts the id to mark the move as done; the toast, refresh and close happen only on
        // success.
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.MOVE_CAR_OVER, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {

                MoveCarDetailActivity.this.showCustomToast("移车完成！");
                // getData is started and finish is called right away, so the screen closes without
                // waiting for the refresh reply.
                getData();
                finish();
            }

            @Override
            public void complete(String result) {

            }
        });
    }
}
