/*
 * Binds the image message's bubble view after the parent binder and makes a tap call preview.
 * unbind nulls that field after the parent clears its own.
 */
package cn.calsarix.mm.kit.conversation.message.viewholder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calsarix.mm.R;

public class ImageMessageContentViewHolder$$ViewBinder<T extends ImageMessageContentViewHolder> extends MediaMessageContentViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView' and method 'preview'");
    target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.preview();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.imageView = null;
  }
}
