/*
 * Binds ReportSomebodyActivity's two text fields, its submit button and its length counter, and
 * clears all four on unbind. The submit button also gets a click listener that calls submitAction,
 * so that handler is reached through this binder. Every view is required: a missing or wrongly
 * typed view makes bind fail with the quoted field name.
 */
package cn.calsarix.mm.app.main.mine;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class ReportSomebodyActivity$$ViewBinder<T extends ReportSomebodyActivity> extends WfcBaseActivity$$ViewBinder<T> {
    /**
     * target is final because the anonymous click listener below captures it.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view_1;
        view_1 = (View) finder.findRequiredView(source, R.id.editContent, "field 'editContent'");
        target.editContent = (EditText) finder.castView(view_1, R.id.editContent, "field 'editContent'");

        View view_2;
        view_2 = (View) finder.findRequiredView(source, R.id.editPhone, "field 'editPhone'");
        target.editPhone = (EditText) finder.castView(view_2, R.id.editPhone, "field 'editPhone'");

        View view_3;
        view_3 = (View) finder.findRequiredView(source, R.id.submitButton, "field 'submitButton' and method 'submitAction'");
        target.submitButton = (Button) finder.castView(view_3, R.id.submitButton, "field 'submitButton'");
        // ButterKnife's DebouncingOnClickListener drops repeat clicks until the main thread runs
        // its queued reset, so a quick double tap calls submitAction once.
        view_3.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.submitAction();
            }
        });

        View view_4;
        view_4 = (View) finder.findRequiredView(source, R.id.inputLengthTv, "field 'inputLengthTv'");
        target.inputLengthTv = (TextView) finder.castView(view_4, R.id.inputLengthTv, "field 'inputLengthTv'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.editContent = null;
        target.editPhone = null;
        target.submitButton = null;
        target.inputLengthTv = null;
    }
}
