/*
 * Copies the eight views of a user row from the row layout into UserViewHolder's fields: portrait,
 * name, category header, shared-friend strip, its count text and three small avatars. unbind sets
 * them all back to null. CheckableUserViewHolder's binder extends this one, so any field added
 * here also applies to checkable rows.
 */
package cn.calsarix.mm.kit.contact.viewholder;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;

public class UserViewHolder$$ViewBinder<T extends UserViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Every view is required, so a layout lacking any of these ids fails at bind time. This
        // includes the shared-friend views, even in rows that never show them.
        target.shareLinear =  finder.castView(finder.findRequiredView(source, R.id.shareLinear, "field 'shareLinear'"), R.id.shareLinear, "field 'shareLinear'");
        target.portraitImageView = finder.castView(finder.findRequiredView(source, R.id.portraitImageView, "field 'portraitImageView'"), R.id.portraitImageView, "field 'portraitImageView'");
        target.nameTextView = finder.castView(finder.findRequiredView(source, R.id.nameTextView, "field 'nameTextView'"), R.id.nameTextView, "field 'nameTextView'");
        target.categoryTextView = finder.castView(finder.findRequiredView(source, R.id.categoryTextView, "field 'categoryTextView'"), R.id.categoryTextView, "field 'categoryTextView'");
        target.countTv = finder.castView(finder.findRequiredView(source, R.id.countTv, "field 'countTv'"), R.id.countTv, "field 'countTv'");
        target.circleIv1 = finder.castView(finder.findRequiredView(source, R.id.circleIv1, "field 'circleIv1'"), R.id.circleIv1, "field 'circleIv1'");
        target.circleIv2 = finder.castView(finder.findRequiredView(source, R.id.circleIv2, "field 'circleIv2'"), R.id.circleIv2, "field 'circleIv2'");
        target.circleIv3 = finder.castView(finder.findRequiredView(source, R.id.circleIv3, "field 'circleIv3'"), R.id.circleIv3, "field 'circleIv3'");
    }

    @Override
    public void unbind(T target) {
        // Clearing these references lets the row's views be released once the holder is unbound.
        target.shareLinear = null;
        target.portraitImageView = null;
        target.nameTextView = null;
        target.categoryTextView = null;
        target.countTv = null;
        target.circleIv1 = null;
        target.circleIv2 = null;
        target.circleIv3 = null;
    }
}
