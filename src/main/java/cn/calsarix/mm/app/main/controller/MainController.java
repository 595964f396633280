package cn.calsarix.mm.app.main.controller;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.wildfirechat.model.ConversationInfo;

/**
 * Holds the main screen and what its parts share.
 */
public class MainController {
    private static final MainController mainController = new MainController();
    private MainActivity mainActivity;
    private List<ConversationInfo> conversationInfos;
    private List<UIUserInfo> userInfoList;

    public static MainController getMainController() {
        return mainController;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * @return the conversations the 消息 page shows, null before it has shown them
     */
    public List<ConversationInfo> getConversationInfos() {
        return conversationInfos;
    }

    public void setConversationInfos(List<ConversationInfo> conversationInfos) {
        this.conversationInfos = conversationInfos;
    }

    /**
     * @return the friends the 通讯录 page shows, null before it has shown them
     */
    public List<UIUserInfo> getUserInfoList() {
        return userInfoList;
    }

    public void setUserInfoList(List<UIUserInfo> userInfoList) {
        this.userInfoList = userInfoList;
    }

    /**
     * @return the phone's contacts, one per number
     */
    public static List<MyContacts> getAllContacts(Context context) {
        List<MyContacts> contacts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
            null, null, null);
        if (cursor == null) {
            return contacts;
        }
        while (cursor.moveToNext()) {
            contacts.add(new MyContacts(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return contacts;
    }

    /**
     * @return the shade over the main screen behind the Mine panel, shown while the panel is
     */
    public View getMineBackView() {
        return mainActivity.findViewById(R.id.mineBackView);
    }

    public static class MyContacts {
        private final String name;
        private final String phone;

        public MyContacts(String name, String phone) {
            this.name = name;
            this.phone = phone;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }
    }
}
