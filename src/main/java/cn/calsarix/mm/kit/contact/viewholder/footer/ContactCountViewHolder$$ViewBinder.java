/*
 * Generated ButterKnife binder that finds the required countTextView in the footer's view and
 * stores it on the holder; unbind clears that field again.
 */
package cn.calsarix.mm.kit.contact.viewholder.footer;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;

public class ContactCountViewHolder$$ViewBinder<T extends cn.calsarix.mm.kit.contact.viewholder.footer.ContactCountViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the layout has no view with this
    // id.
    view = finder.findRequiredView(source, R.id.countTextView, "field 'countTextView'");
    target.countTextView = finder.castView(view, R.id.countTextView, "field 'countTextView'");
  }

  @Override
  public void unbind(T target) {
    target.countTextView = null;
  }
}
