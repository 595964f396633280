/*
 * Reuses UserListAdapter's header, footer and search handling and replaces only the contact row,
 * with a checkable layout whose tap toggles the bound contact's checked flag.
 */
package cn.calsarix.mm.kit.contact.pick;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.contact.UserListAdapter;
import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.calsarix.mm.kit.contact.pick.viewholder.CheckableUserViewHolder;

/**
 * Contacts with a checkbox each; a tap on a checkable one checks or unchecks it.
 */
public class CheckableUserListAdapter extends UserListAdapter {

    public CheckableUserListAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContactViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item_contact_checkable, parent, false);
        CheckableUserViewHolder holder = new CheckableUserViewHolder(fragment, this, view);
        // The flag lives on the UIUserInfo itself, so anything holding the same list sees the
        // change; the row is redrawn at its current position. The listener is told of every tap,
        // checkable or not.
        view.setOnClickListener(v -> {
            UIUserInfo user = holder.getBindContact();
            if (user.isCheckable()) {
                user.setChecked(!user.isChecked());
                notifyItemChanged(holder.getAdapterPosition());
            }
            onUserClick(user);
        });
        return holder;
    }
}
