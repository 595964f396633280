/*
 * Holds the list a pick screen shows, sharing the UIUserInfo objects its adapter checks, and reads
 * the checked ones back on demand.
 */
package cn.calsarix.mm.kit.contact.pick;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import cn.calsarix.mm.kit.contact.model.UIUserInfo;

/**
 * The users a pick screen offers, and which of them are checked.
 */
public class PickUserViewModel extends ViewModel {
    private List<UIUserInfo> users = new ArrayList<>();

    public void setUsers(List<UIUserInfo> users) {
        this.users = users;
    }

    public List<UIUserInfo> getCheckedUsers() {
        List<UIUserInfo> checked = new ArrayList<>();
        // A user must be both checkable and checked; the result keeps the list order and is a new
        // list each call, empty when no users were set.
        for (UIUserInfo user : users) {
            if (user.isCheckable() && user.isChecked()) {
                checked.add(user);
            }
        }
        return checked;
    }
}
