/*
 * A title-less dialog that, on each show(title), appears first and then asks the server for the
 * bmMapType dictionary. It fills one clickable row per returned item. Tapping a row dismisses the
 * dialog and passes that item's JSON object to the listener given to the constructor. The rows are
 * rebuilt on every successful response.
 */
package com.dordator.android.spsp.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 便民地图的查找类型弹窗：类型取自字典 bmMapType（name 名称，category 1 特行场所、2 警务场所），
 * 点一项交给监听并关闭
 */
public class BMMapTypeDialog extends Dialog {

    /** 点选一项 */
    public interface onItemClick {
        void onClick(JSONObject item);
    }

    /**
     * It is called on every row tap without a null check, so it must be non-null.
     */
    private final onItemClick mListener;
    private TextView txtTitle;
    private LinearLayout linItems;

    public BMMapTypeDialog(Context context, onItemClick listener) {
        super(context);
        mListener = listener;
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bm_map_type);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        linItems = (LinearLayout) findViewById(R.id.linItems);
    }

    /**
     * 显示弹窗并加载类型
     *
     * @param title 标题，空时为“请选择查找类型”
     */
    public void show(String title) {
        txtTitle.setText(StringUtils.isEmpty(title) ? "请选择查找类型" : title);
        // Shown before the request so the dialog appears at once, and the rows appear when the
        // response arrives.
        show();
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("type", "bmMapType");
        HttpUtil.postNoProcess(getContext(), UrlConfig.DIC, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // A null parse result is handled by the loop guard, which leaves the list empty
                // after the clear.
                JSONArray array = JSON.parseArray(response);
                // Clears rows from an earlier show so repeated calls don't duplicate them.
                linItems.removeAllViews();
                for (int i = 0; array != null && i < array.size(); i++) {
                    linItems.addView(row(array.getJSONObject(i)));
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    private View row(final JSONObject item) {
        // Inflated against linItems without attaching, so the row keeps its layout params until
        // addView attaches it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_dict_name, linItems, false);
        ((TextView) view.findViewById(R.id.name)).setText(item.getString("name"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then passes the whole item, so the listener can read both name
                // and category.
                dismiss();
                mListener.onClick(item);
            }
        });
        return view;
    }
}
