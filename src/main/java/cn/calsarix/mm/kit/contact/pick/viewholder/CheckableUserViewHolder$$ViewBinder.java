/*
 * Fills and clears the view fields of a checkable contact row. The parent binder first fills the
 * shared user-row views, then the checkbox is looked up by id, so the layout must contain every
 * view both binders require.
 */
package cn.calsarix.mm.kit.contact.pick.viewholder;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.contact.viewholder.UserViewHolder$$ViewBinder;

public class CheckableUserViewHolder$$ViewBinder<T extends CheckableUserViewHolder> extends UserViewHolder$$ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);
        target.checkBox = finder.castView(finder.findRequiredView(source,R.id.checkbox,  "field 'checkBox'"), R.id.checkbox, "field 'checkBox'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.checkBox = null;
    }
}
