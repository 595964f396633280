/*
 * Connects SaveConstantsActivity to its layout. bind looks up the two text inputs and the two
 * record icons and stores them in the activity's fields, then attaches click listeners that call
 * onPhoneReset, onNameReset, onComplete and xClose. unbind clears the stored fields again. The
 * base binder runs first in both methods, so the parent's views are handled before these.
 */
package cn.calsarix.mm.app.audioheler;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class SaveConstantsActivity$$ViewBinder<T extends SaveConstantsActivity> extends WfcBaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws if the id is not in the inflated layout, so every id here must exist
    // in activity_save_constants. The quoted string only names the member in that error.
    view = finder.findRequiredView(source, R.id.nameInputEdit, "field 'nameInputEdit'");
    target.nameInputEdit = finder.castView(view, R.id.nameInputEdit, "field 'nameInputEdit'");
    view = finder.findRequiredView(source, R.id.phoneInputEdit, "field 'phoneInputEdit'");
    target.phoneInputEdit = finder.castView(view, R.id.phoneInputEdit, "field 'phoneInputEdit'");
    view = finder.findRequiredView(source, R.id.phoneRecord, "field 'phoneRecord' and method 'onPhoneReset'");
    target.phoneRecord = finder.castView(view, R.id.phoneRecord, "field 'phoneRecord'");
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a fast double
    // tap triggers the reset once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPhoneReset();
      }
    });
    view = finder.findRequiredView(source, R.id.nameRecord, "field 'nameRecord' and method 'onNameReset'");
    target.nameRecord = finder.castView(view, R.id.nameRecord, "field 'nameRecord'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNameReset();
      }
    });
    view = finder.findRequiredView(source, R.id.completeTv, "method 'onComplete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onComplete();
      }
    });
    view = finder.findRequiredView(source, R.id.closeIv, "method 'xClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.xClose();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only the four field references are cleared here, because completeTv and closeIv were never
    // stored in fields.
    target.nameInputEdit = null;
    target.phoneInputEdit = null;
    target.phoneRecord = null;
    target.nameRecord = null;
  }
}
