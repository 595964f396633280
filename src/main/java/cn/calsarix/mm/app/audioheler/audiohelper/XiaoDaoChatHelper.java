package cn.calsarix.mm.app.audioheler.audiohelper;

/**
 * Whether the assistant is in a talk; a restart of listening ends it.
 */
public class XiaoDaoChatHelper {
    private static XiaoDaoChatHelper helper;
    public boolean isChat = false;

    public static XiaoDaoChatHelper getInstance() {
        if (helper == null) {
            helper = new XiaoDaoChatHelper();
        }
        return helper;
    }
}
