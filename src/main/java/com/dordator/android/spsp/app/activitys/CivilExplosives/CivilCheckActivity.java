/*
 * Shows one civil-explosives application at a review stage and posts the reviewer's decision on
 * it. init reads the application id, the stage number and the pass/return flag from the launching
 * Intent. checkDate then sets the button label, the next-section text and the prefilled opinion,
 * and getData fetches the application detail. The detail response supplies checkId, the
 * audit-record id that check() later posts with the opinion and a state code. On success the
 * activity returns RESULT_OK with a "check" flag and finishes.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosives;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * Description : 民爆专区 - 审查、审核、审批（公共页面）
 */
@ContentView(R.layout.activity_civil_check)
public class CivilCheckActivity extends BaseAppActivity
{
    @ViewInject(R.id.apply_id)
    private TextView apply_id;
    @ViewInject(R.id.date)
    private TextView date;

    @ViewInject(R.id.company)
    private TextView company;
    @ViewInject(R.id.contact_person)
    private TextView contact_person;
    @ViewInject(R.id.tel)
    private TextView tel;
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.next_section)
    private TextView next_section;
    @ViewInject(R.id.check)
    private Button check;
    @ViewInject(R.id.ll_next)
    private LinearLayout ll_next;
    @ViewInject(R.id.idea)
    private EditText idea;

    /**
     * Application id sent to the detail request; the decision post uses checkId instead.
     */
    private String id;
    /**
     * Stage from the extras, defaulting to 0. Only 1 to 4 change the labels or the prefill, so any
     * other value leaves the button with its layout text and an empty opinion.
     */
    private int state;
    //审核id
    private String checkId;
    /**
     * True for a pass, false for a return; a missing extra reads as false. It picks the button
     * wording, the prefilled opinion, the posted state code and the success toast.
     */
    private boolean isCommit;

    @Override
    protected void init()
    {
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is set up or loaded, so checkId stays unset.
        if (bundle != null)
        {
            id = bundle.getString("id");
            state = bundle.getInt("state", 0);
            isCommit = bundle.getBoolean("isCommit");

            // checkDate has to run after the extras are read, because it switches on state and
            // isCommit.
            checkDate();
            getData();
        }
    }

    private void checkDate()
    {
        // The next-section row is shown only for a pass; stage 4 hides it again below whatever the
        // flag is.
        if (isCommit)
        {
            ll_next.setVisibility(View.VISIBLE);
        } else
        {
            ll_next.setVisibility(View.GONE);
        }

        // Prefills a stock opinion for the stage. The user may edit it, but check() refuses an
        // empty one while the box is shown.
        idea.setText(getIdea());
        // Example: state 2 with isCommit true gives the button an audit-pass label and names the
        // county bureau leaders as the next section.
        switch (state)
        {
            case 1:
                if (isCommit)
                {
                    check.setText("审查通过");
                } else
                {
                    check.setText("审查不通过");
                }
                next_section.setText("治安大队");
                break;
            case 2:
                if (isCommit)
                {
                    check.setText("审核通过");
                } else
                {
                    check.setText("审核不通过");
                }
                next_section.setText("分县局领导");
                break;
            case 3:
                if (isCommit)
                {
                    check.setText("审批通过");
                } else
                {
                    check.setText("审批不通过");
                }
                next_section.setText("服务大厅(治安大队)");
                break;
            case 4:
                check.setText("打证");
                // With the opinion box hidden, check() skips its empty-opinion test and posts
                // whatever the box holds, which is empty for a stage-4 pass.
                idea.setVisibility(View.GONE);
                ll_next.setVisibility(View.GONE);
                break;
        }
    }

    //  数据
    private void getData()
    {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);

        HttpUtil.post(this, UrlConfig.GA_CIVIL_DETAIL, para, new HttpUtil.Ok()
        {
            @Override
            public void complete(String result)
            {
            }

            @Override
            public void success(String result)
            {
                JSONObject object = JSON.parseObject(result);

                apply_id.setText("申报号：" + object.getString("mbCode"));
                // getLongValue yields 0 when the field is absent, so the date line is filled only
                // for a positive time.
                long sltime = object.getLongValue("optime");
                if (sltime > 0)
                {
                    date.setText("申请时间：" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", sltime));
                }
                company.setText(object.getString("comname"));
                contact_person.setText(object.getString("username"));
                tel.setText(object.getString("tel"));

                JSONObject thMbAuditopinion = object.getJSONObject("thMbAuditopinion");
                // The decision is posted against this audit-record id rather than the application
                // id, so it must arrive before the button is pressed.
                CivilCheckActivity.this.checkId = thMbAuditopinion.getString("id");

                // A relative image path is appended to the image base URL; an empty or missing
                // path falls back to the bundled default avatar.
                String sHead = object.getString("opuserImg");
                if (!StringUtils.isEmpty(sHead))
                {
                    ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_URL + sHead);
                } else
                {
                    head.setImageResource(R.drawable.head1);
                }
            }
        });
    }

    //  点击事件
    @Event(value = {R.id.check})
    private void check(View view)
    {
        String strIdea = idea.getText().toString().trim();
        // The opinion is required only while its box is visible, so at stage 4 an empty opinion
        // goes through.
        if (StringUtils.isEmpty(strIdea) && idea.getVisibility() == View.VISIBLE)
        {
            showCustomToast("请填写审批意见");
        } else
        {
            // The reviewer's real name comes from the user JSON stored in preferences.
            JSONObject user = PreferencesUtil.getInstatnce(CivilCheckActivity.this).getUser(CivilCheckActivity.this);
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("id", checkId);
            para.addBodyParameter("username", user.getString("realName"));
            // The state code is "1" for a pass and "2" for a return at every stage; the stage
            // itself is not sent.
            if (isCommit)
            {
                para.addBodyParameter("state", "1");    //  通过
            } else
            {
                para.addBodyParameter("state", "2");    //  退件
            }
            para.addBodyParameter("opinion", strIdea);

            HttpUtil.post(this, UrlConfig.CIVIL_CHECK, para, new HttpUtil.Ok()
            {
                @Override
                public void complete(String result)
                {
                }

                @Override
                public void success(String result)
                {
                    // Pass toasts are worded by stage, and a return at any stage shows the same
                    // message.
                    if (isCommit)
                    {
                        switch (state)
                        {
                            case 1:
                                showCustomToast("审查成功！");
                                break;
                            case 2:
                                showCustomToast("审核成功！");
                                break;
                            case 3:
                                showCustomToast("审批成功！");
                                break;
                            case 4:
                                showCustomToast("打证成功！");
                                break;
                        }
                    } else
                    {
                        showCustomToast("退件成功！");
                    }
                    // The caller receives RESULT_OK with check=true, telling it a decision was
                    // posted.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("check", true);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    CivilCheckActivity.this.finish();
                }
            });
        }
    }


    /**
     * Maps stage and pass/return to the prefilled opinion. Every return gets the same "materials
     * incomplete, resubmit" text, while a pass at stages 1 to 3 names the next handler. A stage-4
     * pass and any unknown stage give an empty string.
     */
    private String getIdea()
    {
        String ideaText = "";
        switch (state)
        {
            case 1:
                if (isCommit)
                {
                    ideaText = "已审查，请治安大队审核";
                } else
                {
                    ideaText = "资料不全，请重新提交";
                }
                break;
            case 2:
                if (isCommit)
                {
                    ideaText = "已审核，请分县局领导审批";
                } else
                {
                    ideaText = "资料不全，请重新提交";
                }
                break;
            case 3:
                if (isCommit)
                {
                    ideaText = "已审批，请行政服务大厅专员办理";
                } else
                {
                    ideaText = "资料不全，请重新提交";
                }
                break;
            case 4:
                if (isCommit)
                {
                    ideaText = "";
                } else
                {
                    ideaText = "资料不全，请重新提交";
                }
                break;
        }
        return ideaText;
    }
}
