package cn.calsarix.mm.app.main.dynamic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages vertically once {@link #setDirection} is given 0: pages are laid on top of each other
 * and moved by the scroll, and touches are turned by swapping their x and y.
 */
public class YViewPager extends ViewPager {
    private boolean vertical;

    public YViewPager(Context context) {
        super(context);
    }

    public YViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param direction 0 vertical, else horizontal
     */
    public void setDirection(int direction) {
        vertical = direction == 0;
        setOverScrollMode(vertical ? OVER_SCROLL_NEVER : OVER_SCROLL_ALWAYS);
        setPageTransformer(false, vertical ? (View page, float position) -> {
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        } : null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (vertical) {
            // pages added since the last scroll (a reloaded adapter) are placed by the transform only when it runs again
            onPageScrolled(getCurrentItem(), 0, 0);
        }
    }

    private MotionEvent turn(MotionEvent ev) {
        if (vertical) {
            float width = getWidth(), height = getHeight();
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(turn(ev));
        turn(ev);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(turn(ev));
    }
}
