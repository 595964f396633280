/*
 * Serializable holder of reading display settings: white background, translucent black text, size
 * 19, and a type index.
 */
package cn.calsarix.mm.app.audioheler.bookread.view;

import android.graphics.Color;

import java.io.Serializable;

public class PaintInfo implements Serializable {



    public  int bgColor = Color.WHITE;

    public  int textColor = 0x8A000000;

    public  int textSize = 19;

    public  int typeIndex;

}
