/*
 * Binds FriendShareActivity's sharer title text view and friend list to their layout views after
 * the base binder has bound its own. Unbind clears both references so the activity no longer holds
 * them.
 */
package cn.calsarix.mm.app.mchat;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class FriendShareActivity$$ViewBinder<T extends FriendShareActivity> extends WfcBaseActivity$$ViewBinder<T> {
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with this description if the layout lacks the id, before the activity
    // ever reads the field.
    view = finder.findRequiredView(source, R.id.sharePersonTv, "field 'sharePersonTv'");
    target.sharePersonTv = finder.castView(view, R.id.sharePersonTv, "field 'sharePersonTv'");
    view = finder.findRequiredView(source, R.id.share_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.share_recycler_view, "field 'recyclerView'");
  }

  public void unbind(T target) {
    super.unbind(target);

    target.sharePersonTv = null;
    target.recyclerView = null;
  }
}
