package cn.calsarix.mm.kit.contact.viewholder.footer;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.kit.contact.UserListAdapter;

/**
 * A row below the contacts; subclasses name their layout with @LayoutRes and have this constructor.
 */
public abstract class FooterViewHolder<T> extends RecyclerView.ViewHolder {
    protected Fragment fragment;
    protected UserListAdapter adapter;

    public FooterViewHolder(Fragment fragment, UserListAdapter adapter, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.adapter = adapter;
    }

    public abstract void onBind(T value);
}
