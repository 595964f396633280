/*
 * Fills the audio holder's view fields after the parent binder has bound its own. The duration
 * label and seek bar are required lookups cast to their field types. The play-status indicator is
 * an optional lookup, so a layout without it leaves that field null. unbind lets the parent clear
 * its fields first, then nulls these three.
 */
package cn.calsarix.mm.kit.conversation.message.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;

public class AudioMessageContentViewHolder$$ViewBinder<T extends AudioMessageContentViewHolder> extends MediaMessageContentViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.durationTextView, "field 'durationTextView'");
    target.durationTextView = finder.castView(view, R.id.durationTextView, "field 'durationTextView'");
    // With the optional lookup and no description, a missing view yields null and does not raise
    // an error.
    view = finder.findOptionalView(source, R.id.playStatusIndicator, null);
    target.playStatusIndicator = view;
    view = finder.findRequiredView(source, R.id.seekBar, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.seekBar, "field 'seekBar'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.durationTextView = null;
    target.playStatusIndicator = null;
    target.seekBar = null;
  }
}
