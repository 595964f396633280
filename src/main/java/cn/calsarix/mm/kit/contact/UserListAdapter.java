/*
 * Lays out one flat list of rows from three sources: header rows first, then the contacts, then
 * footer rows, or only the matches while a search is active. getItemViewType turns a position into
 * a type that carries the header or footer index, onCreateViewHolder decodes that index to pick
 * the holder class and inflate its annotated layout, and onBindViewHolder decodes it again to find
 * the value. Headers and footers shift every contact position, so they belong in the lists before
 * the rows are shown. A search swaps the whole layout for the found list until a blank text clears
 * it.
 */
package cn.calsarix.mm.kit.contact;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.annotation.LayoutRes;
import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.calsarix.mm.kit.contact.viewholder.SearchUserViewHolder;
import cn.calsarix.mm.kit.contact.viewholder.UserViewHolder;
import cn.calsarix.mm.kit.contact.viewholder.footer.FooterViewHolder;
import cn.calsarix.mm.kit.contact.viewholder.header.HeaderViewHolder;
import cn.wildfirechat.model.UserInfo;

/**
 * Contacts with header rows above and footer rows below them. The header and footer holders are made from their
 * classes: the layout of their @LayoutRes and a constructor (Fragment, UserListAdapter, View). While a search text is
 * set, only the contacts that match it show, as search rows, without headers and footers.
 */
