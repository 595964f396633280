/*
 * Wires the three views of a search result row into the holder's fields by id, and sets them back
 * to null on unbind. SearchUserViewHolder's onBind relies on all three being set.
 */
package cn.calsarix.mm.kit.contact.viewholder;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;

public class SearchUserViewHolder$$ViewBinder<T extends SearchUserViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Each lookup is required, so a layout missing one of these ids fails here rather than
        // later in onBind.
        target.portraitImageView = finder.castView(finder.findRequiredView(source, R.id.portraitImageView, "field 'portraitImageView'"), R.id.portraitImageView, "field 'portraitImageView'");
        target.nameTextView = finder.castView(finder.findRequiredView(source, R.id.nameTextView, "field 'nameTextView'"), R.id.nameTextView, "field 'nameTextView'");
        target.categoryTextView = finder.castView(finder.findRequiredView(source, R.id.categoryTextView, "field 'categoryTextView'"), R.id.categoryTextView, "field 'categoryTextView'");
    }

    @Override
    public void unbind(T target) {
        target.portraitImageView = null;
        target.nameTextView = null;
        target.categoryTextView = null;
    }
}
