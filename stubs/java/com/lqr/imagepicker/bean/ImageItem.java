// Stand-in for the LQR ImagePicker library, which no registry serves: a picked image.
package com.lqr.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    /** The image file's path. */
    public String path;
}
