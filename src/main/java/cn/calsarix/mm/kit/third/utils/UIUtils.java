package cn.calsarix.mm.kit.third.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.calsarix.mm.app.MyApp;

/**
 * UI helpers over the application context.
 */
public class UIUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(String text) {
        Toast.makeText(MyApp.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static String getString(int resId) {
        return MyApp.getContext().getString(resId);
    }

    public static int dip2Px(int dip) {
        return (int) (dip * MyApp.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Runs the task on the main thread: at once when called there, else posted to it.
     */
    public static void postTaskSafely(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
