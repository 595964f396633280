/*
 * Resizes the view's layout params on each frame, from the size the animation was initialized with
 * to the target size. It then asks for a new layout so the parent measures the view again.
 */
package cn.calsarix.mm.app.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view's layout size from its size at the start to the target size.
 */
public class ViewSizeChangeAnimation extends Animation {
    private final View view;
    private final int targetWidth, targetHeight;
    private int startWidth, startHeight;

    public ViewSizeChangeAnimation(View view, int targetWidth, int targetHeight) {
        this.view = view;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        // These are the animated view's size when the animation starts.
        startWidth = width;
        startHeight = height;
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // This is a linear blend by the interpolated time: going from 100 to 300 at 0.5 gives 100
        // + (int)(200 * 0.5) = 200.
        params.width = startWidth + (int) ((targetWidth - startWidth) * interpolatedTime);
        params.height = startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
