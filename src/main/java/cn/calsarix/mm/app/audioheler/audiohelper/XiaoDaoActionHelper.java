/*
 * Turns a JSON reply from a language-understanding service into app actions and text replies, and
 * sends every reply through a XiaoDaoReaderHelper.ReaderHelperListener. createAction checks
 * error_code, then actionCheck picks the most confident entry of response_list, maps its intent
 * string to a case number and hands the entry to a handler: calls, weather, translation, canned
 * answers, chat, audiobook search, book choice, playback control or return. A handler that does
 * not take the entry removes it from response_list and calls actionCheck again, so the same array
 * shrinks until an entry is handled or it is empty. State kept in the XiaodaoActionController
 * singleton links the calls: listenBooks and selectMoreBooks store the found albums and set
 * READY_LISTENING, which bookSelect needs, and playback commands run only in LISTENING. appAction,
 * selectMoreBooks, sendMessage2Contants and sendSMS2Somenody are not reached from actionCheck and
 * take their input directly.
 */
package cn.calsarix.mm.app.audioheler.audiohelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.calsarix.mm.app.audioheler.DaoAudioActivity;
import cn.calsarix.mm.app.audioheler.ability.XiMaLaYaAbility;
import cn.calsarix.mm.app.audioheler.ability.XiMaLaYaPlayer;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.audioheler.controller.XiaodaoActionController;
import cn.calsarix.mm.app.main.controller.MainController;
import cn.calsarix.mm.app.utils.DateUtil;
import cn.calsarix.mm.app.utils.LocationUtil;
import cn.calsarix.mm.app.utils.MathUtil;
import cn.calsarix.mm.app.utils.PackageUtil;
import cn.calsarix.mm.app.utils.PinyinUtil;
import cn.calsarix.mm.app.utils.TextUtil;
import cn.calsarix.mm.app.utils.phoneutils.PhoneUtil;
import cn.calsarix.mm.kit.WfcUIKit;
import cn.calsarix.mm.kit.contact.ContactViewModel;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.UserInfo;
import cn.wildfirechat.remote.ChatManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qiniu.android.utils.StringUtils;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has only static methods and no fields; the state shared between calls lives in
 * XiaodaoActionController, DaoAudioController and the static DaoAudioActivity.needPlayXM flag.
 */
public class XiaoDaoActionHelper {
    /**
     * 解析returnjsonstring，并执行相应功能
     */
    public static void createAction(Context context,String returnJsonString, XiaoDaoReaderHelper.ReaderHelperListener listener){
        // Gson parses the whole reply into a tree, and error_code must be present: JsonObject.get
        // returns null for a missing key, and getAsInt on that would throw.
        JsonObject returnJsonObject = new Gson().fromJson(returnJsonString, JsonObject.class);
        int error_code = returnJsonObject.get("error_code").getAsInt();
        // Code 2 gets a fixed reply saying the service is unavailable and to retry later, and the
        // server's error_msg is not used.
        if (error_code == 2){
            listener.onChat("服务暂时不可用，请稍后重试");
        }else if (error_code == 0){
            // Only code 0 reads result.response_list; when that key is absent, getAsJsonArray
            // yields null and actionCheck reports onError.
            JsonObject result = returnJsonObject.getAsJsonObject("result");
            JsonArray response_list = result.getAsJsonArray("response_list");
            actionCheck(context, response_list,listener);
        }else {
            // Any other code passes the server's error_msg straight to the chat reply.
            listener.onChat(returnJsonObject.get("error_msg").getAsString());
        }
    }

