/*
 * Reads incoming chat messages aloud, one after another. speekContent() queues a message in
 * messageList and starts speaking only when the queue was empty. The text is spoken through
 * XiaoDaoSpeakVoicGetter, whose end is caught by getterlistener. For a voice message the recording
 * is then downloaded and played. After that, finish() drops the head, marks its conversation read,
 * and either speaks the next message or tells the stored listener that all is done. The queue and
 * the single stored listener are shared by all callers of the singleton; onFinishSpeake() clears
 * the queue and stops playback without notifying that listener.
 */
package cn.calsarix.mm.app.audioheler.audiohelper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.calsarix.mm.app.Config;
import cn.calsarix.mm.app.MyApp;
import cn.calsarix.mm.app.audioheler.audiohelper.util.VoiceGetterBuffer;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.audioheler.models.XiaoDaoModel;
import cn.calsarix.mm.app.utils.phoneutils.PhoneUtil;
import cn.calsarix.mm.kit.audio.AudioPlayManager;
import cn.calsarix.mm.kit.audio.IAudioPlayListener;
import cn.calsarix.mm.kit.utils.DownloadManager;
import cn.wildfirechat.message.FileMessageContent;
import cn.wildfirechat.message.MediaMessageContent;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.SoundMessageContent;
import cn.wildfirechat.remote.ChatManager;

