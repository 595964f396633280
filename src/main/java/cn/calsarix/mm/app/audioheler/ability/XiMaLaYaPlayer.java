/*
 * Wraps one shared instance of the SDK's XmPlayerManager in a singleton, and shows a player panel
 * inside a host RelativeLayout with an ongoing notification that follows playback. Callers must
 * call initPlayer and setBookPlayRela first, because almost every method uses xmPlayerManager and
 * bookPlayRela without a null check. After that, setPlayView inflates the big and mini panels, and
 * the play methods do nothing while the host has no children. Album mode (playingAlbum set, list
 * playback) and music mode (playingMusic set, single tracks fetched from a web search and appended
 * to the play list) share the same fields. SDK status callbacks update `playing`, the play/pause
 * icon, the seek bar, the spinning cover and the notification on the UI thread.
 */
package cn.calsarix.mm.app.audioheler.ability;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.ability.model.Music;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.audioheler.controller.XiaodaoActionController;
import cn.calsarix.mm.app.utils.ButtonUtil;
import cn.calsarix.mm.app.utils.DateUtil;
import cn.calsarix.mm.app.utils.MesureScreen;
import cn.calsarix.mm.app.utils.phoneutils.PhoneUtil;
import cn.calsarix.mm.app.view.circleview.CircleImageView;
import cn.calsarix.mm.kit.GlideApp;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.MusicResult;
import cn.calsarix.mm.kit.preview.TakePhotoActivity;

