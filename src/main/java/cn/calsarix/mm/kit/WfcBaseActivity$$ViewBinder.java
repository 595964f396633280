package cn.calsarix.mm.kit;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;

/**
 * Binds the toolbar of the base layout; the screens' binders extend this one.
 */
public class WfcBaseActivity$$ViewBinder<T extends WfcBaseActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    }

    @Override
    public void unbind(T target) {
        target.toolbar = null;
    }
}
