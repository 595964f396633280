/*
 * Binds DynamicPlay2Activity's views and click handlers after the parent binder has bound its own.
 * It looks up the pager and the more icon by id and casts them into the target's fields. It then
 * attaches debounced click listeners that call moreAciton and backAciton. unbind runs the parent
 * unbind first and then clears only the two fields set here.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class DynamicPlay2Activity$$ViewBinder<T extends DynamicPlay2Activity>
        extends WfcBaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        target.verticalViewPager = ((VerticalViewPager) finder.castView(
                (View) finder.findRequiredView(source, R.id.verticalViewPager, "field 'verticalViewPager'"),
                R.id.verticalViewPager, "field 'verticalViewPager'"));
        // The more view is looked up once and used for both the moreIv field and its click
        // listener, so the description names both uses.
        View moreView = (View) finder.findRequiredView(source,
                R.id.moreIv, "field 'moreIv' and method 'moreAciton'");
        target.moreIv = (ImageView) finder.castView(moreView, R.id.moreIv, "field 'moreIv'");
        // The back icon only gets a listener and is never stored, so unbind has nothing to clear
        // for it.
        moreView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.moreAciton();
            }
        });
        ((View) finder.findRequiredView(source,
                R.id.backIv, "method 'backAciton'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.backAciton();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.verticalViewPager = null;
        target.moreIv = null;
    }
}
