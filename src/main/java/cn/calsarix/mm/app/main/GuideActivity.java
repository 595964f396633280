/*
 * Runs a two-page swipeable intro; swiping past the last page records in the guide preferences
 * that it was seen and opens SMS login. The pager listener's callbacks share position and
 * oldPositon: onPageScrolled keeps position current, and the scroll-state changes compare the two
 * to tell a swipe that turned a page from one that ran out of pages.
 */
package cn.calsarix.mm.app.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.login.SMSLoginActivity;
import cn.calsarix.mm.kit.WfcBaseActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends WfcBaseActivity {
    @Bind(R.id.viewpager)
    ViewPager viewPager;

    @Bind(R.id.leftTobIv)
    ImageView leftTobIv;

    @Bind(R.id.bottomRightTv)
    ImageView bottomRightTv;

    private MPagerAdapter adapter;
    private List<View> views = new ArrayList<>();
    /**
     * File guide, key isFirst; SplashActivity reads the same key to choose between this guide and
     * SMS login.
     */
    private SharedPreferences guidePreferences;
    private int position;
    /**
     * Position saved when a drag starts and compared once scrolling is idle again; -1 once the
     * page settles, as a swipe past the last page ends without settling.
     */
    private int oldPositon;

    @Override
    protected void afterViews() {
        super.afterViews();
        setHeader();
        setToolbarHidden(View.GONE);
        // The number picks the picture: 1 gives guide_1, anything else guide_2.
        views.add(new ItemView(this, 1));
        views.add(new ItemView(this, 2));
        adapter = new MPagerAdapter(this, views);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        guidePreferences = getSharedPreferences("guide", Context.MODE_PRIVATE);
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_guide;
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @SuppressLint("LongLogTag")
        @Override
        public void onPageScrolled(int positon, float positionOffset, int positionOffsetPixels) {
            // Between pages positon is the left-hand page, so position holds the current page
            // index whenever scrolling stops.
            position = positon;
        }

        @Override
        public void onPageSelected(int positon) {
            // Page 0 uses shape_guid for both corner images and every other page uses shape_guid2,
            // so the pair shows which page is current.
            if (positon == 0) {
                Glide.with(GuideActivity.this).load(R.drawable.shape_guid).into(leftTobIv);
                Glide.with(GuideActivity.this).load(R.drawable.shape_guid).into(bottomRightTv);
            } else {
                Glide.with(GuideActivity.this).load(R.drawable.shape_guid2).into(leftTobIv);
                Glide.with(GuideActivity.this).load(R.drawable.shape_guid2).into(bottomRightTv);
            }
        }


        @SuppressLint("LongLogTag")
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                oldPositon = position;
            }
            if (state == ViewPager.SCROLL_STATE_SETTLING) {
                // A drag that turns a page goes through settling, so clearing the saved index
                // keeps the idle check below from firing for it.
                oldPositon = -1;
            }
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Leaving the last page by swiping past it finishes the guide
                if (position == oldPositon) {
                    // Example with two pages: dragging left on page 1 saves 1, nothing settles,
                    // and idle sees position 1 equal to count - 1, so the guide ends; the position
                    // != 0 check keeps a one-page list from ending on its only page.
                    if (position != 0 && position == viewPager.getAdapter().getCount() - 1) {
                        SharedPreferences.Editor edit = guidePreferences.edit();
                        edit.putBoolean("isFirst", false);
                        edit.apply();
                        Intent intent = new Intent(GuideActivity.this, SMSLoginActivity.class);
                        startActivity(intent);
                        GuideActivity.this.finish();
                    }
                }
            }
        }
    };


    /**
     * One guide page: a RelativeLayout wrapping view_guid_item, with its center image chosen by
     * page.
     */
    class ItemView extends RelativeLayout {
        private int page;

        public ItemView(Context context, int type) {
            super(context);
            // Set before initView, which reads it; the constructors taking attrs leave it 0 and so
            // show guide_2.
            this.page = type;
            initView();
        }

        public ItemView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            initView();
        }

        public ItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView();
        }

        private void initView() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_guid_item, null);
            ImageView centerIv = view.findViewById(R.id.centerIv);
            if (page == 1) {
                Glide.with(getContext()).load(R.mipmap.guide_1).into(centerIv);
            } else {
                Glide.with(getContext()).load(R.mipmap.guide_2).into(centerIv);
            }
            this.addView(view);
        }
    }


    /**
     * Serves the views list as pages; each view is its own page key, so isViewFromObject compares
     * identities.
     */
    class MPagerAdapter extends PagerAdapter {
        private Context mContext;

        private List<View> views;

        public MPagerAdapter(Context mContext, List<View> views) {
            this.mContext = mContext;
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view instead of creating one, and returns it as the key later
            // passed to destroyItem and isViewFromObject.
            View page = views.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-instantiate every page on
            // notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
