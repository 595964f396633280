// Stand-in for the wildfirechat IM client SDK, which no registry serves: the chat rooms, on the main thread.
package cn.wildfirechat.remote;

import cn.wildfirechat.model.ChatRoomInfo;
import java.util.List;

public interface GetChatRoomListCallback {
    void onSuccess(List<ChatRoomInfo> chatRooms);

    void onFail(int errorCode);
}
