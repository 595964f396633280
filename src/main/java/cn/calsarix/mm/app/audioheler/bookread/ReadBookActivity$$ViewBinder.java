/*
 * Binds ReadBookActivity's views and click handlers for ButterKnife. bind looks up each required
 * view by id in source, casts it into the matching activity field, and attaches debounced click
 * listeners that call onDaySet, onNightSet and onbarBackIvAciton. unbind clears the same fields
 * again. The superclass binder runs first in both methods, so the base activity's bindings are
 * handled before these.
 */
package cn.calsarix.mm.app.audioheler.bookread;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class ReadBookActivity$$ViewBinder<T extends ReadBookActivity> extends WfcBaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    // findRequiredView fails when the id is not in the inflated layout; the quoted text only names
    // the field or method in that error.
    view = finder.findRequiredView(source, R.id.rootLinear, "field 'rootLinear'");
    target.rootLinear = finder.castView(view, R.id.rootLinear, "field 'rootLinear'");
    view = finder.findRequiredView(source, R.id.flipView, "field 'flipView'");
    target.flipView = finder.castView(view, R.id.flipView, "field 'flipView'");
    view = finder.findRequiredView(source, R.id.headBar, "field 'headBar'");
    target.headBar = finder.castView(view, R.id.headBar, "field 'headBar'");
    view = finder.findRequiredView(source, R.id.footBar, "field 'footBar'");
    target.footBar = finder.castView(view, R.id.footBar, "field 'footBar'");
    view = finder.findRequiredView(source, R.id.dayIv, "field 'dayIv' and method 'onDaySet'");
    target.dayIv = finder.castView(view, R.id.dayIv, "field 'dayIv'");
    // The debouncing listener drops rapid repeat taps, so a double tap switches the mode only
    // once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onDaySet();
        }
      });
    view = finder.findRequiredView(source, R.id.nightIv, "field 'nightIv' and method 'onNightSet'");
    target.nightIv = finder.castView(view, R.id.nightIv, "field 'nightIv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onNightSet();
        }
      });
    view = finder.findRequiredView(source, R.id.barLine, "field 'barLine'");
    // barLine is declared as a plain View, so it is assigned without a cast.
    target.barLine = view;
    view = finder.findRequiredView(source, R.id.smallTv, "field 'smallTv'");
    target.smallTv = finder.castView(view, R.id.smallTv, "field 'smallTv'");
    view = finder.findRequiredView(source, R.id.largeTv, "field 'largeTv'");
    target.largeTv = finder.castView(view, R.id.largeTv, "field 'largeTv'");
    view = finder.findRequiredView(source, R.id.bookSeekBar, "field 'bookSeekBar'");
    target.bookSeekBar = finder.castView(view, R.id.bookSeekBar, "field 'bookSeekBar'");
    // barBackIv gets a click handler but no field, which is why unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.barBackIv, "method 'onbarBackIvAciton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onbarBackIvAciton();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only field references are cleared here; the click listeners set in bind stay on their views.
    super.unbind(target);
    target.rootLinear = null;
    target.flipView = null;
    target.headBar = null;
    target.footBar = null;
    target.dayIv = null;
    target.nightIv = null;
    target.barLine = null;
    target.smallTv = null;
    target.largeTv = null;
    target.bookSeekBar = null;
  }
}
