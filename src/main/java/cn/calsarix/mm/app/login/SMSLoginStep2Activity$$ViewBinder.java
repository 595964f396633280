/*
 * Binds SMSLoginStep2Activity's view fields and click handlers to views found in source. bind
 * looks up each required view by id, casts it into the matching target field and attaches click
 * listeners that call getCode and nextStep. unbind nulls those same fields. Both methods call the
 * WfcBaseActivity binder first, so base-class views are bound and released along with these.
 */
package cn.calsarix.mm.app.login;

import cn.calsarix.mm.R;

public class SMSLoginStep2Activity$$ViewBinder<T extends cn.calsarix.mm.app.login.SMSLoginStep2Activity> extends cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        // findRequiredView throws when the id is not in the layout, and the quoted description
        // names the field in that error.
        target.tvPhone = (android.widget.TextView)finder.castView((android.view.View) finder.findRequiredView(source, R.id.tv_phone, "field 'tvPhone'"), R.id.tv_phone, "field 'tvPhone'");
        android.view.View view;
        // One lookup serves both the field and the click handler, so the listener goes on the same
        // view instance the field holds.
        view = (android.view.View) finder.findRequiredView(source, R.id.btn_get_code, "field 'btnGetCode' and method 'getCode'");
        target.btnGetCode = (android.widget.Button)finder.castView(view, R.id.btn_get_code, "field 'btnGetCode'");
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // current one, so a double tap does not run getCode twice.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
          @Override
          public void doClick(
            android.view.View view) {
            target.getCode();
          }
        });
        target.editText1 = (android.widget.EditText)finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_code1, "field 'editText1'"), R.id.edit_code1, "field 'editText1'");
        target.editText2 = (android.widget.EditText)finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_code2, "field 'editText2'"), R.id.edit_code2, "field 'editText2'");
        target.editText3 = (android.widget.EditText)finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_code3, "field 'editText3'"), R.id.edit_code3, "field 'editText3'");
        target.editText4 = (android.widget.EditText)finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_code4, "field 'editText4'"), R.id.edit_code4, "field 'editText4'");
        view = (android.view.View) finder.findRequiredView(source, R.id.next_step, "field 'nextStep' and method 'nextStep'");
        target.nextStep = (android.widget.Button)finder.castView(view, R.id.next_step, "field 'nextStep'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
          @Override
          public void doClick(
            android.view.View view) {
            target.nextStep();
          }
        });
      }

      @Override
      public void unbind(T target) {
        super.unbind(target);
        // Clearing the fields drops the target's references to the views, so it no longer holds
        // them after unbinding.
        target.tvPhone = null;
        target.btnGetCode = null;
        target.editText1 = null;
        target.editText2 = null;
        target.editText3 = null;
        target.editText4 = null;
        target.nextStep = null;
      }
    }
