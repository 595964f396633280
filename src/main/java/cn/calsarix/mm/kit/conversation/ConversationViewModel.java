/*
 * Holds the open conversation's messages as UiMessage objects and carries out what the
 * conversation screen asks of them. The view model listens to ChatManager for received messages
 * and conversation updates. On each one that concerns its conversation, it rebuilds the whole list
 * from ChatManager and publishes it through a LiveData. getMessages must be called first, because
 * it sets the conversation that sending, the listeners and load all use. Download and playback
 * state lives on UiMessage objects, which are kept per message id so that reloads do not lose it.
 */
package cn.calsarix.mm.kit.conversation;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.calsarix.mm.app.Config;
import cn.calsarix.mm.app.MyApp;
import cn.calsarix.mm.kit.audio.AudioPlayManager;
import cn.calsarix.mm.kit.audio.IAudioPlayListener;
import cn.calsarix.mm.kit.conversation.message.model.UiMessage;
import cn.calsarix.mm.kit.utils.DownloadManager;
import cn.wildfirechat.message.FileMessageContent;
import cn.wildfirechat.message.MediaMessageContent;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.SoundMessageContent;
import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.message.core.MessageDirection;
import cn.wildfirechat.message.core.MessageStatus;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;
import cn.wildfirechat.remote.GeneralCallback;
import cn.wildfirechat.remote.OnConversationUpdateListener;
import cn.wildfirechat.remote.OnReceiveMessageListener;

/**
 * The messages of the open conversation, kept up to date from the IM client, and what the conversation screen does
 * with them: send, recall, delete, download and play.
 */
public class ConversationViewModel extends ViewModel implements OnReceiveMessageListener, OnConversationUpdateListener {
    /**
     * Set only by getMessages; it stays null until then, so neither listener triggers a reload
     * before that call.
     */
    private Conversation conversation;
    /**
     * Keyed by local message id. Each reload reuses the same UiMessage for a message, so its
     * download progress and playing flags survive the rebuild.
     */
    private final Map<Long, UiMessage> uiMessages = new HashMap<>();
    private final MutableLiveData<List<UiMessage>> messages = new MutableLiveData<>();

    /**
     * Registered for as long as the view model lives; onCleared removes both listeners.
     */
    public ConversationViewModel() {
        ChatManager.Instance().addOnReceiveMessageListener(this);
        ChatManager.Instance().addOnConversationUpdateListener(this);
    }

    /**
     * The conversation's messages, oldest first; a new list whenever they change.
     */
    public LiveData<List<UiMessage>> getMessages(Conversation conversation) {
        this.conversation = conversation;
        load();
        return messages;
    }

    /**
     * Builds a fresh list in ChatManager's order and publishes it with setValue, which LiveData
     * allows only on the main thread. Observers therefore always get a new list object, never a
     * changed old one.
     */
    private void load() {
        List<UiMessage> list = new ArrayList<>();
        for (Message m : ChatManager.Instance().getMessages(conversation)) {
            UiMessage uiMessage = uiMessages.get(m.messageId);
            if (uiMessage == null) {
                uiMessages.put(m.messageId, uiMessage = new UiMessage(m));
            }
            list.add(uiMessage);
        }
        messages.setValue(list);
    }

    @Override
    public void onReceiveMessage(List<Message> messages, boolean hasMore) {
        // A batch may mix conversations. The first message that belongs to this one triggers a
        // single reload, and the rest of the batch is skipped.
        for (Message m : messages) {
            if (m.conversation.equals(conversation)) {
                load();
                return;
            }
        }
    }

    @Override
    public void onConversationUpdate(Conversation conversation) {
        if (conversation.equals(this.conversation)) {
            load();
        }
    }

    public void clearUnreadStatus(Conversation conversation) {
        ChatManager.Instance().clearUnreadStatus(conversation);
    }

    public void setConversationSilent(Conversation conversation, boolean silent) {
        ChatManager.Instance().setConversationSilent(conversation, silent);
    }

    public void sendTextMsg(String text) {
        sendMessage(new TextMessageContent(text));
    }

    /**
     * Sends the recording, of this many seconds.
     */
    public void sendAudioFile(File file, int duration) {
        sendMessage(new SoundMessageContent(file.getPath(), duration));
    }

    /**
     * Goes to the conversation set by the last getMessages call. No callback is passed, so any
     * change to the list arrives through the listeners.
     */
    public void sendMessage(MessageContent content) {
        Message message = new Message();
        message.conversation = conversation;
        message.content = content;
        ChatManager.Instance().sendMessage(message, null);
    }

