package cn.calsarix.mm.kit.contact;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.calsarix.mm.app.utils.PinyinUtil;
import cn.calsarix.mm.app.utils.TextUtil;
import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.ArrayResult;
import cn.wildfirechat.model.UserInfo;
import cn.wildfirechat.remote.ChatManager;

/**
 * The signed-in user's contacts (his IM friends), for the assistant as they are and for the contacts page in the
 * order of the pinyin of their names, each under its first letter (# for the rest), with the friends each shares.
 */
public class ContactViewModel extends ViewModel {
    private final MutableLiveData<List<UIUserInfo>> contacts = new MutableLiveData<>();

    /**
     * @param refresh whether to ask the IM server again rather than take the client's cache
     */
    public List<UserInfo> getContacts(boolean refresh) {
        return ChatManager.Instance().getMyFriendListInfo(refresh);
    }

    public LiveData<List<UIUserInfo>> contactListLiveData() {
        return contacts;
    }

    /**
     * @return the contacts from the client's cache, in order, each under its category (new objects each time)
     */
    public List<UIUserInfo> getUIContacts() {
        Map<UIUserInfo, String> keys = new HashMap<>();
        List<UIUserInfo> list = new ArrayList<>();
        for (UserInfo friend : getContacts(false)) {
            UIUserInfo user = new UIUserInfo(friend);
            String key = PinyinUtil.getPinyin(TextUtil.getNameConstansShow(friend)).toUpperCase();
            boolean letter = !key.isEmpty() && key.charAt(0) >= 'A' && key.charAt(0) <= 'Z';
            user.setCategory(letter ? key.substring(0, 1) : "#");
            keys.put(user, (letter ? "0" : "1") + key);
            list.add(user);
        }
        Collections.sort(list, (a, b) -> keys.get(a).compareTo(keys.get(b)));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setShowCategory(i == 0 || !list.get(i).getCategory().equals(list.get(i - 1).getCategory()));
        }
        return list;
    }

    /**
     * Sets the contacts in order and by category, then asks the backend for the friends each contact shares
     * (POST sharedFriendsList) and sets them again as each answer comes.
     */
    public void reloadContact(Context context) {
        List<UIUserInfo> list = getUIContacts();
        contacts.setValue(list);
        SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        for (UIUserInfo user : list) {
            Map<String, String> params = new HashMap<>();
            params.put("token", config.getString("token", null));
            params.put("userid", config.getString("id", null));
            params.put("uid", user.getUserInfo().uid);
            OKHttpHelper.post("https://app.example:8888/sharedFriendsList", params, new SimpleCallback<ArrayResult>() {
                @Override
                public void onUiSuccess(ArrayResult result) {
                    if (result.getCode() == 0 && contacts.getValue() == list) {
                        user.shareFriends = new Gson().fromJson(result.getResult(), List.class);
                        contacts.setValue(list);
                    }
                }

                @Override
                public void onUiFailure(int code, String msg) {
                }
            });
        }
    }
}
