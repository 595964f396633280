/*
 * Shows a voice assistant's conversation as a RecyclerView list and runs the follow-up actions
 * that the spoken dialogue triggers. getItemViewType maps each item's content type to a number
 * from 1 to 15, or 0 for anything else, and onCreateViewHolder maps that number to a layout.
 * DaoAudioHolder.setData then fills the album list itself or hands the item to
 * DaoAdapterItemCreater. The public methods pick the i-th entry of the newest result to open a
 * page or call a phone, fetch further result pages, or redo a translation. Every result goes back
 * through readerHelperListener, which must be set first. Several methods also change the
 * XiaodaoActionController singleton's state and page counters.
 */
package cn.calsarix.mm.app.audioheler.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.DaoAudioActivity;
import cn.calsarix.mm.app.audioheler.ability.XiMaLaYaAbility;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoReaderHelper;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakVoicGetter;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakerHelper;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.audioheler.controller.XiaodaoActionController;
import cn.calsarix.mm.app.audioheler.models.DisPerson;
import cn.calsarix.mm.app.audioheler.models.ListenBookModel;
import cn.calsarix.mm.app.audioheler.models.LocHelper;
import cn.calsarix.mm.app.audioheler.models.XiaoDaoModel;
import cn.calsarix.mm.app.audioheler.tsasr.TSAsrReader;
import cn.calsarix.mm.app.audioheler.tsasr.model.ReturnData;
import cn.calsarix.mm.app.utils.ButtonUtil;
import cn.calsarix.mm.app.utils.LocationUtil;
import cn.calsarix.mm.app.utils.phoneutils.PhoneUtil;
import cn.calsarix.mm.app.view.SoftInputView;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a reference to the caller's list rather than a copy, so entries the caller appends show up
 * after a notify call, and changeTransLate writes back into that same list.
 */
public class DaoAudioAdapter extends RecyclerView.Adapter<DaoAudioAdapter.DaoAudioHolder>{
       public List<XiaoDaoModel> list;
    /**
     * Static, so it is shared by every adapter instance. It records which local-service kind (1 or
     * 2) was fetched last, so that switching kinds restarts XiaodaoActionController.JIA_ZHENG_PAGE
     * at 0.
     */
    public static int jiaZhengType = 1;
    /**
     * Receives the chat text, errors and result objects produced by the album clicks and the
     * load-more methods. Only OnAlbumClick checks it for null; the other paths call it directly.
     */
    public XiaoDaoReaderHelper.ReaderHelperListener readerHelperListener;

    public void setReaderHelperListener(XiaoDaoReaderHelper.ReaderHelperListener readerHelperListener) {
        this.readerHelperListener = readerHelperListener;
    }


    Context context;

    /**
     * Stores the given list itself, so the adapter and the caller see the same items.
     */
    public DaoAudioAdapter(Context context, List<XiaoDaoModel> list){
        this.context = context;
        this.list = list;
        System.out.println();
    }

    @NonNull
    @Override
    public DaoAudioHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The default layout is inflated first and kept only for view type 0. For types 1 to 15 it
        // is inflated and then thrown away when one of the checks below replaces it.
        View view = LayoutInflater.from(context).inflate(R.layout.adpater_dao_audio, null);
        if(viewType == 1){
            view = LayoutInflater.from(context).inflate(R.layout.item_xiaodao_suggestion, null);
        }

        if(viewType == 2){
            view = LayoutInflater.from(context).inflate(R.layout.item_xiaodao_right, null);
        }

        if(viewType == 3){
            view = LayoutInflater.from(context).inflate(R.layout.item_xiaodao_left, null);
        }

        if(viewType == 4){
            view = LayoutInflater.from(context).inflate(R.layout.item_xiaodao_left_listen_book, null);
        }

        if(viewType == 5){
            view = LayoutInflater.from(context).inflate(R.layout.item_xiaodao_left_baike, null);
        }
        if(viewType == 6){
            view = LayoutInflater.from(context).inflate(R.layout.item_xiaodao_left_weather, null);
        }
        if(viewType == 7){
            view = LayoutInflater.from(context).inflate(R.layout.item_xiaodao_left_caipiao, null);
        }
        if(viewType == 8){
            view = LayoutInflater.from(context).inflate(R.layout.item_xiaodao_left_traslate, null);
        }
        if(viewType == 9){
            view = LayoutInflater.from(context).inflate(R.layout.item_xiaodao_left_news, null);
        }
        if(viewType == 10){
            view = LayoutInflater.from(context).inflate(R.layout.item_xiaodao_left_poetrys, null);
        }
        if(viewType == 11){
            view = LayoutInflater.from(context).inflate(R.layout.item_xiaodao_left_common, null);
        }

