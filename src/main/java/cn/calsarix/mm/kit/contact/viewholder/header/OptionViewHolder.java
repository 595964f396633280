/*
 * Header row that UserListAdapter creates by reflection from its @LayoutRes layout and
 * three-argument constructor, then binds with a HeaderValue.
 */
package cn.calsarix.mm.kit.contact.viewholder.header;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.annotation.LayoutRes;
import cn.calsarix.mm.kit.contact.UserListAdapter;
import cn.calsarix.mm.kit.contact.model.HeaderValue;

/**
 * A header row that shows its value's title.
 */
@LayoutRes(resId = R.layout.contact_header_option)
public class OptionViewHolder extends HeaderViewHolder<HeaderValue> {

    /**
     * This exact signature is the one the adapter looks up; changing it makes holder creation
     * fail.
     */
    public OptionViewHolder(Fragment fragment, UserListAdapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void onBind(HeaderValue value) {
        ((TextView) itemView.findViewById(R.id.titleTextView)).setText(value.title);
    }
}
