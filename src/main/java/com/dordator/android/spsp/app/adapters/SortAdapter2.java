/*
 * Shows the same rows as SortAdapter, but the caller chooses at construction whether phone numbers
 * appear in full or masked.
 */
package com.dordator.android.spsp.app.adapters;

import android.content.Context;

import com.dordator.android.spsp.app.models.MyUnitListSortModel;

import java.util.List;

/**
 * 单位成员通讯录（成员查看）：与 SortAdapter 相同，showMobile 为 false 时手机号中间四位打星
 */
public class SortAdapter2 extends SortAdapter {

    public SortAdapter2(Context context, List<MyUnitListSortModel> list, boolean showMobile) {
        super(context, list);
        // Assigned after super so the inherited default of true is replaced before the adapter
        // draws any row.
        this.showMobile = showMobile;
    }
}