import com.baidu.tts.client.SpeechSynthesizeBag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XiaoDaoSpeakerHelper {
    private static XiaoDaoSpeakerHelper helper;
    private Context context;
    /**
     * Queue of messages to announce; index 0 is the one being spoken, and it stays there until
     * finish() removes it.
     */
    public List<Message> messageList = new ArrayList<>();
    /**
     * Told once when the queue ends or fails, then set to null so that later callbacks do nothing.
     */
    private XiaoDaoSpeakerHelperListener listener;

    public XiaoDaoSpeakerHelper(Context context) {
        this.context = context;
    }

    public static XiaoDaoSpeakerHelper getInstance(Context context) {
        if (helper == null) {
            helper = new XiaoDaoSpeakerHelper(context);
        }

        return helper;
    }

    /**
     * Replaces the stored listener; with an empty queue, the end of this speech reaches
     * getterlistener, whose get(0) throws, so this listener is told onSeapkFinish directly.
     */
    public void speek(String text, XiaoDaoModel.CONTENT_TYPE speakerType, XiaoDaoSpeakerHelperListener listener) {
        this.listener = listener;
        XiaoDaoSpeakVoicGetter.getInstance(context).play(text, getterlistener, speakerType);
    }

    /**
     * Keeps whatever listener is stored, so the end of this speech drives an earlier caller's
     * queue or, with none stored, tells nobody.
     */
    public void speek(String text, XiaoDaoModel.CONTENT_TYPE speakerType) {
        XiaoDaoSpeakVoicGetter.getInstance(context).play(text, getterlistener, speakerType);
    }

    public void speekContent(Message message, XiaoDaoSpeakerHelperListener listener) {
        this.listener = listener;
        messageList.add(message);
        // Example: with one message already speaking, a second add makes the size 2, so it only
        // waits until finish() speaks it after the first.
        if (messageList.size() == 1)
            speek(message.say, XiaoDaoModel.CONTENT_TYPE.XIAODAO_BOBAO);
    }

    private SpeechSynthesizeBag getSpeechSynthesizeBag(String content, String uuid) {
        SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
        speechSynthesizeBag.setText(content);
        speechSynthesizeBag.setUtteranceId(uuid);
        return speechSynthesizeBag;
    }

    /**
     * Shared end callback for every speech started through speek(); it does nothing once the
     * listener has been cleared.
     */
    XiaoDaoSpeakVoicGetter.VoiceGetterListener getterlistener = new XiaoDaoSpeakVoicGetter.VoiceGetterListener() {

        @Override
        public void speakFinish() {
            if (listener != null) {
                try {
                    // For a sound message the text is announced first and the recording played
                    // afterwards; any other message is done once its text is spoken.
                    if (messageList.get(0).content instanceof SoundMessageContent)
                        playVoice(messageList.get(0));
                    else
                        finish();
                } catch (Exception e) {
                    // Any exception, for example get(0) on an empty queue, ends the listener
                    // without touching the queue.
                    listener.onSeapkFinish();
                    listener = null;
                }
            }

        }

        @Override
        public void error() {
            if (listener != null) {
                // A failed speech drops every queued message, not only the current one.
                messageList.clear();
                listener.onSeapkFinish();
                listener = null;
            }
        }


    };

    /**
     * Downloads the recording into the folder given by mediaMessageContentFile(), under that file
     * name plus ".tmp", then plays the file the download delivers.
     */
    private void playVoice(Message message) {
        File file = mediaMessageContentFile(message);
        DownloadManager.get().download(((MediaMessageContent) message.content).remoteUrl, file.getParent(), file.getName() + ".tmp", new DownloadManager.OnDownloadListener() {
            @Override
            public void onSuccess(File file) {
                Uri uri = Uri.fromFile(file);
                AudioPlayManager.getInstance().startPlay(MyApp.getContext(), uri, new IAudioPlayListener() {
                    @Override
                    public void onStart(Uri uri) {

                    }

                    @Override
                    public void onComplete(Uri uri) {
                        // Only completion advances the queue; onStop does nothing, so a stopped
                        // recording leaves its message at the head.
                        finish();
                    }

                    @Override
                    public void onStop(Uri uri) {
                    }
                }, 0);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFail() {
                // The notice is told its end directly: the queue head is still this voice message,
                // and the stored listener stays the one that finish() tells.
                XiaoDaoSpeakVoicGetter.getInstance(context).play("语音下载失败", new XiaoDaoSpeakVoicGetter.VoiceGetterListener() {
                    @Override
                    public void speakFinish() {
                        finish();
                    }

                    @Override
                    public void error() {
                        getterlistener.error();
                    }
                }, XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST);
            }
        });
    }

    /**
     * Stops everything at once, as the wake-up helper does when the wake word interrupts a speech;
     * the listener is kept and is not called.
     */
    public void onFinishSpeake() {
        messageList.clear();
        VoiceGetterBuffer.getInstance().onClear();
        XiaoDaoSpeakVoicGetter.getInstance(context).stopPlay();
        DaoAudioController.getInstance().stopXiaoDao(null);
    }

    /**
     * Gives the file of a media message: localPath when it is set, otherwise a name built from
     * messageUid in the save folder for its type, or null for other content or types.
     */
    public File mediaMessageContentFile(Message message) {
        MessageContent content = message.content;
        if (!(content instanceof MediaMessageContent)) {
            return null;
        }

        MediaMessageContent mediaMessageContent = (MediaMessageContent) content;

        if (!TextUtils.isEmpty(mediaMessageContent.localPath)) {
            return new File(mediaMessageContent.localPath);
        }

        String fileName = null;
        String fileDir = null;

        switch (mediaMessageContent.mediaType) {
            case FILE:
                String name = ((FileMessageContent) message.content).getName();
                // Example: messageUid 42 and name "a/b.txt" give "42-b.txt" in FILE_SAVE_DIR,
                // because only the last path part of the name is kept.
                fileName = message.messageUid + "-" + (name == null ? null : new File(name).getName());
                fileDir = Config.FILE_SAVE_DIR;
                break;
            case VOICE:
                fileName = message.messageUid + ".mp3";
                fileDir = Config.AUDIO_SAVE_DIR;
                break;
            case VIDEO:
                fileName = message.messageUid + ".mp4";
                fileDir = Config.VIDEO_SAVE_DIR;
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(fileDir) && !TextUtils.isEmpty(fileName)) {
            return new File(fileDir, fileName);
        } else {
            return null;
        }
    }

    /**
     * Ends the head message, then either advances to the next one or ends the whole queue.
     */
    private void finish() {
        // With the "daoCheck" preference off, which is the default, the whole queue is dropped
        // after the first message; with it on, each message is read in turn.
        boolean  isOpen =  context.getSharedPreferences("config",
                Context.MODE_PRIVATE).getBoolean("daoCheck",false);
        if (isOpen && messageList.size() > 0) {
            // The conversation's unread status is cleared before its message leaves the queue.
            ChatManager.Instance().clearUnreadStatus(messageList.get(0).conversation);
            messageList.remove(0);
            if (messageList.size() > 0) {
                // Returning here skips resetMusic, which runs only once the queue has ended.
                speek(messageList.get(0).say, XiaoDaoModel.CONTENT_TYPE.XIAODAO_BOBAO);
                return;
            } else {
                listener.onSeapkFinish();
                listener = null;
            }
        } else {
            messageList.clear();
            listener.onSeapkFinish();
            listener = null;
        }
        PhoneUtil.resetMusic(context);
    }

    /**
     * Told once when the queue is finished, emptied by an error, or cut short by an exception.
     */
    public interface XiaoDaoSpeakerHelperListener {
        void onSeapkFinish();
    }
}
