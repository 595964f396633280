package cn.calsarix.mm.app.audioheler.tsasr;

import android.content.Context;

import cn.calsarix.mm.app.audioheler.adapter.DaoAudioAdapter;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoReaderHelper;

/**
 * Turns a request (spoken or typed) into an action of the assistant screen.
 */
public class TSAsrReader {
    private static TSAsrReader reader;
    private Context context;
    private XiaoDaoReaderHelper.ReaderHelperListener readerHelperListener;
    /**
     * Set while the assistant's web panel is open.
     */
    public boolean isBreakBackHandler = false;

    public static TSAsrReader getInstance() {
        if (reader == null) {
            reader = new TSAsrReader();
        }
        return reader;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setReaderHelperListener(XiaoDaoReaderHelper.ReaderHelperListener readerHelperListener) {
        this.readerHelperListener = readerHelperListener;
    }

    public void newActionIntent(String text) {
        TSAsrActionHelper.getInstance().onActionReader(context, text, false, readerHelperListener);
    }

    /**
     * Translates the edited text of a translation row again; the listener replaces that row.
     */
    public void translateActionRefresh(String text, DaoAudioAdapter.ModelUpdateListener listener) {
        TSAsrActionHelper.getInstance().onActionReader(context, "翻译" + text, true, listener);
    }
}
