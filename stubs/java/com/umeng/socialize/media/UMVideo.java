// Stand-in for the Umeng share SDK, which no registry serves: a video, by its URL, to share.
package com.umeng.socialize.media;

public class UMVideo {
    public final String url;
    String title, description;
    UMImage thumb;

    public UMVideo(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
