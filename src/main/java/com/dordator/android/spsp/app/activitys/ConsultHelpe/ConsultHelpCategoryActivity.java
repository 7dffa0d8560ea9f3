/*
 * Picks a consultation question category from the consultType dictionary through the
 * ListSelectActivity base and returns the chosen item's name and value under the fixed tag
 * cards_type.
 */
package com.dordator.android.spsp.app.activitys.ConsultHelpe;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 咨询问题类型选择：字典 consultType，返回 type=cards_type、name、Values
 */
public class ConsultHelpCategoryActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "consultType");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无问题类型";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "cards_type");
        bundle.putString("name", item.getString("name"));
        // Unlike the complaint picker, this one also returns the item's value, under the
        // capitalised key Values; receivers must read it with that exact spelling.
        bundle.putString("Values", item.getString("value"));
    }
}
