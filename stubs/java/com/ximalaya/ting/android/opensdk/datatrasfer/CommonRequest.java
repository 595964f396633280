// Stand-in for the Ximalaya OpenSDK, which no registry serves: the catalogue requests. They go to the catalogue
// service's stand-in (stubs/server, host api.ximalaya.example), which searches and pages a small catalogue file.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

public class CommonRequest {
    private static final String HOST = "http://api.ximalaya.example";
    private static final CommonRequest INSTANCE = new CommonRequest();
    private String appKey;
    private String packId;

    public static CommonRequest getInstanse() {
        return INSTANCE;
    }

    public void setAppkey(String appKey) {
        this.appKey = appKey;
    }

    public void setPackid(String packId) {
        this.packId = packId;
    }

    /**
     * The context and app secret are ignored in this stub, whereas the real SDK keeps the secret
     * to sign each catalogue request.
     */
    public void init(Context context, String appSecret) {
    }

    public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callBack) {
        get("/search/albums", params, SearchAlbumList.class, callBack);
    }

    public static void getSearchedTracks(Map<String, String> params, IDataCallBack<SearchTrackList> callBack) {
        get("/search/tracks", params, SearchTrackList.class, callBack);
    }

    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        get("/albums/browse", params, TrackList.class, callBack);
    }

    private static <T> void get(String path, Map<String, String> params, Class<T> type, IDataCallBack<T> callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                StringBuilder url = new StringBuilder(HOST + path + "?app_key=" + INSTANCE.appKey);
                for (Map.Entry<String, String> e : params.entrySet()) {
                    url.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
                HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
                int code = c.getResponseCode();
                if (code != 200) {
                    main.post(() -> callBack.onError(code, "catalogue answered " + code));
                    return;
                }
                try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                    T result = new Gson().fromJson(s.hasNext() ? s.next() : "{}", type);
                    main.post(() -> callBack.onSuccess(result));
                }
            } catch (Exception e) {
                main.post(() -> callBack.onError(-1, String.valueOf(e)));
            }
        }).start();
    }
}
