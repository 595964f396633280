/*
 * Shows a vertically paged feed of dynamic posts and plays video for the post on screen. The
 * posts, start index, page number and start type come from the launching intent, and each post
 * gets its own DynamicPlayView. One PLVideoView is moved from view to view as the pager settles. A
 * drag pauses the playing view; on idle, playback moves to the new page, or the next server page
 * is requested when the last page is reached. The more menu shields or reports the shown post, and
 * finish hands the updated list and page back to the caller.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态播放界面
 */

public class DynamicPlayActivity extends WfcBaseActivity {

    @Bind(R.id.verticalViewPager)VerticalViewPager verticalViewPager;
    private PlayViewPagerAdapter pagerAdapter;
    /**
     * Kept index-aligned with views: shield removes the same index from both, and loadMore appends
     * to both in the same order.
     */
    private List<Dynamic> dynamics=new ArrayList<>();
    private int playPosition=0;
    /**
     * Last loaded page; loadMore increments it before requesting, so with the default of 1 the
     * first load asks for page 2.
     */
    private int page=0;
    private List<DynamicPlayView> views=new ArrayList<>();
    /**
     * Static, so shared by all instances; read from the "config" preferences in afterViews and
     * sent with each server request made here.
     */
    private static String token,id;
    /**
     * Last keyboard height passed on; onSoftKeyBoardVisible ignores a repeat of the same value.
     */
    private int keyboardHeight;
    @Bind(R.id.moreIv)ImageView moreIv;
    /**
     * Dismisses the bubble first, then action 0 shields the post and any other value opens the
     * report dialog; bubbleDialog is set in showBubble before this menu can be shown.
     */
    BubbleViewListener bubbleViewAction=action -> {
        this.bubbleDialog.dismiss();
        if(action==0){//屏蔽
            shieldAction();
        }else {//举报
            reportAction();
        }};
    private BubbleDialog bubbleDialog;
    /**
     * One player for the whole pager, created in initVideo and moved to whichever view is playing.
     */
    private PLVideoView plVideoView;
    /**
     * 100 selects the own-posts endpoint in loadMore, 101 the single-post endpoint with the
     * intent's id extra, and any other value the default list.
     */
    private int startType;//开始类型
    /**
     * Updated in onPageSelected, while lastPalyView only changes once playback actually moves, so
     * the two can differ during a scroll.
     */
    private int showPosition;//正在展示的位置

    public DynamicPlayView getLastPalyView() {
        return lastPalyView;
    }

    /**
     * The view that currently holds plVideoView.
     */
    private DynamicPlayView lastPalyView;


