/*
 * Pages a ViewPager through a list of ready-made DynamicPlayView pages. Each page is attached to
 * the container when it is instantiated and detached when it is destroyed, and the page view
 * itself serves as the page key.
 */
package cn.calsarix.mm.app.main.dynamic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import cn.calsarix.mm.app.main.dynamic.DynamicPlayView;

import java.util.List;

public class PlayViewPagerAdapter extends PagerAdapter {
    private List<DynamicPlayView> views;
    private Context mContext;
    public PlayViewPagerAdapter(Context mContext,List<DynamicPlayView> views){
        this.mContext = mContext;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem( ViewGroup container, int position) {
        DynamicPlayView view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem( ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject( View view,  Object object) {
        return view == object;
    }

    /**
     * Returning POSITION_NONE for every page makes the ViewPager drop and re-instantiate all pages
     * whenever notifyDataSetChanged is called.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
