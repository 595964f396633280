/*
 * Wraps the Ximalaya open SDK's CommonRequest into static helpers: init configures the request
 * singleton and the player, and each search builds a query map and hands the result to the
 * caller's callback. Album searches share static paging state: the keyword overload stores the
 * keyword and resets to page 1, while the callback-only overload reuses that keyword and moves one
 * page on, so it belongs after a keyword search.
 */
package cn.calsarix.mm.app.audioheler.ability;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.HashMap;
import java.util.Map;

public class XiMaLaYaAbility {

    /**
     * Page last requested for album search; a keyword search sets it to 1 and each next-page call
     * adds one.
     */
    private static int album_page = 1;
    private static String lastTitle = "";

    public static void init(Context context){


        // Searches go through this CommonRequest setup, so init needs to run before any of them.
        CommonRequest mXimalaya = CommonRequest.getInstanse();
        mXimalaya.setAppkey("YOUR_APP_KEY");
        mXimalaya.setPackid("cn.calsarix.mm");
        mXimalaya.init(context, "YOUR_APP_SECRET");
        XiMaLaYaPlayer.getInstance().initPlayer(context);

    }



    //搜索声音
    public static void searchVoice(String content, IDataCallBack<SearchTrackList> mDataCallBack){
        Map<String, String> map = new HashMap<String, String>();
        map.put("q", content);
        map.put("category_id", "3");
        CommonRequest.getSearchedTracks(map, mDataCallBack);
    }


    //搜索专辑，从第一页开始
    public static void searchALbum(String content, IDataCallBack<SearchAlbumList> mDataCallBack){
        lastTitle = content;
        album_page = 1;
        Map<String, String> map = new HashMap<String, String>();
        map.put("q", content);
        map.put("category_id", "0");
        map.put("page", album_page+"");
        map.put("count", 10+"");
        CommonRequest.getSearchedAlbums(map, mDataCallBack);
    }


    //按上次的关键字加载下一页专辑
    public static void searchALbum(IDataCallBack<SearchAlbumList> mDataCallBack){
        Map<String, String> map = new HashMap<String, String>();
        map.put("q", lastTitle);
        map.put("category_id", "0");
        // Incremented before the request: after a keyword search on page 1, the first call asks
        // for page 2 and the next for page 3, ten albums each.
        album_page +=1;
        map.put("page", album_page+"");
        map.put("count", 10+"");
        CommonRequest.getSearchedAlbums(map, mDataCallBack);
    }


    //获取某个专辑的声音列表
    public static void searchVoice(Album album, IDataCallBack<TrackList> tracks){
        Map<String, String> map = new HashMap<String, String>();
        map.put("album_id",""+album.getId());
        map.put("sort", "asc");
        CommonRequest.getTracks(map, tracks);
    }


    public interface XMStartListener {
        public void onstart();
    }



}
