/*
 * All helpers are static and read the display metrics from the context's Resources, so results
 * follow that context's configuration. dpToPx is the rounding conversion that dp2px and dip2px
 * reuse, and the display width and height methods reuse getScreenWidth and getScreenHeight.
 * hasNavigationBar combines a framework resource with a system property read by reflection.
 * getNavigationBarHeight compares the real display height with the usable height.
 */
package app.util.prefs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen sizes and unit conversions from the display metrics of the given context.
 */
public class ScreenUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, which gives 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static float spToPx(Context context, float sp) {
        // The result is not rounded, and scaledDensity includes the font scale: 14 sp at a
        // scaledDensity of 2.3 gives 32.2 px.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** The value is already in pixels (e.g. from getDimension); it is only rounded. */
    public static int toPx(Context context, float px) {
        return Math.round(px);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getDisplayHeight(Context context) {
        return getScreenHeight(context);
    }

    public static int getScreenDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** Memory class of the app in MB. */
    public static int getMemoryClass(Context context) {
        // getSystemService returns Object, hence the cast; the value is the per-app heap size the
        // system suggests.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    /**
     * Whether a navigation bar is shown: the framework's config_showNavigationBar, overridden by
     * qemu.hw.mainkeys ("1" no bar, "0" a bar).
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasBar = false;
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the framework has no such resource, which leaves the
        // default of false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0)
            hasBar = resources.getBoolean(id);
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure here
            // keeps the resource-based answer.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            String value = (String) systemPropertiesClass.getMethod("get", String.class).invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(value))
                hasBar = false;
            else if ("0".equals(value))
                hasBar = true;
        } catch (Exception ignored) {
        }
        return hasBar;
    }

    public static boolean hasNavBar(Context context) {
        return hasNavigationBar(context);
    }

    /** Full display height minus the usable height; 0 if it cannot be read. */
    public static int getNavigationBarHeight(Context context) {
        try {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            // getHeight gives the usable height, so 2400 real pixels minus 2274 usable pixels
            // gives 126.
            return metrics.heightPixels - display.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
