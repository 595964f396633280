// Stand-in for the audio content service (Ximalaya OpenAPI), which can't be had: searches and pages a small
// catalogue file (stubs/data/ximalaya.json). Field names are those of the SDK stand-in's models.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Routes /search/albums (q, page, count), /albums/browse (album_id, sort) and /search/tracks (q). */
public final class Ximalaya {
    private static List<Object> albums;

    @SuppressWarnings("unchecked")
    static void register() {
        try {
            albums = (List<Object>) ((Map<String, Object>) Json.parse(new String(
                    Files.readAllBytes(Paths.get("stubs/data/ximalaya.json")), StandardCharsets.UTF_8))).get("albums");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        StubServer.route("/search/albums", Ximalaya::searchAlbums);
        StubServer.route("/albums/browse", Ximalaya::browse);
        StubServer.route("/search/tracks", Ximalaya::searchTracks);
    }

    /** Albums whose title or intro holds the words, a page of count from page 1. */
    @SuppressWarnings("unchecked")
    static Object searchAlbums(StubServer.Req r) {
        String q = r.str("q");
        int page = Integer.parseInt(r.str("page")), count = Integer.parseInt(r.str("count"));
        List<Object> found = new ArrayList<>();
        for (Object o : albums) {
            Map<String, Object> a = (Map<String, Object>) o;
            if (String.valueOf(a.get("albumTitle")).contains(q) || String.valueOf(a.get("albumIntro")).contains(q) || q.contains(shortTitle(a))) {
                Map<String, Object> album = new LinkedHashMap<>(a);
                album.remove("tracks");
                found.add(album);
            }
        }
        int from = (page - 1) * count;
        return StubServer.map("total_count", found.size(), "albums",
                from >= found.size() ? new ArrayList<>() : found.subList(from, Math.min(found.size(), from + count)));
    }

    @SuppressWarnings("unchecked")
    static Object browse(StubServer.Req r) {
        for (Object o : albums) {
            Map<String, Object> a = (Map<String, Object>) o;
            if (String.valueOf(a.get("id")).equals(r.str("album_id"))) {
                List<Object> tracks = tracks(a);
                if ("desc".equals(r.str("sort"))) {
                    java.util.Collections.reverse(tracks);
                }
                return StubServer.map("album_id", a.get("id"), "tracks", tracks);
            }
        }
        return StubServer.map("album_id", r.str("album_id"), "tracks", new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    static Object searchTracks(StubServer.Req r) {
        List<Object> found = new ArrayList<>();
        for (Object o : albums) {
            for (Object t : tracks((Map<String, Object>) o)) {
                if (String.valueOf(((Map<String, Object>) t).get("trackTitle")).contains(r.str("q"))) {
                    found.add(t);
                }
            }
        }
        return StubServer.map("tracks", found);
    }

    /** The album's sounds, numbered from the album's id. */
    @SuppressWarnings("unchecked")
    private static List<Object> tracks(Map<String, Object> album) {
        List<Object> tracks = new ArrayList<>();
        int i = 0;
        for (Object o : (List<Object>) album.get("tracks")) {
            Map<String, Object> t = new LinkedHashMap<>((Map<String, Object>) o);
            // Track ids are derived here rather than read from the catalogue: the album id times
            // 1000 plus the track's 1-based place, so the third track of album 12 gets 12003.
            t.put("dataId", ((Number) album.get("id")).longValue() * 1000 + (++i));
            t.put("kind", "track");
            t.put("trackIntro", album.get("albumTitle"));
            // Each play address is built from that derived id on one fixed host, so it follows the
            // id rather than any address in the catalogue file.
            t.put("playUrl32", "http://server.example/sound/" + t.get("dataId") + ".mp3");
            t.put("coverUrlSmall", album.get("coverUrlMiddle"));
            tracks.add(t);
        }
        return tracks;
    }

    /** The title without its bracketed part: "三国演义（单田芳评书）" gives "三国演义". */
    private static String shortTitle(Map<String, Object> album) {
        return String.valueOf(album.get("albumTitle")).replaceAll("（.*", "");
    }
}
