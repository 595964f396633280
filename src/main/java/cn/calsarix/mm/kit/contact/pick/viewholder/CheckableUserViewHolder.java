/*
 * A contact row that adds a checkbox to the inherited user row. After the parent fills the
 * portrait, name, category and shared-friend views, the checkbox is shown and set from the model's
 * checkable and checked flags.
 */
package cn.calsarix.mm.kit.contact.pick.viewholder;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import butterknife.Bind;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.calsarix.mm.kit.contact.pick.CheckableUserListAdapter;
import cn.calsarix.mm.kit.contact.viewholder.UserViewHolder;

public class CheckableUserViewHolder extends UserViewHolder{

    @Bind(R.id.checkbox)
    CheckBox checkBox;

    public CheckableUserViewHolder(Fragment fragment, CheckableUserListAdapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void onBind(UIUserInfo contactModel) {
        super.onBind(contactModel);
        checkBox.setVisibility(View.VISIBLE);
        // Entries that cannot be toggled are drawn ticked and disabled. Checkable ones mirror
        // isChecked, so a reused row never keeps the previous item's tick.
        if (!contactModel.isCheckable()) {
            checkBox.setEnabled(false);
            checkBox.setChecked(true);
        } else {
            checkBox.setEnabled(true);
            checkBox.setChecked(contactModel.isChecked());
        }
        checkBox.setEnabled(contactModel.isCheckable());
    }
}
