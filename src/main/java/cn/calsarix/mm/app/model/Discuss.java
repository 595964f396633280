package cn.calsarix.mm.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a video. A top-level comment has num_id "0" and its replies in list2; a reply has the id of its
 * top-level comment in num_id and of the comment it answers in parent_id, whose sender's name is _display_name.
 */
public class Discuss {
    private String id;
    private String num_id;
    private String parent_id;
    private String send_display_name;
    private String send_portrait;
    private String _display_name;
    private String time;
    private String content;
    private String thumbs_up;
    private int thumbsup_number;
    private List<Discuss> list2 = new ArrayList<>();

    /** Whether all its replies are shown (a top-level comment in the list). */
    public transient boolean isOpen;

    public String getId() {
        return id;
    }

    public String getNum_id() {
        return num_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getSend_display_name() {
        return send_display_name;
    }

    public String getSend_portrait() {
        return send_portrait;
    }

    public String get_display_name() {
        return _display_name;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getThumbs_up() {
        return thumbs_up;
    }

    public void setThumbs_up(String thumbs_up) {
        this.thumbs_up = thumbs_up;
    }

    public int getThumbsup_number() {
        return thumbsup_number;
    }

    public void setThumbsup_number(int thumbsup_number) {
        this.thumbsup_number = thumbsup_number;
    }

    public List<Discuss> getList2() {
        return list2;
    }
}
