/*
 * Polls the server with task androidNotify and turns unseen server items into one system
 * notification. For each decoded item, processForNotification looks its id up in the local
 * tbl_notifications table through DbManager and inserts it when absent. An id therefore counts as
 * new only the first time it is seen. Any new items produce one notification that opens
 * NowPlayingActivity with the server data attached. Nothing is passed to listeners.
 */
package com.nortavex.ganja2music.webservices;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.nortavex.ganja2music.NowPlayingActivity;
import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.assist.DbManager;
import com.nortavex.ganja2music.assist.NotificationUtils;
import com.nortavex.ganja2music.assist.SQLS;
import com.nortavex.ganja2music.parts.Notification;
import com.nortavex.ganja2music.response.NotificationResponse;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;

import java.util.Locale;

public class RestfulNotification extends AbstractRestful<Void, NotificationResponse> {
    private Context mContext;

    /**
     * Opened in the constructor and used for every lookup and insert. release closes both of its
     * database handles.
     */
    private DbManager dbMgr;

    public RestfulNotification(Context mContext, String url) {
        super(url);
        this.mContext = mContext;
        dbMgr = new DbManager(this.mContext);
    }

    @Override
    public void release() {
        dbMgr.getReadableDatabase().close();
        dbMgr.getWritableDatabase().close();
    }

    @Override
    protected String[] getParameters() {
        return new String[]{"task"};
    }

    @Override
    protected String[] getValues() {
        return new String[]{"androidNotify"};
    }

    @Override
    protected void onRequestResult(NotificationResponse bean) {
        if(bean != null) {
            // awaitingFirstNewItem stays true until the first new item. Only that item's subject
            // and text are shown, e.g. 3 new items give counter 3 with the first item's text.
            boolean isNewNotification, awaitingFirstNewItem = true;
            int notificationCounter = 0;
            String notifySubject = "", notifyText = "";
            for (Notification notify : bean) {
                isNewNotification = processForNotification(notify);

                if (isNewNotification) {
                    notificationCounter++;
                    if (awaitingFirstNewItem) {
                        awaitingFirstNewItem = false;
                        notifySubject = notify.getSubject();
                        notifyText = notify.getText();
                    }
                }
            }

            // A count of 0, from an empty list or from ids that were all stored before, posts
            // nothing.
            if (notificationCounter != 0) {
                Intent intent = new Intent();
                intent.putExtra(NowPlayingActivity.KEY_COME_FROM_NOTIFICATION, true);
                intent.putExtra(NowPlayingActivity.KEY_COME_FROM_MAIN_MENU, false);
                // Attaches getServerData() rather than the decoded bean, under
                // KEY_NOTIFICATION_JSON.
                intent.putExtra(NowPlayingActivity.KEY_NOTIFICATION_JSON, getServerData());
                NotificationUtils.createNotification(mContext,
                        NowPlayingActivity.class,
                        intent,
                        notifySubject,
                        notifyText,
                        R.mipmap.ic_launcher,
                        2001,
                        true,
                        android.app.Notification.DEFAULT_ALL,
                        android.app.Notification.PRIORITY_DEFAULT,
                        false,
                        true);
            }
        }
    }

    @Override
    protected Class<NotificationResponse> presentDecodeType() {
        return NotificationResponse.class;
    }

    /**
     * valid result of this method is about saving notification in DB for exclude
     * repetition.
     */
    private boolean processForNotification(Notification notify) {
        boolean isNewNotification = false, exist = false;

        // NOTIFY_EXISTENCE_QUERY is formatted with the item id. Locale.US keeps any number
        // formatting independent of the device locale.
        Cursor c = dbMgr.getReadableDatabase().rawQuery(String.format(Locale.US,
                SQLS.NOTIFY_EXISTENCE_QUERY,
                notify.getId()), null);

        // Any returned row means this id was stored on an earlier poll.
        exist = c.getCount() != 0;
        c.close();

        // The database is closed after each read; getWritableDatabase below opens it again for the
        // insert.
        dbMgr.getReadableDatabase().close();
        dbMgr.close();

        if (!exist) {
            ContentValues cv = new ContentValues();
            cv.put("notify_id", notify.getId());
            // Only notify_id is written. From now on the same id is found on later polls and
            // returns false.
            dbMgr.getWritableDatabase().insert("tbl_notifications", null,
                    cv);
            dbMgr.getWritableDatabase().close();
            dbMgr.close();
            isNewNotification = true;
        }

        return isNewNotification;
    }
}
