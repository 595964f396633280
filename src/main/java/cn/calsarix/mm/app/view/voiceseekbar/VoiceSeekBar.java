/*
 * Records a voice clip of up to 60 seconds in a chat input bar, showing the elapsed time on a seek
 * bar that the user cannot drag. The play button switches between startHandler, which pauses other
 * audio and starts or resumes an AudioRecorder, and pauseHandler, which pauses it and stores the
 * file path the recorder reports back. Once the recorder reports that it has started, a background
 * thread counts seconds into progress and posts UI updates through the Handler, and reaching 60
 * seconds pauses recording by itself. cancelRecord drops the recorder and resets progress, so the
 * next start builds a new recorder with a fresh file name. The host must set a VoiceBarListener
 * before any button is tapped, because its callbacks are called without a null check.
 */
package cn.calsarix.mm.app.view.voiceseekbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.ability.XiMaLaYaPlayer;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.utils.ButtonUtil;
import cn.calsarix.mm.app.utils.phoneutils.PhoneUtil;
import cn.calsarix.mm.app.view.voiceseekbar.audio.AudioRecorder;
import cn.calsarix.mm.app.view.voiceseekbar.audio.AudioRecorderBuilder;
import cn.calsarix.mm.kit.conversation.message.viewholder.AudioMessageContentViewHolder;
import cn.calsarix.mm.kit.voip.SingleVoipCallActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import java.io.File;

public class VoiceSeekBar extends RelativeLayout {
    private TextView timeTv;
    private SeekBar seekBar;
    private View contentView;
    private ImageView deleteIv, bofangIv;
    /**
     * Seconds recorded so far, from 0 to 60. The counter thread writes it and the UI thread reads
     * it; 0 means nothing has been recorded, which the delete button uses to choose between
     * deleting and switching to text input.
     */
    public int progress = 0;                     // 记录当前录音进度
    private VoiceBarListener voiceBarListener;
    public boolean isPause = true;               // 当前是否是暂停状态 默认开始未录音的时候暂停
    /**
     * Created on the thread that builds the view, so posts from the counter thread run there and
     * may touch widgets.
     */
    private Handler handler = new Handler();
    /**
     * The one-second counter. It is interrupted on pause and cancel so counting stops, and a new
     * one replaces it on each start.
     */
    private Thread thread;
    public AudioRecorder recorder;
    private String mFilePath;                    // 录音文件
    /**
     * Static, so it is shared by every instance; setVisibility sets it from visibility, not from
     * the recorder's state.
     */
    public static boolean isRecording;           // 是否正在录音
    private int startTries;                      // 录音连续启动失败的次数

    public VoiceSeekBar(Context context) {
        super(context);
        initView();
    }

    public VoiceSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VoiceSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setVoiceBarListener(VoiceBarListener voiceBarListener) {
        this.voiceBarListener = voiceBarListener;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 录音文件的路径
     * @return
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * 开始录音（已录满60秒时先重置）
     */
    public void start() {
        // A full 60-second clip is discarded first, and the recorder is set to null so
        // recordRestart builds a new one writing to a new file.
        if(progress == 60){
            cancelRecord();
        }
        startHandler();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        isRecording = false;
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.voice_seek_bar, null);
        deleteIv = contentView.findViewById(R.id.deleteIv);
        bofangIv = contentView.findViewById(R.id.bofangIv);
        timeTv = contentView.findViewById(R.id.timeTv);
        seekBar = contentView.findViewById(R.id.seekBar);
        // Returning true consumes every touch, so only setProgress from the counter moves the bar.
        seekBar.setOnTouchListener((v, event) -> true);
        addView(contentView);

        bofangIv.setOnClickListener((v)->{
            ButtonUtil.setUnenable(bofangIv);
            if (isPause) {                             // 当前暂停状态 点击后播放
                startHandler();
            } else {                                   // 播放状态 点击后暂停
                pauseHandler(false, false);
            }
        });

        deleteIv.setOnClickListener((v)-> {
            if (progress != 0) {                       // 表示录音了 提示是否删除
                delete();
            } else {                                   // 尚未录音 切换成文字输入状态
                pauseHandler(false, true);
                // The panel is shown right away, before any pause callback has run; if no recorder
                // exists, pauseHandler returns without doing anything.
                voiceBarListener.showInput();
            }
        });
    }

