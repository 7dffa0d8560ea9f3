/*
 * Reuses SortAdapter unchanged for organisation members; only the constructor narrows the element
 * type, and showMobile keeps its default of true.
 */
package com.dordator.android.spsp.app.adapters;

import android.content.Context;

import com.dordator.android.spsp.app.models.OrgListSortModel;

import java.util.List;

/**
 * 组织人员通讯录：与 SortAdapter 相同（按首字母分组，每行姓名、完整手机号、身份）
 */
public class SortorgAdapter extends SortAdapter {

    public SortorgAdapter(Context context, List<OrgListSortModel> list) {
        super(context, list);
    }
}
