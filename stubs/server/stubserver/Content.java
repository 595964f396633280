// Stand-in for the app backend's music and book content, which can't be had: the songs and books of
// stubs/data/assistant.json, the chapter texts of stubs/data/books.json, and one small picture for every cover.
package stubserver;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes /MusicRequest/SearchMusic (the songs whose name, singer or tags hold the words, the next one at each call of
 * a user), /MusicRequest/Play (a song's play link: redirects to its sound file), /SK_Book/SearchSK_BookContent (a
 * chapter of a book, returnCode -1 past its last) and /img/* (covers).
 */
public final class Content {
    private static final Map<String, Integer> GIVEN = new ConcurrentHashMap<>(); // user + words -> songs given
    private static Map<String, Object> chapters;

    @SuppressWarnings("unchecked")
    static void register() {
        try {
            chapters = (Map<String, Object>) Json.parse(read("stubs/data/books.json"));
            byte[] cover = Files.readAllBytes(Paths.get("stubs/data/media/seed1.png"));
            Matcher m = Pattern.compile("http://server\\.example(/img/[\\w.]+)").matcher(read("stubs/data/assistant.json") + read("stubs/data/ximalaya.json"));
            while (m.find()) {
                StubServer.route(m.group(1), r -> cover);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        StubServer.route("/MusicRequest/SearchMusic", Content::searchMusic);
        StubServer.route("/MusicRequest/Play", r -> URI.create("http://server.example/sound/" + r.str("song") + ".mp3"));
        StubServer.route("/SK_Book/SearchSK_BookContent", Content::chapter);
    }

    @SuppressWarnings("unchecked")
    static Object searchMusic(StubServer.Req r) {
        if (!Auth.valid(r.str("userid"), r.str("token"))) {
            return StubServer.map("returnCode", -100, "returnMsg", "登录已失效");
        }
        String words = String.valueOf(((Map<String, Object>) r.params.get("resultData")).get("Text"));
        List<Object> found = new ArrayList<>();
        for (Object o : (List<Object>) Assistant.data("music")) {
            Map<String, Object> song = (Map<String, Object>) o;
            if ((song.get("Songname") + " " + song.get("Artistname") + " " + song.get("tags")).contains(words)) {
                found.add(song);
            }
        }
        if (found.isEmpty()) {
            return StubServer.map("returnCode", -1, "returnMsg", "没有找到" + words);
        }
        int n = GIVEN.merge(r.str("userid") + "/" + words, 1, Integer::sum) - 1;
        return StubServer.map("returnCode", 1, "returnMsg", "ok", "resultdata", StubServer.map("data", found.get(n % found.size())));
    }

    @SuppressWarnings("unchecked")
    static Object chapter(StubServer.Req r) {
        if (!Auth.valid(r.str("userid"), r.str("token"))) {
            return StubServer.map("returnCode", -100, "returnMsg", "登录已失效");
        }
        List<Object> texts = (List<Object>) chapters.get(r.str("id"));
        int n = Integer.parseInt(r.str("CharpID"));
        for (Object o : (List<Object>) Assistant.data("books")) {
            Map<String, Object> book = (Map<String, Object>) o;
            if (book.get("id").equals(r.str("id")) && texts != null && n >= 1 && n <= texts.size()) {
                Object title = ((Map<String, Object>) ((List<Object>) book.get("Chapterlist")).get(n - 1)).get("ChapterText");
                return StubServer.map("returnCode", 1, "returnMsg", "ok",
                        "resultdata", StubServer.map("data", StubServer.map("ChapterText", title, "ContentText", texts.get(n - 1))));
            }
        }
        return StubServer.map("returnCode", -1, "returnMsg", "没有这一章");
    }

    private static String read(String file) throws java.io.IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }
}
