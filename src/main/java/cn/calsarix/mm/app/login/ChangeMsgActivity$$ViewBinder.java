/*
 * Binds ChangeMsgActivity's views after the base binder runs. It binds headIv, which also gets a
 * debounced click that calls changeHeadAciton, and nameEdit. unbind clears both fields after the
 * base unbind, so the activity keeps no view references.
 */
package cn.calsarix.mm.app.login;

import android.view.View;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class ChangeMsgActivity$$ViewBinder<T extends ChangeMsgActivity>
    extends WfcBaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails the binding if the layout lacks this id, so both views must exist in
    // the content layout.
    view = finder.findRequiredView(source, R.id.headIv, "field 'headIv' and method 'changeHeadAciton'");
    target.headIv = finder.castView(view, R.id.headIv, "field 'headIv'");
    view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.changeHeadAciton();
          }
        });
    target.nameEdit = finder.castView(finder.findRequiredView(source, R.id.nameEdit, "field 'nameEdit'"), R.id.nameEdit, "field 'nameEdit'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.headIv = null;
    target.nameEdit = null;
  }
}
