/*
 * Draws overlays on top of the normal image. A half-transparent black layer covers it when the
 * shadow is on, and a centred white percentage shows when progress is visible. Each setter stores
 * its value and invalidates, so the next draw shows it.
 */
package cn.calsarix.mm.kit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image in a message bubble; while it is being sent it can show a shadow over it and the percent sent.
 */
public class BubbleImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int percent;
    private boolean progressVisible;
    private boolean shadow;

    public BubbleImageView(Context context) {
        super(context);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * There is no range check: the value is drawn as given, followed by "%".
     */
    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    public void setProgressVisible(boolean progressVisible) {
        this.progressVisible = progressVisible;
        invalidate();
    }

    public boolean isProgressVisible() {
        return progressVisible;
    }

    public void showShadow(boolean shadow) {
        this.shadow = shadow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shadow) {
            // The colour's alpha byte is 0x80, about half opacity, which dims the image that
            // super.onDraw has already drawn.
            canvas.drawColor(0x80000000);
        }
        if (progressVisible) {
            paint.setColor(Color.WHITE);
            // Text size scales with the view's height: a view 300 px tall gets 50 px text.
            paint.setTextSize(getHeight() / 6f);
            paint.setTextAlign(Paint.Align.CENTER);
            // The y given is the text baseline, so the digits sit slightly above the vertical
            // middle.
            canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f, paint);
        }
    }
}
