// Stand-in for the PLDroidShortVideo SDK, which no registry serves: the result of one upload (the storage's answer, holding the file's "key").
package com.qiniu.pili.droid.shortvideo;

import org.json.JSONObject;

public interface PLUploadResultListener {
    void onUploadVideoSuccess(JSONObject response);

    void onUploadVideoFailed(int errorCode, String msg);
}
