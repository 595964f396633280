/*
 * Generated ButterKnife binder for ChangeGroupMsgActivity that runs the base binder, then binds
 * the avatar image and the name field and routes taps on the avatar to changeHeadAciton; unbind
 * clears both fields after the base unbind.
 */
package cn.calsarix.mm.kit.conversation;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.view.circleview.CircleImageView;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class ChangeGroupMsgActivity$$ViewBinder<T extends cn.calsarix.mm.kit.conversation.ChangeGroupMsgActivity> extends WfcBaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.headIv, "field 'headIv' and method 'changeHeadAciton'");
    target.headIv = finder.castView(view, R.id.headIv, "field 'headIv'");
    // DebouncingOnClickListener ignores a second tap that arrives before the first has been
    // handled, so a quick double tap opens the picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.changeHeadAciton();
      }
    });
    view = finder.findRequiredView(source, R.id.nameEdit, "field 'nameEdit'");
    target.nameEdit = finder.castView(view, R.id.nameEdit, "field 'nameEdit'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.headIv = null;
    target.nameEdit = null;
  }
}
