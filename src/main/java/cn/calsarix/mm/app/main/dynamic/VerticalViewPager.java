/*
 * Vertical pager for the dynamic play screens. While the current play view's discussion panel is
 * visible, touches that go down inside that panel's area are left to the children instead of being
 * intercepted.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.calsarix.mm.app.main.dynamic.view.YViewPager;
import cn.calsarix.mm.app.utils.MesureScreen;

public class VerticalViewPager extends YViewPager {
    public VerticalViewPager(Context context) {
        super(context);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            DiscussView discussViw;
            // The host must be DynamicPlayActivity or DynamicPlay2Activity; any other context
            // fails the cast.
            if (getContext() instanceof DynamicPlayActivity) {
                DynamicPlayActivity dynamicPlayActivity = (DynamicPlayActivity) getContext();
                discussViw = dynamicPlayActivity.getLastPalyView().getDiscussViw();
            } else {
                DynamicPlay2Activity dynamicPlay2Activity = (DynamicPlay2Activity) getContext();
                discussViw = dynamicPlay2Activity.getLastPalyView().getDiscussViw();
            }

            if (discussViw.getVisibility() == View.VISIBLE) {
                // Example: with a 2000 px screen, an 800 px panel and 45 dp at 135 px, the limit
                // is 1065, so a down at y 1200 is not intercepted.
                if (ev.getY() > MesureScreen.getScreenHeight(getContext()) - discussViw.getHeight() - MesureScreen.dip2px(getContext(), 45))
                    return false;
            }

        }


        // Other actions, and downs outside the panel, take the base pager's decision.
        return super.onInterceptTouchEvent(ev);
    }
}
