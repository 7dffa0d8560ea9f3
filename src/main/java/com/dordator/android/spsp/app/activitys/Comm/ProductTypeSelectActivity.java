/*
 * Lists product categories from the DIC dictionary with type=productType. On a tap it returns the
 * item's name, and its value under productValue, tagged type=product_type so the caller can tell
 * which picker answered.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 物品类别选择：字典 productType，返回 type=product_type、name、productValue
 */
public class ProductTypeSelectActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "productType");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无物品类别";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "product_type");
        bundle.putString("name", item.getString("name"));
        bundle.putString("productValue", item.getString("value"));
    }
}
