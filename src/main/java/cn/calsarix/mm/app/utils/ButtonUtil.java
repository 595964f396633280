package cn.calsarix.mm.app.utils;

import android.view.View;

/**
 * Guards buttons against double taps.
 */
public class ButtonUtil {
    private static final long DISABLED_MILLIS = 1000;

    /**
     * Disables the view for a second, then enables it again.
     */
    public static void setUnenable(View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), DISABLED_MILLIS);
    }
}
