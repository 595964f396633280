/*
 * Shows one video post as a full-screen item with its author, text and counters. initView inflates
 * the layout and reads the stored user id and token, and setView fills in the post and wires the
 * click handlers. The host supplies a PLVideoView through setVideoView before calling start. start
 * plays the post's video in a loop, reports a play once per view, and runs a 100 ms polling task
 * that moves the progress bar, while stop and cancel halt playback and show the cover image again.
 * Like, comment, play and forward reports post to the server, and on a zero result code they
 * update the Dynamic in place and hand it to the hosting activity's refresh.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.mine.MyDynamicActivity;
import cn.calsarix.mm.app.model.Discuss;
import cn.calsarix.mm.app.model.Dynamic;
import cn.calsarix.mm.app.utils.MesureScreen;
import cn.calsarix.mm.app.view.LoadingImageView;
import cn.calsarix.mm.app.view.circleview.CircleImageView;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.DataResult;
import cn.calsarix.mm.kit.net.base.StatusResult;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.nanchen.compresshelper.StringUtil;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class DynamicPlayView extends RelativeLayout {

    /**
     * When true, start skips reporting the play to the server.
     */
    public boolean isSelf=false;
    private Dynamic dynamic;
    /**
     * Static, so the token, like id and discuss, is shared by every instance and overwritten by
     * each initView.
     */
    private static String token;
    private ProgressBar progressBar;
    private ImageView fullIv;
    private RelativeLayout playReal;
    private CircleImageView userHeadIv;
    private TextView nameTv, createTimeTv,contentTv, discusCountTv, supporCountTv, completeTv, turnTv;
    /**
     * Comment being replied to, where null means a new comment on the post itself; set by
     * onDisscussClick, cleared after a successful submit, by bottomClear, and by bottomReset when
     * the comment list is hidden.
     */
    private static Discuss discuss;
    private PLVideoView videoView;
    private ImageView pauseIv;
    private EditText dicussBtn;
    private DiscussView discussViw;
    private LinearLayout showDynaView;
    private LinearLayout thumbLinear, bottomLinear, linearClickBar;
    private ImageView thumbIv;
    private static String id;
    private LoadingImageView loadingIv;
    /**
     * 点击评论
     */
    View.OnClickListener discussAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the comment list, hides the post details and switches the bottom bar to its
            // white input form.
            discussViw.showView(0);
            showDynaView.setVisibility(GONE);
            bottomDissGussShow();
        }
    };

    public DiscussView getDiscussViw() {
        return discussViw;
    }

    /**
     * Set once buffering first ends; nothing in this class sets it back to false.
     */
    public boolean canScrol=false;
    PLOnInfoListener onInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int whatInfo, int extra) {
            // While the loading indicator is visible, startStop ignores taps.
            if (whatInfo == PLOnInfoListener.MEDIA_INFO_BUFFERING_START) {
                loadingIv.setVisibility(VISIBLE);
            }
            // After buffering ends the cover image is removed so the video shows through.
            if (whatInfo == PLOnInfoListener.MEDIA_INFO_BUFFERING_END) {
                canScrol=true;
                loadingIv.setVisibility(INVISIBLE);
                fullIv.setVisibility(GONE);
            }
        }
    };
    /**
     * 点击头像
     */
    View.OnClickListener userHeadAction = view -> {
        // Inside DynamicPlayActivity a tap opens the author's page with startType 2 and request
        // code 10; in any other host it just finishes the activity.
        if (getContext() instanceof DynamicPlayActivity) {
            Intent intent = new Intent(getContext(), MyDynamicActivity.class);
            intent.putExtra("startType", 2);
            intent.putExtra("userId", dynamic.getUser_id());
            ((Activity) getContext()).startActivityForResult(intent, 10);
        } else {
            ((Activity) getContext()).finish();
        }
    };
    /**
     * 分享成功，增加转发次数
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Only a completed share counts as a forward; errors and cancels do nothing.
            sendTurn();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };
    View.OnClickListener turnTvAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareVideo(dynamic.getViopath());
        }
    };
    View.OnClickListener zanAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A null or "0" thumbs_up means not yet liked, so the tap likes; any other value
            // unlikes.
            String path = (dynamic.getThumbs_up() == null || dynamic.getThumbs_up().equals("0")) ? "https://api.example:8888/dynamics/dynamicsthumbsup" : "https://api.example:8888/dynamics/dynamicsthumbsdown";
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("userid", id);
            params.put("id", dynamic.getId());
            // Disabled until the reply arrives so a second tap cannot send another request
            // meanwhile; both callbacks enable it again.
            thumbLinear.setEnabled(false);
            OKHttpHelper.post(path, params, new SimpleCallback<StatusResult>() {
                @Override
                public void onUiSuccess(StatusResult serverResponse) {
                    thumbLinear.setEnabled(true);
                    if (serverResponse.getCode() == 0) {
                        // Local state flips only after the server accepts; e.g. an unliked post
                        // with 5 likes becomes "1" and 6, and the next accepted tap returns it to
                        // "0" and 5.
                        if (dynamic.getThumbs_up() == null || dynamic.getThumbs_up().equals("0")) {
                            dynamic.setThumbs_up("1");
                            dynamic.setThumbup_number(dynamic.getThumbup_number() + 1);
                        } else {
                            dynamic.setThumbs_up("0");
                            dynamic.setThumbup_number(dynamic.getThumbup_number() - 1);
                        }
                        uploadZanView();
                    } else {
                        // A nonzero code leaves the like state untouched and shows the code.
                        Toast.makeText(getContext(), "点赞失败" + serverResponse.getCode(), Toast.LENGTH_SHORT).show();

                    }

                }

                @Override
                public void onUiFailure(int code, String msg) {
                    thumbLinear.setEnabled(true);
                    Toast.makeText(getContext(), "点赞失败,请检查网络" + code, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    /**
     * Every method only prints an empty line and isShowing reports false, so this controller
     * displays nothing.
     */
    private IMediaController mediaController=new IMediaController() {
        @Override
        public void setMediaPlayer(IMediaController.MediaPlayerControl mediaPlayerControl) {
            System.out.println();
        }

        @Override
        public void show() {
            System.out.println();
        }

        @Override
        public void show(int i) {
            System.out.println();
        }

        @Override
        public void hide() {
            System.out.println();
        }

        @Override
        public boolean isShowing() {
            System.out.println();
            return false;
        }

        @Override
        public void setEnabled(boolean b) {
            System.out.println();
        }

        @Override
        public void setAnchorView(View view) {
            System.out.println();
        }
    };

    /**
     * 完成
     */
    View.OnClickListener completeAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty box stops here with a message; nothing is sent.
            if (dicussBtn.getText().toString().length() == 0) {
                Toast.makeText(getContext(), "未输入评论内容", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("userid", id);
            // cid is the comment replied to, or "0" for a comment on the post itself.
            params.put("cid", discuss == null ? "0" : discuss.getId());
            params.put("content", dicussBtn.getText().toString());
            params.put("user_dynamics_id", dynamic.getId());
            // numid names the thread's top comment: a reply to a comment whose num_id is "0" sends
            // that comment's id, a reply deeper down reuses its num_id, and a new comment sends
            // "0".
            params.put("numid", discuss != null ? (discuss.getNum_id().equals("0") ? discuss.getId() : discuss.getNum_id()) : "0");

            OKHttpHelper.post("https://api.example:8888/dynamics/dynamicscommentadd", params, new SimpleCallback<DataResult>() {
                @Override
                public void onUiSuccess(DataResult dataResult) {
                    if (dataResult.getCode() == 0) {
                        Toast.makeText(getContext(), "提交成功", Toast.LENGTH_SHORT).show();
                        dicussBtn.setText("");
                        discuss = null;
                        // The result is parsed as the new Discuss and appended to the list.
                        final Discuss newDiscuss = new Gson().fromJson(dataResult.getResult(), Discuss.class);
                        discussViw.addDissCuss(newDiscuss);
                        // Passes the post's current comment_number back in, which redraws the
                        // counter and refreshes the host.
                        resetDiscussCount(dynamic.getComment_number());
                        bottomReset();
                    } else {
                        Toast.makeText(getContext(), "提交失败" + dataResult.getCode(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onUiFailure(int code, String msg) {
                    Toast.makeText(getContext(), msg + code, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Binds the post before initView runs, so initView loads its cover and calls setView.
     */
    public DynamicPlayView(Context context, Dynamic dynamic) {
        super(context);
        this.dynamic = dynamic;
        initView();
    }

    public DynamicPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DynamicPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated with no parent, then added as this layout's child.
        View viewRoot = LayoutInflater.from(getContext()).inflate(R.layout.view_dynamic_play_view, null);
        playReal = viewRoot.findViewById(R.id.playReal);
        progressBar = viewRoot.findViewById(R.id.progressBar);
        userHeadIv = viewRoot.findViewById(R.id.userHeadIv);
        nameTv = viewRoot.findViewById(R.id.nameTv);
        contentTv = viewRoot.findViewById(R.id.contentTv);
        discusCountTv = viewRoot.findViewById(R.id.discusCountTv);
        supporCountTv = viewRoot.findViewById(R.id.supporCountTv);
        turnTv = viewRoot.findViewById(R.id.turnTv);
        dicussBtn = viewRoot.findViewById(R.id.dicussBtn);
        bottomLinear = viewRoot.findViewById(R.id.bottomLinear);
        linearClickBar = viewRoot.findViewById(R.id.linearClickBar);
        showDynaView = viewRoot.findViewById(R.id.showDynaView);
        completeTv = viewRoot.findViewById(R.id.completeTv);
        discussViw = viewRoot.findViewById(R.id.discussView);
        createTimeTv = viewRoot.findViewById(R.id.createTimeTv);
        thumbIv = viewRoot.findViewById(R.id.thumbIv);
        fullIv = viewRoot.findViewById(R.id.fullIv);
        thumbLinear = viewRoot.findViewById(R.id.thumbLinear);
        loadingIv = viewRoot.findViewById(R.id.loadingIv);
        pauseIv = viewRoot.findViewById(R.id.pauseIv);
        playReal.bringChildToFront(fullIv);
        addView(viewRoot);
        // User id and token come from the "config" preferences; a missing key gives null, which is
        // sent as is.
        SharedPreferences sp = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        id = sp.getString("id", null);
        token = sp.getString("token", null);
        // A view inflated from a layout has no video until setView is given one.
        if (dynamic != null) {
            Glide.with(getContext()).load(dynamic.getImgpath()).into(fullIv);
            setView(dynamic);
        }
        // Tapping the video area toggles play and pause.
        playReal.setOnClickListener(view -> {
            startStop();
        });
    }

    /**
     * start sets it true, stop and cancel set it false, and startStop flips it.
     */
    private boolean isPlaying=false;

    public void startStop() {
        // Does nothing before setVideoView has supplied a player.
        if (videoView != null) {
            if (loadingIv.getVisibility()==VISIBLE) return;
            if (!isPlaying) {
                isPlaying=true;
                pauseIv.setVisibility(GONE);
                videoView.start();
            } else {
                isPlaying=false;
                pauseIv.setVisibility(VISIBLE);
                videoView.pause();
            }
        }
    }

    public void removeVideoView(PLVideoView videoView) {
        playReal.removeView(videoView);
    }

    /**
     * Must come before start, pause, restart and onPause, which use videoView without a null
     * check.
     */
    public void setVideoView(PLVideoView videoView) {
        this.videoView = videoView;
        playReal.addView(this.videoView);
    }

    private boolean hasPlayed = false;

    public void start() {
        // Clears any earlier playback and polling task first, so a second start does not leave two
        // progress tasks posted.
        cancel();
        pauseIv.setVisibility(GONE);
        videoView.setDisplayAspectRatio(1);
        videoView.setVideoURI(Uri.parse(dynamic.getViopath()));
        videoView.setLooping(true);
        videoView.setMediaController(mediaController);
        videoView.setOnInfoListener(onInfoListener);
        videoView.setOnErrorListener(errorCode -> {
            return false;
        });
        videoView.start();
        // Starts the progress loop; the task reposts itself every 100 ms until stop or cancel
        // removes it.
        handler.postDelayed(run, 100);
        //只在首次播放时上报播放次数
        if (!hasPlayed && !isSelf) {
            // hasPlayed is per instance, so each view reports at most once.
            hasPlayed = true;
            sendPlay();
        }
        isPlaying=true;
    }

    /**
     * On success adds one to play_number and hands the post to the host's refresh; failures are
     * ignored.
     */
    private void sendPlay() {
        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("userid", id);
        param.put("id", dynamic.getId());
        OKHttpHelper.post("https://api.example:8888/dynamics/playaddnum", param, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult statusResult) {
                if (statusResult.getCode() == 0) {
                    dynamic.setPlay_number(dynamic.getPlay_number() + 1);
                    // A host other than DynamicPlayActivity must be a DynamicPlay2Activity or the
                    // cast throws; resetDiscussCount and uploadZanView follow the same rule.
                    if (getContext() instanceof DynamicPlayActivity) {
                        ((DynamicPlayActivity) getContext()).refresh(dynamic);
                    } else {
                        ((DynamicPlay2Activity) getContext()).refresh(dynamic);
                    }
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {

            }
        });
    }

    public void pause() {
        videoView.pause();
    }

    /**
     * Resumes the player and hides the pause icon without changing isPlaying.
     */
    public void restart() {
        videoView.start();
        pauseIv.setVisibility(View.GONE);
    }

    public void onPause() {
        videoView.pause();
    }

    /**
     * Unlike cancel, also pauses first, clears focus from the comment box and hides the loading
     * indicator; both show the cover again and remove the progress task.
     */
    public void stop() {
        if (videoView != null) {
            pauseIv.setVisibility(GONE);
            isPlaying=false;
            fullIv.setVisibility(VISIBLE);
            videoView.pause();
            videoView.stopPlayback();
            handler.removeCallbacks(run);
            dicussBtn.clearFocus();
            loadingIv.setVisibility(INVISIBLE);
        }
    }

    public void cancel() {
        if (videoView != null) {
            isPlaying=false;
            fullIv.setVisibility(VISIBLE);
            pauseIv.setVisibility(GONE);
            videoView.stopPlayback();
            handler.removeCallbacks(run);
        }
    }

    /**
     * Replaces the post, redraws author, text and counters, and registers the handlers;
     * uploadZanView then draws the like icon and count and calls the host's refresh.
     */
    public void setView(Dynamic dynamic) {
        this.dynamic = dynamic;
        RequestOptions option = new RequestOptions();
        option.placeholder(R.mipmap.default_header);
        option.error(R.mipmap.default_header);
        Glide.with(this).load(dynamic.get_portrait()).apply(option).into(userHeadIv);
        contentTv.setText(dynamic.getContent());
        nameTv.setText(dynamic.get_display_name());
        discusCountTv.setText(dynamic.getComment_number() + "");
        turnTv.setText(dynamic.getTranspond_number() + "");
        createTimeTv.setText("" + dynamic.getTime());
        discussViw.setDiscussViewAciton(new DiscussView.DiscussViewAciton() {
            @Override
            public void onDisscussClick(Discuss dis) {
                // Remembers the comment being answered, focuses the box and raises the keyboard,
                // with a hint naming the person replied to.
                discuss = dis;
                dicussBtn.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null)
                    inputManager.showSoftInput(dicussBtn, 0);
                dicussBtn.setHint("回复：" + dis.getSend_display_name());
            }

            @Override
            public void onDismiss() {
                // Closing the comment list shows the post details again and restores the bottom
                // bar.
                showDynaView.setVisibility(VISIBLE);
                bottomReset();
            }
        });
        discussViw.setData(dynamic);
        discusCountTv.setOnClickListener(discussAction);
        thumbLinear.setOnClickListener(zanAction);
        completeTv.setOnClickListener(completeAction);
        turnTv.setOnClickListener(turnTvAction);
        userHeadIv.setOnClickListener(userHeadAction);
        uploadZanView();
    }

    private void shareVideo(String url) {
        // The cover is fetched on a worker thread because Glide's get blocks; the share itself
        // runs back on the UI thread.
        new Thread(() -> {
            File file = null;
            try {
                file = Glide.with(getContext())
                        .load(dynamic.getImgpath())
                        .downloadOnly(200, 200)
                        .get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Holds null when the download threw.
            final File finalFile = file;
            ((Activity) getContext()).runOnUiThread(() -> {

                //初始化分享的视频
                UMImage image = new UMImage(getContext(), finalFile);
                UMVideo video = new UMVideo(url);
                video.setTitle(dynamic.get_display_name() + "的视频");//标题
                video.setThumb(image);  //缩略图
                video.setDescription(StringUtil.isEmpty(dynamic.getContent()) ? "" : dynamic.getContent()); //描述

                // Shares to WeChat only; shareListener counts a forward when it completes.
                new ShareAction((Activity) getContext())
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(video)
                        .setCallback(shareListener)
                        .share();
            });
        }).start();

    }

    private void sendTurn() {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", id);
        params.put("id", dynamic.getId());
        params.put("location", "2");
        OKHttpHelper.post("https://api.example:8888/dynamics/forwardaddnum", params, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult statusResult) {
                // Only a zero code bumps the local forward count and its label.
                if (statusResult.getCode() == 0) {
                    dynamic.setTranspond_number(dynamic.getTranspond_number() + 1);
                    turnTv.setText(dynamic.getTranspond_number() + "");
                }

            }

            @Override
            public void onUiFailure(int code, String msg) {

            }
        });
    }

    /**
     * 点击评论
     */
    private void bottomDissGussShow() {
        // Switches to the white input bar with 10 dp bottom padding and the done button in place
        // of the click bar.
        bottomLinear.setPadding(0, 0, 0, MesureScreen.dip2px(getContext(), 10));
        linearClickBar.setVisibility(View.GONE);
        completeTv.setVisibility(View.VISIBLE);
        bottomLinear.setBackgroundColor(0xffffffff);
        dicussBtn.setHintTextColor(Color.parseColor("#999999"));
        dicussBtn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text over 100 characters is cut to the first 100 with the cursor at the end;
                // e.g. pasting 120 leaves 100 and a message, and the nested call from setText sees
                // 100 and does nothing.
                if (s.length() > 100) {
                    dicussBtn.setText(s.subSequence(0, 100));
                    dicussBtn.setSelection(100);
                    Toast.makeText(getContext(), "最多输入100个字符", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Resets margins, the 10 dp padding and the default hint, and always hides the keyboard; only
     * while the comment list is hidden does it also return to the translucent click bar and drop
     * the reply target.
     */
    public void bottomReset() {
        LayoutParams layoutParams = (LayoutParams) bottomLinear.getLayoutParams();
        layoutParams.setMargins(0, layoutParams.topMargin, 0, 0);
        bottomLinear.setPadding(0, 0, 0, MesureScreen.dip2px(getContext(), 10));
        bottomLinear.setLayoutParams(layoutParams);
        dicussBtn.setHint("说点什么吧...");
        if (discussViw.getVisibility() != View.VISIBLE) {
            bottomLinear.setBackgroundResource(R.drawable.dynamic_play_bottom_back);
            linearClickBar.setVisibility(View.VISIBLE);
            completeTv.setVisibility(View.GONE);
            dicussBtn.setHintTextColor(Color.parseColor("#ffffff"));
            discuss = null;
        }
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(dicussBtn.getWindowToken(), 0);
    }

    /**
     * Unlike bottomReset, always closes the comment list, empties the text and returns to the
     * click bar.
     */
    public void bottomClear() {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(dicussBtn.getWindowToken(), 0);
        discussViw.dissMissView();
        LayoutParams layoutParams = (LayoutParams) bottomLinear.getLayoutParams();
        layoutParams.setMargins(0, layoutParams.topMargin, 0, 0);
        bottomLinear.setPadding(0, 0, 0, MesureScreen.dip2px(getContext(), 10));
        bottomLinear.setLayoutParams(layoutParams);
        dicussBtn.setText("");
        dicussBtn.setHint("说点什么吧...");
        bottomLinear.setBackgroundResource(R.drawable.dynamic_play_bottom_back);
        linearClickBar.setVisibility(View.VISIBLE);
        completeTv.setVisibility(View.GONE);
        dicussBtn.setHintTextColor(Color.parseColor("#ffffff"));
        discuss = null;
    }

    public void bottomWhenInput(int height) {
        // The caller's height goes straight into the bottom padding, in pixels.
        bottomLinear.setPadding(0, 0, 0, height);
        bottomLinear.setBackgroundColor(0xffffffff);
        linearClickBar.setVisibility(View.GONE);
        completeTv.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the count on the post, redraws it and passes the post to the host's refresh.
     */
    public void resetDiscussCount(int count) {
        dynamic.setComment_number(count);
        discusCountTv.setText(dynamic.getComment_number() + "");
        if (getContext() instanceof DynamicPlayActivity) {
            ((DynamicPlayActivity) getContext()).refresh(dynamic);
        } else {
            ((DynamicPlay2Activity) getContext()).refresh(dynamic);
        }
    }

    private void uploadZanView() {
        // Same null-or-"0" rule as zanAction decides which icon shows.
        if (dynamic.getThumbs_up() == null || dynamic.getThumbs_up().equals("0")) {
            Glide.with(this).load(R.mipmap.xihuan_m).into(thumbIv);
        } else {
            Glide.with(this).load(R.mipmap.is_zan).into(thumbIv);
        }
        supporCountTv.setText(dynamic.getThumbup_number() + "");
        if (getContext() instanceof DynamicPlayActivity) {
            ((DynamicPlayActivity) getContext()).refresh(dynamic);
        } else {
            ((DynamicPlay2Activity) getContext()).refresh(dynamic);
        }
    }


    /**
     * Bound to the looper of the thread that builds the view, where run executes.
     */
    private Handler handler = new Handler();


    private Runnable run = new Runnable() {
        int buffer;
        int currentPosition;
        int duration;

        @Override
        public void run() {
            currentPosition = (int) (videoView.getCurrentPosition());
            duration = (int) videoView.getDuration();

            // Before the video is prepared its duration is 0: the task only looks again later.
            if (duration == 0) {
                handler.postDelayed(run, 100);
                return;
            }

            // Position as a percentage of duration; e.g. 15000 ms into 60000 ms sets 25. The int
            // product stays in range while the position is under 21,474,836 ms.
            progressBar.setProgress(currentPosition * 100 / duration);
            buffer = videoView.getBufferPercentage();
            handler.postDelayed(run, 100);
        }
    };
}
