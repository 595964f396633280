package cn.calsarix.mm.app.audioheler.bookread;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

/**
 * Robolectric's legacy Paint fits any text on one line (breakText gives its whole length), so the reader would never
 * cut a chapter into lines and pages. Here each character is one text size wide, as a Chinese character is; the rest
 * stays Robolectric's. Named in robolectric.properties, so that every test keeps the one sandbox (and stub server).
 */
@Implements(Paint.class)
public class MeasuringPaintShadow extends ShadowPaint {
    @RealObject
    private Paint paint;

    @Implementation
    protected int breakText(String text, boolean measureForwards, float maxWidth, float[] measuredWidth) {
        int fit = Math.min(text.length(), (int) (maxWidth / paint.getTextSize()));
        if (measuredWidth != null) {
            measuredWidth[0] = fit * paint.getTextSize();
        }
        return fit;
    }
}
