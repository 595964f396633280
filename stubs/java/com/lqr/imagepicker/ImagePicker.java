// Stand-in for the LQR ImagePicker library, which no registry serves: picks one image of the device's MediaStore.
package com.lqr.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lqr.imagepicker.ui.ImageGridActivity;

public class ImagePicker {
    /** The result's extra: an ArrayList of the picked ImageItems. */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    public static ImagePicker picker() {
        return new ImagePicker();
    }

    /** Opens the images; the pick comes back to the activity's onActivityResult with this request code. */
    public void pick(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImageGridActivity.class), requestCode);
    }
}
