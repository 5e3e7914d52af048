/*
 * Persists playlist entries in the SQLite table "tbl_playlist", one row per bean. The bean id is
 * stored in "_id" and the bean is serialized to JSON in "bean". Instances are created only through
 * with(context), which supplies the Context each method uses to open a fresh DbManager. Each
 * method closes its database handle before returning.
 */
package com.nortavex.ganja2music.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nortavex.ganja2music.assist.DbManager;
import com.nortavex.ganja2music.assist.SQLS;
import com.nortavex.ganja2music.parts.PlayListBean;
import com.nortavex.ganja2music.webservices.restful.webutiles.Mapper;

import java.util.ArrayList;
import java.util.Locale;

public class PlaylistManager {
    private Context mContext = null;

    private PlaylistManager() {
    }

    public static PlaylistManager with(Context context) {
        PlaylistManager pl = new PlaylistManager();
        pl.mContext = context;
        return pl;
    }

    /**
     * Returns false when SQLiteDatabase.insert reports -1, meaning the row could not be written,
     * for example when the table's constraints reject it.
     */
    public boolean addToPlaylist(PlayListBean bean) {
        DbManager dbMgr = new DbManager(mContext);
        ContentValues cv = new ContentValues();
        cv.put("_id", bean.getId());
        cv.put("bean", Mapper.createJsonBeanString(bean, false));
        long status = dbMgr.getWritableDatabase().insert("tbl_playlist", null, cv);
        dbMgr.close();
        return status != -1;
    }

    public boolean removeFromPlaylist(PlayListBean bean) {
        DbManager dbMgr = new DbManager(mContext);
        // The id is concatenated directly into the WHERE clause. The result is true when at least
        // one row was deleted.
        int cnt = dbMgr.getWritableDatabase().delete("tbl_playlist", "_id=" + bean.getId(), null);
        dbMgr.getWritableDatabase().close();
        return cnt != 0;
    }

    public boolean isBeanExist(PlayListBean bean) {
        DbManager dbMgr = new DbManager(mContext);
        // Locale.US keeps the id formatted the same way whatever the device locale. The bean
        // counts as present if the query returns any row.
        Cursor c = dbMgr.getReadableDatabase().rawQuery(String.format(Locale.US, SQLS.LOAD_PLAY_BEAN_BY_ID, bean.getId()), null);
        int cnt = c.getCount();
        c.close();
        dbMgr.getReadableDatabase().close();
        return cnt != 0;
    }

    public ArrayList<PlayListBean> getPlaylist() {
        ArrayList<PlayListBean> list = new ArrayList<PlayListBean>();
        DbManager dbMgr = new DbManager(mContext);
        Cursor c = dbMgr.getReadableDatabase().rawQuery(SQLS.LOAD_PLAYLIST, null);
        // This first moveToNext places the cursor on the first row. On an empty result it moves
        // past the end, so the loop body never runs and an empty list is returned.
        c.moveToNext();
        String json = "";
        while (!c.isAfterLast()) {
            json = c.getString(c.getColumnIndex("bean"));
            // Each stored JSON string is mapped back into a PlayListBean, in the order the
            // LOAD_PLAYLIST query returns rows.
            list.add(Mapper.createJsonBeanObject(json, PlayListBean.class));
            c.moveToNext();
        }
        c.close();
        dbMgr.getReadableDatabase().close();
        return list;
    }
}