public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The contacts the contacts page shows, null before it has shown them. */
    public static List<UIUserInfo> users;
    /**
     * Header and footer types are a base plus an index, so type 1002 is the third header and 2000
     * the first footer; this holds only while there are fewer than 1000 headers, else a header
     * type would read as a footer.
     */
    private static final int CONTACT = 0, SEARCH = 1, HEADER = 1000, FOOTER = 2000;

    protected final Fragment fragment;
    protected List<UIUserInfo> userInfos = new ArrayList<>();
    /**
     * Classes and values are parallel lists: the holder class at index i is bound with the value
     * at the same index in headerValues, and likewise for footers.
     */
    private final List<Class<? extends HeaderViewHolder>> headerClasses = new ArrayList<>();
    private final List<Object> headerValues = new ArrayList<>();
    private final List<Class<? extends FooterViewHolder>> footerClasses = new ArrayList<>();
    private final List<Object> footerValues = new ArrayList<>();
    /**
     * Null, not an empty list, is what switches the adapter back to headers, contacts and footers;
     * an empty list means a search that matched nothing.
     */
    private List<UIUserInfo> found;
    private OnUserClickListener onUserClickListener;
    private OnHeaderClickListener onHeaderClickListener;

    public interface OnUserClickListener {
        void onUserClick(UIUserInfo userInfo);
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(Object value);
    }

    public UserListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setUsers(List<UIUserInfo> users) {
        // Keeps the caller's list itself and calls no notify method, so the caller must refresh
        // the rows when it changes.
        this.userInfos = users;
    }

    public List<UIUserInfo> getUsers() {
        return userInfos;
    }

    public int getContactCount() {
        return userInfos.size();
    }

    public void addHeaderViewHolder(Class<? extends HeaderViewHolder> holderClass, Object value) {
        headerClasses.add(holderClass);
        headerValues.add(value);
    }

    public void addFooterViewHolder(Class<? extends FooterViewHolder> holderClass, Object value) {
        footerClasses.add(holderClass);
        footerValues.add(value);
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.onUserClickListener = listener;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.onHeaderClickListener = listener;
    }

    /**
     * Shows only the contacts whose name, nickname, alias or mobile holds the text; a blank text shows all again.
     */
    public void search(String text) {
        found = null;
        // The text is trimmed before the test, so a text of only spaces counts as blank and clears
        // the search.
        if (!TextUtils.isEmpty(text == null ? null : text.trim())) {
            found = new ArrayList<>();
            for (UIUserInfo user : userInfos) {
                UserInfo info = user.getUserInfo();
                // Alias, display name, name and mobile are tried in turn; the first that contains
                // the trimmed text adds the contact, and the break keeps a contact from being
                // added twice. String.contains makes the match case sensitive.
                for (String s : new String[]{info.friendAlias, info.displayName, info.name, info.mobile}) {
                    if (s != null && s.contains(text.trim())) {
                        found.add(user);
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 2 headers, 10 contacts and 1 footer there are 13 rows; a search that found 3 gives
        // 3 rows and no headers or footers.
        return found != null ? found.size() : headerClasses.size() + userInfos.size() + footerClasses.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (found != null) {
            return SEARCH;
        }
        if (position < headerClasses.size()) {
            return HEADER + position;
        }
        // With 2 headers and 10 contacts: position 1 gives HEADER + 1; position 5 becomes 3, a
        // contact; position 12 becomes 10, past the contacts, giving FOOTER + 0.
        position -= headerClasses.size();
        return position < userInfos.size() ? CONTACT : FOOTER + position - userInfos.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every type from HEADER up is a header or footer; the index is the type minus its base,
        // so 2001 picks the second footer class.
        if (viewType >= HEADER) {
            boolean header = viewType < FOOTER;
            int index = viewType - (header ? HEADER : FOOTER);
            Class<?> holderClass = header ? headerClasses.get(index) : footerClasses.get(index);
            // The layout id comes from the class's @LayoutRes, so every header and footer class
            // must carry that annotation.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(holderClass.getAnnotation(LayoutRes.class).resId(), parent, false);
            if (header) {
                // Only header rows get a click listener here; it reports the value at the index
                // decoded for this type.
                view.setOnClickListener(v -> {
                    if (onHeaderClickListener != null) {
                        onHeaderClickListener.onHeaderClick(headerValues.get(index));
                    }
                });
            }
            try {
                // The class must have a public constructor taking exactly (Fragment,
                // UserListAdapter, View); without one, creation ends in the IllegalStateException
                // below.
                return (RecyclerView.ViewHolder) holderClass.getConstructor(Fragment.class, UserListAdapter.class, View.class)
                        .newInstance(fragment, this, view);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(holderClass + " can't be made", e);
            }
        }
        if (viewType == SEARCH) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item_contact, parent, false);
            SearchUserViewHolder holder = new SearchUserViewHolder(fragment, this, view);
            // The click reads the contact the holder is bound to at tap time, so a recycled holder
            // reports the contact it shows now.
            view.setOnClickListener(v -> onUserClick(holder.getBindContact()));
            return holder;
        }
        // Contact rows go through an overridable method so subclasses can change only this row.
        return onCreateContactViewHolder(parent);
    }

    /**
     * A contact row; a tap on it goes to {@link #onUserClick}.
     */
    protected RecyclerView.ViewHolder onCreateContactViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item_contact, parent, false);
        UserViewHolder holder = new UserViewHolder(fragment, this, view);
        view.setOnClickListener(v -> onUserClick(holder.getBindContact()));
        return holder;
    }

    /**
     * Only forwards to the listener, if one is set; subclasses call it after their own tap
     * handling.
     */
    protected void onUserClick(UIUserInfo userInfo) {
        if (onUserClickListener != null) {
            onUserClickListener.onUserClick(userInfo);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position to choose both the cast and the index:
        // contact positions are offset by the header count, header and footer values are found
        // from the type's index.
        int viewType = getItemViewType(position);
        if (viewType == SEARCH) {
            ((SearchUserViewHolder) holder).onBind(found.get(position));
        } else if (viewType == CONTACT) {
            ((UserViewHolder) holder).onBind(userInfos.get(position - headerClasses.size()));
        } else if (viewType < FOOTER) {
            ((HeaderViewHolder<Object>) holder).onBind(headerValues.get(viewType - HEADER));
        } else {
            ((FooterViewHolder<Object>) holder).onBind(footerValues.get(viewType - FOOTER));
        }
    }
}
