/*
 * Binds ShortPlayActivity's five view fields and two click handlers after the base activity binder
 * has run, and clears those fields again on unbind.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class ShortPlayActivity$$ViewBinder<T extends ShortPlayActivity> extends WfcBaseActivity$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // The base binder runs first so the inherited views are set before this activity's own.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the quoted description when the id is absent from the layout,
    // and castView fails the same way when the view is not of the field's type.
    view = finder.findRequiredView(source, R.id.playReal, "field 'playReal'");
    target.playReal = finder.castView(view, R.id.playReal, "field 'playReal'");
    view = finder.findRequiredView(source, R.id.surfaceView2, "field 'surfaceView2'");
    target.surfaceView2 = finder.castView(view, R.id.surfaceView2, "field 'surfaceView2'");
    view = finder.findRequiredView(source, R.id.editTitle, "field 'editTitle'");
    target.editTitle = finder.castView(view, R.id.editTitle, "field 'editTitle'");
    // The complete button is both stored in a field and wired to commitAction, so one lookup
    // serves both.
    view = finder.findRequiredView(source, R.id.completeTv, "field 'completeTv' and method 'commitAction'");
    target.completeTv = finder.castView(view, R.id.completeTv, "field 'completeTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.commitAction();
      }
    });
    view = finder.findRequiredView(source, R.id.inputLinear, "field 'inputLinear'");
    target.inputLinear = finder.castView(view, R.id.inputLinear, "field 'inputLinear'");
    // The close icon is only wired for clicks; no field keeps it.
    view = finder.findRequiredView(source, R.id.xIvPlay, "method 'playCancelAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playCancelAction();
      }
    });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    // Only the fields are cleared here; the click listeners set in bind stay on the views.
    target.playReal = null;
    target.surfaceView2 = null;
    target.editTitle = null;
    target.completeTv = null;
    target.inputLinear = null;
  }
}
