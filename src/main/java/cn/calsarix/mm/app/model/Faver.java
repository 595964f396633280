package cn.calsarix.mm.app.model;

/**
 * A favourite: its title, the date it was kept, a picture of it and where it came from.
 */
public class Faver {
    private String title;
    private String date;
    private String shotImg;
    private String detail;

    public Faver(String title, String date, String shotImg, String detail) {
        this.title = title;
        this.date = date;
        this.shotImg = shotImg;
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getShotImg() {
        return shotImg;
    }

    public String getDetail() {
        return detail;
    }
}
