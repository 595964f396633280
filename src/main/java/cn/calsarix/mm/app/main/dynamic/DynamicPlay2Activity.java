/*
 * Plays a list of posts as full-screen pages in a vertical pager, with one DynamicPlayView per
 * post and a single PLVideoView handed from page to page. beforeViews reads the starting list,
 * index and page from the intent, and afterViews builds the pages from that list and picks the
 * first page to play. onResume attaches the video to lastPalyView, and each time a scroll settles
 * the video moves to the page at showPosition. Settling on the last page instead loads the next
 * page from the server and appends it. The more menu sends shield or report requests with the id
 * and token from shared preferences, and finish returns the updated list and page to the caller.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.ability.XiMaLaYaPlayer;
import cn.calsarix.mm.app.main.dynamic.adapter.PlayViewPagerAdapter;
import cn.calsarix.mm.app.model.Dynamic;
import cn.calsarix.mm.app.utils.MesureScreen;
import cn.calsarix.mm.app.view.bubbleview.BubbleViewListener;
import cn.calsarix.mm.app.view.bubbleview.MoreBubbleView;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.ArrayResult;
import cn.calsarix.mm.kit.net.base.StatusResult;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.pili.pldroid.player.widget.PLVideoView;
import com.xujiaji.happybubble.BubbleDialog;
import com.xujiaji.happybubble.BubbleLayout;
import com.xujiaji.happybubble.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicPlay2Activity extends WfcBaseActivity {

    @Bind(R.id.verticalViewPager)
    VerticalViewPager verticalViewPager;
    private PlayViewPagerAdapter pagerAdapter;

    /**
     * Parallel to views: views.get(i) plays dynamics.get(i). afterViews, loadMore and shieldAction
     * add or remove at matching indexes to keep the two lists aligned.
     */
    private List<Dynamic> dynamics = new ArrayList<>();
    private int playPosition = 0;
    /**
     * The last page number fetched. It is raised before each loadMore request, lowered again on
     * failure, and returned to the caller in finish.
     */
    private int page = 0;
    private List<DynamicPlayView> views = new ArrayList<>();
    /**
     * The one video player shared by all pages. It is created lazily in initVideo and moved
     * between DynamicPlayView instances rather than recreated.
     */
    private PLVideoView plVideoView;
    //开始查看是哪种数据类型的。100：个人动态列表，101：单条动态
    private int startType;
    /**
     * Filled from the "config" preferences in afterViews and null if absent. Both are sent with
     * every request, and id decides whether the more icon shows.
     */
    private static String id;
    private static String token;

    /**
     * Closes the popup first. Item 0 shields the post; any other index opens the report dialog.
     */
    BubbleViewListener bubbleViewAction = which -> {
        this.bubbleDialog.dismiss();
        if (which == 0) {
            //屏蔽
            shieldAction();
        } else {
            //举报
            reportAction();
        }
    };

    public DynamicPlayView getLastPalyView() {
        return lastPalyView;
    }

    /**
     * The page that currently holds plVideoView. Every playback switch detaches the video from
     * this view and then updates it.
     */
    private DynamicPlayView lastPalyView;
    /**
     * Index of the page the pager last reported as selected. It is used as the index into both
     * dynamics and views.
     */
    private int showPosition;

    /**
     * Set while a loadMore request is in flight, so a second settle on the last page does not send
     * another request.
     */
    private boolean isLoading = false;
    private BubbleDialog bubbleDialog;

    @Override
    protected void beforeViews() {
        super.beforeViews();
        // The caller supplies posts it has already loaded, the index to open at, and the last page
        // it fetched (default 1).
        dynamics = ((List<Dynamic>) getIntent().getSerializableExtra("dynamics"));
        playPosition = getIntent().getIntExtra("playPosition", 0);
        page = getIntent().getIntExtra("page", 1);
        // Defaults to 1, which in loadMore selects the general list endpoint.
        startType = getIntent().getIntExtra("startType", 1);
        // Starts at playPosition so setMoreShow, shield and report target the opening post before
        // any page change is reported.
        showPosition = playPosition;
    }

    @OnClick(R.id.moreIv)
    void moreAciton() {
        showBubble();
    }

    /**
     * Builds a rounded bubble popup below moreIv, shifted up 5dp, holding MoreBubbleView. The
     * dialog is kept in bubbleDialog so bubbleViewAction can dismiss it.
     */
    private void showBubble() {
        BubbleLayout bubbleLayout = new BubbleLayout(this);
        bubbleLayout.setBubbleRadius(Util.dpToPx(this, 5));
        bubbleLayout.setBubbleColor(Color.parseColor("#D8DAEB"));
        bubbleLayout.setShadowColor(Color.parseColor("#D8DAEB"));
        bubbleLayout.setLookLength(MesureScreen.dip2px(this, 6));
        bubbleLayout.setLookWidth(MesureScreen.dip2px(this, 11));
        bubbleDialog = new BubbleDialog(this)
                .addContentView(new MoreBubbleView(this, bubbleViewAction))
                .setClickedView(moreIv)
                .setOffsetY(-MesureScreen.dip2px(this, 5))
                .setPosition(BubbleDialog.Position.BOTTOM)
                .setTransParentBackground()
                .setBubbleLayout(bubbleLayout);

        bubbleDialog.show();
    }

    @Bind(R.id.moreIv)
    ImageView moreIv;

    @Override
    protected void afterViews() {
        super.afterViews();
        // Only the views built here get isSelf from the "isself" extra. Views appended in loadMore
        // keep their default value.
        for (Dynamic data : dynamics) {
            DynamicPlayView view = new DynamicPlayView(DynamicPlay2Activity.this, data);
            view.isSelf = getIntent().getBooleanExtra("isself", false);
            views.add(view);
        }
        setHeader();
        setToolbarHidden(View.GONE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setView();
        pagerAdapter = new PlayViewPagerAdapter(this, views);
        verticalViewPager.setAdapter(pagerAdapter);
        verticalViewPager.setOnPageChangeListener(pageChangeListener);
        verticalViewPager.setCurrentItem(playPosition);
        verticalViewPager.setDirection(0);
        // Only records the starting page; the video is attached to it later, in onResume.
        lastPalyView = views.get(playPosition);

        SharedPreferences sharedPreferences = this.getSharedPreferences("config", MODE_PRIVATE);
        id = sharedPreferences.getString("id", null);
        token = sharedPreferences.getString("token", null);
    }

    private void setMoreShow() {
        // Hides the icon when the shown post belongs to the current user. If id is null, equals
        // returns false and the icon stays visible.
        if (dynamics.get(showPosition).getUser_id().equals(id)) {
            moreIv.setVisibility(View.INVISIBLE);
        } else {
            moreIv.setVisibility(View.VISIBLE);
        }
    }

    private void reportAction() {
        // The chosen entry's text is sent as the report content.
        List<String> list = new ArrayList<>();
        list.add("色情低俗");
        list.add("政治敏感");
        list.add("违法犯罪");
        list.add("垃圾广告");
        list.add("其他");
        new MaterialDialog.Builder(this)
                .title("请选择举报理由")
                .items(list)
                .itemsCallback((dialog, itemView, position, text) -> {

                    // The body carries the session token, the reporter's id, the post id and the
                    // post owner's id.
                    Map map = new HashMap();
                    map.put("token", token);
                    map.put("userid", id);
                    map.put("user_dynamics_id", dynamics.get(showPosition).getId());
                    map.put("be_userid", dynamics.get(showPosition).getUser_id());
                    map.put("content", list.get(position));
                    OKHttpHelper.post("https://server.example:8888/dynamics/dynamicsReportAdd", map, new SimpleCallback<StatusResult>() {
                        @Override
                        public void onUiSuccess(StatusResult result) {
                            // Only code 0 counts as success; any other code and transport failures
                            // both show a failure toast.
                            if (result.getCode() == 0) {
                                Toast.makeText(DynamicPlay2Activity.this, "举报成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DynamicPlay2Activity.this, "举报失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onUiFailure(int code, String msg) {
                            Toast.makeText(DynamicPlay2Activity.this, "举报失败:", Toast.LENGTH_SHORT).show();
                        }
                    });

                })
                .build()
                .show();
    }

    private void shieldAction() {
        Map map = new HashMap();
        map.put("token", token);
        map.put("userid", id);
        map.put("user_dynamics_id", dynamics.get(showPosition).getId());
        OKHttpHelper.post("https://server.example:8888/dynamics/dynamicsShieldAdd", map, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult result) {
                if (result.getCode() == 0) {
                    // Shielding the only remaining post empties the list and finishes, so finish
                    // hands the caller an empty list.
                    if (dynamics.size() == 1) {
                        dynamics.remove(0);
                        Toast.makeText(DynamicPlay2Activity.this, "无可播放视频", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // The post and its page are removed at the same index. The adapter is then
                        // reattached and notified so the pager drops the page.
                        dynamics.remove(showPosition);
                        views.remove(showPosition);
                        verticalViewPager.setAdapter(pagerAdapter);
                        pagerAdapter.notifyDataSetChanged();
                        // If the removed page was the last one, the selection steps back: with 3
                        // posts and index 2 shown, the size becomes 2 and showPosition becomes 1.
                        if (showPosition == dynamics.size()) {
                            showPosition = showPosition - 1;
                        }
                        verticalViewPager.setCurrentItem(showPosition, true);

                        // Here lastPalyView is the removed page. Its video is stopped and
                        // detached, then handed to the page now at showPosition, which starts
                        // playing.
                        if (lastPalyView != null) {
                            lastPalyView.pause();
                            lastPalyView.bottomClear();
                            lastPalyView.startStop();
                            lastPalyView.cancel();
                            lastPalyView.removeVideoView(plVideoView);
                            views.get(showPosition).setVideoView(plVideoView);
                            views.get(showPosition).start();
                            lastPalyView = views.get(showPosition);
                            setMoreShow();
                        }
                    }
                } else {
                    Toast.makeText(DynamicPlay2Activity.this, "屏蔽失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(DynamicPlay2Activity.this, "屏蔽失败:", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initVideo() {
        // Created once and reused across resumes, full width and centred in a RelativeLayout
        // parent.
        if (plVideoView == null) {
            plVideoView = new PLVideoView(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            plVideoView.setLayoutParams(lp);
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only records the index; playback does not switch until the scroll goes idle.
            showPosition = position;
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onPageScrollStateChanged(int state) {
            Log.e("viewpagerscroll+++++++++++++++++++++++++:", state + "");
            // Starting a drag pauses the current page at once, so it does not keep playing while
            // it slides away.
            if (state == ViewPager.SCROLL_STATE_DRAGGING && lastPalyView != null) {
                lastPalyView.pause();
                lastPalyView.bottomClear();
            }
            // Settling on the last page fetches more, and playback resumes once the response
            // arrives. Settling on any other page switches playback immediately.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (showPosition == views.size() - 1) {
                    loadMore();
                } else {
                    playTheEend();
                }

            }
        }
    };

    private void playTheEend() {
        if (lastPalyView != null) {
            // If the drag settled back on the same page, that page restarts. Otherwise the shared
            // video view moves to the newly shown page.
            if (lastPalyView.equals(views.get(showPosition))) {
                lastPalyView.restart();
            } else {
                lastPalyView.startStop();
                lastPalyView.cancel();
                lastPalyView.removeVideoView(plVideoView);
                views.get(showPosition).setVideoView(plVideoView);
                views.get(showPosition).start();
                lastPalyView = views.get(showPosition);
                setMoreShow();
            }
        }
    }

    public void loadMore() {
        if (isLoading) {
            Toast.makeText(this, "加载中请稍后", Toast.LENGTH_SHORT).show();
            return;
        }
        // Raising page before the request makes the request ask for the next page. onUiFailure
        // lowers it again so a retry asks for the same page.
        page++;
        Map map = new HashMap();
        map.put("token", token);
        map.put("userid", id);
        map.put("page", page + "");
        String urlStr = "https://server.example:8888/dynamics/dynamicsque";
        // Any startType other than 100 or 101 uses the general list endpoint; 101 also sends the
        // "id" extra from the intent.
        if (startType == 100) {
            urlStr = "https://server.example:8888/dynamics/mydynamicsque";
        }
        if (startType == 101) {
            map.put("id", getIntent().getStringExtra("id"));
            urlStr = "https://server.example:8888/dynamics/dynamicsqueOne";
        }
        isLoading = true;
        OKHttpHelper.post(urlStr, map, new SimpleCallback<ArrayResult>() {
            @Override
            public void onUiSuccess(ArrayResult result) {
                if (result.getCode() == 0) {
                    // getDynamicsData returns null for a missing or empty array, so an empty page
                    // appends nothing but the adapter is still notified.
                    List<Dynamic> data = getDynamicsData(result.getResult());
                    if (data != null) {
                        dynamics.addAll(data);
                        for (int i = 0; i < data.size(); i++) {
                            Dynamic data1 = data.get(i);
                            DynamicPlayView view = new DynamicPlayView(DynamicPlay2Activity.this, data1);
                            views.add(view);
                        }
                    }
                    pagerAdapter.notifyDataSetChanged();
                }
                // Cleared on every response; playTheEend then plays whatever page is shown,
                // whether or not new items arrived.
                isLoading = false;
                playTheEend();
            }

            @Override
            public void onUiFailure(int code, String msg) {
                page--;
                isLoading = false;
                playTheEend();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request 10 returns edited posts. Each returned post replaces the entry with the same id
        // in dynamics and redraws that page, and page is taken from the result.
        if (requestCode == 10) {
            List<Dynamic> touchDynamics = ((List<Dynamic>) data.getSerializableExtra("dynamics"));
            page = data.getIntExtra("page", 1);
            for (int j = 0; j < dynamics.size(); j++) {
                for (Dynamic data1 : touchDynamics) {
                    if (dynamics.get(j).getId().equals(data1.getId())) {
                        dynamics.set(j, data1);
                        views.get(j).setView(data1);
                    }
                }
            }
            pagerAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gson turns the JSON array into Dynamic objects. A null array or an empty result both yield
     * null.
     */
    private List<Dynamic> getDynamicsData(JsonArray jsonArray) {
        if (jsonArray != null) {
            Gson gson = new Gson();
            List<Dynamic> data = gson.fromJson(jsonArray, new TypeToken<List<Dynamic>>() {
            }.getType());
            if (data != null && data.size() != 0) {
                return data;
            }
        }
        return null;
    }

    private int keyboardHeight;

    private void setView() {
        inputMode();
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_dynamic_play;
    }

    @Override
    protected void onResume() {
        initVideo();
        // The shared video view is detached from and reattached to lastPalyView on every resume
        // before playback starts. XiMaLaYaPlayer is paused while a video plays.
        lastPalyView.removeVideoView(plVideoView);
        lastPalyView.setVideoView(plVideoView);
        lastPalyView.start();
        setMoreShow();
        XiMaLaYaPlayer.getInstance().pause();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // XiMaLaYaPlayer gets notifyReplay while the current page is stopped.
        XiMaLaYaPlayer.getInstance().notifyReplay();
        lastPalyView.stop();
        super.onPause();
    }

    @Override
    public void finish() {
        // The current list and page are written onto this activity's own intent and returned as
        // the result. Back, shield-to-empty and any other finish all report the updated state.
        getIntent().putExtra("dynamics", (Serializable) dynamics);
        getIntent().putExtra("page", page);
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels the page that last held the video before the activity is torn down.
        lastPalyView.cancel();
        super.onDestroy();
    }

    @OnClick(R.id.backIv)
    void backAciton() {
        finish();
    }

    /**
     * On each layout pass, a visible frame under 80% of the decor height counts as the keyboard
     * showing. For example, decor 2000 and visible 1400 gives a ratio of 0.7, so the keyboard
     * counts as shown with a height of 2000 - 1400 - status bar.
     */
    private void inputMode() {
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            int displayHeight = rect.bottom - rect.top;
            int height = decorView.getHeight();
            boolean visible = (double) displayHeight / height < 0.8;
            int statusHeight = 0;
            Class<?> dimenClass;
            try {
                // status bar height read via reflection from internal resources
                dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimenInstance = dimenClass.newInstance();
                int statusBarId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
                statusHeight = getResources().getDimensionPixelSize(statusBarId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            onSoftKeyBoardVisible(visible, height - displayHeight - statusHeight);

        });
    }


    private void onSoftKeyBoardVisible(boolean visible, int keyHeight) {
        // Layout callbacks fire often, so the bottom area is adjusted only when the computed
        // height changes.
        if (keyboardHeight == keyHeight) {
            return;
        }
        keyboardHeight = keyHeight;
        if (visible) {
            // The navigation bar height is subtracted so the bottom area moves up only by the
            // keyboard's own height.
            lastPalyView.bottomWhenInput(keyHeight - MesureScreen.getCurrentNavigationBarHeight(this));
        } else {
            lastPalyView.bottomReset();
        }
    }

    /**
     * Replaces only the first post with a matching id in dynamics and stops. The page in views is
     * not redrawn here.
     */
    public void refresh(Dynamic dynamic) {
        for (int i = 0; i < dynamics.size(); i++) {
            if (dynamics.get(i).getId().equals(dynamic.getId())){
                dynamics.set(i,dynamic);
                return;
            }
        }
    }
}
