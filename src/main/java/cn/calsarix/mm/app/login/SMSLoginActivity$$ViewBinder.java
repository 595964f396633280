package cn.calsarix.mm.app.login;

import android.view.View;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

/**
 * Binds the phone input, the next-step button, the check view and yanzheng. Taps on next_step call
 * requestAuthCode, and taps on the consent row (layout_phone_code, which holds check) call onBottomCheck.
 */
public class SMSLoginActivity$$ViewBinder<T extends SMSLoginActivity>
    extends WfcBaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails at bind time if the layout has no view with this id, so every id here
    // must be in the layout.
    target.phoneNumberEditText = finder.castView(finder.findRequiredView(source, R.id.edit_input_phone, "field 'phoneNumberEditText'"), R.id.edit_input_phone, "field 'phoneNumberEditText'");
    view = finder.findRequiredView(source, R.id.next_step, "field 'requestAuthCodeButton' and method 'requestAuthCode'");
    target.requestAuthCodeButton = finder.castView(view, R.id.next_step, "field 'requestAuthCodeButton'");
    // Debounced, so a double tap does not ask for two auth codes.
    view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.requestAuthCode();
          }
        });
    target.checkView = finder.castView(finder.findRequiredView(source, R.id.check, "field 'checkView'"), R.id.check, "field 'checkView'");
    view = finder.findRequiredView(source, R.id.layout_phone_code, "method 'onBottomCheck'");
    // Debounced in the same way, so one quick double tap on the row calls onBottomCheck only once.
    view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onBottomCheck();
          }
        });
    target.yanzheng = finder.castView(finder.findRequiredView(source, R.id.yanzheng, "field 'yanzheng'"), R.id.yanzheng, "field 'yanzheng'");
  }

  /**
   * The base bindings are released first, then this class clears its own four fields.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.phoneNumberEditText = null;
    target.requestAuthCodeButton = null;
    target.checkView = null;
    target.yanzheng = null;
  }
}
