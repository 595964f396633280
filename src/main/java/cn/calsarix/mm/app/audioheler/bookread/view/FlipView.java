package cn.calsarix.mm.app.audioheler.bookread.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the book's current page and turns pages with a sliding page: a swipe to the left or a tap on the right third
 * turns to the next page, a swipe to the right or a tap on the left third back, a tap in the middle reports a click.
 * The listener gives the two pages of a turn: forward the old then the new one, back the new then the old one
 * (null: no turn). The page shown is the last of the list, or the first after a turn back.
 */
public class FlipView extends View {
    private static final int DURATION = 400;
    private final Scroller scroller;
    private final Paint edge = new Paint();
    private final int slop;
    private List<Bitmap> bitmaps = new ArrayList<>();
    private OnPageFlippedListener listener;
    /** The last turn went back. */
    private boolean prePageOver;
    private boolean turningNext;
    /** The page that the running turn leaves. */
    private Bitmap from;
    private float downX;

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        edge.setColor(Color.parseColor("#33000000"));
    }

    public void setOnPageFlippedListener(OnPageFlippedListener listener) {
        this.listener = listener;
    }

    /**
     * Whether the last turn went back, so that the first page of the list is the one shown.
     */
    public void setPrePageOver(boolean prePageOver) {
        this.prePageOver = prePageOver;
    }

    public void updateBitmapList(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        invalidate();
    }

    /** The page shown, null before the first. */
    private Bitmap getShownPage() {
        return bitmaps.isEmpty() ? null : bitmaps.get(prePageOver ? 0 : bitmaps.size() - 1);
    }

    public void toNext() {
        turn(true);
    }

    private void turn(boolean next) {
        if (listener == null || (!next && listener.isFirst())) {
            return;
        }
        Bitmap shown = getShownPage();
        listener.onFlipStarted();
        List<Bitmap> pages = next ? listener.onNextPageFlipped() : listener.onPrePageFlipped();
        if (pages == null || pages.isEmpty()) {
            return;
        }
        from = shown;
        turningNext = next;
        prePageOver = !next;
        scroller.forceFinished(true);
        scroller.startScroll(0, 0, Math.max(getWidth(), 1), 0, DURATION);
        updateBitmapList(pages);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > slop) {
                turn(dx < 0);
            } else if (downX > getWidth() * 2 / 3f) {
                turn(true);
            } else if (downX < getWidth() / 3f) {
                turn(false);
            } else if (listener != null) {
                listener.onFoldViewClicked();
            }
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            postInvalidateOnAnimation();
        } else if (from != null) {
            from = null;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap to = getShownPage();
        if (from == null || to == null) {
            if (to != null) {
                canvas.drawBitmap(to, 0, 0, null);
            }
            return;
        }
        // forward the old page slides off to the left over the new one; back the new page slides in over the old one
        int x = scroller.getCurrX();
        Bitmap under = turningNext ? to : from, over = turningNext ? from : to;
        float left = turningNext ? -x : x - getWidth();
        canvas.drawBitmap(under, 0, 0, null);
        canvas.drawBitmap(over, left, 0, null);
        canvas.drawRect(left + getWidth(), 0, left + getWidth() + 8, getHeight(), edge);
    }

    public interface OnPageFlippedListener {
        void onFlipStarted();

        List<Bitmap> onNextPageFlipped();

        List<Bitmap> onPrePageFlipped();

        void onFoldViewClicked();

        boolean isFirst();
    }
}
