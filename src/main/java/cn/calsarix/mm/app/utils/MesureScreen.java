package cn.calsarix.mm.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Sizes of the screen and unit conversions, in pixels.
 */
public class MesureScreen {

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, int sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * The whole display, system bars included.
     */
    public static int getScreenWidth(Context context) {
        return realSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return realSize(context).y;
    }

    /**
     * The part of the display that the app's windows get, without the navigation bar.
     */
    public static int getWindowWidth(Context context) {
        return windowSize(context).x;
    }

    public static int getWindowHeight(Context context) {
        return windowSize(context).y;
    }

    /**
     * @return the height of the navigation bar now shown, 0 when none is
     */
    public static int getCurrentNavigationBarHeight(Activity activity) {
        return realSize(activity).y - windowSize(activity).y;
    }

    private static Display display(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private static Point realSize(Context context) {
        Point point = new Point();
        display(context).getRealSize(point);
        return point;
    }

    private static Point windowSize(Context context) {
        Point point = new Point();
        display(context).getSize(point);
        return point;
    }
}
