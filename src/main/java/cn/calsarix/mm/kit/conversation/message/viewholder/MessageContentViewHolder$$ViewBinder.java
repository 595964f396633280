package cn.calsarix.mm.kit.conversation.message.viewholder;

import butterknife.ButterKnife;

/**
 * The base of the message view holders' binders: the base holder binds no views.
 */
public class MessageContentViewHolder$$ViewBinder<T extends MessageContentViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
  }

  @Override public void unbind(T target) {
  }
}
