package cn.calsarix.mm.app.audioheler.bookread.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the book's current page and turns pages: a tap on the right third turns to the next page, on the left third
 * back, in the middle it reports a click. The listener gives the pages to show after a turn (null: no turn).
 */
public class FlipView extends View {
    private List<Bitmap> bitmaps = new ArrayList<>();
    private OnPageFlippedListener listener;
    private boolean prePageOver;

    public FlipView(Context context) {
        super(context);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageFlippedListener(OnPageFlippedListener listener) {
        this.listener = listener;
    }

    /**
     * Whether turning back has reached the first page.
     */
    public void setPrePageOver(boolean prePageOver) {
        this.prePageOver = prePageOver;
    }

    public void updateBitmapList(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        invalidate();
    }

    public void toNext() {
        turn(true);
    }

    private void turn(boolean next) {
        if (listener == null || (!next && (prePageOver || listener.isFirst()))) {
            return;
        }
        listener.onFlipStarted();
        List<Bitmap> pages = next ? listener.onNextPageFlipped() : listener.onPrePageFlipped();
        if (pages != null) {
            updateBitmapList(pages);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            if (x > getWidth() * 2 / 3f) {
                turn(true);
            } else if (x < getWidth() / 3f) {
                turn(false);
            } else if (listener != null) {
                listener.onFoldViewClicked();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!bitmaps.isEmpty() && bitmaps.get(0) != null) {
            canvas.drawBitmap(bitmaps.get(0), 0, 0, null);
        }
    }

    public interface OnPageFlippedListener {
        void onFlipStarted();

        List<Bitmap> onNextPageFlipped();

        List<Bitmap> onPrePageFlipped();

        void onFoldViewClicked();

        boolean isFirst();
    }
}
