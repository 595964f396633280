/*
 * Declares an empty Fragment subclass that adds no behavior to Fragment.
 */
package cn.calsarix.mm.kit.conversation;

import androidx.fragment.app.Fragment;

public class ChatRoomConversationInfoFragment extends Fragment {
}
