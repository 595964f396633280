/*
 * Wires the views and click handlers of DynamicPlayActivity. bind first lets the parent binder
 * run, then looks up the required pager and more icon, casts them into the target's fields, and
 * attaches debounced click listeners. unbind clears those two fields after the parent's unbind.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class DynamicPlayActivity$$ViewBinder<T extends DynamicPlayActivity> extends WfcBaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = (View) finder.findRequiredView(source, R.id.verticalViewPager, "field 'verticalViewPager'");
    target.verticalViewPager = (VerticalViewPager) finder.castView(view, R.id.verticalViewPager, "field 'verticalViewPager'");
    view = (View) finder.findRequiredView(source, R.id.moreIv, "field 'moreIv' and method 'moreAciton'");
    target.moreIv = (ImageView) finder.castView(view, R.id.moreIv, "field 'moreIv'");
    // The view found for moreIv also gets this listener, so the field and its click handler share
    // one lookup.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.moreAciton();
      }
    });
    // backIv is looked up only for its click handler and has no field, so unbind has nothing to
    // clear for it.
    view = (View) finder.findRequiredView(source, R.id.backIv, "method 'backAciton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.backAciton();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.verticalViewPager = null;
    target.moreIv = null;
  }
}
