/*
 * Robolectric flow tests of the contacts tab and the screens it opens. The file also provides
 * static helpers (row text, toolbar menu taps, following a started activity, server list dumps)
 * that PickContactActivityTest reuses. The main test first sets up server state over HTTP with
 * other accounts, then signs in and walks through the contact list, search, user info and chat. It
 * then adds, fills, renames and deletes a friend group, creates a group chat into a new category,
 * opens shared friends and ends with people nearby. Its sections run in order and share state: ids
 * read in the group section are used in the group-chat check. Most helpers idle the main looper,
 * because the screens post their work there.
 */
package cn.calsarix.mm.kit.contact;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lqr.imagepicker.bean.ImageItem;
import com.lqr.imagepicker.ui.ImageGridActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.app.mchat.FriendShareActivity;
import cn.calsarix.mm.app.mchat.NearFriendActivity;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.contact.pick.PickContactActivity;
import cn.calsarix.mm.kit.conversation.AddToActivity;
import cn.calsarix.mm.kit.conversation.ChangeGroupMsgActivity;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.calsarix.mm.kit.conversation.NewGroupActivity;
import cn.calsarix.mm.kit.user.FrendDevideActivity;
import cn.calsarix.mm.kit.user.FriendGrSetActivity;
import cn.calsarix.mm.kit.user.NewFrGroupActivity;
import cn.calsarix.mm.kit.user.UserInfoActivity;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.GroupMember;
import cn.wildfirechat.remote.ChatManager;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts page and what it leads to, as a signed-in user with the directory's five friends goes through it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ContactsFlowTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    /** The text of the view of the row at the adapter position. */
    public static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so callers
        // first waitFor the row. The tall h1200dp screen lets whole lists be bound at once.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Taps the menu item of the screen's toolbar. */
    public static void menu(WfcBaseActivity activity, int id) {
        // Idling first lets pending layout and menu setup finish. Idling afterwards runs whatever
        // the menu action posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getToolbar().getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that the activity started last. */
    public static <T extends Activity> T next(Activity activity, Class<T> type) {
        // The recorded intent is consumed, and the assertion fails if a different screen was
        // started. Starting the activity with the same intent carries its extras over.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return ChatTestSupport.start(type, intent);
    }

    /** Taps the positive button of the dialog on top. */
    public static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Idles after the click so that the dismissal and the dialog's callbacks have run when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Deletes the rows at 1 and 2 of a settings list, the second before the first's answer has come. */
    public static void deleteTwoAtOnce(RecyclerView rows) {
        waitFor(() -> rows.findViewHolderForAdapterPosition(3) != null);
        // The second row's delete view is captured before the first delete, because removing row 1
        // shifts the positions. The held view still belongs to the original second row.
        View second = rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivDelete);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivDelete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        second.performClick();
        confirm();
        // The list starts with at least four rows (row 3 was waited for), and both deletions must
        // bring it down to two.
        waitFor(() -> rows.getAdapter().getItemCount() == 2 && rows.findViewHolderForAdapterPosition(1) != null);
    }

    /** Drags the row at the position by dy pixels, as a long press then a finger's move and lift do. */
    public static void drag(RecyclerView list, int position, int dy) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The row's centre, in the list's coordinates, is where the simulated finger touches.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The down event plus a long click starts the drag. Only the list receives the touch
        // stream that follows.
        row.performLongClick();
        // The move is split into 20 steps of dy/20, with 20 ms of looper time between steps, so
        // the list sees gradual motion. For dy = 210, each step moves 10.5 px.
        for (int step = 1; step <= 20; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * step / 20f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        // A second of looper time after the lift lets the drop settle and lets any request it
        // posts be sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // the drag's VelocityTracker went back to the framework's pool still holding this drag's samples (Robolectric's
        // shadow does not clear them all): take the pooled ones out, so that a later swipe measures only its own
        for (int i = 0; i < 3; i++) {
            VelocityTracker.obtain();
        }
    }

    /** The user's friend groups or categories as the backend stand-in lists them: "name:member,member|...". */
    public static String boxes(String[] user, String path, String memberKey) throws Exception {
        // For example, two boxes give "A:u1,u2|B:". A box with no members still contributes its
        // name and a colon.
        StringBuilder s = new StringBuilder();
        // The result must be a JSON array of objects, each with a name and a member list under
        // list2. memberKey picks which field of each member is printed.
        for (JsonElement e : ChatTestSupport.post("https://app.example:8888/" + path, "userid", user[0], "token", user[1]).getAsJsonArray()) {
            JsonObject box = e.getAsJsonObject();
            // The separator goes only before boxes after the first, which is why it is chosen by
            // whether anything has been appended yet.
            s.append(s.length() == 0 ? "" : "|").append(box.get("name").getAsString()).append(':');
            JsonArray members = box.getAsJsonArray("list2");
            for (int i = 0; i < members.size(); i++) {
                s.append(i == 0 ? "" : ",").append(members.get(i).getAsJsonObject().get(memberKey).getAsString());
            }
        }
        return s.toString();
    }

    /** A JSON POST, as OKHttpHelper.post2 sends; the envelope's result. */
    public static JsonElement postJson(String url, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The \A delimiter makes next() return the whole response as one token. An empty response
        // would throw instead.
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            JsonObject body = com.google.gson.JsonParser.parseString(in.useDelimiter("\\A").next()).getAsJsonObject();
            // The whole body is the assertion message, so a failure shows the server's reply. Any
            // code other than 0 fails the test.
            assertEquals(body.toString(), 0, body.get("code").getAsInt());
            return body.get("result");
        }
    }

    @Test
    public void contactsFriendGroupsGroupChatSharedFriendsAndPeopleNearby() throws Exception {
        // 张伟 shares a user who lets himself be shared; someone not a friend stands nearby
        String[] shared = ChatTestSupport.login("13922220003"), zhangWei = ChatTestSupport.login("13900000001");
        // Both accounts allow sharing, and the friend then lists the other account among his
        // shared friends. This is why that friend's contact row later shows a share strip.
        ChatTestSupport.post("https://app.example:8888/isCanShared", "userid", shared[0], "token", shared[1], "is_shared", "1");
        ChatTestSupport.post("https://app.example:8888/isCanShared", "userid", zhangWei[0], "token", zhangWei[1], "is_shared", "1");
        postJson("https://app.example:8888/saveShareFriends", "{\"userid\":\"" + zhangWei[0] + "\",\"token\":\"" + zhangWei[1]
                + "\",\"data\":[{\"uid\":\"" + shared[0] + "\"}]}");
        String[] near = ChatTestSupport.login("13922220004");
        // This account, which is not a friend of the signed-in user, reports a position
        // (longitude, latitude) near the one the device will report later.
        ChatTestSupport.post("https://app.example:8888/near/sendLocation", "userid", near[0], "token", near[1],
                "location", "116.400,39.900", "data", "");
        String id = ChatTestSupport.signIn("13922220002");
        // The token stored in the "config" preferences at sign-in lets the test query the server
        // as the signed-in user via boxes.
        String[] me = {id, RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", null)};
        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        // The contact list is on the second page of the main view pager.
        RecyclerView contacts = ((ViewPager) main.findViewById(R.id.mainViewPager)).getChildAt(1).findViewById(R.id.recyclerView);
        // Row 11 is the count footer, so waiting for it means every row is bound. Rows 0 to 5 are
        // entries, rows 6 to 10 are the five friends, and row 11 is the footer.
        waitFor(() -> contacts.findViewHolderForAdapterPosition(11) != null);

        // the contacts, by the pinyin of their names under their letters, and their count
        assertEquals("共享好友", text(contacts, 0, R.id.shareFriendTextView));
        assertEquals("好友分组", text(contacts, 1, R.id.titleTextView));
        assertEquals("附近的人", text(contacts, 5, R.id.titleTextView));
        assertEquals("陈静 李娜 刘洋 王芳 张伟", text(contacts, 6, R.id.nameTextView) + " " + text(contacts, 7, R.id.nameTextView)
                + " " + text(contacts, 8, R.id.nameTextView) + " " + text(contacts, 9, R.id.nameTextView) + " " + text(contacts, 10, R.id.nameTextView));
        assertEquals("L", text(contacts, 7, R.id.categoryTextView));
        // Rows 7 and 8 both file under L, so only the first of them shows the letter header.
        assertEquals(View.GONE, contacts.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.categoryTextView).getVisibility());
        assertEquals("5位联系人", text(contacts, 11, R.id.countTextView));
        EditText search = ((View) contacts.getParent()).findViewById(R.id.searchEditText);
        search.setText("王");
        // Typing one character filters the list down to the single matching friend.
        waitFor(() -> contacts.getAdapter().getItemCount() == 1 && contacts.findViewHolderForAdapterPosition(0) != null);
        assertEquals("王芳", text(contacts, 0, R.id.nameTextView));
        search.setText("");
        // Clearing the search restores the full list, footer included.
        waitFor(() -> contacts.findViewHolderForAdapterPosition(11) != null);
        // Row 10 is the last friend. Its user info screen and chat button lead to a conversation
        // titled with that friend's name.
        click(contacts.findViewHolderForAdapterPosition(10).itemView);
        UserInfoActivity info = next(main, UserInfoActivity.class);
        assertEquals("张伟", ((TextView) info.findViewById(R.id.nameTextView)).getText());
        click(info.findViewById(R.id.chatButton));
        assertEquals("张伟", next(info, ConversationActivity.class).getTitle());

        // a friend group: added (not without a name), a friend dragged into it, renamed, deleted
        click(contacts.findViewHolderForAdapterPosition(1).itemView);
        FrendDevideActivity devide = next(main, FrendDevideActivity.class);
        RecyclerView groups = devide.findViewById(R.id.recycler_view);
        // Six rows: the default group's header plus its five friends, matching the count of 5 in
        // the header.
        waitFor(() -> groups.getAdapter().getItemCount() == 6);
        assertEquals("我的好友(5)", text(groups, 0, R.id.groupHeadName) + text(groups, 0, R.id.countTv));
        menu(devide, R.id.addGroup);
        // The add screen was started for a result but is built by the test. Its result intent is
        // therefore handed back to the group screen by hand further down.
        Intent add = shadowOf(devide).getNextStartedActivityForResult().intent;
        NewFrGroupActivity newGroup = ChatTestSupport.start(NewFrGroupActivity.class, add);
        // Confirming with an empty name shows a toast, and the screen stays open.
        menu(newGroup, R.id.confirm);
        assertEquals("请输入分组名", ShadowToast.getTextOfLatestToast());
        ((EditText) newGroup.findViewById(R.id.groupNameEdit)).setText("同学");
        menu(newGroup, R.id.confirm);
        waitFor(newGroup::isFinishing);
        shadowOf(devide).receiveResult(add, Activity.RESULT_OK, shadowOf(newGroup).getResultIntent());
        // The new group appears as row 6 with zero members.
        waitFor(() -> groups.getAdapter().getItemCount() == 7 && groups.findViewHolderForAdapterPosition(6) != null);
        assertEquals("同学(0)", text(groups, 6, R.id.groupHeadName) + text(groups, 6, R.id.countTv));

        // Dragging row 5 (the default group's last friend) down by one row height plus 10 px
        // carries it past the new header. Afterwards the header is at 5 and the friend at 6, under
        // it.
        drag(groups, 5, groups.findViewHolderForAdapterPosition(6).itemView.getHeight() + 10);
        waitFor(() -> text(groups, 5, R.id.groupHeadName).equals("同学"));
        assertEquals("陈静", text(groups, 6, R.id.groupName));
        assertEquals("(1)", text(groups, 5, R.id.countTv));
        // These are the ids of the first and fifth friends in the SDK's list. The assertion below
        // shows the fifth is the friend just dragged, and both are expected as group-chat members
        // later.
        String zhang = ChatManager.Instance().getMyFriendListInfo(false).get(0).uid;
        String chen = ChatManager.Instance().getMyFriendListInfo(false).get(4).uid;
        // A real pause gives the move request time to reach the server before the list is fetched.
        Thread.sleep(300);
        assertTrue(boxes(me, "userGroupQue", "userid").endsWith("|同学:" + chen));

        menu(devide, R.id.groupSet);
        Intent set = shadowOf(devide).getNextStartedActivityForResult().intent;
        FriendGrSetActivity settings = ChatTestSupport.start(FriendGrSetActivity.class, set);
        RecyclerView setList = settings.findViewById(R.id.recycler_view);
        waitFor(() -> setList.findViewHolderForAdapterPosition(1) != null);
        // The default group's name field is disabled, while the new group at row 1 can be renamed.
        assertTrue(!setList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.editGroupName).isEnabled());
        ((EditText) setList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.editGroupName)).setText("老同学");
        menu(settings, R.id.complete);
        waitFor(settings::isFinishing);
        // The server already holds the new name before the result is delivered, so the settings
        // screen saves the rename itself.
        assertTrue(boxes(me, "userGroupQue", "userid").endsWith("|老同学:" + chen));
        shadowOf(devide).receiveResult(set, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        waitFor(() -> text(groups, 5, R.id.groupHeadName).equals("老同学"));

        menu(devide, R.id.groupSet);
        set = shadowOf(devide).getNextStartedActivityForResult().intent;
        FriendGrSetActivity settings2 = ChatTestSupport.start(FriendGrSetActivity.class, set);
        RecyclerView setList2 = settings2.findViewById(R.id.recycler_view);
        waitFor(() -> setList2.findViewHolderForAdapterPosition(1) != null);
        click(setList2.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivDelete));
        confirm();
        waitFor(() -> setList2.getAdapter().getItemCount() == 1);
        // After the group is deleted, its friend is back in the default box, and no other box is
        // left.
        assertTrue(boxes(me, "userGroupQue", "userid").matches("我的好友:[^|]*" + chen));

        // a group chat of two friends, in a new category, with its avatar and name
        click(contacts.findViewHolderForAdapterPosition(4).itemView);
        PickContactActivity pick = next(main, PickContactActivity.class);
        RecyclerView pickList = (RecyclerView) ((ViewGroup) pick.findViewById(R.id.containerFrameLayout)).getChildAt(0);
        waitFor(() -> pickList.findViewHolderForAdapterPosition(1) != null);
        click(pickList.findViewHolderForAdapterPosition(0).itemView);
        // The rows tapped here are the first and fifth friends, whose ids are checked as members
        // below.
        click(pickList.findViewHolderForAdapterPosition(4).itemView);
        assertTrue(((android.widget.CheckBox) pickList.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.checkbox)).isChecked());
        menu(pick, R.id.confirm);
        ChangeGroupMsgActivity groupMsg = next(pick, ChangeGroupMsgActivity.class);
        // The picker's answer carries a file path, so a test image is copied to a real file first.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "group.png");
        try (InputStream in = getClass().getResourceAsStream("/me.png"); FileOutputStream out = new FileOutputStream(picture)) {
            out.write(in.readAllBytes());
        }
        click(groupMsg.findViewById(R.id.headIv));
        assertEquals(ImageGridActivity.class.getName(),
                shadowOf(groupMsg).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ImageItem image = new ImageItem();
        image.path = picture.getPath();
        // Calling onActivityResult directly with request code 100 and a one-item list under
        // extra_result_items plays the image picker's answer.
        groupMsg.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("extra_result_items",
                new java.util.ArrayList<>(java.util.Collections.singletonList(image))));
        ((EditText) groupMsg.findViewById(R.id.nameEdit)).setText("周末爬山");
        menu(groupMsg, R.id.complete);
        AddToActivity addTo = next(groupMsg, AddToActivity.class);
        // One existing category is listed before a new one is added.
        waitFor(() -> ((ViewGroup) addTo.findViewById(R.id.backlinear)).getChildCount() == 1);
        click(addTo.findViewById(R.id.addLinear));
        NewGroupActivity category = next(addTo, NewGroupActivity.class);
        ((EditText) category.findViewById(R.id.groupNameEdit)).setText("户外");
        menu(category, R.id.confirm);
        waitFor(() -> "创建群组成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent opened = shadowOf(category).getNextStartedActivity();
        String gid = ((Conversation) opened.getParcelableExtra("conversation")).target;
        assertEquals(Conversation.ConversationType.Group, ((Conversation) opened.getParcelableExtra("conversation")).type);
        // Creating the group finishes the whole chain of screens, back to the picker.
        assertTrue(category.isFinishing() && addTo.isFinishing() && groupMsg.isFinishing() && pick.isFinishing());
        assertEquals("周末爬山", ChatTestSupport.start(ConversationActivity.class, opened).getTitle());
        StringBuilder members = new StringBuilder();
        for (GroupMember member : ChatManager.Instance().getGroupMembers(gid, true)) {
            members.append(member.memberId).append(' ');
        }
        // The signed-in user comes first, then the two picked friends, in that order.
        assertEquals(me[0] + " " + chen + " " + zhang + " ", members.toString());
        // The new group is filed under the new category, which is the last box.
        assertTrue(boxes(me, "groupClassifyque", "gid").endsWith("|户外:" + gid));

        // 张伟's shared friends, locked while I share none
        View strip = contacts.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.shareLinear);
        // Only the sharing friend's row (10) shows the strip; row 9 does not.
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.GONE, contacts.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.shareLinear).getVisibility());
        click(strip);
        FriendShareActivity sharedFriends = next(main, FriendShareActivity.class);
        assertEquals("张伟发起的共享", ((TextView) sharedFriends.findViewById(R.id.sharePersonTv)).getText());
        RecyclerView sharedList = sharedFriends.findViewById(R.id.share_recycler_view);
        waitFor(() -> sharedList.findViewHolderForAdapterPosition(0) != null);
        assertEquals("13922220003", text(sharedList, 0, R.id.nameTv));
        click(sharedList.findViewHolderForAdapterPosition(0).itemView);
        // The signed-in user shares no one, so tapping a shared friend only shows the unlock
        // toast.
        assertEquals("分享更多好友，才可以解锁更多朋友", ShadowToast.getTextOfLatestToast());

        // people nearby: say hi, then leave and clear my location
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The device reports a spot 0.001° east and north of the other account. That is about 85 m
        // east and 111 m north, or about 140 m in all, as the distance text shows.
        here.setLongitude(116.401);
        here.setLatitude(39.901);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(contacts.findViewHolderForAdapterPosition(5).itemView);
        NearFriendActivity nearby = next(main, NearFriendActivity.class);
        RecyclerView nearList = nearby.findViewById(R.id.recyclerView);
        waitFor(() -> nearList.findViewHolderForAdapterPosition(0) != null);
        assertEquals("13922220004 140米", text(nearList, 0, R.id.nameTv) + " " + text(nearList, 0, R.id.distanceTv));
        click(nearList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.hiIv));
        Intent hi = shadowOf(nearby).getNextStartedActivity();
        assertEquals(new Conversation(Conversation.ConversationType.Single, near[0], 0), hi.getParcelableExtra("conversation"));
        // While the nearby screen is open, the other account's query finds one person: the
        // signed-in user.
        assertEquals(1, ChatTestSupport.post("https://app.example:8888/near/sendLocation", "userid", near[0], "token", near[1],
                "location", "116.400,39.900", "data", "").getAsJsonArray().size());
        menu(nearby, R.id.exit);
        confirm();
        waitFor(nearby::isFinishing);
        // Leaving through the exit menu and confirming clears the signed-in user's location, so
        // the same query now finds no one.
        assertEquals(0, ChatTestSupport.post("https://app.example:8888/near/sendLocation", "userid", near[0], "token", near[1],
                "location", "116.400,39.900", "data", "").getAsJsonArray().size());
    }

    /** Without the location permission, people nearby shows its page for it, whose button asks for it. */
    @Test
    public void nearbyAsksForTheLocationPermission() throws Exception {
        ChatTestSupport.signIn("13922220005");
        NearFriendActivity nearby = ChatTestSupport.start(NearFriendActivity.class, null);
        // Without the location permission, the permission page is shown in place of the list.
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.permitionErrorLinear).getVisibility());
        click(nearby.findViewById(R.id.openPermmisionTv));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(nearby).getLastRequestedPermission().requestedPermissions[0]);
    }
}
