/*
 * Binds NearFriendActivity's two error panels, their two action text views and the result list. It
 * attaches click listeners so that tapping openLocTv calls openLocAction and tapping
 * openPermmisionTv calls the method of the same name. The base binder runs first, and unbind
 * clears all five references after the base unbind.
 */
package cn.calsarix.mm.app.mchat;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class NearFriendActivity$$ViewBinder<T extends NearFriendActivity> extends WfcBaseActivity$$ViewBinder<T> {
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.locErrorLinear, "field 'locErrorLinear'");
    target.locErrorLinear = finder.castView(view, R.id.locErrorLinear, "field 'locErrorLinear'");
    view = finder.findRequiredView(source, R.id.openLocTv, "field 'openLocTv' and method 'openLocAction'");
    target.openLocTv = finder.castView(view, R.id.openLocTv, "field 'openLocTv'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap triggers
    // openLocAction once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(
        View p0) {
        target.openLocAction();

      }
    });
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.permitionErrorLinear, "field 'permitionErrorLinear'");
    target.permitionErrorLinear = finder.castView(view, R.id.permitionErrorLinear, "field 'permitionErrorLinear'");
    // The description names both the field and the click method because this view serves as both.
    view = finder.findRequiredView(source, R.id.openPermmisionTv, "field 'openPermmisionTv' and method 'openPermmisionTv'");
    target.openPermmisionTv = finder.castView(view, R.id.openPermmisionTv, "field 'openPermmisionTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(
        View p0) {
        target.openPermmisionTv();

      }
    });
  }

  public void unbind(T target) {
    super.unbind(target);

    target.locErrorLinear = null;
    target.openLocTv = null;
    target.recyclerView = null;
    target.permitionErrorLinear = null;
    target.openPermmisionTv = null;
  }
}
