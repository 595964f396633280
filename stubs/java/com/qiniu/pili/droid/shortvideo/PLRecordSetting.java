// Stand-in for the PLDroidShortVideo SDK, which no registry serves: where and how long the recorder records.
package com.qiniu.pili.droid.shortvideo;

public class PLRecordSetting {
    long maxRecordDuration = 10_000;
    String videoCacheDir, videoFilepath;

    public PLRecordSetting setMaxRecordDuration(long millis) {
        maxRecordDuration = millis;
        return this;
    }

    public PLRecordSetting setVideoCacheDir(String dir) {
        videoCacheDir = dir;
        return this;
    }

    public PLRecordSetting setVideoFilepath(String path) {
        videoFilepath = path;
        return this;
    }
}