import com.bumptech.glide.Glide;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiMaLaYaPlayer {

    /**
     * Created lazily by getInstance and shared by every caller, including the handler below, which
     * calls back into it through getInstance.
     */
    private static XiMaLaYaPlayer xiMaLaYaPlayer;

    /**
     * Intent actions for the notification button broadcasts that initNotifyView sends to
     * XMPlayerReceiver, one action per button.
     */
    public static final String PLAY_PRE = "play_pre_xm";
    public static final String PLAY_NEXT = "play_next_xm";
    public static final String PLAY_PAUSE = "play_pause_xm";
    public static final String PLAY_PLAY = "play_play_xm";
    public static final String OPEN_MAIN = "open_main";


    /**
     * Assigned only in initPlayer; setVolume is the only method that checks it for null.
     */
    private XmPlayerManager xmPlayerManager;
    /**
     * Host container for both panels; its child count is used throughout as the test for whether a
     * player panel is currently shown.
     */
    public RelativeLayout bookPlayRela;
    //大的Play的视图
    private View playView;
    //小的Play的视图
    private View miniView;

    /**
     * The two mode markers: when playingMusic is non-null it wins in playNext, onSoundPrepared and
     * initNotifyView; startPlay(Track) clears playingAlbum and startPlay(TrackList) clears
     * playingMusic.
     */
    private Album playingAlbum;
    private Track playingMusic;


    private CircleImageView albumLogoIv;
    private ImageView lastPlayIv;
    private ImageView nextPlayIv;
    private ImageView releasePlayIv;

    private TextView titleTv;
    private TextView autherTv;
    private ImageView xmPlayPauseIv;
    private SeekBar seekBar;
    private TextView timeTv;

    private CircleImageView albumLogoMiniIv;

    /**
     * Refreshed from xmPlayerManager.getPlayList() after list changes, so its size minus one is
     * the index of the most recently appended track.
     */
    private List<Track> playMusicList = new ArrayList<>();

    /**
     * Set only by the status listener (true on start, false on pause and stop) and read by pause()
     * and initNotifyView.
     */
    public boolean playing = false; //正在播放的状态 true为播放状态

    /**
     * Set by pause() only when it interrupted real playback, and consumed by notifyReplay, so a
     * pause the user chose is not resumed automatically.
     */
    public boolean needRestart = false; //是否需要重启

    public XmPlayerManager getXmPlayerManager() {
        return xmPlayerManager;
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two threads from both constructing it.
     */
    public static XiMaLaYaPlayer getInstance() {
        if (xiMaLaYaPlayer == null) {
            synchronized (XiMaLaYaPlayer.class) {
                if (xiMaLaYaPlayer == null) {
                    xiMaLaYaPlayer = new XiMaLaYaPlayer();
                }
            }
        }
        return xiMaLaYaPlayer;
    }

    public void setBookPlayRela(RelativeLayout bookPlayRela) {
        this.bookPlayRela = bookPlayRela;
    }

    /**
     * Views are inflated once and reused on later calls, but the listeners, cover, texts and host
     * children are reset every time; bookPlayRela must already be set, since its context drives
     * the inflation.
     */
    public void setPlayView(Album playingAlbum) {
        if (playView == null) {
            // Inflating with a null parent means layout_* attributes on the layout's root are not
            // applied, and the view is attached manually further down.
            playView = LayoutInflater.from(bookPlayRela.getContext()).inflate(R.layout.view_book_player, null);
            albumLogoIv = playView.findViewById(R.id.albumLogoIv);
            lastPlayIv = playView.findViewById(R.id.lastPlayIv);
            nextPlayIv = playView.findViewById(R.id.nextPlayIv);
            releasePlayIv = playView.findViewById(R.id.releasePlayIv);
            titleTv = playView.findViewById(R.id.titleTv);
            autherTv = playView.findViewById(R.id.autherTv);
            timeTv = playView.findViewById(R.id.timeTv);
            xmPlayPauseIv = playView.findViewById(R.id.xmPlayPauseIv);
            seekBar = playView.findViewById(R.id.bootkSeekBar);

            miniView = LayoutInflater.from(bookPlayRela.getContext()).inflate(R.layout.view_book_player_mini, null);
            albumLogoMiniIv = miniView.findViewById(R.id.albumLogoMiniIv);
        }
        // Only this overload records the album; the Music overload leaves both mode fields for
        // startPlay to set.
        this.playingAlbum = playingAlbum;
        lastPlayIv.setOnClickListener(lastAciton);
        nextPlayIv.setOnClickListener(nextAction);
        releasePlayIv.setOnClickListener(releaseAction);
        seekBar.setOnSeekBarChangeListener(seekToAction);
        albumLogoIv.setOnClickListener(startOrStopAciton);
        // Hidden until onSoundPrepared has a duration to show.
        seekBar.setVisibility(View.INVISIBLE);
        GlideApp.with(bookPlayRela).load(playingAlbum.getCoverUrlMiddle()).error(R.mipmap.jiaopian).into(albumLogoIv);
        GlideApp.with(bookPlayRela).load(playingAlbum.getCoverUrlMiddle()).error(R.mipmap.jiaopian).into(albumLogoMiniIv);
        titleTv.setText(playingAlbum.getAlbumTitle());
        autherTv.setText(playingAlbum.getAlbumIntro());
        // Clearing first keeps repeated calls from stacking panels; the mini panel is added last,
        // so it sits on top but starts invisible.
        bookPlayRela.removeAllViews();
        bookPlayRela.addView(playView);
        bookPlayRela.addView(miniView);

        playView.setOnClickListener(toMiniAction);
        miniView.setVisibility(View.INVISIBLE);
        albumLogoMiniIv.setOnClickListener(toBigAction);
    }

    /**
     * Same panel setup as the Album overload, but it shows the bundled placeholder cover and the
     * song and artist names, and sets neither mode field.
     */
    public void setPlayView(Music music) {
        if (playView == null) {
            playView = LayoutInflater.from(bookPlayRela.getContext()).inflate(R.layout.view_book_player, null);
            albumLogoIv = playView.findViewById(R.id.albumLogoIv);
            lastPlayIv = playView.findViewById(R.id.lastPlayIv);
            nextPlayIv = playView.findViewById(R.id.nextPlayIv);
            releasePlayIv = playView.findViewById(R.id.releasePlayIv);
            titleTv = playView.findViewById(R.id.titleTv);
            autherTv = playView.findViewById(R.id.autherTv);
            timeTv = playView.findViewById(R.id.timeTv);
            xmPlayPauseIv = playView.findViewById(R.id.xmPlayPauseIv);
            seekBar = playView.findViewById(R.id.bootkSeekBar);

            miniView = LayoutInflater.from(bookPlayRela.getContext()).inflate(R.layout.view_book_player_mini, null);
            albumLogoMiniIv = miniView.findViewById(R.id.albumLogoMiniIv);
        }
        lastPlayIv.setOnClickListener(lastAciton);
        nextPlayIv.setOnClickListener(nextAction);
        releasePlayIv.setOnClickListener(releaseAction);
        seekBar.setOnSeekBarChangeListener(seekToAction);
        albumLogoIv.setOnClickListener(startOrStopAciton);
        seekBar.setVisibility(View.INVISIBLE);
        GlideApp.with(bookPlayRela).load(R.mipmap.jiaopian).error(R.mipmap.jiaopian).into(albumLogoIv);
        GlideApp.with(bookPlayRela).load(R.mipmap.jiaopian).error(R.mipmap.jiaopian).into(albumLogoMiniIv);
        titleTv.setText(music.Songname);
        autherTv.setText(music.Artistname);
        bookPlayRela.removeAllViews();
        bookPlayRela.addView(playView);
        bookPlayRela.addView(miniView);

        playView.setOnClickListener(toMiniAction);
        miniView.setVisibility(View.INVISIBLE);
        albumLogoMiniIv.setOnClickListener(toBigAction);
    }

    /**
     * Does nothing before initPlayer; the same volume goes to the left and right channels.
     */
    public void setVolume(float volume) {
        if (xmPlayerManager != null) {
            xmPlayerManager.setVolume(volume, volume);
        }
    }

    //小播放界面相关

    View.OnClickListener toMiniAction = v -> {
        // Collapses to the mini panel: the big panel is hidden at once while the mini panel slides
        // in from the left over 400 ms.
        miniView.setVisibility(View.VISIBLE);
        playView.setVisibility(View.INVISIBLE);
        // Offset = -(screen width - mini cover width - 32dp); for a 1080 px screen, a 120 px cover
        // and 32dp = 96 px this is -864, so the animation starts 864 px to the left of the resting
        // place.
        int center = -(MesureScreen.getScreenWidth(bookPlayRela.getContext()) - albumLogoMiniIv.getWidth() - MesureScreen.dip2px(bookPlayRela.getContext(), 32));
        TranslateAnimation animation = new TranslateAnimation(center, 0, 0, 0);
        animation.setDuration(400);
        miniView.startAnimation(animation);
    };

    View.OnClickListener toBigAction = v -> {
        // Hands the mini cover to ButtonUtil.setUnenable so a second tap cannot start the
        // animation again while it is running.
        ButtonUtil.setUnenable(albumLogoMiniIv);
        int center = -(MesureScreen.getScreenWidth(bookPlayRela.getContext()) - albumLogoMiniIv.getWidth() - MesureScreen.dip2px(bookPlayRela.getContext(), 32));
        // Reverse of toMiniAction, sliding the mini panel back to the same offset; the panels swap
        // only when the animation ends.
        TranslateAnimation animation = new TranslateAnimation(0, center, 0, 0);
        animation.setDuration(400);
        miniView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playView.setVisibility(View.VISIBLE);
                miniView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    };

    //大播放界面相关 Big相关的播放事件
    View.OnClickListener startOrStopAciton = v -> {
        // Asks the SDK for the live playing state instead of the `playing` field, and uses
        // controlPause, so a tap-pause leaves needRestart untouched.
        if (xmPlayerManager.isPlaying()) {
            controlPause();
        } else {
            play();
        }
    };
    View.OnClickListener lastAciton = v -> playPre();
    View.OnClickListener nextAction = v -> playNext();
    View.OnClickListener releaseAction = v -> closeView();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton; tracks
     * built on the worker thread in getNextMusic reach startPlay through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //在这里接受到Track
            Track track = msg.getData().getParcelable("track");
            XiMaLaYaPlayer.getInstance().startPlay(track);

        }
    };
    /**
     * Assigned on each initNotification and used by closeView to cancel the notification.
     */
    NotificationManager notificationManager;

    /**
     * Guards run in order: an open TakePhotoActivity, no album or music loaded,
     * NotifyActivity.isNotify, then no panel shown; only if all pass does playback resume and the
     * icon switch to pause.
     */
    public void play() {
        if (TakePhotoActivity.isOpen) {
            return;
        }
        //检测是否有音频
        if (playingAlbum == null && playingMusic == null) {
            return;
        }
        if (NotifyActivity.isNotify)
            return;
        //检测是否有播放
        if(bookPlayRela.getChildCount()<=0)
            return;
        xmPlayerManager.play();
        if (xmPlayPauseIv != null) {
            ((Activity) bookPlayRela.getContext()).runOnUiThread(() -> {
                Glide.with(bookPlayRela.getContext()).load(R.mipmap.xm_pause).into(xmPlayPauseIv);
            });
        }

    }

    /**
     * Set by initPlayer and used for preferences, toasts, resources, the rotation animation and
     * the notification.
     */
    Context context;

    private String id;
    private String token;

    /**
     * 获取随机音乐
     */
    private void getNextMusic() {
        // Credentials are read again on every fetch from the "config" preferences; missing values
        // come back as null and are still put into the request.
        SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id", null);
        token = sharedPreferences.getString("token", null);
        // Request body: userid, token and resultData, which holds a one-entry map with a fixed
        // search text under "Text".
        HashMap<Object, Object> query = new HashMap<>();
        query.put("Text", "抖音");
        Map<String, Object> map = new HashMap<>();
        map.put("userid", id);
        map.put("token", token);
        map.put("resultData", query);
        OKHttpHelper.post2("https://api.example/MusicRequest/SearchMusic", map, new SimpleCallback<MusicResult>() {
            @Override
            public void onUiSuccess(MusicResult musicResult) {
                // A returnCode of 1 is treated as success; any other code, like a transport
                // failure, only shows a toast and leaves playback as it was.
                if (musicResult.returnCode == 1) {
                    // PhoneUtil.get302Return and the building of the Track run on a new thread;
                    // the finished Track goes back through the handler instead of straight into
                    // startPlay.
                    new Thread(() -> {
                        MusicResult.MusicData data = musicResult.resultdata.data;
                        String musicUrl = PhoneUtil.get302Return(data.Urlplaycall);
                        Track track = new Track();
                        track.setKind("track");
                        track.setTrackTitle(data.Songname);
                        track.setTrackIntro(data.Artistname);
                        // The resolved address goes into the Track's 32 play URL field, and the
                        // artist name goes into the intro that onSoundPrepared later shows as the
                        // second line.
                        track.setPlayUrl32(musicUrl);
                        track.setCoverUrlSmall(data.PlaySongImage);
                        // Current time in milliseconds as data id, so two fetches of the same song
                        // get different ids unless they land in the same millisecond.
                        track.setDataId(new Date().getTime());
                        // Set before the handler delivers, so music mode is already active when
                        // startPlay runs.
                        playingMusic = track;
                        Message message = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("track", track);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }).start();

                } else {
                    Toast.makeText(bookPlayRela.getContext(), "获取音乐失败", Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(bookPlayRela.getContext(), "获取音乐失败", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * One fixed id, so each notify replaces the previous notification and closeView can cancel it.
     */
    int notifyId = 1000;

    /**
     * Resumes only when pause() recorded that it interrupted playback, and clears the flag so the
     * resume happens once.
     */
    public void notifyReplay() {
        if (TakePhotoActivity.isOpen) {
            return;
        }
        //检测是否有播放
        if(bookPlayRela.getChildCount()<=0)
            return;

        if (needRestart) {
            xmPlayerManager.play();
            needRestart = false;
        }

    }

    /**
     * Resumes without play()'s guards and without updating the icon.
     */
    public void controlPlay() {
        xmPlayerManager.play();
    }

    /**
     * Unlike controlPause, this records in needRestart whether playback was running, so a later
     * notifyReplay can resume it.
     */
    public void pause() {
        if (playing) {
            needRestart = true;
        }
        Log.e("XiMaLaYaPlayer", "运行了暂停");
        xmPlayerManager.pause();
        if (xmPlayPauseIv != null) {
            ((Activity) bookPlayRela.getContext()).runOnUiThread(() -> {
                Glide.with(bookPlayRela.getContext()).load(R.mipmap.xm_play).into(xmPlayPauseIv);
            });
        }
    }

    public void controlPause() {
        xmPlayerManager.pause();
        if (xmPlayPauseIv != null) {
            ((Activity) bookPlayRela.getContext()).runOnUiThread(() -> {
                Glide.with(bookPlayRela.getContext()).load(R.mipmap.xm_play).into(xmPlayPauseIv);
            });
        }
    }

    /**
     * In music mode the current track is removed and the new last entry is played: with [A, B, C]
     * playing C (index 2), C is dropped and B at index 1 plays. At index 0 only a toast is shown.
     */
    public void playPre() {
        Log.e("XiMaLaYaPlayer", "运行了上一首");
        int index = xmPlayerManager.getCurrentIndex();
        if (index == 0) {
            Toast.makeText(context, "没有上一首了", Toast.LENGTH_LONG).show();
            return;
        }
        if (playingMusic != null) {
            xmPlayerManager.removeListByIndex(index);
            playMusicList = xmPlayerManager.getPlayList();
            xmPlayerManager.resetPlayer();
            xmPlayerManager.play(playMusicList.size() - 1);
        } else {
            xmPlayerManager.playPre();
        }
    }

    /**
     * Music mode fetches a new random track from the server; album mode lets the SDK advance
     * through its list.
     */
    public void playNext() {
        Log.e("XiMaLaYaPlayer", "运行了下一首");
        if (playingMusic != null) { //如果是音乐
            getNextMusic();
        } else {
            xmPlayerManager.playNext();
        }
    }

    /**
     * Mode comes from the caller's string instead of playingMusic; any value other than "music"
     * advances the SDK list, and a null type throws.
     */
    public void playNext(String type) {
        Log.e("XiMaLaYaPlayer", "运行了下一首");
        if (type.equals("music")) { //如果是音乐
            getNextMusic();
        } else {
            xmPlayerManager.playNext();
        }
    }


    /**
     * Same removal logic as playPre(), with the mode taken from type and the toast shown on the
     * caller's context.
     */
    public void playPre(String type, Context context) {
        Log.e("XiMaLaYaPlayer", "运行了上一首");
        int index = xmPlayerManager.getCurrentIndex();
        if (index == 0) {
            Toast.makeText(context, "没有上一首了", Toast.LENGTH_LONG).show();
            return;
        }
        if (type.equals("music")) {
            xmPlayerManager.removeListByIndex(index);
            playMusicList = xmPlayerManager.getPlayList();
            xmPlayerManager.resetPlayer();
            xmPlayerManager.play(playMusicList.size() - 1);
        } else {
            xmPlayerManager.playPre();
        }
    }

    /**
     * Teardown: the SDK player is stopped and its cache and list reset, the notification is
     * cancelled, the mode fields are cleared so play() returns early, and the host fades out over
     * 400 ms.
     */
    public void closeView() {
        xmPlayerManager.pause();
        xmPlayerManager.stop();
        xmPlayerManager.clearPlayCache();
        xmPlayerManager.resetPlayList();
        xmPlayerManager.resetPlayer();

        if (notificationManager != null) { //关闭播放器会取消消息栏中的通知
            notificationManager.cancel(notifyId);
        }
        //重置数据性
        playingAlbum = null;
        playingMusic = null;
        playMusicList.clear();
        // Hands the release button to ButtonUtil.setUnenable so it cannot be tapped again during
        // the fade.
        ButtonUtil.setUnenable(releasePlayIv);
        //设置动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(bookPlayRela, "alpha", 1.0f, 0.0f);
        animator.setDuration(400);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The panels are removed only after the fade, which makes the host's child count
                // zero so the play methods bail out.
                bookPlayRela.removeAllViews();
                // Restores opacity so the next setPlayView is visible, since the fade left the
                // host at alpha 0.
                bookPlayRela.setAlpha(1.0f);
                XiaodaoActionController.getInstance().setState(XiaodaoActionController.NOMAL);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    /**
     * Seeks only when the finger is lifted; the bar counts seconds (its max is set to duration /
     * 1000 in onPlayProgress), so progress 75 seeks to 75000 ms.
     */
    SeekBar.OnSeekBarChangeListener seekToAction = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            xmPlayerManager.seekTo(progress * 1000);
        }
    };

    /**
     * Every ad callback only writes an empty debug log.
     */
    IXmAdsStatusListener iXmAdsStatusListener = new IXmAdsStatusListener() {
        @Override
        public void onStartGetAdsInfo() {
            Log.d("", "");
        }

        @Override
        public void onGetAdsInfo(AdvertisList advertisList) {
            Log.d("", "");
        }

        @Override
        public void onAdsStartBuffering() {
            Log.d("", "");
        }

        @Override
        public void onAdsStopBuffering() {
            Log.d("", "");
        }

        @Override
        public void onStartPlayAds(Advertis advertis, int i) {
            Log.d("", "");
        }

        @Override
        public void onCompletePlayAds() {
            Log.d("", "");
        }

        @Override
        public void onError(int i, int i1) {
            Log.d("", "");
        }
    };
    /**
     * Registered in initPlayer; it keeps `playing`, the panel and the notification in step with
     * the SDK.
     */
    IXmPlayerStatusListener iXmPlayerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onPlayStart() {
            // Set before the UI work so initNotification shows the pause button.
            playing = true;
            if (bookPlayRela != null) {
                ((Activity) bookPlayRela.getContext()).runOnUiThread(() -> {
                    Glide.with(bookPlayRela.getContext()).load(R.mipmap.xm_pause).into(xmPlayPauseIv);
                    initNotification();
                    //专辑图片旋转
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.play_anim_roat);
                    albumLogoIv.startAnimation(animation);
                    albumLogoMiniIv.setAnimation(animation);
                });
            }

        }

        @Override
        public void onPlayPause() {
            // Cleared before the notification is rebuilt, so it shows the play button.
            playing = false;
            //当播放被暂停的时候调用
            if (bookPlayRela != null) {
                Log.d("", "");
                ((Activity) bookPlayRela.getContext()).runOnUiThread(() -> {
                    if (xmPlayPauseIv != null) {
                        Glide.with(bookPlayRela.getContext()).load(R.mipmap.xm_play).into(xmPlayPauseIv);
                    }
                    initNotification();
                    albumLogoIv.clearAnimation();
                    albumLogoMiniIv.clearAnimation();
                });
            }
        }

        @Override
        public void onPlayStop() {
            // Only the flag changes; the icon and notification stay as they were.
            Log.d("", "");
            playing = false;
        }

        @Override
        public void onSoundPlayComplete() {
            Log.d("", "");
            // In music mode each finished track fetches the next random one; the single-track play
            // mode set in startPlay(Track) leaves advancing to this callback.
            if (playingMusic != null) {
                playNext("music");
            }
        }

        @Override
        public void onSoundPrepared() {
            // Runs the UI updates only once the big panel exists.
            Log.d("playingMusic", "" + playingMusic);
            if (titleTv != null) {
                if (playingMusic != null) { //音乐加载完成 获取当前播放的音乐信息
                    // Rereads the loaded track from the SDK so the title and notification match
                    // what was actually prepared.
                    playingMusic = xmPlayerManager.getTrack(xmPlayerManager.getCurrentIndex());
                    titleTv.setText(playingMusic.getTrackTitle());
                    autherTv.setText(playingMusic.getTrackIntro());
                    initNotification();
                } else if (playingAlbum != null) {
                    // Album mode shows the current track's title from the SDK list and the album
                    // title on the second line.
                    titleTv.setText(xmPlayerManager.getPlayList().get(xmPlayerManager.getCurrentIndex()).getTrackTitle());
                    autherTv.setText(playingAlbum.getAlbumTitle());
                    initNotification();
                }
                seekBar.setVisibility(View.VISIBLE);
                // While DaoAudioController holds an activity that is not finishing, the freshly
                // prepared track is paused right away, so it loads but waits.
                if (DaoAudioController.getInstance().getContext() != null && !DaoAudioController.getInstance().getContext().isFinishing()) {
                    xmPlayerManager.pause();
                }
            }
        }

        @Override
        public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
            Log.d("", "");
        }

        @Override
        public void onBufferingStart() {
            Log.d("", "");
        }

        @Override
        public void onBufferingStop() {
            Log.d("", "");
        }

        @Override
        public void onBufferProgress(int i) {
            Log.d("", "");
        }

        @Override
        public void onPlayProgress(int i, int i1) { //当播放进度改变的时候调用
            if (seekBar != null) {
                ((Activity) bookPlayRela.getContext()).runOnUiThread(() -> {
                    seekBar.setMax(xmPlayerManager.getDuration() / 1000);
                    seekBar.setProgress(xmPlayerManager.getPlayCurrPositon() / 1000);
                    timeTv.setText(DateUtil.getHoursTimeShow(xmPlayerManager.getPlayCurrPositon()) + "/" + DateUtil.getHoursTimeShow(xmPlayerManager.getDuration()));
                });
            }

        }

        @Override
        public boolean onError(XmPlayerException e) {
            Log.d("", "");
            return false;
        }

    };

    /**
     * Must run before any other playback call, since it supplies context and xmPlayerManager and
     * registers both listeners.
     */
    public void initPlayer(Context con) {
        context = con;
        xmPlayerManager = XmPlayerManager.getInstance(context);
        xmPlayerManager.init();
        xmPlayerManager.addAdsStatusListener(iXmAdsStatusListener);
        xmPlayerManager.addPlayerStatusListener(iXmPlayerStatusListener);
    }

    /**
     * Album playback: list mode, the old list and player are reset, the new list plays from index
     * 0, and music mode is cleared; playingAlbum must already have been set through
     * setPlayView(Album).
     */
    public void startPlay(TrackList trackList) {
        if(bookPlayRela.getChildCount()<=0)
            return;
        xmPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST);
        xmPlayerManager.resetPlayList();
        xmPlayerManager.resetPlayer();
        xmPlayerManager.playList(trackList, 0);
        playingMusic = null;
        //设置播放的按钮样式
        if (xmPlayPauseIv != null) {
            ((Activity) bookPlayRela.getContext()).runOnUiThread(() -> {
                Glide.with(bookPlayRela.getContext()).load(R.mipmap.xm_pause).into(xmPlayPauseIv);
            });
        }
    }

    // 播放单个音频
    public void startPlay(Track track) {
        // Music playback: the track is appended instead of replacing the list, so earlier tracks
        // stay for playPre. With two tracks already queued, the list grows to 3 and index 2 plays.
        if(bookPlayRela.getChildCount()<=0)
            return;
        List<Track> trackList = new ArrayList<>();
        trackList.add(track);
        xmPlayerManager.addTracksToPlayList(trackList);
        playMusicList = xmPlayerManager.getPlayList();
        playingMusic = track;
        xmPlayerManager.setBreakpointResume(false);
        // Single mode keeps the SDK from moving on by itself; onSoundPlayComplete fetches the next
        // track instead.
        xmPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE);
        xmPlayerManager.resetPlayer();
        xmPlayerManager.play(playMusicList.size() - 1);
        playingAlbum = null;
        //设置播放的按钮样式
        if (xmPlayPauseIv != null) {
            ((Activity) bookPlayRela.getContext()).runOnUiThread(() -> {
                Glide.with(bookPlayRela.getContext()).load(R.mipmap.xm_pause).into(xmPlayPauseIv);
            });
        }
    }

    //生成notification
    public void initNotification() {

        // The cover is loaded on a new thread because Glide's blocking submit().get() must not run
        // on the main thread; album mode fetches the large cover at 100x100, and music mode
        // decodes the bundled placeholder.
        new Thread(() -> {
            try {
                Bitmap bitmap = null;
                if (playingAlbum != null) {
                    bitmap = Glide.with(bookPlayRela.getContext()).asBitmap().load(playingAlbum.getCoverUrlLarge()).submit(100, 100).get();
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                } else {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.jiaopian, null);
                }
                final Bitmap finalBitmap = bitmap;
                ((Activity) bookPlayRela.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) bookPlayRela.getContext()).runOnUiThread(() -> {
                            // 获得通知栏管理对象
                            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // 如果是8.0版本以上，需要添加渠道
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                // Must equal the channel id passed to the builder below; the
                                // channel is created with no sound, no lights and no badge.
                                String id = "daosheng_notification";
                                String name = "daosheng-listen";
                                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                                mChannel.enableLights(false);//是否闪光
                                mChannel.setLightColor(Color.RED);
                                mChannel.setSound(null, null);
                                mChannel.setShowBadge(false);

                                notificationManager.createNotificationChannel(mChannel);
                            }

                            // 支持8.0和低版本
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "daosheng_notification")
                                    .setSmallIcon(R.mipmap.jiaopian)
                                    .setCategory(Notification.CATEGORY_MESSAGE)
                                    .setDefaults(Notification.DEFAULT_LIGHTS)
                                    .setOngoing(true);

                            // 点击通知打开NotifyActivity
                            Intent openMainIntent = new Intent(bookPlayRela.getContext(), NotifyActivity.class);
                            // Tapping the notification body opens NotifyActivity.
                            PendingIntent openMainPIntent = PendingIntent.getActivity(bookPlayRela.getContext(), 0, openMainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            builder.setAutoCancel(false);
                            builder.setSound(null);
                            builder.setPriority(NotificationCompat.PRIORITY_MAX);
                            builder.setVibrate(null);
                            builder.setContentIntent(openMainPIntent);
                            builder.setOnlyAlertOnce(false);

                            // Null when neither mode field is set, for example after closeView,
                            // and then nothing is posted.
                            RemoteViews remoteView = initNotifyView(finalBitmap);
                            if (remoteView == null)
                                return;
                            builder.setContent(remoteView);
                            builder.setCustomBigContentView(remoteView);

                            Notification notification = builder.build();

                            // Ongoing and no-clear, so the user cannot swipe it away; it goes only
                            // through closeView cancelling notifyId.
                            notification.flags |= Notification.FLAG_ONGOING_EVENT;
                            notification.flags |= Notification.FLAG_NO_CLEAR;
                            notification.sound = null;

                            notificationManager.notify(notifyId, notification);
                        });
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }).start();

    }

    /**
     * Builds the custom layout: the cover, two text lines chosen by mode, and four broadcast
     * buttons; it returns null when no album or music is loaded.
     */
    final RemoteViews initNotifyView(Bitmap avatar) {

        String packageName = bookPlayRela.getContext().getPackageName();

        RemoteViews remoteView = new RemoteViews(packageName, R.layout.view_notify_play);

        remoteView.setImageViewBitmap(R.id.img_notifyIcon, avatar);
        if (playingMusic != null) {
            remoteView.setTextViewText(R.id.txt_notifyMusicName, playingMusic.getTrackTitle());
            remoteView.setTextViewText(R.id.txt_notifyNickName, playingMusic.getTrackIntro());
        } else if (playingAlbum != null) {
            remoteView.setTextViewText(R.id.txt_notifyMusicName, xmPlayerManager.getPlayList().get(xmPlayerManager.getCurrentIndex()).getTrackTitle());
            remoteView.setTextViewText(R.id.txt_notifyNickName, playingAlbum.getAlbumTitle());
        } else {
            return null;
        }

        Intent playPreIntent = new Intent(bookPlayRela.getContext(), XMPlayerReceiver.class);
        // Tags the mode as "book" or "music", the strings that playNext(String) and
        // playPre(String, Context) compare against "music".
        playPreIntent.putExtra("BookeController", playingMusic == null ? "book" : "music");
        playPreIntent.setAction(PLAY_PRE);

        // Each button uses its own request code (1 to 4) along with its own action, so the four
        // PendingIntents stay separate.
        remoteView.setOnClickPendingIntent(R.id.playPreIv, PendingIntent.getBroadcast(bookPlayRela.getContext(), 1, playPreIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent playNextIntent = new Intent(bookPlayRela.getContext(), XMPlayerReceiver.class);
        playNextIntent.putExtra("BookeController", playingMusic == null ? "book" : "music");
        playNextIntent.setAction(PLAY_NEXT);
        remoteView.setOnClickPendingIntent(R.id.playNextIv, PendingIntent.getBroadcast(bookPlayRela.getContext(), 2, playNextIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent playPauseIntent = new Intent(bookPlayRela.getContext(), XMPlayerReceiver.class);
        playPauseIntent.putExtra("BookeController", playingMusic == null ? "book" : "music");
        playPauseIntent.setAction(PLAY_PAUSE);
        remoteView.setOnClickPendingIntent(R.id.playPauseIv, PendingIntent.getBroadcast(bookPlayRela.getContext(), 3, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent playPlayIntent = new Intent(bookPlayRela.getContext(), XMPlayerReceiver.class);
        playPlayIntent.putExtra("BookeController", playingMusic == null ? "book" : "music");
        playPlayIntent.setAction(PLAY_PLAY);
        remoteView.setOnClickPendingIntent(R.id.startPlayIv, PendingIntent.getBroadcast(bookPlayRela.getContext(), 4, playPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Only one of the pause and play buttons is visible, chosen by the `playing` flag as it
        // stands when the notification is built.
        if (playing) {
            remoteView.setViewVisibility(R.id.playPauseIv, View.VISIBLE);
            remoteView.setViewVisibility(R.id.startPlayIv, View.INVISIBLE);
        } else {
            remoteView.setViewVisibility(R.id.playPauseIv, View.INVISIBLE);
            remoteView.setViewVisibility(R.id.startPlayIv, View.VISIBLE);
        }

        return remoteView;
    }
}