    /**取置信度最高的意图并执行对应的action*/
    private static void actionCheck(Context context,JsonArray response_list,XiaoDaoReaderHelper.ReaderHelperListener listener){
        // This is also where the remove-and-retry recursion below ends: once every entry has been
        // dropped, the user gets onError.
        if (response_list == null || response_list.size() == 0){
            listener.onError();
            return;
        }
        // The strict ">" keeps the earliest entry on ties. Because maxConf starts at 0, entries
        // whose confidence is 0 or below never win, and best stays 0, the first entry.
        int maxConf = 0;
        int best = 0;
        for (int i =0;i < response_list.size();i++){
            // Every entry must carry schema.intent_confidence as a number. For example,
            // confidences 40, 90, 90 give best = 1.
            JsonObject schemaObject = response_list.get(i).getAsJsonObject().get("schema").getAsJsonObject();
            if (schemaObject.get("intent_confidence").getAsInt() > maxConf){
                maxConf = schemaObject.get("intent_confidence").getAsInt();
                best = i;
            }
        }

        // The schema is read again for the chosen entry, because the loop's local only held the
        // last entry it looked at.
        JsonObject schemaObject = response_list.get(best).getAsJsonObject().get("schema").getAsJsonObject();
        String intent = schemaObject.get("intent").getAsString();
        // Stays -1 for any intent not named in the switch below, which sends it to the default
        // branch and onError.
        int i = -1;

        switch (intent){
            case "CALL":
                i = 1;
                break;
            case "USER_WEATHER":
                i = 2;
                break;
            case "TRANSLATOR":
                i = 3;
                break;
            case "TRANSLATE":
                i = 4;
                break;
            case "BUILT_IAQ":
                i = 5;
                break;
            case "BUILT_FAQ_HELLO":
                i = 6;
                break;
            case "BUILT_FAQ_BYE":
                i = 7;
                break;
            case "BUILT_CALCULATOR":
                i = 8;
                break;
            case "BUILT_FAQ_THANKS":
                i = 9;
                break;
            case "BUILT_FAQ_PRAISE":
                i = 10;
                break;
            case "BUILT_FAQ_CURSE":
                i = 11;
                break;
            case "MUSICRANK":
                i = 12;
                break;
            case "MUSICINFO":
                i = 13;
                break;
            case "BUILT_CHAT":
                i = 14;
                break;
            case "S_PINGSHU":
                i = 15;
                break;
            case "S_XIANGSHENG":
                i = 16;
                break;
            case "S_XIQU":
                i = 17;
                break;
            case "S_JIANGTAN":
                i = 18;
                break;
            case "S_MINGZHU":
                i = 19;
                break;
            case "S_LISTEN_CHOOSE":
                i = 20;
                break;
            case "S_USER_CONTROL":
                i = 21;
                break;
            case "RETURN":
                i = 22;
                break;
            case "EXIT_SMS":
                i = 23;
                break;
            case "PHONECALL":
                // PHONECALL maps to 0 and CALL to 1, and both share the call handler in the next
                // switch.
                i = 0;
                break;
        }

        // Most branches first call changeStateNormol, so a new request of another kind leaves any
        // listening or selection flow. Cases 20, 21 and 23 skip that call, because 20 and 21 test
        // the current state and 23 does nothing.
        switch(i){
            case 0:
            case 1:
                XiaodaoActionController.getInstance().changeStateNormol();
                callSomebody(context,schemaObject,listener);
                break;
            case 2:
                XiaodaoActionController.getInstance().changeStateNormol();
                whetherAction(schemaObject,context,listener);
                break;
            case 3:
            case 4:
                XiaodaoActionController.getInstance().changeStateNormol();
                // Translation gets the whole response entry, not only its schema, because the
                // answer text sits in that entry's action_list.
                traslateAction(response_list.get(best).getAsJsonObject(),listener);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                XiaodaoActionController.getInstance().changeStateNormol();
                // For these canned intents xiaoDaoUnKownChat answers only when its randomly picked
                // action is of type satisfy. On -1 the entry is dropped and the next most
                // confident entry is tried.
                JsonArray actionList = response_list.get(best).getAsJsonObject().get("action_list").getAsJsonArray();
                /**action_list根据type分类，有type为satisfy为已知回答 有type为unkown为未知答复*/
                if ( xiaoDaoUnKownChat(context,actionList,listener) == -1){
                    response_list.remove(best);
                    actionCheck(context, response_list,listener);
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                /*ignore*/
                XiaodaoActionController.getInstance().changeStateNormol();
                // Thanks, praise, curse and music intents are never answered here. The entry is
                // removed from the shared array and the rest are ranked again.
                response_list.remove(best);
                actionCheck(context,response_list,listener);
                break;
            case 14:
                XiaodaoActionController.getInstance().changeStateNormol();
                // Open chat picks one of the entry's action_list replies at random.
                JsonArray chatActions = response_list.get(best).getAsJsonObject().get("action_list").getAsJsonArray();
                xiaoDaoChat(chatActions,listener);
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                // State 3 is set by listenBooks once the found albums are stored.
                XiaodaoActionController.getInstance().changeStateNormol();
                listenBooks(context,schemaObject,listener);
                break;
            case 20:
                // Choosing a numbered book only applies after a search has left the controller in
                // READY_LISTENING. In any other state this entry is treated like an unmatched
                // intent.
                if (XiaodaoActionController.getInstance().getState() != XiaodaoActionController.READY_LISTENING){
                    response_list.remove(best);
                    actionCheck(context,response_list,listener);
                }else {
                    bookSelect(context,schemaObject,listener);
                }
                break;
            case 21:
                // Playback commands need the LISTENING state. Otherwise the entry is dropped and
                // the next intent is tried.
                if (XiaodaoActionController.getInstance().getState() != XiaodaoActionController.LISTENING){
                    response_list.remove(best);
                    actionCheck(context,response_list,listener);
                }else {
                    controlPlay(context,schemaObject,response_list,best,listener);
                }
                break;
            case 22:
                XiaodaoActionController.getInstance().changeStateNormol();
                // RETURN finishes the activity stored in the controller, if one is set, before
                // telling the listener to close. The cast needs that context to be an Activity.
                if (XiaodaoActionController.getInstance().getContext() != null)
                    ((Activity)XiaodaoActionController.getInstance().getContext()).finish();
                listener.onclose();
                break;
            case 23:
                // EXIT_SMS changes no state and makes no listener call.
                break;
            default:
                listener.onError();
                break;

        }
    }

    /**播放控制解析*/
    public static void controlPlay(Context context,JsonObject schemaObject,JsonArray response_list,int best, XiaoDaoReaderHelper.ReaderHelperListener listener){
        JsonArray slots = schemaObject.getAsJsonArray("slots");
        String command = "";
        String original_word = "";
        // Keeps the name and words of the last slot that has original_word, and stops at the first
        // slot whose name is not user_control_start. So slots [start, pause] give pause, a lone
        // start gives start, and no slots leave command empty.
        for (int i =0 ;i < slots.size();i++){
            JsonObject slot = slots.get(i).getAsJsonObject();
            if (slot!= null && slot.get("original_word").getAsString()!= null){
                command = slot.get("name").getAsString();
                original_word = slot.get("original_word").getAsString();
            }
            if (!command.equals("user_control_start")){
                break;
            }
        }
        // Any other slot name, including the empty default, keeps -1 and gets the illegal-command
        // reply at the end.
        int stateCode = -1;
        switch (command){
            case "user_control":
                stateCode = 0;
                break;
            case "user_control_start":
                stateCode = 1;
                break;
            case "user_control_pause":
                stateCode = 2;
                break;
            case "user_control_stop":
                stateCode = 3;
                break;
            default: break;
        }
        switch (stateCode){
            case 0:
                String stateidea = "";
                // For the generic user_control slot, only the exact word 上 selects the previous
                // chapter. Any other word plays the next one.
                if (original_word.equals("上")){
                    stateidea = "即将为您播放上一章";
                    listener.onListenBack(stateidea, null, new XiMaLaYaAbility.XMStartListener() {
                        @Override
                        public void onstart() {
                            // Each playback callback clears DaoAudioActivity.needPlayXM, finishes
                            // the audio activity held by DaoAudioController and sets the flag back
                            // before calling the player, so the finish runs while the flag is
                            // false. All of this waits until the listener calls onstart.
                            DaoAudioActivity.needPlayXM = false;
                            DaoAudioController.getInstance().getContext().finish();
                            DaoAudioActivity.needPlayXM = true;
                            // playPre takes the "book" type and this context, while playNext takes
                            // no arguments.
                            XiMaLaYaPlayer.getInstance().playPre("book",context);
                        }
                    });
                }else {
                    stateidea = "即将为您播放下一章";
                    listener.onListenBack(stateidea, null, new XiMaLaYaAbility.XMStartListener() {
                        @Override
                        public void onstart() {
                            DaoAudioActivity.needPlayXM = false;
                            DaoAudioController.getInstance().getContext().finish();
                            DaoAudioActivity.needPlayXM = true;
                            XiMaLaYaPlayer.getInstance().playNext();
                        }
                    });
                }
                break;
            case 1:
                listener.onListenBack("即将播放听书", null, new XiMaLaYaAbility.XMStartListener() {
                    @Override
                    public void onstart() {
                        DaoAudioActivity.needPlayXM = false;
                        DaoAudioController.getInstance().getContext().finish();
                        DaoAudioActivity.needPlayXM = true;
                        XiMaLaYaPlayer.getInstance().notifyReplay();
                    }
                });
                break;
            case 2:
                listener.onListenBack("即将暂停听书", null, new XiMaLaYaAbility.XMStartListener() {
                    @Override
                    public void onstart() {
                        DaoAudioActivity.needPlayXM = false;
                        DaoAudioController.getInstance().getContext().finish();
                        DaoAudioActivity.needPlayXM = true;
                        XiMaLaYaPlayer.getInstance().pause();
                    }
                });
                break;
            case 3:
                String stateidea3 = "即将关闭听书";
                //关闭播放,变为未听书状态
                if (XiaodaoActionController.getInstance().getState() == XiaodaoActionController.NOMAL){
                    response_list.remove(best);
                    actionCheck(context,response_list,listener);
                }else {
                    listener.onListenBack(stateidea3, null, new XiMaLaYaAbility.XMStartListener() {
                        @Override
                        public void onstart() {
                            // In this method only stop resets the state, through realSetState, and
                            // it does so inside the callback, so the state stays LISTENING until
                            // the listener starts it.
                            XiaodaoActionController.getInstance().realSetState(XiaodaoActionController.NOMAL);
                            DaoAudioActivity.needPlayXM = false;
                            DaoAudioController.getInstance().getContext().finish();
                            DaoAudioActivity.needPlayXM = true;
                            XiMaLaYaPlayer.getInstance().closeView();
                        }
                    });
                }
                break;
            // Reached when no known control slot was found, for example when slots is empty.
            default:listener.onChat("非法指令");break;
        }
    }

    /**在选书界面的选择*/
    /**
     * 在speaks中选中或者listens中选中播放听书内容 （通过数字）
     * @param schemaObject schema
     */
    public static void bookSelect(Context context,JsonObject schemaObject, XiaoDaoReaderHelper.ReaderHelperListener listener){
        JsonArray slots = schemaObject.getAsJsonArray("slots");
        // Only the first slot with original_word is used. MathUtil.getDigital of its words, minus
        // one, is the index into the albums stored by the last search, so a result of 2 picks the
        // second album.
        for (int i =0 ;i < slots.size();i++){
            JsonObject slot = slots.get(i).getAsJsonObject();
            if (slot!= null && slot.get("original_word").getAsString()!= null){
                String original_word = slot.get("original_word").getAsString();
                SearchAlbumList gettedAlbumList = XiaodaoActionController.getInstance().getGettedAlbumList();
                // A number past the end of the list is refused. For example, 5 with 4 stored
                // albums gives 4 >= 4.
                if (MathUtil.getDigital(original_word) - 1 >= gettedAlbumList.getAlbums().size()){
                    listener.onChat("没有此作品请重新选择");
                    return;
                }else {
                    Album album = gettedAlbumList.getAlbums().get(MathUtil.getDigital(original_word) - 1);
                    // Fetches the album's tracks. On success, speech playback from
                    // XiaoDaoSpeakVoicGetter is stopped before the listener starts the book with
                    // the track list and album.
                    XiMaLaYaAbility.searchVoice(album, new IDataCallBack<TrackList>() {
                        @Override
                        public void onSuccess(TrackList object) {
                            XiaoDaoSpeakVoicGetter.getInstance(context).stopPlay();
                            listener.onBookStart("即将为您播放"+album.getAlbumTitle(),object,album);
                        }

                        @Override
                        public void onError(int code, String message) {

                        }
                    });
                }
                // Returns once the request has been started, so the not-found reply below comes
                // only when no slot had original_word.
                return;
            }
        }
        listener.onChat("未找到您需要的内容");
    }

    /**
     * app操作
     * @param command  原始指令
     */
    public static boolean appAction(Context context, String command, XiaoDaoReaderHelper.ReaderHelperListener listener){
        // The text after the first 打开 is the app name. For example, "打开相机" splits into ["", "相机"].
        // "打开" alone splits into an empty array, because split drops trailing empty strings, and
        // is skipped.
        if (command.contains("打开")){
            String[] split = command.split("打开");
            if (split.length >= 2) {
                String appName = split[1];
                //调用系统应用程序逻辑
                String ideaSystem = PackageUtil.isSystem(context, true, appName);
                if (ideaSystem != null) {
                    //系统应用操作，只需返回提示
                    listener.onChat(ideaSystem);
                    return true;
                }
                //自带应用程序逻辑
                String ideaSelfApp = PackageUtil.isSelfApp(context, true, appName);
                if (ideaSelfApp != null) {
                    //能够找到自带应用程序并在界面发出反馈
                    listener.onChat(ideaSelfApp);
                    return true;
                }
            }
        }
        // Checked even when the text also held 打开 but no app matched there, so a text with both
        // words can still be handled as a close.
        if (command.contains("关闭")){
            String[] split = command.split("关闭");
            if (split.length >= 2){
                String appName = split[1];
                String ideaSystem = PackageUtil.isSystem(context, false, appName);
                if (ideaSystem != null){
                    listener.onChat(ideaSystem);
                    return true;
                }
                String ideaSelfApp = PackageUtil.isSelfApp(context, false, appName);
                if (ideaSelfApp != null){
                    listener.onChat(ideaSelfApp);
                    return true;
                }
            }
        }
        // false tells the caller the text was not an app command, so it can handle it another way.
        return false;
    }

    /**
     * 获取更多听书专辑供选择
     */
    public static boolean selectMoreBooks(Context context, XiaoDaoReaderHelper.ReaderHelperListener listener){
        // Unlike listenBooks, the search gets no keyword. The method returns false whatever the
        // search finds, so results arrive only through the listener.
        XiMaLaYaAbility.searchALbum(new IDataCallBack<SearchAlbumList>() {
            @Override
            public void onSuccess(SearchAlbumList object) {
                if (object.getAlbums().size() == 0){
                    listener.onChat("已经没有更多了");
                }else {
                    // The new list replaces the stored one, so later numbers given to bookSelect
                    // count within this result.
                    XiaodaoActionController.getInstance().setGettedAlbumList(object);
                    XiaodaoActionController.getInstance().setState(XiaodaoActionController.READY_LISTENING);
                    listener.onListenBack("已为您找到更多内容,请选择" , object, new XiMaLaYaAbility.XMStartListener() {
                        @Override
                        public void onstart() {
                            // The listener calls onstart once it begins, and DaoAudioController
                            // then resets.
                            DaoAudioController.getInstance().resetXiaoDao();
                        }
                    });
                }
            }
            @Override
            public void onError(int code, String message) {
                listener.onChat("未找到您需要的内容");
            }
        });
        return false;
    }

    /**
     * 按slot中的关键词搜索听书专辑
     * @param schemaObject schema
     */
    public static void listenBooks(Context context,JsonObject schemaObject, XiaoDaoReaderHelper.ReaderHelperListener listener){
        JsonArray slots = schemaObject.getAsJsonArray("slots");
        // The first slot with original_word is the search keyword, and later slots are ignored.
        for (int i =0 ;i < slots.size();i++){
            JsonObject slot = slots.get(i).getAsJsonObject();
            if (slot!= null && slot.get("original_word").getAsString()!= null){
                String original_word = slot.get("original_word").getAsString();
                XiMaLaYaAbility.searchALbum(original_word, new IDataCallBack<SearchAlbumList>() {
                    @Override
                    public void onSuccess(SearchAlbumList object) {
                        if (object.getAlbums().size() == 0){
                            listener.onChat("未找到您需要的内容");
                        }else {
                            // The albums are stored before the state moves to READY_LISTENING,
                            // which lets a later S_LISTEN_CHOOSE reach bookSelect. An empty result
                            // leaves the state normal, as actionCheck set it.
                            XiaodaoActionController.getInstance().setGettedAlbumList(object);
                            XiaodaoActionController.getInstance().setState(XiaodaoActionController.READY_LISTENING);
                            listener.onListenBack("为您找到以下内容,请选择" , object, new XiMaLaYaAbility.XMStartListener() {
                                @Override
                                public void onstart() {
                                    DaoAudioController.getInstance().resetXiaoDao();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        listener.onChat("未找到您需要的内容");
                    }
                });
                return;
            }
        }
        listener.onChat("未找到您需要的内容");
    }

    /**
     * action_list 多回答中随机选择
     * @return 已回答返回0，否则返回-1
     */
    public static int xiaoDaoUnKownChat(Context context,JsonArray actionListArray, XiaoDaoReaderHelper.ReaderHelperListener listener){
        if (actionListArray == null || actionListArray.size() == 0){
            return -1;
        }
        // (int)(1 + r*n) - 1 gives an index from 0 to n-1 for r in [0,1). For example, n = 3 and r
        // = 0.7 give (int)3.1 - 1 = 2.
        int random = (int) (1 + Math.random() * actionListArray.size())-1;
        // Only the one picked action is checked. If it is not satisfy, -1 is returned even when
        // another action is, so the same reply may be answered on one call and fall through to the
        // next intent on another.
        if (actionListArray.get(random).getAsJsonObject().get("type").getAsString().equals("satisfy")) {
            String say = actionListArray.get(random).getAsJsonObject().get("say").getAsString();
            // The <USER-NAME> placeholder is filled with TextUtil.getNeekName of the user whose id
            // is stored under "id" in the "config" preferences.
            if (say.indexOf("<USER-NAME>") >= 0) {
                SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                String uid = preferences.getString("id", null);
                UserInfo userInfo = ChatManager.Instance().getUserInfo(uid, false);
                String nickeName = TextUtil.getNeekName(userInfo);
                say = say.replace("<USER-NAME>", nickeName);
            }
            listener.onChat(say);
            return 0;
        }
        return -1;
    }

    /**
     * 翻译action解析
     */
    public static void traslateAction(JsonObject traslateObject, XiaoDaoReaderHelper.ReaderHelperListener listener){
        if (traslateObject.has("action_list")){
            JsonArray action_list = traslateObject.getAsJsonArray("action_list");
            // The first action with a say field is the reply. The cast expects each element before
            // it to be a JSON object.
            for (JsonElement jsonElement : action_list) {
                JsonObject actionObject = (JsonObject) jsonElement;
                if (actionObject.has("say")){
                    listener.onChat(actionObject.get("say").getAsString());
                    return;
                }
            }
        }
        // Reached when there is no action_list or no action carries say.
        listener.onError();
    }

    /**
     * 天气查询
     */
    public static void whetherAction(JsonObject schemaObject,Context context, XiaoDaoReaderHelper.ReaderHelperListener listener){
        if (schemaObject == null){
            listener.onError();
            return;
        }
        // Reading slots, finding the location and fetching the weather run on a new background
        // thread. whetherBack posts every reply to the UI thread, so context must be an Activity.
        new Thread(()->{
            String city = formatCity(context,schemaObject);
            // A null time object means no user_time slot, and getWhetherSay then uses today.
            JsonObject timeObject = formatTime(context, schemaObject);
            // The city comes from the user_loc slot or else from LocationUtil, so null means
            // neither gave one.
            if (city == null){
                whetherBack(context,"无法定位当前城市，请检查GPS",listener);
                return;
            }
            // A null result from the weather request means nothing came back for this city.
            String whetherData = PhoneUtil.getWhether(city);
            if (whetherData == null){
                whetherBack(context, "未查询到"+city+"天气",listener);
                return;
            }
            whetherBack(context,getWhetherSay(city,whetherData,timeObject),listener);
        }).start();
    }

    private static String getWhetherSay(String city,String whether, JsonObject timeObject){
        StringBuffer result = new StringBuffer();
        result.append(city);
        JsonObject whetherObject = new Gson().fromJson(whether, JsonObject.class);
        // Any code other than "200" returns the service's msg as the whole reply, without the
        // city.
        String code = whetherObject.get("code").getAsString();
        if (!code.equals("200")){
            return whetherObject.get("msg").getAsString();
        }
        String time;
        // With a user_time slot, normalized_word must fall within a week by DateUtil.inOneWeek.
        // DateUtil.getDay then turns it into the day string that is matched, and the user's
        // original words are appended as the time.
        if (timeObject != null){
            time = timeObject.get("normalized_word").getAsString();
            if (!DateUtil.inOneWeek(time)){
                return "我只知道当前一个周内的天气哦...";
            }
            time = DateUtil.getDay(time,"yyyy-MM-dd");
            // Drops a leading zero so the day matches digit-only forecast dates: "05" becomes "5".
            // replace removes every '0', but this runs only when the day starts with one.
            if (time.trim().startsWith("0")){
                time = time.trim().replace("0","");
            }
            result.append(timeObject.get("original_word").getAsString());
        }else {
            String tody = DateUtil.getTody();
            if (tody.trim().startsWith("0")){
                tody = tody.trim().replace("0","");
            }
            result.append("今天");
            time = tody;
        }
        JsonArray forcastArray = whetherObject.getAsJsonObject("data").getAsJsonArray("forecast");
        // The yesterday object is added to the forecast array, so it is searched as well.
        forcastArray.add(whetherObject.getAsJsonObject("data").getAsJsonObject("yesterday"));
        for (JsonElement jsonElement:forcastArray){
            JsonObject forcastObject = (JsonObject) jsonElement;
            String date = forcastObject.get("date").getAsString();
            // Each forecast date is reduced to its digits only, so a date whose only digits are
            // the day, such as "5日星期三", matches time "5".
            Pattern p = Pattern.compile("[^0-9]");
            Matcher m= p.matcher(date);
            date = m.replaceAll("").trim();
            if (date.equals(time)){
                // When the spoken time already names a weekday (周 or 星期), only the weather label
                // follows. Otherwise the last three characters of the raw date are appended first.
                if (result.toString().contains("周") || result.toString().contains("星期")) {
                    result.append("天气:");
                }else {
                    String rawDate = forcastObject.get("date").getAsString();
                    result.append(rawDate.substring(rawDate.length() - 3));
                    result.append(",天气:");
                }
                result.append(forcastObject.get("type").getAsString());
                result.append(",");
                result.append(forcastObject.get("low").getAsString());
                // Low and high are joined with no separator between them.
                result.append(forcastObject.get("high").getAsString());
                result.append(",");
                // The wind fields come under either fengxiang/fengli or fx/fl, and the first name
                // is preferred.
                if (forcastObject.has("fengxiang")){
                    result.append(forcastObject.get("fengxiang").getAsString());
                }else {
                    result.append(forcastObject.get("fx").getAsString());
                }
                result.append(":");
                String fengli = null;
                if (forcastObject.has("fengli")){
                    fengli = forcastObject.get("fengli").getAsString();
                }else {
                    fengli = forcastObject.get("fl").getAsString();
                }
                // Takes the text between "CDATA" and the next ']' with '[' removed, so
                // "<![CDATA[3级]]>" becomes "3级". A value without "CDATA" makes index [1] throw.
                fengli = fengli.split("CDATA")[1];
                fengli = fengli.split("]")[0];
                fengli = fengli.replace("[","");
                result.append(fengli);
                return result.toString();
            }
        }
        // Reached when no forecast entry, yesterday included, has the wanted day.
        return "我只知道当前一个周内的天气哦...";
    }

    /**
     * Runs listener.onChat on the UI thread, because whetherAction calls this from its background
     * thread.
     */
    private static void whetherBack(Context context,String whether, XiaoDaoReaderHelper.ReaderHelperListener listener){
        ((Activity) context).runOnUiThread(()->{
            listener.onChat(whether);
        });
    }

    private static String formatCity(Context context,JsonObject schemaObject){
        String user_loc = null;
        if (schemaObject.has("slots")){
            JsonArray slots = schemaObject.getAsJsonArray("slots");
            for (JsonElement jsonElement : slots) {
                JsonObject slot = (JsonObject) jsonElement;
                // The first slot named user_loc gives the city as the user said it. Every slot
                // must have a name.
                if (slot.get("name").getAsString().equals("user_loc")){
                    user_loc = slot.get("original_word").getAsString();
                    break;
                }
            }
        }
        if (user_loc == null){
            user_loc = LocationUtil.getInstance().getCity(context);
        }
        return user_loc;
    }

    private static JsonObject formatTime(Context context,JsonObject schemaObject){
        if (schemaObject.has("slots")){
            JsonArray slots = schemaObject.getAsJsonArray("slots");
            for (JsonElement jsonElement : slots) {
                JsonObject slot = (JsonObject) jsonElement;
                // Returns the whole slot, because getWhetherSay reads both its normalized_word and
                // original_word.
                if (slot.get("name").getAsString().equals("user_time")){
                    return slot;
                }
            }
        }
        return null;
    }

    /**
     * 小刀闲聊
     */
    public static void xiaoDaoChat(JsonArray actionListArray, XiaoDaoReaderHelper.ReaderHelperListener listener){
        if (actionListArray == null || actionListArray.size() == 0){
            listener.onError();
            return;
        }
        // Same random index as xiaoDaoUnKownChat, but the action type is not checked, so any
        // action's say may be used.
        int random = (int) (1 + Math.random()*actionListArray.size()) -1;
        String chatString = actionListArray.get(random).getAsJsonObject().get("say").getAsString();
        //刀刀说
        listener.onChat(chatString);
    }

    /**
     * 打开与匹配联系人的会话，准备发送消息
     * @param userName 指令中的联系人名称
     */
    public static void sendMessage2Contants(Context context,String userName, XiaoDaoReaderHelper.ReaderHelperListener listener){
        List<UserInfo> contacts = WfcUIKit.getAppScopeViewModel(ContactViewModel.class).getContacts(true);
        for (UserInfo userInfo : contacts) {
            // The match name comes from friendAlias, then displayName, then name, then mobile,
            // taking the first one that is not blank.
            String name = "";
            if (!StringUtils.isBlank(userInfo.friendAlias)) name = userInfo.friendAlias;
            if (StringUtils.isBlank(name) && !StringUtils.isBlank(userInfo.displayName)) name = userInfo.displayName;
            if (StringUtils.isBlank(name) && !StringUtils.isBlank(userInfo.name)) name = userInfo.name;
            if (StringUtils.isBlank(name)) name = userInfo.mobile;

            // Matches when the pinyin of the spoken name contains the contact's pinyin, so extra
            // words around the name still match. The first contact in list order wins, for example
            // "zhangsan" inside "zhangsanfeng".
            if (!StringUtils.isBlank(name) && PinyinUtil.getPinyin(userName).contains(PinyinUtil.getPinyin(name))) {
                Intent intent = new Intent(context, ConversationActivity.class);
                Conversation conversation = new Conversation(Conversation.ConversationType.Single, userInfo.uid, 0);
                intent.putExtra("conversation", conversation);
                context.startActivity(intent);
                // SENDING_MASSAGE is set after the conversation opens, and the listener then asks
                // for the message text.
                XiaodaoActionController.getInstance().setState(XiaodaoActionController.SENDING_MASSAGE);
                listener.onMessageBack("你要发什么？");
                return;
            }
        }
        listener.onMessageBack("没有此联系人");
    }

    /**
     * 打电话
     */
    public static void callSomebody(Context context,JsonObject schemaObject, XiaoDaoReaderHelper.ReaderHelperListener listener){
        // The contacts are loaded before the slot check, so they are read even when the request is
        // refused.
        List<MainController.MyContacts> contacts = MainController.getAllContacts(context);
        if (!schemaObject.has("slots") || schemaObject.get("slots").getAsJsonArray().size() == 0){
            listener.onMessageBack("我不知道打给谁");
            return;
        }
        // Only the first slot's normalized_word is taken as the callee.
        JsonObject calls = schemaObject.get("slots").getAsJsonArray().get(0).getAsJsonObject();
        for (MainController.MyContacts contact : contacts) {
            // Needs exact pinyin equality, unlike the contains test in sendMessage2Contants.
            // Contacts with no name are skipped.
            if (contact.getName() != null && PinyinUtil.getPinyin(calls.get("normalized_word").getAsString()).equals(PinyinUtil.getPinyin(contact.getName()))) {
                // Result code 1 goes with the number to dial, while the SMS path sends 0 and an
                // empty string.
                listener.onSuccess("即将打电话给" + contact.getName(), 1,contact.getPhone());
                return;
            }
        }
        // If no contact matches, the digits of the spoken words are used as a number, so "123 456"
        // gives "123456". No digits gives an empty string and the no-contact reply.
        String phone = getPhone(calls.get("normalized_word").getAsString());
        if (!StringUtils.isBlank(phone)){
            listener.onSuccess("即将打电话给" + phone, 1,phone);
            return;
        }
        listener.onMessageBack("没有此联系人");
    }

    /**
     * Removes every non-digit character, so the result is empty or made only of digits.
     */
    private static String getPhone(String str){
        String regEx="[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m=p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * 给某人发送短信
     * @param userName 指令中的联系人名称
     */
    public static void sendSMS2Somenody(Context context, String text,String userName, XiaoDaoReaderHelper.ReaderHelperListener listener){
        // Needs exact pinyin equality with a contact's name. The first match gets
        // PhoneUtil.sendSMS with its phone, and the listener then gets the text with code 0.
        List<MainController.MyContacts> contacts = MainController.getAllContacts(context);
        for (MainController.MyContacts contact : contacts) {
            if (PinyinUtil.getPinyin(userName).equals(PinyinUtil.getPinyin(contact.getName()))){
                PhoneUtil.sendSMS(context,contact.getPhone());
                listener.onSuccess(text,0,"");
                return;
            }
        }
        listener.onMessageBack("没有此联系人");
    }
}
