/*
 * Static readers of the context's display metrics, plus two bar heights: the status bar comes from
 * a platform dimension resource, and the navigation bar is the real display height minus the
 * usable one.
 */
package app.media.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen figures in pixels, read from the context's display.
 */
public class DisplayUtil {
    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context ctx) {
        return ctx.getResources().getDisplayMetrics().density;
    }

    public static int getDensityDpi(Context ctx) {
        return ctx.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getStatusBarHeight(Context ctx) {
        // Looks up the platform's own status_bar_height dimension; an id of 0 means there is none,
        // and then 0 is returned.
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The real display height minus the height apps may use (the navigation bar). */
    public static int getVirtualBarHeight(Context ctx) {
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        // getRealMetrics counts the whole screen, while getMetrics leaves out the system
        // decorations. A real height of 2340 and a usable height of 2210 give 130, and with no
        // navigation bar the result is 0.
        return real.heightPixels - usable.heightPixels;
    }
}
