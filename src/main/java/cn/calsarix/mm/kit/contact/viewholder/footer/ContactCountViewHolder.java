/*
 * Footer row of the contact list that shows how many contacts the adapter holds. The constructor
 * binds the text view through ButterKnife and keeps the adapter, so each bind reads the current
 * count.
 */
package cn.calsarix.mm.kit.contact.viewholder.footer;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.annotation.LayoutRes;
import cn.calsarix.mm.kit.contact.UserListAdapter;
import cn.calsarix.mm.kit.contact.model.ContactCountFooterValue;

@LayoutRes(resId = R.layout.contact_item_footer)
public class ContactCountViewHolder extends FooterViewHolder<ContactCountFooterValue> {
    @Bind(R.id.countTextView)
    TextView countTextView;
    private UserListAdapter adapter;

    public ContactCountViewHolder(Fragment fragment, UserListAdapter adapter, View itemView) {
        super(fragment, adapter, itemView);
        this.adapter = adapter;
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void onBind(ContactCountFooterValue contactCountFooterValue) {
        // The count comes from the adapter, not from the bound footer value, so a rebind after the
        // list changes shows the new total. A count of 0 shows the no-contacts text, and 12 shows
        // 12 followed by the contacts suffix.
        int count = adapter.getContactCount();
        if (count == 0) {
            countTextView.setText("没有联系人");
        } else {
            countTextView.setText(count + "位联系人");
        }
    }
}
