package cn.calsarix.mm.app.audioheler.tsasr.model;

import java.util.Map;

/**
 * One understood request: "satisfy" (answered) or "clarify" (a question back, in the same session), the reply to
 * speak, the intent with its slots, and the intent's data as a JSON string.
 */
public class ReturnData {
    public String action_type;
    public String session_id;
    public String action_say;
    public String response_data;
    public ResponseNlp response_nlp;
    /** Whether the riddle card shows its answer (kept on the client). */
    public boolean isShowRiddle;

    public static class ResponseNlp {
        public String IntentionsAlias;
        public Map<String, String> WordTroughDictionary;
        public String domainName;
    }
}
