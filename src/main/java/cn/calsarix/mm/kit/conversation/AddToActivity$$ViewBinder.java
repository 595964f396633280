/*
 * Generated ButterKnife binder for AddToActivity that runs the base activity binder, then finds
 * and casts the required LinearLayouts addLinear and backlinear; unbind nulls both after the base
 * unbind.
 */
package cn.calsarix.mm.kit.conversation;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class AddToActivity$$ViewBinder<T extends cn.calsarix.mm.kit.conversation.AddToActivity> extends WfcBaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first, so the parent activity's fields are bound before this class's
    // own views.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.addLinear, "field 'addLinear'");
    target.addLinear = finder.castView(view, R.id.addLinear, "field 'addLinear'");
    view = finder.findRequiredView(source, R.id.backlinear, "field 'backlinear'");
    target.backlinear = finder.castView(view, R.id.backlinear, "field 'backlinear'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.addLinear = null;
    target.backlinear = null;
  }
}
