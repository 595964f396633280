/*
 * Binds ShortRecordActivity's four view fields and wires eight icons to its click handlers,
 * running the base activity binder first; unbind clears the four fields after the base unbind.
 * Each lookup is required, so a layout missing any of these ids fails at bind time with the quoted
 * description.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class ShortRecordActivity$$ViewBinder<T extends ShortRecordActivity> extends WfcBaseActivity$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // Base views are bound before this activity's own.
    super.bind(finder, target, source);

    View view;
    // These four views are kept in fields: the layout root, the recorder's surface, the progress
    // bar and the animated record button.
    view = finder.findRequiredView(source, R.id.recordReal, "field 'recordReal'");
    target.recordReal = finder.castView(view, R.id.recordReal, "field 'recordReal'");
    view = finder.findRequiredView(source, R.id.surfaceView, "field 'surfaceView'");
    target.surfaceView = finder.castView(view, R.id.surfaceView, "field 'surfaceView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.centerIv, "field 'centerIv'");
    target.centerIv = finder.castView(view, R.id.centerIv, "field 'centerIv'");
    // From here on the views are only wired for clicks and are not stored; each listener calls the
    // same-named method on the target.
    view = finder.findRequiredView(source, R.id.xIv, "method 'xIvAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.xIvAction();
      }
    });
    // The right column's first three handlers are empty in the activity; only right4Iv acts, by
    // switching the camera.
    view = finder.findRequiredView(source, R.id.right1Iv, "method 'right1IvAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.right1IvAction();
      }
    });
    view = finder.findRequiredView(source, R.id.right2Iv, "method 'right2IvAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.right2IvAction();
      }
    });
    view = finder.findRequiredView(source, R.id.right3Iv, "method 'right3IvAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.right3IvAction();
      }
    });
    view = finder.findRequiredView(source, R.id.right4Iv, "method 'right4IvAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.right4IvAction();
      }
    });
    // btmIv2 is the record button that starts and ends recording; the btmIv1 and btmIv3 handlers
    // do nothing.
    view = finder.findRequiredView(source, R.id.btmIv1, "method 'btmIv1IvAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btmIv1IvAction();
      }
    });
    view = finder.findRequiredView(source, R.id.btmIv2, "method 'btmIv2IvAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btmIv2IvAction();
      }
    });
    view = finder.findRequiredView(source, R.id.btmIv3, "method 'btmIv3IvAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btmIv3IvAction();
      }
    });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    // Listeners set in bind stay on the views; only the fields are cleared.
    target.recordReal = null;
    target.surfaceView = null;
    target.progressBar = null;
    target.centerIv = null;
  }
}
