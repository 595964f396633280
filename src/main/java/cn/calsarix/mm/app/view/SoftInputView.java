/*
 * Helpers for dismissing the soft keyboard. getSoftView lays a full-size, empty view over the
 * given container. Tapping that view hides the keyboard, removes the view and notifies the caller
 * through SoftInputViewAciton. clearSoftView hides the keyboard for one EditText directly.
 */
package cn.calsarix.mm.app.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class SoftInputView {
    private static SoftInputView softInputView;
    private View softView;

    /**
     * Creates a single shared instance on the first call, without synchronization.
     */
    public static SoftInputView getSoftInputView() {
        if (softInputView == null) {

            softInputView = new SoftInputView();

        }
        return softInputView;
    }

    public static void clearSoftView(Context context, EditText edit) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    public View getSoftView(final Context context, final ViewGroup footView, int margin, final SoftInputViewAciton aciton) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The bottom margin, in pixels, leaves a strip of the container uncovered. For example, a
        // margin of 120 leaves the lowest 120 px reachable beneath the overlay.
        layoutParams.setMargins(0, 0, 0, margin);
        View aView = new View(context);
        aView.setLayoutParams(layoutParams);
        footView.addView(aView);
        aView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The context must be an Activity or this cast throws ClassCastException. The
                // overlay is removed only once the window's decor view exists.
                View onFocuseView = ((Activity) context).getWindow().peekDecorView();
                if (onFocuseView != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    footView.removeView(v);
                    aciton.onDismiss();

                }
            }
        });
        return aView;
    }

    public interface SoftInputViewAciton {

        /**
         * Called after the keyboard is hidden and the overlay view has been removed from the
         * container.
         */
        void onDismiss();
    }

}
