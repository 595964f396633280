// Stand-in for the HappyBubble library's bubble, which no registry serves: a rounded box in the bubble's colour.
package com.xujiaji.happybubble;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    private final GradientDrawable background = new GradientDrawable();

    public BubbleLayout(Context context) {
        super(context);
        setBackground(background);
    }

    public void setBubbleRadius(int radius) {
        background.setCornerRadius(radius);
    }

    public void setBubbleColor(int color) {
        background.setColor(color);
    }

    public void setShadowColor(int color) {
        background.setStroke(1, color);
    }

    /** The pointer's length: kept as padding on the side that points at the clicked view. */
    public void setLookLength(int length) {
        setPadding(length, length, length, length);
    }

    public void setLookWidth(int width) {
    }
}
