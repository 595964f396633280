package cn.calsarix.mm.app.audioheler.models;

/**
 * One row of the assistant's conversation: what kind of row, and its content (a text, or the reply's model).
 */
public class XiaoDaoModel {
    public enum CONTENT_TYPE {
        XIAODAO_SUGEST, XIAODAO_BOBAO, USER_CONTENT, ERROR_CONTENT, SUCCESS_CONTENT, LISTEN_CPNTENT, SEARCH, VIDEO,
        DISPERSON, DISPERSONSEL, BAIKE, WEATHER, CAIPIAO, TRANSLATE, NEWS, POETRY, COMMON, LOCHELPER, WANNIANLI, RIDDLE
    }

    /** 0 for rows the assistant shows of itself (suggestions, cards), 1 for the turns of the talk. */
    public int from;
    public CONTENT_TYPE type;
    public Object content;

    public static XiaoDaoModel createModel(int from, Object content, CONTENT_TYPE type) {
        return fill(new XiaoDaoModel(), from, content, type);
    }

    protected static <T extends XiaoDaoModel> T fill(T model, int from, Object content, CONTENT_TYPE type) {
        model.from = from;
        model.content = content;
        model.type = type;
        return model;
    }
}
