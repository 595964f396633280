/*
 * Binds PrivacyActivity.recyclerView to the view with id recycler_view after the base binder runs,
 * and nulls the field again on unbind. Binding fails with the field name if that view is absent or
 * is not a RecyclerView.
 */
package cn.calsarix.mm.app.main.mine;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class PrivacyActivity$$ViewBinder<T extends PrivacyActivity> extends WfcBaseActivity$$ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        View view_1;
        view_1 = (View) finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
        target.recyclerView = (RecyclerView) finder.castView(view_1, R.id.recycler_view, "field 'recyclerView'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.recyclerView = null;
    }
}
