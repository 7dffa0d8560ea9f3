package com.dordator.android.spsp.app.Daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 菜单未读标记：每个用户每个菜单的未读条数
 */
public class MenuUnreadTagDao extends SQLiteOpenHelper {

    public MenuUnreadTagDao(Context context) {
        super(context, "menu_unread.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE menu_unread_tag (menuId TEXT, userId TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 某用户某菜单的未读条数
     */
    public int getCountByMenuId(String menuId, String userId) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM menu_unread_tag WHERE menuId = ? AND userId = ?",
                new String[]{String.valueOf(menuId), String.valueOf(userId)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 清除某用户某菜单的未读标记
     */
    public void remove_init(String menuId, String userId) {
        getWritableDatabase().delete("menu_unread_tag", "menuId = ? AND userId = ?",
                new String[]{String.valueOf(menuId), String.valueOf(userId)});
    }
}
