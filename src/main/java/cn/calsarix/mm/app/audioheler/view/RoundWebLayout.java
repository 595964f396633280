/*
 * Draws a WebView whose visible area is cut to a rounded rectangle. init converts 14dp to pixels
 * for every corner and passes the values to setRadius, which fills the radius pairs that
 * Path.addRoundRect reads. onMeasure caches the view size. Each onDraw builds the rounded path
 * from that size and the current scroll offset, clips the canvas to it, and only then lets WebView
 * paint the page.
 */
package cn.calsarix.mm.app.audioheler.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.calsarix.mm.app.utils.MesureScreen;

public class RoundWebLayout extends WebView {
    private Paint maskPaint;
    private Paint plainPaint;
    private float top_left = 0;
    private float top_right = 0;
    private float bottom_left = 0;
    private float bottom_right = 0;
    /**
     * Holds one x radius and one y radius per corner, in the order top-left, top-right,
     * bottom-right, bottom-left, which is the order addRoundRect expects.
     */
    private float[] radiusArray = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    private int x;
    private int y;
    private int vWidth;
    private int vHeight;

    public RoundWebLayout(Context context) {
        super(context);
        init(context);
    }

    public RoundWebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundWebLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context c){
        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        plainPaint = new Paint();
        plainPaint.setXfermode(null);
        top_left = MesureScreen.dip2px(c,14);
        top_right = MesureScreen.dip2px(c,14);
        bottom_left = MesureScreen.dip2px(c,14);
        bottom_right = MesureScreen.dip2px(c,14);
        setRadius(top_left,top_right,bottom_right,bottom_left);
    }

    /**
     * 设置layout圆角值
     * @param top_left
     * @param top_right
     * @param bottom_right
     * @param bottom_left
     */
    public void setRadius(float top_left,float top_right,float bottom_right,float bottom_left){
        radiusArray[0] = top_left;
        radiusArray[1] = top_left;
        radiusArray[2] = top_right;
        radiusArray[3] = top_right;
        radiusArray[4] = bottom_right;
        radiusArray[5] = bottom_right;
        radiusArray[6] = bottom_left;
        radiusArray[7] = bottom_left;
    }
    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is cached here because onDraw needs it; until the first measure both values
        // stay 0, which gives a zero-sized clip.
        vWidth = getMeasuredWidth();
        vHeight = getMeasuredHeight();
    }



    @Override
    public void onDraw(Canvas canvas) {
        // The canvas WebView draws on uses scrolled content coordinates, so the clip is shifted by
        // the scroll offset: a 1000x800 view scrolled 300px down clips to (0, 300, 1000, 1100),
        // which keeps the rounded corners on screen.
        x = getScrollX();
        y = getScrollY();
        Path path = new Path();
        path.addRoundRect(new RectF(x, y, vWidth+x, vHeight+y), radiusArray, Path.Direction.CCW);
        // Clipping has to come before super.onDraw, or the page would be painted with square
        // corners.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
