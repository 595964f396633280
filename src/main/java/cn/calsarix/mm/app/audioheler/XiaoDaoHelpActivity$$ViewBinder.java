/*
 * Binds XiaoDaoHelpActivity's tab row and skill grid into its fields after the base binder runs,
 * and wires the close icon to closeAction. unbind clears the two fields.
 */
package cn.calsarix.mm.app.audioheler;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class XiaoDaoHelpActivity$$ViewBinder<T extends XiaoDaoHelpActivity> extends WfcBaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Both ids must be in the inflated layout, or findRequiredView throws with the quoted field
    // name.
    view = finder.findRequiredView(source, R.id.selectorLinear, "field 'selectorLinear'");
    target.selectorLinear = finder.castView(view, R.id.selectorLinear, "field 'selectorLinear'");
    view = finder.findRequiredView(source, R.id.helpRecycleView, "field 'helpRecycleView'");
    target.helpRecycleView = finder.castView(view, R.id.helpRecycleView, "field 'helpRecycleView'");
    view = finder.findRequiredView(source, R.id.closeIv, "method 'closeAction'");
    // Debounced, so a quick double tap on close calls closeAction once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.closeAction();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.selectorLinear = null;
    target.helpRecycleView = null;
  }
}
