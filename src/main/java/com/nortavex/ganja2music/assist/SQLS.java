package com.nortavex.ganja2music.assist;

/**
 * SQL used with DbManager. The %d in LOAD_PLAY_BEAN_BY_ID and NOTIFY_EXISTENCE_QUERY is filled by
 * String.format(Locale.US, ...) with an int id.
 */
public class SQLS {

    public static final String CREATE_TABLE_PLAYLIST =
            "CREATE TABLE IF NOT EXISTS tbl_playlist (_id INTEGER PRIMARY KEY, bean TEXT)";

    public static final String CREATE_TABLE_NOTIFICATIONS =
            "CREATE TABLE IF NOT EXISTS tbl_notifications (notify_id INTEGER PRIMARY KEY)";

    public static final String DROP_TABLE_PLAYLIST = "DROP TABLE IF EXISTS tbl_playlist";

    public static final String DROP_TABLE_NOTIFICATIONS = "DROP TABLE IF EXISTS tbl_notifications";

    /**
     * Every saved bean, in id order.
     */
    public static final String LOAD_PLAYLIST = "SELECT _id, bean FROM tbl_playlist ORDER BY _id";

    public static final String LOAD_PLAY_BEAN_BY_ID = "SELECT _id, bean FROM tbl_playlist WHERE _id=%d";

    public static final String NOTIFY_EXISTENCE_QUERY =
            "SELECT notify_id FROM tbl_notifications WHERE notify_id=%d";

    private SQLS() {
    }
}
