/*
 * ButterKnife binder for NewFrGroupActivity. bind calls the base binder, then finds the required
 * R.id.groupNameEdit view and casts it into groupNameEdit. unbind clears the base fields and then
 * sets groupNameEdit to null.
 */
package cn.calsarix.mm.kit.user;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class NewFrGroupActivity$$ViewBinder<T extends NewFrGroupActivity> extends WfcBaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.groupNameEdit, "field 'groupNameEdit'");
    target.groupNameEdit = (EditText) finder.castView(view, R.id.groupNameEdit, "field 'groupNameEdit'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.groupNameEdit = null;
  }
}
