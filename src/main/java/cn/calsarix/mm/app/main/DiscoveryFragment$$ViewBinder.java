/*
 * Connects the three option rows of a DiscoveryFragment layout to its chatRoom, robot and channel
 * methods. bind looks up each view by id under source and gives it a click listener that calls the
 * matching method on target. No fields are set, so unbind has nothing to clear.
 */
package cn.calsarix.mm.app.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calsarix.mm.R;

public class DiscoveryFragment$$ViewBinder<T extends DiscoveryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    ((View) finder.findRequiredView(source, R.id.chatRoomOptionItemView, "method 'chatRoom'"))
        .setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.chatRoom();
      }
    });
    ((View) finder.findRequiredView(source, R.id.robotOptionItemView, "method 'robot'"))
        .setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.robot();
      }
    });
    ((View) finder.findRequiredView(source, R.id.channelOptionItemView, "method 'channel'"))
        .setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.channel();
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
