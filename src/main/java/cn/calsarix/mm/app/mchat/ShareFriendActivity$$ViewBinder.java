/*
 * Binds the share-friend screen's views to the activity after the base binder has bound its own
 * views. Each view is found by id in source and stored in the activity's fields, and clicks on the
 * switch, the select-all box and the help icon go to the activity's handlers. unbind clears those
 * fields again.
 */
package cn.calsarix.mm.app.mchat;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

@SuppressWarnings("all")
public class ShareFriendActivity$$ViewBinder<T extends ShareFriendActivity> extends WfcBaseActivity$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws when the id is missing from the layout, so this layout must contain
    // every id bound here.
    view = finder.findRequiredView(source, R.id.openSwitch, "field 'openSwitch' and method 'onSwitchOpen'");
    target.openSwitch = finder.castView(view, R.id.openSwitch, "field 'openSwitch'");
    // The debouncing listener drops a click that follows another too closely, so a quick double
    // tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchOpen();
      }
    });
    view = finder.findRequiredView(source, R.id.selectAllCb, "field 'selectAllCb' and method 'onAllSelect'");
    target.selectAllCb = finder.castView(view, R.id.selectAllCb, "field 'selectAllCb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAllSelect();
      }
    });
    target.selectLinear = finder.castView(finder.findRequiredView(source, R.id.selectLinear, "field 'selectLinear'"), R.id.selectLinear, "field 'selectLinear'");
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.share_recycler_view, "field 'recyclerView'"), R.id.share_recycler_view, "field 'recyclerView'");
    // The help icon only gets a click handler and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.helpIv, "method 'onHelpAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpAction();
      }
    });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    // Only the field references are cleared; the click listeners stay attached to the views.
    target.openSwitch = null;
    target.selectAllCb = null;
    target.selectLinear = null;
    target.recyclerView = null;
  }
}
