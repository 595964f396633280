/*
 * Wires MyPromoteActivity's list and its three count TextViews to views from the layout, then
 * clears those same four fields on unbind. Each lookup uses findRequiredView, so a missing id
 * makes binding fail with the quoted field name in the message. castView also checks that the view
 * has the expected type.
 */
package cn.calsarix.mm.app.main.mine;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public class MyPromoteActivity$$ViewBinder<T extends MyPromoteActivity> extends WfcBaseActivity$$ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Delegates to the base binder first, so fields declared on WfcBaseActivity are bound as
        // well.
        super.bind(finder, target, source);

        View view_1;
        view_1 = (View) finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
        target.recyclerView = (PullLoadMoreRecyclerView) finder.castView(view_1, R.id.recyclerView, "field 'recyclerView'");

        View view_2;
        view_2 = (View) finder.findRequiredView(source, R.id.promoteTv1, "field 'promoteTv1'");
        target.promoteTv1 = (TextView) finder.castView(view_2, R.id.promoteTv1, "field 'promoteTv1'");

        View view_3;
        view_3 = (View) finder.findRequiredView(source, R.id.promoteTv2, "field 'promoteTv2'");
        target.promoteTv2 = (TextView) finder.castView(view_3, R.id.promoteTv2, "field 'promoteTv2'");

        View view_4;
        view_4 = (View) finder.findRequiredView(source, R.id.promoteTv3, "field 'promoteTv3'");
        target.promoteTv3 = (TextView) finder.castView(view_4, R.id.promoteTv3, "field 'promoteTv3'");
    }

    @Override public void unbind(T target) {
        // Nulling the fields after the base unbind drops the activity's references to these views.
        super.unbind(target);

        target.recyclerView = null;
        target.promoteTv1 = null;
        target.promoteTv2 = null;
        target.promoteTv3 = null;
    }
}
