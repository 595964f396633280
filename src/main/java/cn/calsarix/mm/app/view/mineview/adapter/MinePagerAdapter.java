/*
 * Serves a fixed list of prebuilt views as ViewPager pages. A page's view is added to the
 * container when the page is needed and removed when it is dropped. The view itself is the page
 * key, so isViewFromObject compares by identity.
 */
package cn.calsarix.mm.app.view.mineview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class MinePagerAdapter extends PagerAdapter {

   private List<View> views;
   private Context mContext;

    public MinePagerAdapter(Context mContext, List<View> views) {

        this.mContext = mContext;
        this.views = views;

    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View view = views.get(position);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        container.removeView((View)object);

    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes the pager rebuild all pages on each
        // notifyDataSetChanged, so changes to the view list appear.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