        if(viewType == 12){
            view = LayoutInflater.from(context).inflate(R.layout.item_xiaodao_left_dis_person, null);
        }

        if(viewType == 13){
            view = LayoutInflater.from(context).inflate(R.layout.item_xiaodao_left_loc_help, null);
        }

        if(viewType == 14){
            view = LayoutInflater.from(context).inflate(R.layout.item_xiaodao_left_wannianli, null);
        }

        if(viewType == 15){
            view = LayoutInflater.from(context).inflate(R.layout.item_xiaodao_left_riddle, null);
        }


        return new DaoAudioHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DaoAudioHolder holder, int position) {
        // The position goes along with the item because setData compares it with the list size and
        // several creators need the whole list or the index.
        holder.setData(list.get(position), position);
    }

    /**
     * Each branch reads the type again from the list; the first match wins, and a type that
     * matches nothing falls through to 0.
     */
    @Override
    public int getItemViewType(int position) {
        if(this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST){
            return 1;
        }

        if(this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.USER_CONTENT){
            return 2;
        }

        // Five content types share the plain left-bubble layout. setData still branches on the
        // type, so SEARCH, VIDEO and DISPERSON go to their own creators, while ERROR and SUCCESS
        // get plain text.
        if(this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.ERROR_CONTENT ||
                this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.SUCCESS_CONTENT ||
                this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.SEARCH ||
                this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.VIDEO ||
                this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.DISPERSON){
            return 3;
        }

        if(this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.LISTEN_CPNTENT){
            return 4;
        }

        if(this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.BAIKE){
            return 5;
        }

        if(this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.WEATHER){
            return 6;
        }

        if(this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.CAIPIAO){
            return 7;
        }

        if(this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.TRANSLATE){
            return 8;
        }

        if(this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.NEWS){
            return 9;
        }

        if(this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.POETRY){
            return 10;
        }

        if(this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.COMMON){
            return 11;
        }

        if(this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.DISPERSONSEL){
            return 12;
        }

        if(this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.LOCHELPER){
            return 13;
        }

        if(this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.WANNIANLI){
            return 14;
        }

        if(this.list.get(position).type == XiaoDaoModel.CONTENT_TYPE.RIDDLE){
            return 15;
        }

        // Any other type, including XIAODAO_SUGEST's neighbours not listed here, gets the default
        // layout from onCreateViewHolder.
        return 0;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class DaoAudioHolder extends RecyclerView.ViewHolder{

        private TextView talkTv;
        private LinearLayout bookLinear;
        private View itemView;

        public DaoAudioHolder(@NonNull View itemView) {
            super(itemView);
            // This can be null when the inflated layout has no talkTv, which is why the plain-text
            // fallback checks it.
            talkTv = (TextView)itemView.findViewById(R.id.talkTv);
            this.itemView = itemView;
        }
        public void setData(XiaoDaoModel item, int position){
            try {

                // Installs a click listener that does nothing on every bind, replacing whatever
                // listener an earlier bind of this recycled view had set.
                itemView.setOnClickListener((view)->{
                                     });


                if(list.get(position).type == XiaoDaoModel.CONTENT_TYPE.LISTEN_CPNTENT){
                    bookLinear = (LinearLayout)itemView.findViewById(R.id.bookLinear);
                    // A recycled holder still holds the album rows from its last bind; without
                    // clearing them the rows would pile up on each rebind.
                    bookLinear.removeAllViews();
                    // The LISTEN content type is assumed to come as a ListenBookModel; any other
                    // class throws a ClassCastException, which the catch below swallows.
                    ListenBookModel listenBookModel = (ListenBookModel)item;
                    List<Album> albums = listenBookModel.searchAlbumList.getAlbums();
                    for (int i = 0; i < albums.size(); i++) {
                        Album album = albums.get(i);
                        View view = LayoutInflater.from(context).inflate(R.layout.item_xiaodao_left_listen_book_item, null);

                        TextView bookNameTv = (TextView) view.findViewById(R.id.bookNameTv);
                        View lineView = (View) view.findViewById(R.id.lineView);
                        // Only the last row drops its divider. For example, with 3 albums the rows
                        // read "1、 …", "2、 …" and "3、 …", and the divider shows after rows 1 and 2
                        // only.
                        if(i == albums.size()-1){
                            lineView.setVisibility(View.GONE);
                        }else{
                            lineView.setVisibility(View.VISIBLE);
                        }
                        bookNameTv.setText((i+1) + "、   " + album.getAlbumTitle());

                        bookLinear.addView(view);
                        view.setOnClickListener(new OnAlbumClick(album));
                    }

                    // The load-more row is added only when this item is the last one in the
                    // conversation, so older album blocks never offer paging. The listener is set
                    // on the whole block; album rows handle their own taps, so other taps on the
                    // block load more.
                    if(position >= list.size() - 1){
                        View view = LayoutInflater.from(context).inflate(R.layout.item_xiaodao_left_listen_book_load_more, null);
                        bookLinear.addView(view);
                        bookLinear.setOnClickListener(loadMore);
                    }
                }else if(list.get(position).type == XiaoDaoModel.CONTENT_TYPE.BAIKE){
                    DaoAdapterItemCreater.createBaike(context, itemView, list.get(position));
                }else if(list.get(position).type == XiaoDaoModel.CONTENT_TYPE.WEATHER){
                    DaoAdapterItemCreater.createWeather(context, itemView, list.get(position));
                }else if(list.get(position).type == XiaoDaoModel.CONTENT_TYPE.CAIPIAO){
                    DaoAdapterItemCreater.createCaiPiao(context, itemView, list.get(position));
                }else if(list.get(position).type == XiaoDaoModel.CONTENT_TYPE.TRANSLATE){
                    // This creator and the DISPERSONSEL, LOCHELPER and RIDDLE creators get the
                    // adapter itself along with the position or the full list; the rest get only
                    // the item.
                    DaoAdapterItemCreater.createTranslate(context, itemView, list.get(position), DaoAudioAdapter.this, position);
                }else if(list.get(position).type == XiaoDaoModel.CONTENT_TYPE.NEWS){
                    DaoAdapterItemCreater.createNews(context, itemView, list.get(position));
                }else if(list.get(position).type == XiaoDaoModel.CONTENT_TYPE.POETRY){
                    DaoAdapterItemCreater.createPoatrys(context, itemView, list.get(position));
                }else if(list.get(position).type == XiaoDaoModel.CONTENT_TYPE.SEARCH){
                    DaoAdapterItemCreater.createSearch(context, itemView, list.get(position));
                }else if(list.get(position).type == XiaoDaoModel.CONTENT_TYPE.COMMON){
                    DaoAdapterItemCreater.createCommon(context, itemView, list.get(position));
                }else if(list.get(position).type == XiaoDaoModel.CONTENT_TYPE.VIDEO){
                    DaoAdapterItemCreater.createVideo(context, itemView, list.get(position));
                }else if(list.get(position).type == XiaoDaoModel.CONTENT_TYPE.DISPERSON) {
                    DaoAdapterItemCreater.createDisItem(context, itemView, list.get(position));
                }else if(list.get(position).type == XiaoDaoModel.CONTENT_TYPE.DISPERSONSEL){
                    DaoAdapterItemCreater.createDisSelItem(context, itemView, list, position, DaoAudioAdapter.this);
                }else if(list.get(position).type == XiaoDaoModel.CONTENT_TYPE.LOCHELPER){
                    DaoAdapterItemCreater.createJiaZheng(context, itemView, list, position, DaoAudioAdapter.this);
                }else if(list.get(position).type == XiaoDaoModel.CONTENT_TYPE.WANNIANLI){
                    DaoAdapterItemCreater.createWanNianLi(context, itemView, list.get(position));
                }else if(list.get(position).type == XiaoDaoModel.CONTENT_TYPE.RIDDLE){
                    DaoAdapterItemCreater.createMiYu(context, itemView, list, position, DaoAudioAdapter.this);
                }else{
                    // This fallback treats content as a String, which covers types such as
                    // ERROR_CONTENT, SUCCESS_CONTENT, USER_CONTENT and XIAODAO_SUGEST.
                    if(talkTv != null){
                        talkTv.setText((String)item.content);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each album row gets its own instance, holding the album to look up tracks for.
     */
    class OnAlbumClick implements View.OnClickListener{
        private Album album;

        public OnAlbumClick(Album album){
            this.album = album;
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored while the assistant is speaking. Without a listener, nothing can
            // receive the tracks, so the assistant is reset instead.
            if(XiaoDaoSpeakVoicGetter.isSpeaking){
                return;
            }
            if(readerHelperListener != null){
                XiMaLaYaAbility.searchVoice(album, new IDataCallBack<TrackList>() {

                    @Override
                    public void onSuccess(TrackList trackList) {
                        // Current playback stops only once the track list has arrived, just before
                        // the listener starts the book with a spoken lead-in.
                        XiaoDaoSpeakVoicGetter.getInstance(context).stopPlay();
                        readerHelperListener.onBookStart("即将为您播放" + album.getAlbumTitle(), trackList, album);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        readerHelperListener.onError();
                    }
                });
            }else{
                DaoAudioController.getInstance().resetXiaoDao();
            }
        }
    }

    /**
     * Fetches another album page for the load-more row. Like the methods below, it needs
     * readerHelperListener to be non-null.
     */
    View.OnClickListener loadMore = (view)->{
        ButtonUtil.setUnenable(view);
        if(XiaoDaoSpeakVoicGetter.isSpeaking){
            return;
        }

        XiMaLaYaAbility.searchALbum(new IDataCallBack<SearchAlbumList>() {
            @Override
            public void onSuccess(SearchAlbumList albumList) {

                // An empty page only speaks a message; the controller's state and stored album
                // list are left as they were.
                if(albumList.getAlbums().size() == 0){
                    readerHelperListener.onChat("已经没有更多了");
                    return;
                }

                // The new page and the READY_LISTENING state are stored on the controller before
                // the listener is told, and the callback given to the listener resets the
                // assistant.
                XiaodaoActionController.getInstance().setGettedAlbumList(albumList);
                XiaodaoActionController.getInstance().setState(XiaodaoActionController.READY_LISTENING);
                readerHelperListener.onListenBack("已为您找到更多内容,请选择", albumList,()->{
                    DaoAudioController.getInstance().resetXiaoDao();
                });
            }

            @Override
            public void onError(int i, String s) {
                readerHelperListener.onChat("未找到您需要的内容");
            }
        });
    };

    /**
     * i is the 1-based number the user picked. The method finds the newest government-content
     * result in the list and opens that entry's LinkUrl in the activity's web view.
     */
    public void openTheDisPersonCheck(int i) {
        // Search backwards; the first ReturnData found ends the search
        int index = 0;
        // A matching ReturnData counts only if its intent alias is QueryZFCLTypeList; otherwise
        // the search stops with index left at 0. The loop stops before index 0, so an empty search
        // also leaves index at 0, and the checks below then look at the first item.
        for (int j = list.size()-1; j > 0; j--) {
            if(list.get(j).content instanceof ReturnData){
                if(((ReturnData)list.get(j).content).response_nlp.IntentionsAlias.equals("QueryZFCLTypeList")){
                    index = j;
                }
                break;
            }
            if(list.get(j).content instanceof DisPerson){
                index = j;
                break;
            }
        }

        String url = "";
        if(list.get(index).content instanceof ReturnData){
            ReturnData returnData = (ReturnData)(list.get(index).content);
            // ReturnData carries its payload as a JSON string, so it is parsed here. DisPerson
            // below already holds a parsed JsonArray.
            JsonObject jsonObject = new Gson().fromJson(returnData.response_data, JsonObject.class);
            JsonArray jsonArray =  jsonObject.getAsJsonArray("data");
            // For example, with 3 entries and i = 2, this takes element 1's LinkUrl. With i = 4
            // the url stays empty, and the user hears that the option does not exist.
            if(jsonArray.size() >= i){
                url = jsonArray.get(i-1).getAsJsonObject().get("LinkUrl").getAsString();
            }
        }
        if(list.get(index).content instanceof DisPerson){
            DisPerson disPerson = (DisPerson)list.get(index).content;
            JsonArray jsonArray = disPerson.resultdata.data;
            if(jsonArray.size() >= i){
                url = jsonArray.get(i-1).getAsJsonObject().get("LinkUrl").getAsString();
            }
        }

        // Opening the page requires the context to be a DaoAudioActivity.
        if(url.length() > 0){
            readerHelperListener.onChat("为您打开第" + i + "项内容");
            ((DaoAudioActivity)context).openWebView(url);

        }else{
            readerHelperListener.onChat("没有该选项，请重新选择");
        }
    }

    /**
     * Works like openTheDisPersonCheck, but it looks for a QueryLocalService result or a LocHelper
     * and reads the chosen entry's cell_phone instead of a link.
     */
    public void openTheLocHelpCheck(int i) {
        // Search backwards; the first ReturnData found ends the search
        int index = 0;
        for (int j = list.size()-1; j > 0; j--) {
            if(list.get(j).content instanceof ReturnData){
                if(((ReturnData)list.get(j).content).response_nlp.IntentionsAlias.equals("QueryLocalService")){
                    index = j;
                }
                break;
            }
            if(list.get(j).content instanceof LocHelper){
                index = j;
                break;
            }
        }

        String phone = "";
        if(list.get(index).content instanceof ReturnData){
            ReturnData returnData = (ReturnData)(list.get(index).content);
            JsonObject jsonObject = new Gson().fromJson(returnData.response_data, JsonObject.class);
            JsonArray jsonArray =  jsonObject.getAsJsonArray("data");
            if(jsonArray.size() >= i){
                phone = jsonArray.get(i-1).getAsJsonObject().get("cell_phone").getAsString();
            }
        }
        if(list.get(index).content instanceof LocHelper){
            LocHelper locHelper = (LocHelper)list.get(index).content;
            JsonArray jsonArray = locHelper.resultdata.data;
            if(jsonArray.size() >= i){
                phone = jsonArray.get(i-1).getAsJsonObject().get("cell_phone").getAsString();
            }
        }

        // The confirmation is passed to the listener and also spoken. Only when the speech
        // finishes does the callback dial the number and close the activity, so the context must
        // be an Activity.
        if(phone.length() > 0){
            String content = "为您联系第" + i + "个商家";
            readerHelperListener.onIterstin(content);
            String finalPhone = phone;
            XiaoDaoSpeakerHelper.getInstance(context).speek(content, XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST, ()->{
                PhoneUtil.call(context, finalPhone);
                ((Activity)context).finish();
            });

        }else{
            readerHelperListener.onChat("没有该选项，请重新选择");
        }
    }

    /**
     * Requests another page of government-content results for the city and type slots of the given
     * NLP result. The page number comes from XiaodaoActionController.DIS_PERSON_PAGE, which is not
     * changed here.
     */
    public void onLoadMore(ReturnData returnData) {
        if(XiaoDaoSpeakVoicGetter.isSpeaking){
            return;
        }
        // The controller moves to DISPERSONREADY before the request. A transport failure leaves it
        // there, while the server-reported failures below reset it to normal.
        XiaodaoActionController.getInstance().setState(XiaodaoActionController.DISPERSONREADY);
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Both id and token are null when the "config" preferences lack them, and they are sent as
        // they are.
        String id = settings.getString("id", null);
        String token = settings.getString("token", null);


        Map<String, Object> params = new HashMap<>();
        params.put("userid", id);
        params.put("token", token);

        Map query = new HashMap();
        query.put("Text", returnData.response_nlp.WordTroughDictionary.get("CityName"));
        query.put("Type", returnData.response_nlp.WordTroughDictionary.get("TypeName"));
        query.put("PageIndex", XiaodaoActionController.DIS_PERSON_PAGE + "");


        params.put("resultData", query);

        OKHttpHelper.post2("https://skillservice.example/GovernmentWebContent/SearchGovernment", params, new SimpleCallback<DisPerson>() {
            @Override
            public void onUiSuccess(DisPerson response) {
                // A returnCode of 1 adds a DISPERSONSEL item, which shows as view type 12. A code
                // of -100 speaks the server's own message, and any other code reports a generic
                // error.
                if(response.returnCode == 1){
                    readerHelperListener.onSelfViewBack(response, XiaoDaoModel.CONTENT_TYPE.DISPERSONSEL);
                }else if(response.returnCode == -100){
                    XiaodaoActionController.getInstance().changeStateNormol();
                    readerHelperListener.onChat(response.returnMsg);
                }else{
                    XiaodaoActionController.getInstance().changeStateNormol();
                    readerHelperListener.onError();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                readerHelperListener.onError();
            }
        });
    }

    /**
     * Fetches local services near the device. Type 2 uses the local-service endpoint, and any
     * other type uses the housekeeping endpoint.
     */
    public void onLoadMoreHelp(ReturnData returnData, int type) {
        if(XiaoDaoSpeakVoicGetter.isSpeaking){
            return;
        }
        // Switching kinds restarts paging. For example, if the last call used type 1 and this one
        // uses 2, jiaZhengType becomes 2 and JIA_ZHENG_PAGE becomes 0; the same type keeps the
        // current page.
        if(type != jiaZhengType){
            jiaZhengType = type;
            XiaodaoActionController.JIA_ZHENG_PAGE = 0;
        }
        XiaodaoActionController.getInstance().setState(XiaodaoActionController.JIAZHENG);

        String url = "https://skillservice.example/LocalService/SearchHouseKeepingMore";
        if(type == 2){
            url = "https://skillservice.example/LocalService/SearchLocalService";
        }
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String id = settings.getString("id", null);
        String token = settings.getString("token", null);

        Map<String, Object> params = new HashMap<>();
        params.put("userid", id);
        params.put("token", token);

        Map query = new HashMap();
        query.put("type", returnData.response_nlp.WordTroughDictionary.get("ApplicationValue"));

        // Without a location fix there is nothing to search around, so the state goes back to
        // normal and an error is reported before any request is sent.
        Location location = LocationUtil.getInstance().getLocations(context);
        if(location == null){
            XiaodaoActionController.getInstance().changeStateNormol();
            readerHelperListener.onError();
            return;
        }
        // The position is sent as "longitude,latitude", with longitude first.
        query.put("loction",  location.getLongitude() + "," + location.getLatitude());
        query.put("cityName",  LocationUtil.getInstance().getCity(context, location));
        query.put("PageIndex", XiaodaoActionController.JIA_ZHENG_PAGE + "");

        params.put("resultData", query);

        OKHttpHelper.post2(url, params, new SimpleCallback<LocHelper>() {
            @Override
            public void onUiSuccess(LocHelper response) {
                if(response.returnCode == 1){
                    // The request's type is stamped on the response so the displayed item knows
                    // which kind of service it lists.
                    response.type = type;
                    // An empty or JSON-null data array only speaks a "nothing nearby" message and
                    // keeps the JIAZHENG state, unlike the failure branches.
                    if(response.resultdata.data.isJsonNull() || response.resultdata.data.size() == 0){
                        readerHelperListener.onChat("您的附近暂无该项服务");
                        return;
                    }
                    readerHelperListener.onSelfViewBack(response, XiaoDaoModel.CONTENT_TYPE.LOCHELPER);
                }else if(response.returnCode == -1 || response.returnCode == -10){
                    XiaodaoActionController.getInstance().changeStateNormol();
                    readerHelperListener.onChat(response.returnMsg);
                }else{
                    XiaodaoActionController.getInstance().changeStateNormol();
                    readerHelperListener.onError();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                readerHelperListener.onError();
            }
        });
    }

    /**
     * The same request as onLoadMoreHelp with type fixed at 2. The one difference is that a
     * returnCode of -100 also speaks the server's message.
     */
    public void onLoadMoreLoc(ReturnData returnData) {
        if(XiaoDaoSpeakVoicGetter.isSpeaking){
            return;
        }
        if(2 != jiaZhengType){
            jiaZhengType = 2;
            XiaodaoActionController.JIA_ZHENG_PAGE = 0;
        }
        XiaodaoActionController.getInstance().setState(XiaodaoActionController.JIAZHENG);

        String url = "https://skillservice.example/LocalService/SearchLocalService";

        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String id = settings.getString("id", null);
        String token = settings.getString("token", null);


        Map<String, Object> params = new HashMap<>();
        params.put("userid", id);
        params.put("token", token);

        Map query = new HashMap();
        query.put("type", returnData.response_nlp.WordTroughDictionary.get("ApplicationValue"));


        Location location = LocationUtil.getInstance().getLocations(context);
        if(location == null){
            XiaodaoActionController.getInstance().changeStateNormol();
            readerHelperListener.onError();
            return;
        }
        query.put("loction",  location.getLongitude() + "," + location.getLatitude());
        query.put("cityName",  LocationUtil.getInstance().getCity(context, location));
        query.put("PageIndex", XiaodaoActionController.JIA_ZHENG_PAGE + "");

        params.put("resultData", query);

        OKHttpHelper.post2(url, params, new SimpleCallback<LocHelper>() {
            @Override
            public void onUiSuccess(LocHelper response) {
                if(response.returnCode == 1){
                    response.type = 2;
                    if(response.resultdata.data.isJsonNull() || response.resultdata.data.size() == 0){
                        readerHelperListener.onChat("您的附近暂无该项服务");
                        return;
                    }
                    readerHelperListener.onSelfViewBack(response, XiaoDaoModel.CONTENT_TYPE.LOCHELPER);
                }else if(response.returnCode == -1 || response.returnCode == -10 || response.returnCode == -100){
                    XiaodaoActionController.getInstance().changeStateNormol();
                    readerHelperListener.onChat(response.returnMsg);
                }else{
                    XiaodaoActionController.getInstance().changeStateNormol();
                    readerHelperListener.onError();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                readerHelperListener.onError();
            }
        });
    }

    /**
     * Asks TSAsrReader to translate the edited text again, then swaps the result into the
     * translation item at position. Focus is cleared first.
     */
    public void changeTransLate(String content, int position, EditText editText) {
        editText.clearFocus();
        // Of this listener's callbacks, only onupdate and onChat do anything; the rest are
        // intentionally empty.
        ModelUpdateListener modelUpdateListener = new ModelUpdateListener() {
            @Override
            public void onupdate(ReturnData returnData) {

                ((Activity)context).runOnUiThread(()->{
                    XiaoDaoModel xiaoDaoModel = list.get(position);
                    // The model object keeps its place in the list and only its content is
                    // replaced by the new ReturnData, so the rebind renders the new translation.
                    xiaoDaoModel.content = returnData;
                    list.set(position, xiaoDaoModel);
                    notifyDataSetChanged();
                    SoftInputView.clearSoftView(context,editText);
                    // The new translation is spoken, and the assistant is reset when speaking
                    // ends.
                    XiaoDaoSpeakerHelper.getInstance(context).speek(returnData.action_say, XiaoDaoModel.CONTENT_TYPE.TRANSLATE, ()->{
                        DaoAudioController.getInstance().resetXiaoDao();
                    });
                    // Handler() binds to the main looper here because this runs inside
                    // runOnUiThread. The scroll to the edited item waits 400 ms, after the notify
                    // call.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((DaoAudioActivity)context).getRecyclerView().scrollToPosition(position);
                        }
                    }, 400);
                });
            }

            @Override
            public void onChat(String content) {
                ((Activity)context).runOnUiThread(()->{
                    notifyDataSetChanged();
                    SoftInputView.clearSoftView(context,editText);
                    XiaoDaoSpeakerHelper.getInstance(context).speek(content, XiaoDaoModel.CONTENT_TYPE.TRANSLATE, ()->{
                        DaoAudioController.getInstance().resetXiaoDao();
                    });
                });

            }

            @Override
            public void onSuccess(String actionVoiceUrl, int err_code, String err_message) {

            }

            @Override
            public void onIterstin(String actionVoiceUrl) {

            }

            @Override
            public void onclose() {

            }

            @Override
            public void onMessageBack(String ss) {

            }

            @Override
            public void onSpeaker(String speak) {

            }

            @Override
            public void onBookStart(String word, TrackList trackList, Album album) {

            }

            @Override
            public void onListenBack(String word, SearchAlbumList albumList, XiMaLaYaAbility.XMStartListener xmStartListener) {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onMusicStart(ReturnData returnData) {

            }

            @Override
            public void onSelfViewBack(Object returnData, XiaoDaoModel.CONTENT_TYPE type) {

            }
        };
        // Both outcomes come back only through modelUpdateListener's onupdate or onChat.
        TSAsrReader.getInstance().translateActionRefresh(content,modelUpdateListener);
    }

    /**
     * Adds to the reader listener a callback that receives the refreshed ReturnData for an item
     * being edited.
     */
    public interface ModelUpdateListener extends XiaoDaoReaderHelper.ReaderHelperListener{
        void onupdate(ReturnData returnData);
    }

}
