/*
 * Shows a voice message as a duration label and a seek bar whose range is the clip length in
 * milliseconds. It drives playback through the conversation view model, the shared
 * AudioPlayManager and AudioController. A click on either play icon picks one of four actions:
 * pause, resume, play from zero, or download the file when it is absent. start cancels any other
 * holder registered with AudioController and begins playback from playProgress rounded down to
 * whole seconds. It then launches a ticker thread that adds 100 ms per tick and posts seek bar
 * updates back through the handler. When the count reaches the clip length, the holder resets
 * itself and calls playNext, which starts the next received audio holder currently laid out in the
 * list.
 */
package cn.calsarix.mm.kit.conversation.message.viewholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.view.voiceseekbar.VoiceSeekBar;
import cn.calsarix.mm.kit.annotation.EnableContextMenu;
import cn.calsarix.mm.kit.annotation.MessageContentType;
import cn.calsarix.mm.kit.annotation.ReceiveLayoutRes;
import cn.calsarix.mm.kit.annotation.SendLayoutRes;
import cn.calsarix.mm.kit.audio.AudioPlayManager;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.calsarix.mm.kit.conversation.ConversationMessageAdapter;
import cn.calsarix.mm.kit.conversation.message.model.UiMessage;
import cn.calsarix.mm.kit.conversation.message.viewholder.controller.AudioController;
import cn.wildfirechat.message.SoundMessageContent;
import cn.wildfirechat.message.core.MessageDirection;
import cn.wildfirechat.message.core.MessageStatus;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 音频消息 viewHolder
 */

@EnableContextMenu
@MessageContentType(SoundMessageContent.class)
@ReceiveLayoutRes(resId = R.layout.conversation_item_audio_receive)
@SendLayoutRes(resId = R.layout.conversation_item_audio_send)
public class AudioMessageContentViewHolder extends MediaMessageContentViewHolder {
    @Bind(R.id.durationTextView)
    TextView durationTextView;
    @Nullable
    @Bind(R.id.playStatusIndicator)
    View playStatusIndicator;

    @Bind(R.id.seekBar)
    SeekBar seekBar;

    /**
     * Ticker thread for the running clip. startHander replaces it, and stopHandler, cancel and
     * destroy interrupt it.
     */
    private Thread thread;

    /**
     * Playback position in milliseconds. The ticker thread, the seek bar listener and start all
     * write it.
     */
    private int playProgress = 0;

    // 语音长度
    private int longOfMsg;

    /**
     * Tells a click whether to call restart (paused) or to play from zero. pause sets it, and
     * start, restart, cancel and onViewRecycled clear it.
     */
    private boolean isPause = false;

    /**
     * Bound to the looper of the thread that builds the holder, so the ticker's posts touch the
     * seek bar on that thread.
     */
    private Handler handler = new Handler();

    /**
     * The hosting activity. playNext casts it to ConversationActivity and cancel casts it to
     * Activity.
     */
    private Context context;

    private long time;

    /**
     * Found with plain findViewById, so they are null when the inflated layout lacks them; every
     * use checks for null first.
     */
    private ImageView stopStartSendIv, stopStartReceiveIv;

    /**
     * Holder that most recently called start. cancel clears it.
     */
    public static AudioMessageContentViewHolder audioMessageContentViewHolder;

    public AudioMessageContentViewHolder(FragmentActivity fragmentActivity, RecyclerView.Adapter adapter, View itemView) {
        super(fragmentActivity, adapter, itemView);
        this.context = fragmentActivity;
        stopStartSendIv = itemView.findViewById(R.id.stopStartSendIv);
        stopStartReceiveIv = itemView.findViewById(R.id.stopStartReceiveIv);
    }

