package cn.calsarix.mm.kit;

import cn.wildfirechat.remote.ChatManager;

/**
 * The IM client that the app uses, set up by MyApp.
 */
public class ChatManagerHolder {
    public static ChatManager gChatManager;
}
