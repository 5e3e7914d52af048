package com.nortavex.ganja2music.assist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

/**
 * Small static helpers shared by the screens and the web services: network state, toasts,
 * logging, display size, fonts, unit conversion and the device description.
 */
public class Assist {

    private static final String LOG_TAG = "Ganja2Music";

    /**
     * Typefaces already loaded, by asset name, so a font file is read once per process.
     */
    private static final HashMap<String, Typeface> TYPEFACE_CACHE = new HashMap<String, Typeface>();

    private Assist() {
    }

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static void showToastShort(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    /**
     * A toast needs the main looper, so a call from another thread is posted to the main thread.
     */
    private static void showToast(final Context context, final String text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }

    /**
     * A null message is logged as "null", since the platform log rejects a null message.
     */
    public static void logInfo(String message) {
        Log.i(LOG_TAG, String.valueOf(message));
    }

    /**
     * Size of the default display in pixels. With realSize true it is the whole physical display
     * (Display.getRealSize); with false it is the area the app can use (Display.getSize), which
     * leaves out system decorations such as the navigation bar.
     */
    public static Dimension getDisplaySize(Context context, boolean realSize) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        if (realSize) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        return new Dimension(size.x, size.y);
    }

    /**
     * Sets the typeface of the given asset (for example "GOTHAM.TTF") on the view, when it is a
     * TextView, and on every TextView below it. When the asset cannot be loaded the fonts are left
     * unchanged.
     */
    public static void overrideFonts(Context context, View view, String fontAssetName) {
        if (view == null) {
            return;
        }
        Typeface typeface = loadTypeface(context, fontAssetName);
        if (typeface != null) {
            applyTypeface(view, typeface);
        }
    }

    private static Typeface loadTypeface(Context context, String fontAssetName) {
        synchronized (TYPEFACE_CACHE) {
            Typeface typeface = TYPEFACE_CACHE.get(fontAssetName);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
                } catch (RuntimeException e) {
                    logInfo("Assist:overrideFonts: cannot load font asset " + fontAssetName);
                    return null;
                }
                TYPEFACE_CACHE.put(fontAssetName, typeface);
            }
            return typeface;
        }
    }

    private static void applyTypeface(View view, Typeface typeface) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dipValue(Context context, int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Manufacturer and model, e.g. "Samsung SM-G930F"; a model that already starts with the
     * manufacturer is returned alone.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * Settings.Secure.ANDROID_ID, which needs no permission; "" when the platform has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Type name of the active network (e.g. "WIFI" or "MOBILE"); "" when there is none.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || info.getTypeName() == null) {
            return "";
        }
        return info.getTypeName();
    }

    /**
     * The versionCode from the manifest; 0 when the package cannot be read.
     */
    public static int getApplicationVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * A width and height in pixels.
     */
    public static class Dimension {
        private final int width;
        private final int height;

        public Dimension(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
