package com.nortavex.ganja2music.assist;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in SharedPreferences. Get an instance with Setting.with(context).
 */
public class Setting {

    private static final String PREFS_NAME = "ganja2music_setting";
    private static final String KEY_NOTIFICATION_POST_JSON = "notification_post_json";

    private SharedPreferences preferences;

    private Setting() {
    }

    public static Setting with(Context context) {
        Context appContext = context.getApplicationContext();
        Setting setting = new Setting();
        setting.preferences = (appContext != null ? appContext : context)
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return setting;
    }

    /**
     * Keeps the post JSON that came with a notification launch (the "postInfo" extra) until the
     * main screen opens it. Null removes the kept post.
     */
    public void setNotificationPostJson(String json) {
        SharedPreferences.Editor editor = preferences.edit();
        if (json == null) {
            editor.remove(KEY_NOTIFICATION_POST_JSON);
        } else {
            editor.putString(KEY_NOTIFICATION_POST_JSON, json);
        }
        editor.apply();
    }

    /**
     * The kept post JSON, or null when nothing is kept.
     */
    public String getNotificationPostJson() {
        return preferences.getString(KEY_NOTIFICATION_POST_JSON, null);
    }
}
