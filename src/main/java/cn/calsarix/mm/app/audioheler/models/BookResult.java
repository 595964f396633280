package cn.calsarix.mm.app.audioheler.models;

import com.google.gson.JsonObject;

/**
 * A chapter of a book (returnCode 1; -1: no such chapter): data holds ContentText and ChapterText.
 */
public class BookResult {
    public int returnCode;
    public ResultData resultdata;

    public static class ResultData {
        public JsonObject data;
    }
}
