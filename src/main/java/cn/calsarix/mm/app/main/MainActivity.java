/*
 * Builds the main screen as a pager of four pages: conversations, contacts, discovery and the 动态
 * feed. Each page has an equal-width tab in the bottom bar that selects it. The screen also sets
 * up the Mine panel, the assistant button and the book player bar. It registers itself with
 * MainController at start and gives the feed fragment to DynamicFragController. Results from the
 * video player and from the own-videos screen are forwarded to the Mine panel's list or to the
 * feed.
 */
package cn.calsarix.mm.app.main;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.DaoAudioActivity;
import cn.calsarix.mm.app.audioheler.ability.XiMaLaYaPlayer;
import cn.calsarix.mm.app.main.controller.MainController;
import cn.calsarix.mm.app.main.dynamic.DynamicFragment;
import cn.calsarix.mm.app.main.dynamic.controller.DynamicFragController;
import cn.calsarix.mm.app.main.update.UpdateService;
import cn.calsarix.mm.app.model.Dynamic;
import cn.calsarix.mm.app.view.mineview.MineView;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.contact.ContactListFragment;
import cn.calsarix.mm.kit.conversationlist.ConversationListFragment;

/**
 * The main screen: its parts are pages of a pager, chosen from the tab bar at the bottom.
 */
public class MainActivity extends WfcBaseActivity {
    /**
     * Backing list for the pager adapter; a page's index here equals its tab's index in tabBar,
     * which the selection loop relies on.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private ViewPager viewPager;
    private LinearLayout tabBar;
    private MineView mineView;
    private DynamicFragment dynamicFragment;

    @Override
    protected int contentLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setToolbarHidden(View.GONE);
        UpdateService.ceckUpdate(this);
        // Registered before the Mine back view is looked up, since getMineBackView finds that view
        // through the registered activity.
        MainController.getMainController().setMainActivity(this);
        mineView = new MineView(this, findViewById(R.id.mainRootView));
        findViewById(R.id.mineTv).setOnClickListener(v -> mineView.show());
        MainController.getMainController().getMineBackView().setOnClickListener(v -> mineView.dismiss());
        viewPager = findViewById(R.id.mainViewPager);
        tabBar = findViewById(R.id.mainTabBar);
        XiMaLaYaPlayer.getInstance().setBookPlayRela(findViewById(R.id.bookPlayRela));
        findViewById(R.id.mainXiaoDaoTv).setOnClickListener(v -> startActivity(new Intent(this, DaoAudioActivity.class)));
        // The adapter reads pages live, so pages added later appear after the notifyDataSetChanged
        // in addPage. The adapter must be set before the first addPage, which calls getAdapter.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selects only the tab at the same index as the page; for example, swiping to page
                // 2 selects 发现 and deselects the other tabs.
                for (int i = 0; i < tabBar.getChildCount(); i++) {
                    tabBar.getChildAt(i).setSelected(i == position);
                }
            }
        });
        addPage("消息", new ConversationListFragment());
        addPage("通讯录", new ContactListFragment());
        addPage("发现", new DiscoveryFragment());
        dynamicFragment = new DynamicFragment();
        DynamicFragController.getInstance().setDynamicFragment(dynamicFragment);
        addPage("动态", dynamicFragment);
    }

    /**
     * Adds a part of the main screen as a page with its tab.
     */
    private void addPage(String title, Fragment page) {
        pages.add(page);
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(getResources().getColorStateList(R.color.tab_text));
        // Only the first tab added starts selected, matching the pager's initial page 0.
        tab.setSelected(pages.size() == 1);
        // Captured per tab so that each click goes to its own page; the fourth page added gets
        // index 3.
        int index = pages.size() - 1;
        tab.setOnClickListener(v -> viewPager.setCurrentItem(index));
        // Zero width with weight 1 gives every tab an equal share of the bar.
        tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public DynamicFragment getDynamicFragment() {
        return dynamicFragment;
    }

    /**
     * The player of the Mine panel's videos page (102) hands back the list as it left it; the user's own videos
     * screen (200, opened from the Mine panel) hands back his videos, which the 动态 feed takes over.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the returned list, and the page (defaulting to 1), to the first videos list of
        // the Mine panel.
        if (requestCode == 102) {
            mineView.dynamicView.dynamicItemView1.updateSingle((List<Dynamic>) data.getSerializableExtra("dynamics"), data.getIntExtra("page", 1));
        } else if (requestCode == 200 && dynamicFragment.getView() != null) {
            dynamicFragment.updateSingleWithMy((List<Dynamic>) data.getSerializableExtra("dynamics"));
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared reference only if a newer main screen has not already replaced it.
        if (MainController.getMainController().getMainActivity() == this) {
            MainController.getMainController().setMainActivity(null);
        }
        super.onDestroy();
    }
}
