/*
 * Binds MGropChatActivity's recycler view to its layout view after the base binder runs, and
 * clears that reference again on unbind.
 */
package cn.calsarix.mm.app.mchat;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class MGropChatActivity$$ViewBinder<T extends MGropChatActivity> extends WfcBaseActivity$$ViewBinder<T> {
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails here if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
  }

  public void unbind(T target) {
    super.unbind(target);

    target.recyclerView = null;
  }
}
