/*
 * Binds the views that every bubble holder shares, for NormalMessageContentViewHolder and its
 * subclasses, after the base binder's own work. Each view is required: binding fails if the
 * inflated layout lacks one of these ids. unbind clears the same four fields.
 */
package cn.calsarix.mm.kit.conversation.message.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;

public class NormalMessageContentViewHolder$$ViewBinder<T extends NormalMessageContentViewHolder> extends MessageContentViewHolder$$ViewBinder<T> {
  /**
   * The super call goes first so the base binder's bindings apply before these ones.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.portraitImageView, "field 'portraitImageView'");
    target.portraitImageView = finder.castView(view, R.id.portraitImageView, "field 'portraitImageView'");
    view = finder.findRequiredView(source, R.id.nameTextView, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.nameTextView, "field 'nameTextView'");
    // progressBar and errorLinearLayout are declared as plain View, so they need no cast.
    target.progressBar = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.errorLinearLayout = finder.findRequiredView(source, R.id.errorLinearLayout, "field 'errorLinearLayout'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.portraitImageView = null;
    target.nameTextView = null;
    target.progressBar = null;
    target.errorLinearLayout = null;
  }
}
