/*
 * Butter Knife binder for CallActivity. bind looks up the four required views in the source, casts
 * them into the activity's fields and wires the submit button's click to submitAction. unbind
 * clears those fields. Both methods call the superclass first so that WfcBaseActivity's own
 * bindings are handled too.
 */
package cn.calsarix.mm.app.main.mine;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class CallActivity$$ViewBinder<T extends CallActivity> extends WfcBaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // The quoted text describes the field in the error that is raised when a required view id is
    // absent from the layout.
    view = finder.findRequiredView(source, R.id.editContent, "field 'editContent'");
    target.editContent = finder.castView(view, R.id.editContent, "field 'editContent'");
    view = finder.findRequiredView(source, R.id.editPhone, "field 'editPhone'");
    target.editPhone = finder.castView(view, R.id.editPhone, "field 'editPhone'");
    view = finder.findRequiredView(source, R.id.submitButton, "field 'submitButton' and method 'submitAction'");
    target.submitButton = finder.castView(view, R.id.submitButton, "field 'submitButton'");
    // The debouncing listener suppresses near-simultaneous repeat clicks before they reach
    // submitAction, which also disables the button itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.submitAction();
      }
    });
    view = finder.findRequiredView(source, R.id.inputLengthTv, "field 'inputLengthTv'");
    target.inputLengthTv = finder.castView(view, R.id.inputLengthTv, "field 'inputLengthTv'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Nulling the fields drops the activity's references to the views once unbinding is done.
    target.editContent = null;
    target.editPhone = null;
    target.submitButton = null;
    target.inputLengthTv = null;
  }
}
