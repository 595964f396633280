package cn.calsarix.mm.app.audioheler.models;

import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;

/**
 * A row that lists the albums found, to pick one by number.
 */
public class ListenBookModel extends XiaoDaoModel {
    public SearchAlbumList searchAlbumList;

    public static ListenBookModel createModel(int from, String text, SearchAlbumList searchAlbumList, CONTENT_TYPE type) {
        ListenBookModel model = fill(new ListenBookModel(), from, text, type);
        model.searchAlbumList = searchAlbumList;
        return model;
    }
}
