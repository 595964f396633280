/*
 * Shows the members of one group as a checkable pick list. The group comes in through the fragment
 * arguments and is read in onCreate, so `onCreateUserListAdapter` can only run after that, because
 * it dereferences `groupInfo.target`. Member ids are looked up with the `true` flag, or with
 * `false` if that returns nothing, then turned into user entries. The same list goes to both the
 * activity-scoped `PickUserViewModel` and the adapter. An observer on group-member updates repeats
 * the whole lookup, so the list is rebuilt whenever members change.
 */
package cn.calsarix.mm.kit.group;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.calsarix.mm.kit.contact.UserListAdapter;
import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.calsarix.mm.kit.contact.pick.CheckableUserListAdapter;
import cn.calsarix.mm.kit.contact.pick.PickUserFragment;
import cn.calsarix.mm.kit.contact.pick.PickUserViewModel;
import cn.calsarix.mm.kit.user.UserViewModel;
import cn.wildfirechat.model.GroupInfo;
import cn.wildfirechat.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

public class PickGroupMemberFragment extends PickUserFragment {
    private GroupInfo groupInfo;

    /**
     * Puts the group under the key "groupInfo", the key onCreate reads back; a fragment created
     * any other way has no arguments, and onCreate would fail on them.
     */
    public static PickGroupMemberFragment newInstance(GroupInfo groupInfo) {
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", groupInfo);
        PickGroupMemberFragment fragment = new PickGroupMemberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupInfo = getArguments().getParcelable("groupInfo");
    }

    @Override
    public UserListAdapter onCreateUserListAdapter() {
        CheckableUserListAdapter userListAdapter = new CheckableUserListAdapter(this);
        // Both view models are scoped to the activity, so the selection model is shared with
        // anything else in the same activity that asks for `PickUserViewModel`.
        PickUserViewModel pickUserViewModel = ViewModelProviders
                .of(getActivity())
                .get(PickUserViewModel.class);

        GroupViewModel groupViewModel = ViewModelProviders.of(getActivity()).get(GroupViewModel.class);
        // The list passed to the observer is not used; each update re-queries this group's members
        // from the view model, so the picker always reflects the current full membership.
        groupViewModel.groupMembersUpdateLiveData().observe(this, updatedGroupMembers -> {
            List<GroupMember> groupMembers = groupViewModel.getGroupMembers(groupInfo.target, true);
            // An empty result from the first query triggers a second query with the flag set to
            // false; a non-empty first result is used as it is.
            if (groupMembers.size() == 0) {
                groupMembers = groupViewModel.getGroupMembers(groupInfo.target, false);
            }
            List<String> ids = new ArrayList<>(groupMembers.size());
            for (GroupMember member : groupMembers) {
                ids.add(member.memberId);
            }
            // Ids keep the member order, and users are resolved in the context of this group
            // before conversion to list entries.
            List<UIUserInfo> participants = userInfoToUIUserInfo(UserViewModel.getUsers(ids, groupInfo.target));
            pickUserViewModel.setUsers(participants);
            userListAdapter.setUsers(participants);
            // Needed here because the adapter is already displayed when updates arrive; the
            // initial fill below returns the adapter before it is attached, so it does not notify.
            userListAdapter.notifyDataSetChanged();
        });
        // Same lookup as in the observer, run once so the list has content before the first update
        // fires.
        List<GroupMember> groupMembers = groupViewModel.getGroupMembers(groupInfo.target, true);
        if (groupMembers.size() == 0) {
            groupMembers = groupViewModel.getGroupMembers(groupInfo.target, false);
        }
        List<String> ids = new ArrayList<>(groupMembers.size());
        for (GroupMember member : groupMembers) {
            ids.add(member.memberId);
        }
        List<UIUserInfo> participants = userInfoToUIUserInfo(UserViewModel.getUsers(ids, groupInfo.target));
        pickUserViewModel.setUsers(participants);
        userListAdapter.setUsers(participants);
        return userListAdapter;
    }

    /**
     * Left empty, so this picker adds no header rows of its own.
     */
    @Override
    public void initHeaderViewHolders() {
    }
}
