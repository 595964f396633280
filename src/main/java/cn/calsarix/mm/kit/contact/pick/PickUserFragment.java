/*
 * Inflates a RecyclerView, asks the subclass for its adapter, lets it add headers, then attaches a
 * vertical linear layout and the adapter. The adapter is made again each time the view is created
 * and kept in userListAdapter for subclasses.
 */
package cn.calsarix.mm.kit.contact.pick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.contact.UserListAdapter;
import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.wildfirechat.model.UserInfo;

/**
 * A list of users to pick from: subclasses make its adapter (with the users) and may add header rows to it.
 */
public abstract class PickUserFragment extends Fragment {
    protected UserListAdapter userListAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.contact_pick_fragment, container, false);
        // Headers are added after the adapter exists and before it is attached, so the first
        // layout already counts them.
        userListAdapter = onCreateUserListAdapter();
        initHeaderViewHolders();
        view.setLayoutManager(new LinearLayoutManager(getContext()));
        view.setAdapter(userListAdapter);
        return view;
    }

    public abstract UserListAdapter onCreateUserListAdapter();

    public void initHeaderViewHolders() {
    }

    /**
     * Wraps each user in a new UIUserInfo, checkable and unchecked, keeping the order; the
     * category is left unset, so no letter headings are computed.
     */
    protected List<UIUserInfo> userInfoToUIUserInfo(List<UserInfo> userInfos) {
        List<UIUserInfo> users = new ArrayList<>(userInfos.size());
        for (UserInfo userInfo : userInfos) {
            users.add(new UIUserInfo(userInfo));
        }
        return users;
    }
}
