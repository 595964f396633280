/*
 * Holds one song's name, artist, cover image, play URL and duration in public fields.
 */
package cn.calsarix.mm.app.audioheler.ability.model;

public class Music {

    public String Songname;
    public String Artistname;
    public String PlaySongImage;
    public String Urlplaycall;
    public int duration;

    /**
     * Arguments go URL, duration, then image, unlike the field order.
     */
    public Music(String songname, String artistname,String urlplaycall, int duration,String playSongImage) {
        Songname = songname;
        Artistname = artistname;
        Urlplaycall = urlplaycall;
        this.duration = duration;
        this.PlaySongImage = playSongImage;
    }

    public Music() {

    }
}
