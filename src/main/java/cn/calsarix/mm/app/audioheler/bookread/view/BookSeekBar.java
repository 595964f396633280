/*
 * Draws a SeekBar as a ruler: a grey tick for every step from 0 to getMax, joined by a horizontal
 * line at mid-height. The stock bar is tinted the same grey, and a custom thumb is drawn on top by
 * super.onDraw. Sizes are converted from dp when the view is built.
 */
package cn.calsarix.mm.app.audioheler.bookread.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.utils.MesureScreen;

@SuppressLint("AppCompatCustomView")
public class BookSeekBar extends SeekBar {
    private int leftPadding;
    private int lintLength;
    private int padding;
    private int lineColor=Color.parseColor("#BFBFBF");
    private Paint paint;

    public BookSeekBar(Context context) {
        super(context);
        initView();
    }

    public BookSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BookSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        leftPadding = MesureScreen.dip2px(getContext(), 10);
        lintLength = MesureScreen.dip2px(getContext(), 8);
        paint = new Paint();
        paint.setColor(lineColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(MesureScreen.dip2px(getContext(), 2));
        lintLength = MesureScreen.dip2px(getContext(), 8);
    }
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Tick spacing is computed on the first draw and kept once it is nonzero. Integer division
        // drops the remainder: width 300px, leftPadding 10px and max 10 give (300-20)/10 = 28,
        // with ticks at 10, 38 … 290.
        if (padding==0) padding = (getWidth()-leftPadding*2) / getMax();
        // Centres each tick vertically: a height of 40px with 8px ticks gives a tick from 16 to
        // 24.
        int startLint = (getHeight() - lintLength) / 2;
        int stopLint = (getHeight() - lintLength) / 2 + lintLength;
        //绘制刻度线
        for (int i = 0; i <= getMax(); i++) {
            canvas.drawLine(leftPadding + padding * i, startLint, leftPadding + padding * i, stopLint, paint);
        }
        this.getProgressDrawable().setColorFilter(lineColor, PorterDuff.Mode.SRC_ATOP);
        this.getIndeterminateDrawable().setColorFilter(lineColor, PorterDuff.Mode.SRC_ATOP);
        //绘制中位线  刻度之间的联系线
            canvas.drawLine(leftPadding, getHeight() / 2, leftPadding + getMax() * padding, getHeight() / 2, paint);
        this.setThumb(ContextCompat.getDrawable(getContext(), R.mipmap.thumb_book_tx_size));
        // Called last, so the stock track and thumb paint over the ticks.
        super.onDraw(canvas);
    }
}
