/*
 * Robolectric tests for two group screens. One hosts the member-picking fragment in a bare
 * FragmentActivity and checks that ticking a row puts that user into the shared pick view model.
 * The other binds the group list adapter to a hand-built RecyclerView and checks that its click
 * listener receives the tapped group. Both tests go through host(), which builds the activity and
 * stores its controller in the field, and close() tears that controller down after each test, so
 * every test must call host() before it ends.
 */
package cn.calsarix.mm.kit.group;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.calsarix.mm.kit.contact.pick.PickUserViewModel;
import cn.wildfirechat.model.GroupInfo;
import cn.wildfirechat.remote.ChatManager;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PickGroupMemberFragmentTest {
    private ActivityController<FragmentActivity> host;

    @After
    public void close() {
        // Drives the activity through the rest of its lifecycle after each test; it relies on
        // host() having set the field, so a test that never called it would fail here with a null
        // controller.
        host.pause().stop().destroy();
    }

    /** A screen that shows the fragment. */
    private FragmentActivity host(Fragment fragment) {
        // setup() runs create, start and resume, so the activity is already resumed before the
        // fragment is added.
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FrameLayout container = new FrameLayout(host.get());
        // The id must match the one the transaction targets below; without it add() would find no
        // container for the fragment.
        container.setId(R.id.containerFrameLayout);
        host.get().setContentView(container);
        // commitNow() runs the transaction at once, so the fragment's view is in the container
        // when this method returns.
        host.get().getSupportFragmentManager().beginTransaction().add(R.id.containerFrameLayout, fragment).commitNow();
        return host.get();
    }

    @Test
    public void picksAmongTheGroupsMembers() throws Exception {
        String id = ChatTestSupport.signIn("13922220040");
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", null);
        String gid = ChatTestSupport.post("https://app.chat-service.example:8888/im/group/create", "uid", id, "token", token,
                "name", "球队", "members", "d4,d5").getAsJsonObject().get("target").getAsString();
        FragmentActivity activity = host(PickGroupMemberFragment.newInstance(ChatManager.Instance().getGroupInfo(gid, true)));
        // Assumes the fragment's root view is the list itself, sitting as the only child of the
        // container.
        RecyclerView list = (RecyclerView) ((FrameLayout) activity.findViewById(R.id.containerFrameLayout)).getChildAt(0);
        // Three rows are expected: the signed-in user, who created the group, and the two members
        // named at creation, so the third row being bound means the list has loaded.
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("13922220040 刘洋 陈静", text(list, 0, R.id.nameTextView) + " " + text(list, 1, R.id.nameTextView) + " "
                + text(list, 2, R.id.nameTextView));
        click(list.findViewHolderForAdapterPosition(2).itemView);
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.checkbox)).isChecked());
        // The view model is read at activity scope; the assertions hold only because the fragment
        // records its checks in that same instance.
        List<UIUserInfo> picked = ViewModelProviders.of(activity).get(PickUserViewModel.class).getCheckedUsers();
        assertEquals("d5", picked.get(0).getUserInfo().uid);
        assertEquals(1, picked.size());
    }

    @Test
    public void groupListTellsWhichGroupWasTapped() throws Exception {
        // An empty fragment only gives the adapter a host; the activity's content is replaced by
        // the list built below.
        Fragment fragment = new Fragment();
        FragmentActivity activity = host(fragment);
        GroupInfo family = new GroupInfo(), team = new GroupInfo();
        family.target = "g1";
        family.name = "家人群";
        team.target = "g2";
        team.name = "同事群";
        GroupListAdapter adapter = new GroupListAdapter(fragment);
        adapter.setGroupInfos(new ArrayList<>(Arrays.asList(family, team)));
        List<GroupInfo> tapped = new ArrayList<>();
        adapter.setOnGroupItemClickListener(tapped::add);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("同事群", text(list, 1, R.id.nameTextView));
        // The tap goes to the row's inner layout, not to itemView, because that is where the test
        // expects the adapter's listener to sit.
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.contactLinearLayout));
        assertEquals("g2", tapped.get(0).target);
    }
}
