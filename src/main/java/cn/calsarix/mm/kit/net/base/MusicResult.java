package cn.calsarix.mm.kit.net.base;

/**
 * A song from the music service (returnCode 1 when found): its name, singer, cover and play link.
 */
public class MusicResult {
    public int returnCode;
    public ResultData resultdata;

    public static class ResultData {
        public MusicData data;
    }

    public static class MusicData {
        public String Urlplaycall;
        public String Songname;
        public String Artistname;
        public String PlaySongImage;
    }
}