    @Override
    protected void beforeViews() {
        super.beforeViews();
        // afterViews iterates this list and indexes it at playPosition, so the extra must be a
        // list that contains that index.
        dynamics= (List<Dynamic>) getIntent().getSerializableExtra("dynamics");
        playPosition=getIntent().getIntExtra("playPosition",0);
        page=getIntent().getIntExtra("page",1);
        startType=getIntent().getIntExtra("startType",1);
        showPosition=playPosition;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        // One view per post; the isself flag is the same for each of them.
        for (Dynamic dynamic:dynamics){
            DynamicPlayView view=new DynamicPlayView(this,dynamic);
            view.isSelf=getIntent().getBooleanExtra("isself",false);
            views.add(view);
        }
        setHeader();
        setToolbarHidden(View.GONE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//设置软键盘
        setView();
        //填入展示播放界面
        pagerAdapter=new PlayViewPagerAdapter(this,views);
        verticalViewPager.setAdapter(pagerAdapter);
        verticalViewPager.setOnPageChangeListener(pageChangeListener);
        verticalViewPager.setCurrentItem(playPosition);
        verticalViewPager.setDirection(0);
        // Must be read after views is filled; this view gets the player below.
        lastPalyView=views.get(playPosition);//保存播放上一个view
        //读取用户信息
        SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        // Must be loaded before setMoreShow, which compares it with each post's owner.
        id = sharedPreferences.getString("id", null);
        token = sharedPreferences.getString("token", null);
        // plVideoView is null until initVideo runs, so this has to come before it is attached;
        // removeVideoView detaches it first.
        initVideo();
        lastPalyView.removeVideoView(plVideoView);
        lastPalyView.setVideoView(plVideoView);
        //开始第一个视频播放
        lastPalyView.start();
        //设置moreView的展示
        setMoreShow();

    }

    /**
     * 更多视频操作
     */
    @OnClick(R.id.moreIv)
    void moreAciton(){
        showBubble();
    }

    /**
     * Builds a new bubble each time, anchored under moreIv and lifted 5dp so the tip sits close to
     * the icon.
     */
    private void showBubble(){
        //设置气泡view的style
        BubbleLayout bubbleLayout = new BubbleLayout(this);
        bubbleLayout.setBubbleRadius(Util.dpToPx(this,5));
        bubbleLayout.setBubbleColor(Color.parseColor("#D8DAEB"));
        bubbleLayout.setShadowColor(Color.parseColor("#D8DAEB"));
        bubbleLayout.setLookLength(MesureScreen.dip2px(this, 6));//气泡尖角长度
        bubbleLayout.setLookWidth(MesureScreen.dip2px(this, 11));//气泡的角宽度
        //自定义view处理自己的逻辑
        bubbleDialog = new BubbleDialog(this)
                .addContentView(new MoreBubbleView(this,bubbleViewAction))
                .setClickedView(moreIv)
                .setOffsetY(-MesureScreen.dip2px(this,5))
                .setPosition(BubbleDialog.Position.BOTTOM)
                .setTransParentBackground()
                .setBubbleLayout(bubbleLayout);
        bubbleDialog.show();
    }

    /**
     * 设置moreIv显示与隐藏
     */
    private void setMoreShow(){
        // A null id never equals a user id, so the menu stays visible when no user is stored.
        if(dynamics.get(showPosition).getUser_id().equals(id)){//本人不显示
            moreIv.setVisibility(View.INVISIBLE);
        }else {
            moreIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 举报Action
     */
    private void reportAction(){
        // The chosen text itself is sent as the report content.
        List<String> list=new ArrayList<>();
        list.add("色情低俗");
        list.add("政治敏感");
        list.add("违法犯罪");
        list.add("垃圾广告");
        list.add("其他");
        //展示用户选择举报理由
        MaterialDialog.Builder builder=new MaterialDialog.Builder(this);
        builder
                .title("请选择举报理由")
                .items(list)
                .itemsCallback(((dialog, itemView, position, text) -> {
                    // Reads showPosition when the reason is picked, so the report targets the post
                    // shown at that moment.
                    Map<String,String> maps=new HashMap<>();
                    maps.put("token",token);
                    maps.put("userid",id);
                    maps.put("user_dynamics_id",dynamics.get(showPosition).getId());
                    maps.put("be_userid",dynamics.get(showPosition).getUser_id());
                    maps.put("content",list.get(position));
                    OKHttpHelper.post("https://app.example:8888/dynamics/dynamicsReportAdd", maps, new SimpleCallback<StatusResult>() {
                        @Override
                        public void onUiSuccess(StatusResult statusResult) {
                            // A code of 0 means the server accepted the report.
                            if (statusResult.getCode() == 0) {
                                Toast.makeText(DynamicPlayActivity.this,"举报成功",Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(DynamicPlayActivity.this,"举报失败",Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onUiFailure(int code, String msg) {
                            Toast.makeText(DynamicPlayActivity.this,"举报失败:",Toast.LENGTH_SHORT).show();
                        }
                    });
                }))
                .build().show();
    }


    /**
     * 屏蔽Action
     */
    private void shieldAction(){
        //去屏蔽
        Map<String,String> maps=new HashMap<>();
        // The shield request identifies only the post, not its owner.
        maps.put("token",token);
        maps.put("userid",id);
        maps.put("user_dynamics_id",dynamics.get(showPosition).getId());
        OKHttpHelper.post("https://app.example:8888/dynamics/dynamicsShieldAdd", maps, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult statusResult) {
                if(statusResult.getCode()==0){
                    // With a single post left there is no page to move to, so the activity
                    // finishes and returns the now empty list.
                    if(dynamics.size()==1){//展示的只有一项
                        dynamics.remove(0);
                        Toast.makeText(DynamicPlayActivity.this,"无可播放视频",Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        // Both lists lose the same index, keeping them aligned.
                        dynamics.remove(showPosition);
                        views.remove(showPosition);
                        // Setting the same adapter again makes the pager drop its current pages
                        // and rebuild from the shortened list.
                        verticalViewPager.setAdapter(pagerAdapter);//避免错误
                        pagerAdapter.notifyDataSetChanged();
                        //移除项
                        if(showPosition==dynamics.size()){//下标越界了
                            showPosition=showPosition-1;
                        }
                        verticalViewPager.setCurrentItem(showPosition,true);
                        // The old view is stopped and cleared, and the player is handed to the
                        // view now at showPosition.
                        if(lastPalyView!=null) {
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

                }else {
                    Toast.makeText(DynamicPlayActivity.this,"屏蔽失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(DynamicPlayActivity.this,"屏蔽失败:",Toast.LENGTH_SHORT).show();
            }
        });
    }
    // 使用一个视频插入式播放
    private void initVideo(){
        // Created once, sized to fill and centered in a RelativeLayout parent.
        if(plVideoView==null){//初始化视频
            plVideoView=new PLVideoView(this);
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            plVideoView.setLayoutParams(params);
        }
    }

    /**
     * viewpager改变事件
     */
    @SuppressLint("LongLogTag")
    ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Only records the index; switching playback waits until the scroll state is idle.
            showPosition=position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.e("viewpagerscroll+++++++++++++++++++++++++:",""+state);
            // Pausing on drag stops the old video while pages slide.
            if(state==ViewPager.SCROLL_STATE_DRAGGING){//开始切换的时候关闭上一个视频
                if(lastPalyView!=null){
                    lastPalyView.pause();
                    lastPalyView.bottomClear();//底部清除
                }

            }
            if(state==ViewPager.SCROLL_STATE_IDLE){//静止的状态
                // Example: with 10 views, settling on index 9 calls loadMore, which calls
                // playTheEend once the response arrives, so the last page still gets played.
                if(showPosition==views.size()-1){//最后一个判断加载更多
                    loadMore();
                }else {
                    playTheEend();
                }
            }

        }
    };

    /**
     * 监听播放结束
     */
    private void playTheEend(){
        if(lastPalyView!=null){
            // Settling back on the same page just restarts it; any other page takes the player
            // over.
            if(lastPalyView.equals(views.get(showPosition))){//回到当前位置
                lastPalyView.restart();
            }else {//回到其他位置
                lastPalyView.startStop();
                lastPalyView.cancel();
                lastPalyView.removeVideoView(plVideoView);
                views.get(showPosition).setVideoView(plVideoView);
                views.get(showPosition).start();
                lastPalyView=views.get(showPosition);
                setMoreShow();
            }
        }
    }

    /**
     * Blocks overlapping loadMore calls; both callbacks reset it.
     */
    private boolean isLoading=false;
    /**
     * 加载更多
     */
    public void loadMore(){
        if(isLoading){
            Toast.makeText(this,"加载中请稍后",Toast.LENGTH_SHORT).show();
            return;
        }
        page++;
        Map<String,String> maps=new HashMap<>();
        maps.put("token",token);
        maps.put("userid",id);
        maps.put("page",page+"");
        String url="https://app.example:8888/dynamics/dynamicsque";
        // startType picks the endpoint; 101 also adds the id extra from the launching intent.
        if(startType==100)url="https://app.example:8888/dynamics/mydynamicsque";
        if(startType==101){
            maps.put("id",getIntent().getStringExtra("id"));
            url="https://app.example:8888/dynamics/dynamicsqueOne";
        }
        isLoading=true;
        OKHttpHelper.post(url, maps, new SimpleCallback<ArrayResult>() {
            @Override
            public void onUiSuccess(ArrayResult arrayResult) {
                if (arrayResult.getCode() == 0) {
                    // Null when the result is missing or empty, in which case nothing is appended
                    // but the adapter is still notified.
                    List<Dynamic> dynamics2=getDynamicsData(arrayResult.getResult());
                    if(dynamics2!=null) {
                        dynamics.addAll(dynamics2);
                        for (int i=0;i<dynamics2.size();i++) {
                            Dynamic dynamic = dynamics2.get(i);
                            DynamicPlayView view = new DynamicPlayView(DynamicPlayActivity.this, dynamic);
                            views.add(view);
                        }
                    }
                    pagerAdapter.notifyDataSetChanged();
                }
                isLoading=false;
                // Switches playback to the settled page once loading ends, whether or not items
                // were added.
                playTheEend();
            }

            @Override
            public void onUiFailure(int code, String msg) {
                isLoading=false;
                playTheEend();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only OK results are handled; request code 10 returns updated posts from the comment
        // screen.
        if(resultCode!=RESULT_OK)return;
        switch (requestCode){
            case 10://评论回调
                // Each post whose id matches a returned one is replaced and its view refreshed;
                // page takes the caller's value, default 1.
                List<Dynamic> dynamics1= (List<Dynamic>) data.getSerializableExtra("dynamics");
                page=data.getIntExtra("page",1);
                for (int i=0;i<dynamics.size();i++){
                    for (Dynamic dynamic:dynamics1){
                        if(dynamics.get(i).getId().equals(dynamic.getId())){
                            dynamics.set(i,dynamic);
                            views.get(i).setView(dynamic);
                        }
                    }
                }
                pagerAdapter.notifyDataSetChanged();
                break;
        }
        super.onActivityResult(requestCode,resultCode,data);
    }
    /**
     * 转化数据
     */
    private List<Dynamic> getDynamicsData(JsonArray array){
        // Returns null for a missing or empty array, so callers only have to test for null.
        if(array==null)return null;
        Gson gson = new Gson();
        List<Dynamic> videoDyanmics = gson.fromJson(array, new TypeToken<List<Dynamic>>() {
        }.getType());
        if(videoDyanmics==null||videoDyanmics.size()==0)return null;
        return videoDyanmics;
    }


    private void setView(){
        inputMode();
    }

    @Override
    protected void onResume() {
        // lastPalyView is set in afterViews; resuming restarts its video and pauses the
        // XiMaLaYaPlayer audio so both do not play together.
        lastPalyView.restart();
        XiMaLaYaPlayer.getInstance().pause();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: the audio player gets notifyReplay and the video view is paused.
        XiMaLaYaPlayer.getInstance().notifyReplay();
        lastPalyView.onPause();
        super.onPause();
    }

    @Override
    public void finish() {
        // The current list and page are put on the launch intent and returned as the result, so
        // the caller sees posts added by loading and removed by shielding.
        getIntent().putExtra("dynamics",(Serializable) dynamics);
        getIntent().putExtra("page",page);
        setResult(RESULT_OK,getIntent());
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels the view holding the player before the activity goes away.
        lastPalyView.cancel();
        super.onDestroy();
    }

    @OnClick(R.id.backIv)
    void backAciton(){
        finish();
    }

    /**
     * 监听软键盘弹出
     */
    private void inputMode(){
        // Runs on every layout pass to detect the keyboard from the visible frame.
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(()->{
            final Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);//获取可显示屏幕区域
            int displayHeight = rect.bottom - rect.top;//可显示屏幕高度
            int height = decorView.getHeight();//获取屏幕的底部端口位置
            // Example: decor height 2000 and visible height 1400 give 0.7, below 0.8, so the
            // keyboard counts as shown and its height is 600 minus the status bar.
            boolean visible = (double) displayHeight / height < 0.8;//可显示区域占界面高度的%80
            //获取状态栏高度
            int statusBarHeight = 0;
            try {
                // Looks up the platform's status bar dimension by reflection; on any exception the
                // height stays 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
            onSoftKeyBoardVisible(visible, (height - displayHeight) - statusBarHeight);//传递是否展示和键盘高度
        });
    }

    private void onSoftKeyBoardVisible(boolean visible,int height) {
        // Layout passes repeat often, so an unchanged height is skipped.
        if(this.keyboardHeight==height)return;
        this.keyboardHeight=height;
        //当显示的时候
        if(visible){
            // The navigation bar height is subtracted so the input area sits just above the
            // keyboard.
            lastPalyView.bottomWhenInput(height-MesureScreen.getCurrentNavigationBarHeight(this));
        }else {
            lastPalyView.bottomReset();
        }
    }

    /**
     * 刷新数据
     * @param dynamic
     */
    public void refresh(Dynamic dynamic){
        // Replaces only the first post with the same id and leaves views unchanged.
        for (int i=0;i<dynamics.size();i++){
            if(dynamics.get(i).getId().equals(dynamic.getId())){
                dynamics.set(i,dynamic);
                break;
            }
        }
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_dynamic_play;
    }

    /**
     * Holds the activity and shows the same success or failure toasts as the inline report
     * callback, with code 0 meaning success.
     */
    static class ReportCallback extends SimpleCallback<StatusResult> {
        final  DynamicPlayActivity activity;

        ReportCallback(DynamicPlayActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onUiSuccess(StatusResult statusResult) {
            if(statusResult.getCode()==0){
                Toast.makeText(activity,"举报成功", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(activity,"举报失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onUiFailure(int code, String msg) {
            Toast.makeText(activity,"举报失败:", Toast.LENGTH_SHORT).show();
        }
    }

}
