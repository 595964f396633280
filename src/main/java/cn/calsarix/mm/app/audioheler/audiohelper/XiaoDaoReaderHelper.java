package cn.calsarix.mm.app.audioheler.audiohelper;

import android.content.Context;

import cn.calsarix.mm.app.audioheler.SaveConstantsActivity;
import cn.calsarix.mm.app.audioheler.ability.XiMaLaYaAbility;
import cn.calsarix.mm.app.audioheler.controller.XiaodaoActionController;
import cn.calsarix.mm.app.audioheler.models.XiaoDaoModel;
import cn.calsarix.mm.app.audioheler.tsasr.TSAsrReader;
import cn.calsarix.mm.app.audioheler.tsasr.TSAsrRecorder;
import cn.calsarix.mm.app.audioheler.tsasr.model.ReturnData;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

/**
 * The assistant's listening: takes one utterance and hands it to what waits for it, the contact form, the message
 * being dictated, or else the assistant as a request.
 */
public class XiaoDaoReaderHelper {
    private static XiaoDaoReaderHelper helper;
    private ReaderHelperListener readerHelperListener;

    public static XiaoDaoReaderHelper getInstance(Context context) {
        if (helper == null) {
            helper = new XiaoDaoReaderHelper();
        }
        return helper;
    }

    public void setReaderHelperListener(ReaderHelperListener readerHelperListener) {
        this.readerHelperListener = readerHelperListener;
    }

    public void start(Context context) {
        TSAsrRecorder.getInstance().start(context, this::onHeard);
    }

    /**
     * Stops listening; the action, when given, runs once it has stopped.
     */
    public void stop(XiaoDaoWakeUpHelper.XiaoDaoWakeUpAction action) {
        TSAsrRecorder.getInstance().stop();
        if (action != null) {
            action.onExit();
        }
    }

    /**
     * Stops listening and drops what is being heard.
     */
    public void cancel() {
        TSAsrRecorder.getInstance().cancel();
    }

    private void onHeard(String text) {
        if (SaveConstantsActivity.saveConstantsActivity != null && !SaveConstantsActivity.saveConstantsActivity.isFinishing()) {
            SaveConstantsActivity.saveConstantsActivity.speekInput(text);
            return;
        }
        XiaodaoActionController controller = XiaodaoActionController.getInstance();
        if (controller.getState() == XiaodaoActionController.SENDING_MASSAGE && controller.getConversationViewModel() != null) {
            readerHelperListener.onSpeaker(text);
            controller.getConversationViewModel().sendTextMsg(text);
            controller.setState(XiaodaoActionController.NOMAL);
            readerHelperListener.onMessageBack("消息已发送");
            return;
        }
        readerHelperListener.onSpeaker(text);
        TSAsrReader.getInstance().newActionIntent(text);
    }

    /**
     * What the assistant screen does with the steps of a request and the replies to it.
     */
    public interface ReaderHelperListener {
        void onSpeaker(String text);

        void onError();

        void onSuccess(String text, int code, String phone);

        void onMessageBack(String text);

        void onclose();

        void onChat(String text);

        void onIterstin(String text);

        void onListenBack(String text, SearchAlbumList data, XiMaLaYaAbility.XMStartListener listener);

        void onBookStart(String text, TrackList trackList, Album album);

        void onMusicStart(ReturnData data);

        void onSelfViewBack(Object models, XiaoDaoModel.CONTENT_TYPE type);
    }
}