    /**
     * Nothing is done here when the recall succeeds. On failure a short toast reports it, using
     * the given context.
     */
    public void recallMessage(Message message, Context context) {
        ChatManager.Instance().recallMessage(message, new GeneralCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(int errorCode) {
                Toast.makeText(context, "撤回失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void deleteMessage(Message message) {
        ChatManager.Instance().deleteMessage(message);
    }

    /**
     * Where the message's file is: its local path, else the download folder of its kind with the message's uid as
     * name; null for a message with no file.
     */
    public File mediaMessageContentFile(UiMessage message) {
        MessageContent content = message.message.content;
        if (!(content instanceof MediaMessageContent)) {
            return null;
        }
        MediaMessageContent media = (MediaMessageContent) content;
        if (!TextUtils.isEmpty(media.localPath)) {
            return new File(media.localPath);
        }
        // Used only when there is no local path. For example, a voice message with uid 123 maps to
        // AUDIO_SAVE_DIR/123.mp3.
        long uid = message.message.messageUid;
        switch (media.mediaType) {
            case VOICE:
                return new File(Config.AUDIO_SAVE_DIR, uid + ".mp3");
            case VIDEO:
                return new File(Config.VIDEO_SAVE_DIR, uid + ".mp4");
            case FILE:
                // Keeps only the last part of the file's name, so "docs/a.pdf" with uid 123
                // becomes FILE_SAVE_DIR/123-a.pdf.
                return new File(Config.FILE_SAVE_DIR, uid + "-" + new File(((FileMessageContent) content).getName()).getName());
            default:
                return null;
        }
    }

    /**
     * Downloads the message's file to the given one; when done its progress is 100 and the messages are shown again.
     */
    public void downloadMedia(UiMessage message, File file) {
        message.isDownloading = true;
        // The download is written under a ".tmp" name in the target's folder and renamed on
        // success. A file at the target path is therefore one that finished downloading.
        String temp = file.getName() + ".tmp";
        DownloadManager.get().download(((MediaMessageContent) message.message.content).remoteUrl, file.getParent(), temp,
                new DownloadManager.OnDownloadListener() {
                    @Override
                    public void onSuccess(File downloaded) {
                        downloaded.renameTo(file);
                        message.isDownloading = false;
                        message.progress = 100;
                        load();
                    }

                    @Override
                    public void onProgress(int progress) {
                        // Only stores the number; the list is not republished until the download
                        // succeeds.
                        message.progress = progress;
                    }

                    @Override
                    public void onFail() {
                        // Resets the state so the message can be downloaded again.
                        message.isDownloading = false;
                        message.progress = 0;
                        Toast.makeText(MyApp.getContext(), "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Plays a voice message from the position (ms); a received one counts as played.
     */
    public void playAudioMessage(UiMessage message, int progress) {
        // Only a received message not yet marked Played is reported to ChatManager. This happens
        // before playback starts, so the play attempt does not affect the marking.
        if (message.message.direction == MessageDirection.Receive && message.message.status != MessageStatus.Played) {
            ChatManager.Instance().setMediaMessagePlayed(message.message.messageId);
        }
        File file = mediaMessageContentFile(message);
        message.isPlaying = true;
        // The last argument is the start position in milliseconds; isPlaying is cleared whether
        // playback is stopped or runs to its end.
        AudioPlayManager.getInstance().startPlay(MyApp.getContext(), Uri.fromFile(file), new IAudioPlayListener() {
            @Override
            public void onStart(Uri uri) {
            }

            @Override
            public void onStop(Uri uri) {
                message.isPlaying = false;
            }

            @Override
            public void onComplete(Uri uri) {
                message.isPlaying = false;
            }
        }, progress);
    }

    public void pauseAudio() {
        AudioPlayManager.getInstance().pausePlay();
    }

    public void restartAudio() {
        AudioPlayManager.getInstance().resumePlay();
    }

    /**
     * Moves the playing voice message to this second.
     */
    public void seekPlay(int second) {
        // The player takes milliseconds, so second 3 becomes 3000.
        AudioPlayManager.getInstance().seekTo(second * 1000);
    }

    @Override
    protected void onCleared() {
        // Unregisters from the ChatManager instance, which would otherwise keep calling this
        // cleared view model.
        ChatManager.Instance().removeOnReceiveMessageListener(this);
        ChatManager.Instance().removeOnConversationUpdateListener(this);
    }
}
