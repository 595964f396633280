/*
 * Bean for one posted item. It holds text, an image path, a viopath string, counters for
 * thumbs-up, reposts, plays and comments, a del flag, two time values, and the poster's display
 * name and portrait. Each stored field has a plain getter and setter, and the underscore-prefixed
 * fields map to get_ and set_ accessors. Two booleans hold view state only: isShowTime, and
 * invisiOrGone, which starts true.
 */
package cn.calsarix.mm.app.model;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so Java serialization can write whole instances without
 * extra handling.
 */
public class Dynamic implements Serializable {

    /**
     * Stored alongside the String time field; the class never derives either value from the other.
     */
    private long timestamp;
    private String user_id;
    /**
     * Capitalised field reached through getThumbup_number and setThumbup_number. The setter
     * assigns it without this because its parameter name differs in case.
     */
    private int Thumbup_number;
    private int transpond_number;
    private String imgpath;
    private int play_number;
    private int comment_number;
    private String content;
    /**
     * A String kept separate from the int count in Thumbup_number; nothing in the class keeps the
     * two in step.
     */
    private String thumbs_up;
    private int del;
    private String id;
    private String time;
    private String viopath;


    private String _display_name;
    private String _portrait;


    private boolean isShowTime = false;//判断是否显示年月日时间   true  不显示   false  显示

    /**
     * Starts true; only isInvisiOrGone and setInvisiOrGone read or write it.
     */
    private boolean invisiOrGone = true;

    public boolean isInvisiOrGone() {
        return invisiOrGone;
    }

    public void setInvisiOrGone(boolean invisiOrGone) {
        this.invisiOrGone = invisiOrGone;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    /**
     * With isShowTime, this forms a boolean property named showTime under JavaBeans naming.
     */
    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
    }
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }




    public int getComment_number() {
        return comment_number;
    }

    public void setComment_number(int comment_number) {
        this.comment_number = comment_number;
    }

    public String get_display_name() {
        return _display_name;
    }

    public void set_display_name(String _display_name) {
        this._display_name = _display_name;
    }

    public String get_portrait() {
        return _portrait;
    }

    public void set_portrait(String _portrait) {
        this._portrait = _portrait;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public int getDel() {
        return del;
    }

    public void setDel(int del) {
        this.del = del;
    }

    public String getThumbs_up() {
        return thumbs_up;
    }

    public void setThumbs_up(String thumbs_up) {
        this.thumbs_up = thumbs_up;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public int getThumbup_number() {
        return Thumbup_number;
    }

    public void setThumbup_number(int thumbup_number) {
        Thumbup_number = thumbup_number;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getTranspond_number() {
        return transpond_number;
    }

    public void setTranspond_number(int transpond_number) {
        this.transpond_number = transpond_number;
    }

    public int getPlay_number() {
        return play_number;
    }

    public void setPlay_number(int play_number) {
        this.play_number = play_number;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getViopath() {
        return viopath;
    }

    public void setViopath(String viopath) {
        this.viopath = viopath;
    }

}