    @Override
    public void onBind(UiMessage message) {
        super.onBind(message);
        // The content duration is in whole seconds; for example 7 becomes 7000 ms and the label
        // reads 7''.
        longOfMsg = 1000 * ((SoundMessageContent) message.message.content).getDuration();
        durationTextView.setText((longOfMsg / 1000) + "''");
        if (message.message.direction == MessageDirection.Receive) {
            // On received clips the indicator marks a message not yet played.
            if (message.message.status != MessageStatus.Played) {
                playStatusIndicator.setVisibility(View.VISIBLE);
            } else {
                playStatusIndicator.setVisibility(View.GONE);
            }
        }
        // A progress of 100 is consumed as a one-shot autoplay request and reset to 0 so a later
        // rebind does not replay it. The post defers start until after this bind, so setMax below
        // has already run.
        if (message.progress == 100) {
            message.progress = 0;
            itemView.post(() -> {
                playProgress = 0;
                start();
            });

        }
        // The maximum is in milliseconds so seek bar progress and playProgress share units.
        seekBar.setMax(longOfMsg);
        //当用户拖动进度条时需要回调的监听事件
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb starts playback again from the position onProgressChanged
                // stored.
                start();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also fires for the ticker's own setProgress calls, so playProgress always
                // mirrors the bar.
                playProgress = progress;
            }
        });

        if (stopStartSendIv != null) {
            stopStartSendIv.setOnClickListener(sendView -> {
                File file = conversationViewModel.mediaMessageContentFile(message);
                if (file == null) {
                    return;
                }
                if (file.exists()) {
                    // A click while playing and not paused pauses. A click while paused resumes.
                    // Any other click plays from zero.
                    if (message.isPlaying && !isPause) {
                        pause();
                    } else {
                        if (isPause) {
                            restart();
                        } else {
                            playProgress = 0;
                            start();
                        }
                    }
                } else {
                    // While a download is already running, further clicks are ignored instead of
                    // starting another.
                    if (message.isDownloading) {
                        return;
                    }
                    conversationViewModel.downloadMedia(message, file);
                }
            });
        }

        if (stopStartReceiveIv != null) {
            stopStartReceiveIv.setOnClickListener(receiveView -> praseStart());
        }
    }


    // 播放操作
    private void praseStart() {

        // Same decision as the send icon's click handler. playNext also calls it on the following
        // holder, so auto-advance behaves like a tap.
        File file = conversationViewModel.mediaMessageContentFile(message);
        if (file == null) {
            return;
        }
        if (file.exists()) {
            if (message.isPlaying && !isPause) {
                pause();
            } else {
                if (isPause) {
                    restart();
                } else {
                    playProgress = 0;
                    start();
                }
            }
        } else {
            if (message.isDownloading) {
                return;
            }
            conversationViewModel.downloadMedia(message, file);
        }
    }

    /**
     * 播放下一个
     */
    private void playNext() {
        RecyclerView recyclerView = ((ConversationActivity) context).getRecyclerView();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        List<UiMessage> messages = ((ConversationMessageAdapter) adapter).getMessages();
        List<AudioMessageContentViewHolder> viewHolders = new ArrayList<>();
        // findViewHolderForAdapterPosition returns null for rows not laid out, so only on-screen
        // received audio holders are gathered.
        for (int index = 0; index < messages.size(); index++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
            if (viewHolder instanceof AudioMessageContentViewHolder && messages.get(index).message.direction == MessageDirection.Receive) {
                viewHolders.add((AudioMessageContentViewHolder) viewHolder);
            }
        }
        // Starts the holder right after this one. A sent clip is not in the list, so nothing
        // follows it; the last received holder also has no successor.
        for (int i = 0; i < viewHolders.size(); i++) {
            if (viewHolders.get(i).equals(this)) {
                if (viewHolders.size() > i + 1) {
                    viewHolders.get(i + 1).praseStart();
                }
            }
        }
    }

    /**
     * 暂停
     */
    private void pause() {
        // playProgress is kept, so the ticker restart creates continues counting from the paused
        // position.
        isPause = true;
        conversationViewModel.pauseAudio();
        stopHandler();
    }

    /**
     * 重新开始播放
     */
    private void restart() {
        isPause = false;
        conversationViewModel.restartAudio();
        // The old ticker is stopped before a new one starts; otherwise two threads would each add
        // 100 ms per tick.
        stopHandler();
        startHander();
    }

    /**
     * 开始播放
     */
    private void start() {
        // While a recording is in progress, playback is refused and the bar is reset to zero.
        if (VoiceSeekBar.isRecording) {
            Toast.makeText(context, "录音中,无法播放录音", Toast.LENGTH_SHORT).show();
            playProgress = 0;
            seekBar.setProgress(playProgress);
            return;
        }

        // Only one holder plays at a time: a different registered holder is cancelled so its
        // ticker and icons stop.
        if (AudioController.getInstance().getAudioMessageContentViewHolder() != null && !AudioController.getInstance().getAudioMessageContentViewHolder().equals(this)) {
            AudioController.getInstance().getAudioMessageContentViewHolder().cancel();
        }
        AudioController.getInstance().setAudioMessageContentViewHolder(this);
        isPause = false;
        AudioPlayManager.getInstance().stopPlay();
        conversationViewModel.playAudioMessage(message, playProgress);
        // Example: 3750 ms becomes 3000, the player seeks to second 3, and the bar shows 3000.
        playProgress = (playProgress / 1000) * 1000; // 精准到秒进行调整
        conversationViewModel.seekPlay(playProgress / 1000);
        seekBar.setProgress(playProgress);
        stopHandler();
        startHander();
        audioMessageContentViewHolder = this;
    }

    private void seekPlay() {
        isPause = false;
        conversationViewModel.seekPlay(playProgress);
        stopHandler();
        startHander();
    }

    /**
     * 开启播放
     */
    private void startHander() {
        // While playing, the icons show the pause image.
        if (stopStartSendIv != null) {
            Glide.with(context).load(R.mipmap.zanting33)
                    .into(stopStartSendIv);
        }

        if (stopStartReceiveIv != null) {
            Glide.with(context).load(R.mipmap.zanting22)
                    .into(stopStartReceiveIv);
        }

        // Example: starting at 3000 in a 7000 ms clip, the loop runs 40 ticks. An interrupt during
        // sleep throws and is caught, so an interrupted ticker never posts the finish step.
        thread = new Thread(() -> {
            try {
                while (playProgress < longOfMsg) {
                    Thread.sleep(100);
                    playProgress = playProgress + 100;
                    handler.post(() -> seekBar.setProgress(playProgress));
                }
                // On natural completion the bar is filled. After 200 ms the holder stops, resets
                // to zero and hands over to the next received clip.
                handler.post(() -> {
                    seekBar.setProgress(longOfMsg);
                    new Handler().postDelayed(() -> {
                        stopHandler();
                        cancel();
                        playNext();
                    }, 200);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

    /**
     * 停止播放
     */
    private void stopHandler() {
        // Restores the play icons and ends the ticker but keeps playProgress, which pause relies
        // on.
        if (stopStartSendIv != null) {
            Glide.with(context).load(R.mipmap.bofang)
                    .into(stopStartSendIv);
        }

        if (stopStartReceiveIv != null) {
            Glide.with(context).load(R.mipmap.bofang2)
                    .into(stopStartReceiveIv);
        }

        if (thread != null) {
            thread.interrupt();
        }
    }

    // 停止
    @SuppressLint("NewApi")
    public void cancel() {
        // Full reset: counter, pause flag, static reference and the shared player are all cleared.
        thread.interrupt();
        playProgress = 0;
        isPause = false;
        audioMessageContentViewHolder = null;
        AudioPlayManager.getInstance().stopPlay();

        seekBar.setProgress(playProgress);
        // The icon loads are skipped once the activity is destroyed. The lint suppression covers
        // isDestroyed, which needs a newer API level.
        if (!((Activity) context).isDestroyed()) {
            if (stopStartSendIv != null) {
                Glide.with(context).load(R.mipmap.bofang)
                        .into(stopStartSendIv);
            }
            if (stopStartReceiveIv != null) {
                Glide.with(context).load(R.mipmap.bofang2)
                        .into(stopStartReceiveIv);
            }
        }
    }

    // 页面销毁清空暂停
    public void destroy() {
        // Stops sound and clears the bar but leaves isPause and the icons unchanged.
        thread.interrupt();
        playProgress = 0;
        AudioPlayManager.getInstance().stopPlay();
        seekBar.setProgress(playProgress);
    }

    /**
     * A recycled holder is bound to another message next: its timer stops and its progress and
     * pause flag start again. A clip that plays goes on.
     */
    @Override
    public void onViewRecycled() {
        stopHandler();
        playProgress = 0;
        isPause = false;
        seekBar.setProgress(playProgress);
    }
}
