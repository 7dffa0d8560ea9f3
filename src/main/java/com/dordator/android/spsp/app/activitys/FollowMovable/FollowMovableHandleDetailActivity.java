/*
 * Shows one handling record loaded by the id in the launching intent, and lets the user rate it
 * with a half-step star score and a written remark. init reads the id and type, then getData fills
 * four views and decides whether the evaluate button shows. evaluate opens a fresh bottom sheet
 * whose rating listener writes starNumber, and evaluateCommit checks the score and then the remark
 * before posting. After a successful evaluation the record is loaded again, so the button follows
 * the server's new isShowButton value.
 */
package com.dordator.android.spsp.app.activitys.FollowMovable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.material.drawable.ThemeDrawable;
import com.dordator.android.material.util.ViewUtil;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.widget.views.RatingBar;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.activity_follow_movable_handle_detail)
public class FollowMovableHandleDetailActivity extends BaseAppActivity {
    @ViewInject(R.id.detail_follow_movable_handle_name)
    private TextView detail_follow_movable_handle_name;
    @ViewInject(R.id.detail_follow_movable_handle_time)
    private TextView detail_follow_movable_handle_time;
    @ViewInject(R.id.detail_follow_movable_handle_address)
    private TextView detail_follow_movable_handle_address;
    @ViewInject(R.id.detail_follow_movable_handle_content)
    private TextView detail_follow_movable_handle_content;
    @ViewInject(R.id.btn_evaluate)
    private Button btn_evaluate;
    /**
     * Used for the detail request and again as "recordId" when posting the evaluation.
     */
    private String mID;
    /**
     * Value 2 makes getData hide the evaluate button whatever the server returns.
     */
    private int type;
    private BottomSheetDialog mBottomSheetDialog;
    private Button evaluate_btn_commit;
    private EditText evaluate_content;
    private RatingBar ratingBar;
    /**
     * The rating listener writes this field, and it is reset to 0 when a new dialog opens; 0
     * is treated as no score chosen.
     */
    private float starNumber;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mID = bundle.getString("id");
            type = bundle.getInt("type");
        }
        getData(mID);
    }

    @Event(R.id.btn_evaluate)
    private void evaluate(View view) {
        // Each tap builds a new dialog and replaces the view fields, so evaluateCommit always
        // reads the newest dialog.
        mBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.item_follow_movable_evaluate, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        evaluate_btn_commit = (Button) v.findViewById(R.id.evaluate_btn_commit);
        evaluate_content = (EditText) v.findViewById(R.id.evaluate_content);
        ratingBar = (RatingBar) v.findViewById(R.id.ratingbar);
        ratingBar.setClickable(true);
        ratingBar.setStar(0);
        starNumber = 0;
        // Half steps let scores such as 3.5 be chosen as well as whole numbers.
        ratingBar.setStepSize(RatingBar.StepSize.Half);
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                starNumber = ratingCount;
            }
        });
        evaluate_btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluateCommit();
            }
        });
        mBottomSheetDialog.contentView(v).show();
    }

    private void getData(String id) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.FOLLOW_MOVABLE_HANDLE_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                detail_follow_movable_handle_name.setText(Helper.value(object.getString("transcatName"), " "));
                // getLongValue gives 0 for a missing key. Only a positive value is formatted;
                // otherwise the time view keeps whatever text it already had.
                long time = object.getLongValue("createTime");
                if(time > 0){
                    detail_follow_movable_handle_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss",time));
                }
                detail_follow_movable_handle_address.setText(Helper.value(object.getString("transcatAreaName"), " "));
                detail_follow_movable_handle_content.setText(Helper.value(object.getString("transcatRemark"), " "));
                int isShow = object.getIntValue("isShowButton");
                // Type 2 wins over the server flag. isShowButton 2 shows the button only for other
                // types, and any other value leaves it unchanged.
                if(isShow == 1 || type == 2){
                    btn_evaluate.setVisibility(View.GONE);
                }else if(isShow == 2){
                    btn_evaluate.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void complete(String result) {

            }
        });
    }

    private void evaluateCommit() {
        EGRequestParams params = new EGRequestParams();
        String content = evaluate_content.getText().toString().trim();
        // The score is checked first, so when both inputs are missing only the score prompt
        // appears.
        if(starNumber == 0){
            showCustomToast("请选择评分");
        }else if(StringUtils.isEmpty(content)){
            showCustomToast("请输入批注内容");
        }else{
            // The float is sent through string concatenation, so 3.5 goes as "3.5" and 4 as "4.0".
            params.addBodyParameter("appraiseScore", starNumber+"");
            params.addBodyParameter("appraiseRemark", content);
            params.addBodyParameter("recordId", mID);
            HttpUtil.post(this, UrlConfig.FOLLOW_MOVABLE_EVALUATE, params, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    showCustomToast("评价成功");
                    // Reloading lets the server's new isShowButton hide the button before the
                    // dialog closes.
                    getData(mID);
                    mBottomSheetDialog.dismiss();
                }

                @Override
                public void complete(String result) {

                }
            });
        }

    }
}
