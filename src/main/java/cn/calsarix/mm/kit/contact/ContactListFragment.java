/*
 * Builds the contact page's list in onCreateView and feeds it in onViewCreated. The
 * UserListAdapter gets six header rows and one count footer, each a view holder class paired with
 * a value. The two click listeners turn a header value or a user into an activity start. Contacts
 * come from an app-wide ContactViewModel: onResume asks it to reload, and its live data hands the
 * list to the adapter, to a static field of UserListAdapter and to MainController, reapplying
 * whatever the search box holds.
 */
package cn.calsarix.mm.kit.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.controller.MainController;
import cn.calsarix.mm.app.mchat.MGropChatActivity;
import cn.calsarix.mm.app.mchat.NearFriendActivity;
import cn.calsarix.mm.app.mchat.ShareFriendActivity;
import cn.calsarix.mm.kit.WfcUIKit;
import cn.calsarix.mm.kit.contact.model.ContactCountFooterValue;
import cn.calsarix.mm.kit.contact.model.HeaderValue;
import cn.calsarix.mm.kit.contact.pick.PickContactActivity;
import cn.calsarix.mm.kit.contact.viewholder.footer.ContactCountViewHolder;
import cn.calsarix.mm.kit.contact.viewholder.header.OptionViewHolder;
import cn.calsarix.mm.kit.contact.viewholder.header.ShareFriendViewHolder;
import cn.calsarix.mm.kit.group.GroupDevideActivity;
import cn.calsarix.mm.kit.user.FrendDevideActivity;
import cn.calsarix.mm.kit.user.UserInfoActivity;

/**
 * The main screen's 通讯录 page: a search box, then rows that open 共享好友, 好友分组, 群聊分组, 群聊, 发起群聊 and
 * 附近的人, then the friends by name (a tap opens one's info), and their count. Reloaded each time it shows.
 */
public class ContactListFragment extends Fragment {
    /**
     * Set in onViewCreated, which runs before onResume uses it.
     */
    private ContactViewModel contactViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_contacts_fragment, container, false);
        UserListAdapter adapter = new UserListAdapter(this);
        // Headers show in the order they are added.
        adapter.addHeaderViewHolder(ShareFriendViewHolder.class, new HeaderValue("共享好友", ShareFriendActivity.class));
        adapter.addHeaderViewHolder(OptionViewHolder.class, new HeaderValue("好友分组", FrendDevideActivity.class));
        adapter.addHeaderViewHolder(OptionViewHolder.class, new HeaderValue("群聊分组", GroupDevideActivity.class));
        adapter.addHeaderViewHolder(OptionViewHolder.class, new HeaderValue("群聊", MGropChatActivity.class));
        adapter.addHeaderViewHolder(OptionViewHolder.class, new HeaderValue("发起群聊", PickContactActivity.class));
        adapter.addHeaderViewHolder(OptionViewHolder.class, new HeaderValue("附近的人", NearFriendActivity.class));
        adapter.addFooterViewHolder(ContactCountViewHolder.class, new ContactCountFooterValue());
        // Every header value added here is a HeaderValue, whose target is the activity to open.
        adapter.setOnHeaderClickListener(value -> startActivity(new Intent(getActivity(), ((HeaderValue) value).target)));
        // The user's info goes along under the "userInfo" extra.
        adapter.setOnUserClickListener(user -> startActivity(new Intent(getActivity(), UserInfoActivity.class)
                .putExtra("userInfo", user.getUserInfo())));
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        ((EditText) view.findViewById(R.id.searchEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on each edit, using the full text of the box.
                adapter.search(s.toString());
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The adapter set in onCreateView is fetched back from the RecyclerView rather than kept
        // in a field.
        UserListAdapter adapter = (UserListAdapter) ((RecyclerView) view.findViewById(R.id.recyclerView)).getAdapter();
        // App scope means the same model, and its last list, outlives this fragment and can be
        // shared with other screens.
        contactViewModel = WfcUIKit.getAppScopeViewModel(ContactViewModel.class);
        // Tied to the view's lifecycle, so the observer goes away with the view and a new one is
        // added when the view is recreated.
        contactViewModel.contactListLiveData().observe(getViewLifecycleOwner(), users -> {
            UserListAdapter.users = users;
            MainController.getMainController().setUserInfoList(users);
            adapter.setUsers(users);
            // Reapplying the current query keeps the filter after the list is replaced.
            adapter.search(((EditText) view.findViewById(R.id.searchEditText)).getText().toString());
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so returning from another screen refreshes the list.
        contactViewModel.reloadContact(getContext());
    }
}