    private void startHandler() {
        // When canUse is false only a toast appears; nothing is recorded and no music is paused.
        if(!SingleVoipCallActivity.canUse){
            Toast.makeText(getContext(),"通话中",Toast.LENGTH_SHORT).show();
        }else{
            PhoneUtil.pauseMusic(getContext());
            recordRestart();
        }
    }

    private void recordRestart() {
        // The recorder is kept across pauses, so resuming appends to the same clip. A new one is
        // built only on the first start or after cancelRecord.
        if (recorder == null) {
            recorder = AudioRecorderBuilder.with(getContext())
                    .fileName(getNextFileName())                                         // 录音文件的位置
                    .config(AudioRecorder.MediaRecorderConfig.DEFAULT)
                    .loggable()
                    .build();
        }

        // Stops a chat audio message that may be playing, so it is not picked up by the
        // microphone.
        if(AudioMessageContentViewHolder.audioMessageContentViewHolder!=null){
            AudioMessageContentViewHolder.audioMessageContentViewHolder.cancel();
        }
        recorder.start(new AudioRecorder.OnStartListener() {
            @Override
            public void onStarted() {
               ((Activity)getContext()).runOnUiThread(()-> {
                    // The callback may arrive off the UI thread, so widget work is moved to it;
                    // this needs the view's context to be an Activity.
                    isPause = false;
                    startTries = 0;
                    Glide.with(getContext()).load(R.mipmap.zanting1).into(bofangIv);
                    Glide.with(getContext()).load(R.mipmap.shanchuyuyin).into(deleteIv);

                    voiceBarListener.onstart();

                    // 计时线程 每秒记录录音时间 通过handler刷新 seekbar的进度
                    if(thread!=null){
                        // Stopping the old counter keeps two threads from both incrementing
                        // progress.
                        thread.interrupt();
                    }
                     thread = new Thread(()-> {
                        try {
                            // The loop continues from the current value, so after resuming at 12
                            // it counts 13, 14 and so on, and the total stays capped at 60 across
                            // pauses.
                            while (progress < 60) {                                 // 最多录音60s
                                Thread.sleep(1000);
                                progress++;                                         // 录音时间 每隔一秒更新
                                handler.post(() -> {
                                    seekBar.setProgress(progress);
                                    // Pads single digits: 7 shows as "0:07" and 42 as "0:42".
                                    timeTv.setText("0:" + (progress > 9 ? progress : "0" + progress));   // 跟随进度变化
                                });
                            }
                            // Reached only when the loop ends normally; an interrupt from pause or
                            // cancel jumps to the catch instead.
                            if (progress == 60) {                                   // 如果变成了60秒 那么自动暂停录音
                                handler.post(() -> {
                                    seekBar.setProgress(progress);                   // 录音达到最大值
                                    timeTv.setText("1:00");
                                    // Keeps the clip, with no send and no cancel; a later start()
                                    // sees 60 and resets it.
                                    pauseHandler(false, false);
                                });
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    });
                     thread.start();
                });
            }
            @Override
            public void onException(Exception e) {
                e.printStackTrace();
                // A failed start is retried after 200 ms, up to 5 times; then the user is told,
                // and a tap on the play button tries again.
                if (++startTries > 5) {
                    startTries = 0;
                    Toast.makeText(getContext(), "录音失败,请检查麦克风", Toast.LENGTH_SHORT).show();
                    return;
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordRestart();
                    }
                },200);
            }
        });
    }

