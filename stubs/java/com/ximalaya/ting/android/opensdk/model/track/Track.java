// Stand-in for the Ximalaya OpenSDK, which no registry serves: one sound (a chapter of an album, or a song).
package com.ximalaya.ting.android.opensdk.model.track;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

/**
 * Holds one sound's title, intro, play address, small cover and length in seconds; writeToParcel
 * and CREATOR must handle the same fields in the same order (dataId and kind first), or a sound
 * read back from a Parcel comes out scrambled.
 */
public class Track extends PlayableModel implements Parcelable {
    private String trackTitle;
    private String trackIntro;
    private String playUrl32;
    private String coverUrlSmall;
    /** Seconds. */
    private int duration;

    public Track() {
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public String getTrackIntro() {
        return trackIntro;
    }

    public void setTrackIntro(String trackIntro) {
        this.trackIntro = trackIntro;
    }

    public String getPlayUrl32() {
        return playUrl32;
    }

    public void setPlayUrl32(String playUrl32) {
        this.playUrl32 = playUrl32;
    }

    public void setCoverUrlSmall(String coverUrlSmall) {
        this.coverUrlSmall = coverUrlSmall;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(dataId);
        out.writeString(kind);
        out.writeString(trackTitle);
        out.writeString(trackIntro);
        out.writeString(playUrl32);
        out.writeString(coverUrlSmall);
        out.writeInt(duration);
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            Track t = new Track();
            t.dataId = in.readLong();
            t.kind = in.readString();
            t.trackTitle = in.readString();
            t.trackIntro = in.readString();
            t.playUrl32 = in.readString();
            t.coverUrlSmall = in.readString();
            t.duration = in.readInt();
            return t;
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
