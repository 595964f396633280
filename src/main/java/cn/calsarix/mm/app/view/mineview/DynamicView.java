/*
 * Hosts two DynamicItemView pages, of type 1 and type 2, in a ViewPager, with two header tabs kept
 * in step with it. Tab taps and page swipes both go through setSelect, which highlights one header
 * text in green, greys the other and moves the pager. The first createView builds everything;
 * later calls return the cached view and reload only the type 1 list.
 */
package cn.calsarix.mm.app.view.mineview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.view.mineview.adapter.CloudAdapter;
import cn.calsarix.mm.app.view.mineview.adapter.MinePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DynamicView {
    private Context context;
    private View contentView;
    private TextView back_tv;

    /**
     * Both are null until the first createView; the first one is reloaded on each later call.
     */
    public DynamicItemView dynamicItemView1;
    public DynamicItemView dynamicItemView2;
    private ViewPager viewPager;
    private MinePagerAdapter pagerAdapter;
    private TextView issueTv;
    private TextView focusTv;
    View.OnClickListener headerAction = view -> {
        switch (view.getId()) {
        }
    };
    CloudAdapter.MineSetAdapterAction itemAction = position -> {
    };
    View.OnClickListener backAciton = view -> {
        this.baseView.backSet();
    };
    private MineView baseView;
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Maps pager position 0 to tab 1 and any other position to tab 2. The setCurrentItem
            // call inside setSelect then targets the page already shown.
            if (position == 0) {
                setSelect(1);
            } else {
                setSelect(2);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    View.OnClickListener issueAciton = view -> {
        setSelect(1);
    };

    View.OnClickListener focusAciton = view -> {
        setSelect(2);
    };


    public DynamicView(Context context, MineView baseView) {
        this.context = context;
        this.baseView = baseView;
    }

    public View createView() {
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.view_mine_dynamic, null);
            issueTv = (TextView) contentView.findViewById(R.id.issue_tv);
            focusTv = (TextView) contentView.findViewById(R.id.focus_tv);
            issueTv.setOnClickListener(issueAciton);
            focusTv.setOnClickListener(focusAciton);
            // initView only wires the back control, so it can run before the pager has been looked
            // up.
            initView();

            dynamicItemView1 = new DynamicItemView(context, 1);
            dynamicItemView2 = new DynamicItemView(context, 2);
            // The order of adding sets the pager positions: the type 1 list is page 0 and the type
            // 2 list is page 1, matching setSelect.
            views.add(dynamicItemView1.createView());
            views.add(dynamicItemView2.createView());
            viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
            pagerAdapter = new MinePagerAdapter(context, views);
            viewPager.setAdapter(pagerAdapter);
            // Called after setAdapter because setSelect moves the pager. The listener is added
            // afterwards, so this first selection does not trigger it.
            setSelect(1);

            viewPager.setOnPageChangeListener(pageChangeListener);
        } else {
            dynamicItemView1.reload();
        }
        return contentView;
    }


    private void initView() {
        back_tv = (TextView) contentView.findViewById(R.id.back_tv);
        back_tv.setOnClickListener(backAciton);
        datasGetter();
    }

    private List<View> views = new ArrayList<>();

    /**
     * id 1 selects the first tab and page 0; any other value selects the second tab and page 1,
     * with a smooth scroll.
     */
    private void setSelect(int id) {
        if (id == 1) {
            issueTv.setSelected(true);
            issueTv.setTextColor(context.getResources().getColor(R.color.colorCommonGreen));
            focusTv.setSelected(false);
            focusTv.setTextColor(context.getResources().getColor(R.color.colorTextGray2));
            viewPager.setCurrentItem(0, true);
        } else {
            focusTv.setSelected(true);
            focusTv.setTextColor(context.getResources().getColor(R.color.colorCommonGreen));
            issueTv.setSelected(false);
            issueTv.setTextColor(context.getResources().getColor(R.color.colorTextGray2));
            viewPager.setCurrentItem(1, true);
        }
    }

    private void datasGetter() {
    }
}
