/*
 * Recycler view with pull-to-refresh and load-more, inherited from PullLoadMoreRecyclerView, whose
 * touch interception returns the parent class's decision unchanged.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public class MLoadMoreRecyclerView extends PullLoadMoreRecyclerView {
    public MLoadMoreRecyclerView(Context context) {
        super(context);
    }

    public MLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }
}
