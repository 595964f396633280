package cn.calsarix.mm.app.audioheler.tsasr.model;

/**
 * A request to the NLP service: the dialogue session (empty for a new one) and what was said.
 */
public class RequestData {
    public String session_id;
    public RequestDataBody request;

    public static RequestData create(String session_id, RequestDataBody request) {
        RequestData data = new RequestData();
        data.session_id = session_id;
        data.request = request;
        return data;
    }
}
