/*
 * Contact list header whose layout is named by the LayoutRes annotation; the constructor only
 * forwards to the base header holder, and binding a value changes nothing in the view.
 */
package cn.calsarix.mm.kit.contact.viewholder.header;

import android.view.View;

import androidx.fragment.app.Fragment;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.annotation.LayoutRes;
import cn.calsarix.mm.kit.contact.UserListAdapter;
import cn.calsarix.mm.kit.contact.model.HeaderValue;

@LayoutRes(resId = R.layout.contact_header_share_friend)
public class ShareFriendViewHolder extends HeaderViewHolder<HeaderValue> {
    public ShareFriendViewHolder(Fragment fragment, UserListAdapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void onBind(HeaderValue value) {

    }
}
