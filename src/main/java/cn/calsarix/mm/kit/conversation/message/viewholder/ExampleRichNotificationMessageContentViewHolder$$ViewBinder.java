/*
 * Binds the sticker view after the parent binder and routes its clicks to the holder's onClick.
 * unbind nulls the field after the parent clears its own.
 */
package cn.calsarix.mm.kit.conversation.message.viewholder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calsarix.mm.R;

public class ExampleRichNotificationMessageContentViewHolder$$ViewBinder<T extends ExampleRichNotificationMessageContentViewHolder> extends MessageContentViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.stickerImageView, "field 'imageView' and method 'onClick'");
    target.imageView = finder.castView(view, R.id.stickerImageView, "field 'imageView'");
    // The debouncing listener drops rapid repeat clicks before they reach the holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.imageView = null;
  }
}
