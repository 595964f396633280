package cn.calsarix.mm.app.audioheler.models;

import com.google.gson.JsonArray;

/**
 * A page of official anti-lost notices (returnCode 1; -100: no more), with the sentence to speak.
 */
public class DisPerson {
    public int returnCode;
    public String returnMsg;
    public String TTSText;
    public ResultData resultdata;

    public static class ResultData {
        public JsonArray data;
    }
}