    /**
     * 暂停录音
     * @param isSend           是否发送语音
     * @param isCancel         是否取消录音
     */
    public void pauseHandler(boolean isSend, boolean isCancel) {
        if(recorder==null){
            return;
        }
        // Undoes the music pause made in startHandler.
        PhoneUtil.resetMusic(getContext());
        recorder.pause(new AudioRecorder.OnPauseListener() {
            @Override
            public void onPaused(String filePath) {
                ((Activity)getContext()).runOnUiThread(()-> {
                    Glide.with(getContext()).load(R.mipmap.bofang3).into(bofangIv);
                    // getFilePath therefore returns a current path only after a pause callback has
                    // completed.
                    mFilePath = filePath;                              // 录音文件的地址
                    isPause = true;
                    // progress keeps its value here, so a later resume continues the count.
                    if (thread != null) {
                        thread.interrupt();
                    }
                    if (isSend) {                                       // 发送语音状态
                        // Runs after mFilePath is set, so the listener can read getFilePath.
                        voiceBarListener.send();
                    }
                    if (isCancel) {                                     // 取消状态
                        // Checked after the send, so when both flags are true the listener sees
                        // the clip before it is reset.
                        cancelRecord();
                    }
                });
            }
            // A failed pause leaves isPause, the icons and the counter as they were.
            @Override
            public void onException(Exception e) {
            }
        });
    }

    /**
     * 是否需要删除当前录制声音
     */
    private void delete() {
        if (progress == 0) {
            Toast.makeText(getContext(), "尚未开始录音", Toast.LENGTH_LONG).show();
            return;
        } else {
            new MaterialDialog.Builder(getContext())
                    .content("确认删除录音?")
                    .negativeText("取消")
                    .positiveText("确认")
                    .onPositive((dialog, which) -> {
                        Glide.with(getContext()).load(R.mipmap.bofang3).into(bofangIv);                // 暂停的状态 显示播放按钮
                        // A paused recorder can be cancelled at once; a running one is paused
                        // first, and cancelRecord then runs inside the pause callback.
                        if (isPause) {                                          // 如果在pause状态下
                            cancelRecord();
                        } else {
                            pauseHandler(false, true);
                        }
                    })
                    .build().show();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding the bar lets the other players resume, and showing it stops them before recording
        // can begin.
        if(visibility!=View.VISIBLE){
            isRecording = false;
            XiMaLaYaPlayer.getInstance().notifyReplay();
            DaoAudioController.getInstance().resetXiaoDao();
        }else{
            isRecording = true;
            DaoAudioController.getInstance().stopXiaoDao(null);
            XiMaLaYaPlayer.getInstance().pause();
        }
        super.setVisibility(visibility);
    }

    // 取消录音 重置进度和按钮
    public void cancelRecord() {
        // Progress drops to 0 here, so a counter that is still running would continue from zero
        // until its interrupt arrives.
        if (thread != null) {
            thread.interrupt();
        }
        progress = 0;
        seekBar.setProgress(progress);
        timeTv.setText("0:00");
        Glide.with(getContext()).load(R.mipmap.jianpan).into(deleteIv);
        Glide.with(getContext()).load(R.mipmap.bofang3).into(bofangIv);
        if(recorder!=null) {
            // Setting the recorder to null makes the next recordRestart build a new recorder with
            // a new file name.
            recorder.cancel();
            recorder = null;
        }
        isPause = true;
    }

    private String getNextFileName() {
        // The millisecond timestamp gives each recorder its own file in the public Music
        // directory.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()
                + File.separator + "record" + System.currentTimeMillis() + ".mp3";
    }

    /**
     * The bar calls onstart each time recording starts, send after a pause with the clip ready,
     * and showInput when the user leaves without a recording.
     */
    public interface VoiceBarListener {
        void send();               // 语音发送监听
        void onstart();
        void showInput();          // 文字输入监听
    }
}
