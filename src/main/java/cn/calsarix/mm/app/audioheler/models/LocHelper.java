package cn.calsarix.mm.app.audioheler.models;

import com.google.gson.JsonArray;

/**
 * A page of local service shops (returnCode 1; -1, -10, -100: the message says why not), with the sentence to
 * speak. type is set on the client: 2 for shops near the phone.
 */
public class LocHelper {
    public int returnCode;
    public String returnMsg;
    public String TTSText;
    public int type;
    public ResultData resultdata;

    public static class ResultData {
        public JsonArray data;
    }
}
