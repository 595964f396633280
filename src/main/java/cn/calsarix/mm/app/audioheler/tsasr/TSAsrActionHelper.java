/*
 * Sends a user utterance to a remote NLP service and turns the intents it returns into app
 * actions, spoken replies or on-screen cards. onActionReader posts the request on a worker thread.
 * It passes each "clarify" result to onActionClarify and each "satisfy" result to
 * onActionMethored, which switches on the intent alias and either calls a listener callback or
 * runs a helper for calls, messages, app control, volume, brightness, book search or playback. The
 * singleton's session_id field carries a multi-turn dialogue: clarify results store the server's
 * id, and most completed intents reset it to empty. Numbered and "more" commands only work after
 * an earlier result has put XiaodaoActionController into a list state (book choice, lost-person
 * list or home-service list).
 */
package cn.calsarix.mm.app.audioheler.tsasr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import cn.calsarix.mm.app.audioheler.DaoAudioActivity;
import cn.calsarix.mm.app.audioheler.SaveConstantsActivity;
import cn.calsarix.mm.app.audioheler.ability.XiMaLaYaAbility;
import cn.calsarix.mm.app.audioheler.ability.XiMaLaYaPlayer;
import cn.calsarix.mm.app.audioheler.adapter.DaoAdapterItemCreater;
import cn.calsarix.mm.app.audioheler.adapter.DaoAudioAdapter;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoReaderHelper;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakVoicGetter;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakerHelper;
import cn.calsarix.mm.app.audioheler.bookread.BookActivity;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.audioheler.controller.XiaodaoActionController;
import cn.calsarix.mm.app.audioheler.models.XiaoDaoModel;
import cn.calsarix.mm.app.audioheler.tsasr.model.QueryInfo;
import cn.calsarix.mm.app.audioheler.tsasr.model.RequestData;
import cn.calsarix.mm.app.audioheler.tsasr.model.RequestDataBody;
import cn.calsarix.mm.app.audioheler.tsasr.model.ReturnData;
import cn.calsarix.mm.app.audioheler.tsasr.model.ReturnResult;
import cn.calsarix.mm.app.main.controller.MainController;
import cn.calsarix.mm.app.utils.BDUtils.HttpUtil;
import cn.calsarix.mm.app.utils.LocationUtil;
import cn.calsarix.mm.app.utils.PackageUtil;
import cn.calsarix.mm.app.utils.PinyinUtil;
import cn.calsarix.mm.app.utils.phoneutils.PhoneUtil;
import cn.calsarix.mm.kit.WfcUIKit;
import cn.calsarix.mm.kit.contact.ContactViewModel;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.UserInfo;

import com.google.gson.Gson;
import com.nanchen.compresshelper.StringUtil;
import com.qiniu.android.utils.StringUtils;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.List;
import java.util.Map;

/**
 * Process-wide helper reached through getInstance, so every caller shares one session_id and
 * therefore one dialogue with the NLP service.
 */
public class TSAsrActionHelper {

    /**
     * Lazily created singleton, assigned once inside the synchronized block of getInstance.
     */
    private static TSAsrActionHelper actionHelper;

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating an instance.
     */
    public static TSAsrActionHelper getInstance() {
        if (actionHelper == null) {
            synchronized (TSAsrActionHelper.class) {
                if (actionHelper == null) {
                    actionHelper = new TSAsrActionHelper();
                }

            }

        }
        return actionHelper;
    }

    /**
     * Dialogue id sent with every request. An empty value starts a fresh exchange; a clarify reply
     * stores the server's id here so the next utterance is read as the answer to its question.
     */
    public String session_id = "";

    /**
     * Entry point for one utterance. It returns at once, and all listener callbacks are made later
     * from the worker thread, not the UI thread. isUpdate only changes the QueryLanguage path,
     * where it requires the listener to also implement DaoAudioAdapter.ModelUpdateListener.
     */
    public void onActionReader(final Context context, final String action_text, final boolean isUpdate, final XiaoDaoReaderHelper.ReaderHelperListener listener) {
        // Raised before the worker starts; in this method only the catch block below lowers it
        // again.
        DaoAudioController.getInstance().isLoading = true;
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // The user id comes from the private "config" preferences under key "id" and is null when
        // nothing has been saved there.
        final String userId = sp.getString("id", null);
        new Thread(() -> {
            try {

                // The request bundles the current session_id, the user id, the raw text and the
                // city from LocationUtil, so replies can depend on location and on the earlier
                // turn.
                RequestData send_data = RequestData.create(session_id, RequestDataBody.create(userId, action_text, QueryInfo.create(LocationUtil.getInstance().getCity(context))));
                // Blocking HTTP POST of the JSON body, which is why this runs off the calling
                // thread.
                String str = HttpUtil.post("https://nlp-host.example/NLP/NLPService/", "", "application/json", new Gson().toJson(send_data));
                ReturnResult resultData = new Gson().fromJson(str, ReturnResult.class);
                // A non-zero error_code is reported as chat when the server sent a message, and as
                // a plain error when the message is null or empty.
                if (resultData.error_code != 0) {
                    if (resultData.error_msg != null && resultData.error_msg.length() > 0) {
                        listener.onChat(resultData.error_msg);
                    } else {
                        listener.onError();
                    }
                } else {
                    // A success code without a result list still goes to onChat, carrying whatever
                    // error_msg holds.
                    if (resultData.result == null) {
                        listener.onChat(resultData.error_msg);
                    } else {
                        // Tracks whether any result was consumed, so the user gets exactly one
                        // onError when none of them applies.
                        boolean answered = false;
                        // Results are tried in server order. The loop stops at the first clarify,
                        // or at the first satisfy whose handler returns true. For example, a
                        // satisfy "Operation" of "next" while nothing is playing returns false, so
                        // the next result in the list gets its turn.
                        for (ReturnData result : resultData.result) {
                            // Result types other than "satisfy" and "clarify" are skipped
                            // silently.
                            if (result.action_type.equals("satisfy")) {
                                if (onActionMethored(context, result, isUpdate, listener)) {
                                    answered = true;
                                    break;
                                }
                            } else if (result.action_type.equals("clarify")) {
                                // A clarify is always treated as answered, even when
                                // onActionClarify ends up calling onError itself.
                                onActionClarify(context, result, listener);
                                answered = true;
                                break;
                            }
                        }
                        // Reached only when every result was skipped or was a satisfy that
                        // controlPlay rejected.
                        if (!answered) {
                            listener.onError();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception inside the worker lands here, including network or parse failures
                // and a null action_type. The reader's back-handler flag and the loading flag are
                // cleared before the error is reported.
                TSAsrReader.getInstance().isBreakBackHandler = false;
                DaoAudioController.getInstance().isLoading = false;
                listener.onError();
            }

        }).start();
    }

    /**
     * Handles a follow-up question from the server. It saves the server's session id first, so the
     * user's next answer continues the same dialogue, whichever branch runs afterwards.
     */
    private void onActionClarify(Context context, ReturnData result, XiaoDaoReaderHelper.ReaderHelperListener listener) {
        session_id = result.session_id;
        // Without NLP details, the server's question text is simply spoken back.
        if (result.response_nlp == null) {
            onBackCommon(context, result.action_say, listener);
        } else {
            // The switch holds only a default branch. A clarify for an alias in the list below
            // speaks the server's question; any other alias ends in onError, though session_id has
            // already been updated.
            switch (result.response_nlp.IntentionsAlias) {
                default:
                    if (result.response_nlp.IntentionsAlias.equals("CallPhone") || result.response_nlp.IntentionsAlias.equals("SendMessage")
                            || result.response_nlp.IntentionsAlias.equals("PhoneControl") || result.response_nlp.IntentionsAlias.equals("QueryLottery")
                            ||result.response_nlp.IntentionsAlias.equals("QueryWeather")
                            || result.response_nlp.IntentionsAlias.equals("PhoneVoiceSize") || result.response_nlp.IntentionsAlias.equals("PhoneScreenZero")
                            || result.response_nlp.IntentionsAlias.equals("QueryLanguage") || result.response_nlp.IntentionsAlias.equals("QueryNews")
                            || result.response_nlp.IntentionsAlias.equals("SearchKeywords") || result.response_nlp.IntentionsAlias.equals("QueryPoetry")
                            || result.response_nlp.IntentionsAlias.equals("QueryGarbageClassification") || result.response_nlp.IntentionsAlias.equals("QueryBaiKe")
                            || result.response_nlp.IntentionsAlias.equals("PlayVideo") || result.response_nlp.IntentionsAlias.equals("PlaySong")
                            || result.response_nlp.IntentionsAlias.equals("ListeningBook") || result.response_nlp.IntentionsAlias.equals("QueryZFCLWebsite") || result.response_nlp.IntentionsAlias.equals("QueryZFCLTypeList")
                            || result.response_nlp.IntentionsAlias.equals("QueryLocalService") || result.response_nlp.IntentionsAlias.equals("QueryHuangLi")
                            || result.response_nlp.IntentionsAlias.equals("Calculator") || result.response_nlp.IntentionsAlias.equals("QueryRiddle")
                            || result.response_nlp.IntentionsAlias.equals("SearchDepartment") || result.response_nlp.IntentionsAlias.equals("RelatedInspection")
                            || result.response_nlp.IntentionsAlias.equals("DiseaseStates") || result.response_nlp.IntentionsAlias.equals("RelatedDiseases")
                            || result.response_nlp.IntentionsAlias.equals("HighRisk") || result.response_nlp.IntentionsAlias.equals("AboutOperation")
                            || result.response_nlp.IntentionsAlias.equals("RelatedDrug") || result.response_nlp.IntentionsAlias.equals("CostFreatment")
                            || result.response_nlp.IntentionsAlias.equals("Treatment") || result.response_nlp.IntentionsAlias.equals("WhetherGenetic")
                            || result.response_nlp.IntentionsAlias.equals("WhetherInfection")|| result.response_nlp.IntentionsAlias.equals("MultiplePeople")
                            || result.response_nlp.IntentionsAlias.equals("ReadingBook")) {
                        onBackCommon(context, result.action_say, listener);
                        break;
                    }
                    listener.onError();
                    break;

            }
        }


    }

    private boolean onActionMethored(final Context context, final ReturnData result, final boolean isUpdate, final XiaoDaoReaderHelper.ReaderHelperListener listener) {

        // Dispatches a completed intent by alias and returns whether it was handled. Only the
        // "Operation" branch can return false, through controlPlay; all other branches, default
        // included, return true. A satisfy result must carry response_nlp, since a null there
        // throws and is handled by the catch in onActionReader.
        switch (result.response_nlp.IntentionsAlias) {
            //天气
            case "QuerytRun":
            case "QueryTemperature":
            case "QueryWeather": {
                // Card-type intents end the dialogue by clearing session_id and resetting the
                // controller state, then let the listener draw the card that matches the content
                // type.
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                listener.onSelfViewBack(result, XiaoDaoModel.CONTENT_TYPE.WEATHER);
                return true;
            }
            //百科
            case "QueryBaiKe":
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                listener.onSelfViewBack(result, XiaoDaoModel.CONTENT_TYPE.BAIKE);
                return true;
            //聊天
            case "QueryThisTime":
            case "Chat": {
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                onBackCommon(context, result.action_say, listener);
                return true;
            }
            //彩票
            case "QueryLottery":
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                listener.onSelfViewBack(result, XiaoDaoModel.CONTENT_TYPE.CAIPIAO);
                return true;
            //打电话
            case "CallPhone": {

                // session_id is not cleared here; onBackCall clears it only when a stored contact
                // matches, so a failed lookup keeps the current dialogue.
                XiaodaoActionController.getInstance().changeStateNormol();
                onBackCall(context, result.response_nlp.WordTroughDictionary, listener);
                return true;
            }
            //发消息
            case "SendMessage": {
                // Like CallPhone, the session is cleared only inside onBackSendMsg, and only after
                // a contact match.
                XiaodaoActionController.getInstance().changeStateNormol();
                onBackSendMsg(context, result.response_nlp.WordTroughDictionary, listener);
                return true;
            }
            //打开或关闭软件
            case "PhoneControl": {
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                onBackPhoneControl(context, result.response_nlp.WordTroughDictionary, listener);
                return true;
            }
            //音量控制
            case "PhoneVoiceSize": {
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                onBackVoiceControl(context, result, listener);
                return true;
            }
            //屏幕亮度
            case "PhoneScreenZero": {
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                onBackScreenControl(context, result, listener);
                return true;
            }
            //翻译
            case "QueryLanguage":
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                // With isUpdate the translation replaces an existing item through onupdate, so the
                // listener object must also be a DaoAudioAdapter.ModelUpdateListener or the cast
                // fails.
                if (!isUpdate) {
                    listener.onSelfViewBack(result, XiaoDaoModel.CONTENT_TYPE.TRANSLATE);
                } else {
                    ((DaoAudioAdapter.ModelUpdateListener) listener).onupdate(result);
                }
                return true;
            //新闻
            case "QueryNews":
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                listener.onSelfViewBack(result, XiaoDaoModel.CONTENT_TYPE.NEWS);
                return true;
            //搜索
            case "SearchKeywords":
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                listener.onSelfViewBack(result, XiaoDaoModel.CONTENT_TYPE.SEARCH);
                return true;
            //诗词
            case "QueryPoetry":
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                listener.onSelfViewBack(result, XiaoDaoModel.CONTENT_TYPE.POETRY);
                return true;
            // These intents all share the generic COMMON card; the server's payload decides what
            // is shown.
            case "QueryGarbageClassification":
            case "Calculator":
            case "SearchDepartment":
            case "RelatedInspection":
            case "DiseaseStates":
            case "RelatedDiseases":
            case "HighRisk":
            case "AboutOperation":
            case "RelatedDrug":
            case "CostFreatment":
            case "Treatment":
            case "WhetherGenetic":
            case "WhetherInfection":
            case "MultiplePeople":
            case "FestivalDistance":
            case "DTAnimalSignInfo":
            case "TellJokes":
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                listener.onSelfViewBack(result, XiaoDaoModel.CONTENT_TYPE.COMMON);
                return true;
            //视频
            case "PlayVideo":
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                listener.onSelfViewBack(result, XiaoDaoModel.CONTENT_TYPE.VIDEO);
                return true;
            //点歌
            case "PlaySong":
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                // Song playback is left entirely to the listener, which receives the whole result.
                listener.onMusicStart(result);
                return true;
            //有声书
            case "ListeningBook":
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                // Book search is asynchronous, so returning true here only means the request was
                // started; the outcome arrives later through the search callback.
                onBackSelectBook(context, result, listener);
                return true;
            //播放
            case "Operation":

                // The controller state is not reset here, because controlPlay must read the
                // current state (playing, choosing a book, and so on) to decide whether the
                // command applies.
                session_id = "";
                return controlPlay(context, result, listener);
            //防走丢
            case "QueryZFCLWebsite":
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                listener.onSelfViewBack(result, XiaoDaoModel.CONTENT_TYPE.DISPERSON);
                return true;
            //模糊防走丢
            case "QueryZFCLTypeList":
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                // After the normal reset, the state is set to DISPERSONREADY so that a later "1"
                // to "10" or "more" is routed to the lost-person list.
                XiaodaoActionController.getInstance().setState(XiaodaoActionController.DISPERSONREADY);
                listener.onSelfViewBack(result, XiaoDaoModel.CONTENT_TYPE.DISPERSONSEL);
                return true;
            //家政帮手
            case "QueryLocalService":
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                // Starts the home-service list from type 1 and page 0 in shared statics, and sets
                // JIAZHENG so numbered and "more" commands reach this list.
                DaoAudioAdapter.jiaZhengType = 1;
                XiaodaoActionController.JIA_ZHENG_PAGE = 0;
                XiaodaoActionController.getInstance().setState(XiaodaoActionController.JIAZHENG);
                listener.onSelfViewBack(result, XiaoDaoModel.CONTENT_TYPE.LOCHELPER);
                return true;
            //皇历
            case "QueryHuangLi":
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                listener.onSelfViewBack(result, XiaoDaoModel.CONTENT_TYPE.WANNIANLI);
                return true;
            case "SaveAddressBook":
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                // Opens the contact-saving screen; the result's payload is not used.
                saveConstants();
                return true;
            //谜语
            case "QueryRiddle":
                session_id = "";
                XiaodaoActionController.getInstance().changeStateNormol();
                listener.onSelfViewBack(result, XiaoDaoModel.CONTENT_TYPE.RIDDLE);
                return true;
            case "ReadingBook":
                // session_id is left as it is on this path. The prompt is spoken first, and only
                // when speaking completes is the current activity finished and BookActivity
                // started with the spoken text and response_data as extras. This requires context
                // to be an Activity.
                XiaodaoActionController.getInstance().changeStateNormol();
                XiaoDaoSpeakerHelper.getInstance(context).speek(result.action_say, XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST, () -> {
                    ((Activity) context).finish();
                    Intent intent = new Intent(context, BookActivity.class);
                    intent.putExtra("action_say", result.action_say);
                    intent.putExtra("response_data", result.response_data);
                    context.startActivity(intent);
                });
                return true;
            // An unknown alias counts as handled so the loop stops, and the user gets a single
            // onError from here.
            default: {
                session_id = "";
                listener.onError();
                return true;
            }
        }
    }

    /**
     * Takes its activity from DaoAudioController rather than a parameter and starts the screen on
     * that activity's UI thread, since callers run on the worker thread.
     */
    public void saveConstants() {
        DaoAudioController.getController().getContext().runOnUiThread(() -> {
            Intent intent = new Intent(DaoAudioController.getController().getContext(), SaveConstantsActivity.class);
            DaoAudioController.getController().getContext().startActivity(intent);
        });
    }

    /**
     * Carries out a voice playback or list command named by OperationValue. It returns false when
     * the current XiaodaoActionController state does not allow the command, letting onActionReader
     * try another result, and true otherwise, including after a chat reply for an out-of-range or
     * unknown command.
     */
    public static boolean controlPlay(Context context, ReturnData data, XiaoDaoReaderHelper.ReaderHelperListener listener) {
        switch (data.response_nlp.WordTroughDictionary.get("OperationValue")) {
            case "last":
                // Transport commands are accepted only while audio is in LISTENING state.
                if (XiaodaoActionController.getInstance().getState() != XiaodaoActionController.LISTENING) {//音频播放时才有上一首
                    return false;
                }
                // The lambda runs after the announcement. needPlayXM is false during finish() of
                // the current activity and is set back to true just before the player call.
                listener.onListenBack("即将为您播放上一首", null, () -> {
                    DaoAudioActivity.needPlayXM = false;
                    DaoAudioController.getInstance().getContext().finish();
                    DaoAudioActivity.needPlayXM = true;
                    XiMaLaYaPlayer.getInstance().playPre();
                });
                break;
            case "next":
                if (XiaodaoActionController.getInstance().getState() != XiaodaoActionController.LISTENING) {//音频播放时才有下一首
                    return false;
                }
                listener.onListenBack("即将为您播放下一首", null, new XiMaLaYaAbility.XMStartListener() {
                    @Override
                    public void onstart() {
                        DaoAudioActivity.needPlayXM = false;
                        DaoAudioController.getInstance().getContext().finish();
                        DaoAudioActivity.needPlayXM = true;
                        XiMaLaYaPlayer.getInstance().playNext();
                    }
                });
                break;
            // "play" resumes through notifyReplay, using the same announce-then-finish sequence as
            // next and previous.
            case "play":
                if (XiaodaoActionController.getInstance().getState() != XiaodaoActionController.LISTENING) {//音频播放时才有播放
                    return false;
                }
                listener.onListenBack("即将开始播放", null, new XiMaLaYaAbility.XMStartListener() {
                    @Override
                    public void onstart() {
                        DaoAudioActivity.needPlayXM = false;
                        DaoAudioController.getInstance().getContext().finish();
                        DaoAudioActivity.needPlayXM = true;
                        XiMaLaYaPlayer.getInstance().notifyReplay();
                    }
                });
                break;
            // The empty block lets "pause" fall through to "pausePlay", so both words pause.
            case "pause": {
            }
            case "pausePlay":
                if (XiaodaoActionController.getInstance().getState() != XiaodaoActionController.LISTENING) {//音频播放时才有暂停
                    return false;
                }
                listener.onListenBack("即将暂停播放", null, new XiMaLaYaAbility.XMStartListener() {
                    @Override
                    public void onstart() {
                        DaoAudioActivity.needPlayXM = false;
                        DaoAudioController.getInstance().getContext().finish();
                        DaoAudioActivity.needPlayXM = true;
                        XiMaLaYaPlayer.getInstance().pause();
                    }
                });
                break;
            // "close" and "stop" fall through their empty blocks into "closePlay".
            case "close": {
            }
            case "stop": {
            }
            case "closePlay": {
                if (XiaodaoActionController.getInstance().getState() != XiaodaoActionController.LISTENING) {//音频播放时才有关闭
                    return false;
                }
                listener.onListenBack("即将关闭播放", null, () -> {
                    // Closing also forces the controller back to NOMAL through realSetState, so
                    // later transport commands are rejected until playback starts again.
                    XiaodaoActionController.getInstance().realSetState(XiaodaoActionController.NOMAL);
                    DaoAudioActivity.needPlayXM = false;
                    DaoAudioController.getInstance().getContext().finish();
                    DaoAudioActivity.needPlayXM = true;
                    XiMaLaYaPlayer.getInstance().closeView();
                });
                break;
            }
            // Spoken choices 1 to 10 are accepted only on the book list, the lost-person list or
            // the home-service list.
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
            case "10": {
                if ((XiaodaoActionController.getInstance().getState() != XiaodaoActionController.READY_LISTENING) &&
                        (XiaodaoActionController.getInstance().getState() != XiaodaoActionController.DISPERSONREADY) &&
                        (XiaodaoActionController.getInstance().getState() != XiaodaoActionController.JIAZHENG)) {//有声读物 防走丢和家政帮手界面时才有1-10
                    return false;
                }
                if (XiaodaoActionController.getInstance().getState() == XiaodaoActionController.READY_LISTENING) {
                    final SearchAlbumList gettedAlbumList = XiaodaoActionController.getInstance().getGettedAlbumList();
                    // The spoken number is 1-based. For example, "3" becomes index 2, and if only
                    // two albums are cached, index 2 fails the size check and the user is told the
                    // item does not exist.
                    int selectvalue = Integer.parseInt(data.response_nlp.WordTroughDictionary.get("OperationValue"));
                    selectvalue--;
                    if (selectvalue >= gettedAlbumList.getAlbums().size()) {
                        listener.onChat("没有此作品请重新选择");
                        break;
                    }
                    Album album = gettedAlbumList.getAlbums().get(selectvalue);
                    // Fetches the tracks of the chosen album. On success it stops any current
                    // voice playback and hands the tracks and album to onBookStart.
                    XiMaLaYaAbility.searchVoice(album, new IDataCallBack<TrackList>() {
                        @Override
                        public void onSuccess(TrackList trackList) {
                            XiaoDaoSpeakVoicGetter.getInstance(context).stopPlay();
                            listener.onBookStart("即将为您播放" + album.getAlbumTitle(), trackList, album);
                        }

                        @Override
                        public void onError(int i, String s) {
                            listener.onChat("未找到您需要的内容");
                        }
                    });
                    // The state goes back to normal as soon as the track request is started, so a
                    // second number is no longer read as a book choice.
                    XiaodaoActionController.getInstance().changeStateNormol();
                } else if (XiaodaoActionController.getInstance().getState() == XiaodaoActionController.JIAZHENG) {//打开家政帮手详情
                    // Unlike the book branch, the home-service and lost-person branches pass the
                    // 1-based number through unchanged. Both require context to be a
                    // DaoAudioActivity.
                    int shopIndex = Integer.parseInt(data.response_nlp.WordTroughDictionary.get("OperationValue"));
                    ((DaoAudioActivity) context).adapter.openTheLocHelpCheck(shopIndex);
                } else {
                    int selectvalue = Integer.parseInt(data.response_nlp.WordTroughDictionary.get("OperationValue"));
                    ((DaoAudioActivity) context).adapter.openTheDisPersonCheck(selectvalue);
                }
                break;
            }
            case "more": {
                if ((XiaodaoActionController.getInstance().getState() != XiaodaoActionController.READY_LISTENING) &&
                        (XiaodaoActionController.getInstance().getState() != XiaodaoActionController.DISPERSONREADY) &&
                        (XiaodaoActionController.getInstance().getState() != XiaodaoActionController.JIAZHENG)) {//有声读物 防走丢和家政帮手界面时才有更多
                    return false;
                }
                // For books, searchALbum is called without a keyword. An empty answer says there
                // is nothing more; otherwise the cached list is replaced and READY_LISTENING is
                // set again.
                if (XiaodaoActionController.getInstance().getState() == XiaodaoActionController.READY_LISTENING) {
                    XiMaLaYaAbility.searchALbum(new IDataCallBack<SearchAlbumList>() {
                        @Override
                        public void onSuccess(SearchAlbumList searchAlbumList) {
                            if (searchAlbumList.getAlbums().size() == 0) {
                                listener.onChat("已经没有更多了");
                            } else {
                                XiaodaoActionController.getInstance().setGettedAlbumList(searchAlbumList);
                                XiaodaoActionController.getInstance().setState(XiaodaoActionController.READY_LISTENING);
                                listener.onListenBack("已为您找到更多内容,请选择", searchAlbumList, () -> DaoAudioController.getInstance().resetXiaoDao());
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            listener.onChat("未找到您需要的内容");
                        }
                    });
                    // The state is reset right after the request is started; the success callback
                    // sets READY_LISTENING itself when it delivers albums.
                    XiaodaoActionController.getInstance().changeStateNormol();
                } else if (XiaodaoActionController.getInstance().getState() == XiaodaoActionController.JIAZHENG) {
                    ((DaoAudioActivity) context).adapter.onLoadMoreHelp(DaoAdapterItemCreater.jiaZhengData, DaoAudioAdapter.jiaZhengType);
                } else {
                    ((DaoAudioActivity) context).adapter.onLoadMore(DaoAdapterItemCreater.returnData);
                }
                break;
            }
            // Unrecognized operation words are still reported as handled, with an "invalid
            // command" chat reply.
            default:
                listener.onChat("非法指令");
                break;
        }
        return true;
    }

    /**
     * Searches audiobooks using the ApplicationValue slot as the keyword. A non-empty result is
     * cached in the controller and the state becomes READY_LISTENING, which is what later numbered
     * and "more" commands rely on.
     */
    private void onBackSelectBook(Context context, ReturnData result, XiaoDaoReaderHelper.ReaderHelperListener listener) {
        XiMaLaYaAbility.searchALbum(result.response_nlp.WordTroughDictionary.get("ApplicationValue"), new
                IDataCallBack<SearchAlbumList>() {
                    @Override
                    public void onSuccess(SearchAlbumList searchAlbumList) {
                        if (searchAlbumList.getAlbums().size() == 0) {
                            listener.onChat("未找到您需要的内容");
                        } else {
                            XiaodaoActionController.getInstance().setGettedAlbumList(searchAlbumList);
                            XiaodaoActionController.getInstance().setState(XiaodaoActionController.READY_LISTENING);
                            listener.onListenBack("为您找到以下内容,请选择", searchAlbumList, () -> DaoAudioController.getInstance().resetXiaoDao());

                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        listener.onChat("未找到您需要的内容");

                    }
                });
    }

    /**
     * Adjusts screen brightness by one step, up or down, in changeScren.
     */
    private void onBackScreenControl(Context context, ReturnData result, XiaoDaoReaderHelper.ReaderHelperListener listener) {
        String s = result.response_nlp.WordTroughDictionary.get("ScreenIntensity");
        int nowValue = PhoneUtil.getScreenBrightness(context);
        // From API 23 on, writing system settings needs the user's grant. Without it the user is
        // asked and sent to this package's settings page, and the method returns without changing
        // anything or clearing session_id.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
            listener.onChat("请为我开启操作权限后重试");
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
            return;
        }
        // Only the exact value "+" raises the level; any other ScreenIntensity value lowers it.
        if (s.equals("+")) {
            changeScren(context ,0, nowValue);
            session_id = "";
            listener.onChat("已为您提高屏幕亮度");
        } else {
            changeScren(context ,1, nowValue);
            session_id = "";
            listener.onChat("已为您降低屏幕亮度");
        }
    }

    /**
     * direction 0 adds 20 to the current level and any other value subtracts 20; for example, 100
     * becomes 120 or 80. Automatic brightness is switched off first so the saved manual level is
     * the one applied.
     */
    private void changeScren(Context context , int direction , int nowValue){
        if(PhoneUtil.isAutoBrightness(context)){
            PhoneUtil.autoBrightness(context,false);
        }
        if (direction == 0){
            PhoneUtil.saveBrightness(context ,nowValue + 20);
        }else {
            PhoneUtil.saveBrightness(context ,nowValue - 20);
        }
    }

    /**
     * Steps the media stream volume by 5 from its current index; for example, 7 becomes 12 for "+"
     * and 2 for anything else. FLAG_SHOW_UI shows the system volume panel.
     */
    private void onBackVoiceControl(Context context, ReturnData result, XiaoDaoReaderHelper.ReaderHelperListener listener) {
        String s = result.response_nlp.WordTroughDictionary.get("VoiceSize");
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int nowSize = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (s.equals("+")) {
            nowSize = nowSize + 5;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nowSize, AudioManager.FLAG_SHOW_UI);
            session_id = "";
            listener.onChat("已为您提高音量");
        } else {
            nowSize = nowSize - 5;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nowSize, AudioManager.FLAG_SHOW_UI);
            session_id = "";
            listener.onChat("已为您降低音量");

        }

    }


    /**
     * Opens or closes an app named in the slots, trying system apps before the app's own modules,
     * and speaks the first message either lookup returns.
     */
    private void onBackPhoneControl(Context context, Map<String, String> map, XiaoDaoReaderHelper.ReaderHelperListener listener) {
        String state = map.get("ModelState");
        // The name is read from the ModelName slot, or from the "openApp" slot when ModelName has
        // no value.
        String model = map.get(map.get("ModelName") == null ? "openApp" : "ModelName");
        // Opening needs the exact state "open", while closing accepts any state containing
        // "close". Names shorter than two characters are skipped, and a name that matches nothing
        // gets the "nothing to operate" reply.
        if (state.equals("open") && model.length() >= 2) {
            String temp = PackageUtil.isSystem(context, true, model);
            if (temp != null) {
                session_id = "";
                listener.onChat(temp);
                return;
            }
            temp = PackageUtil.isSelfApp(context, true, model);
            if (temp != null) {
                session_id = "";
                listener.onChat(temp);
                return;
            }

        }
        if (state.contains("close") && model.length() >= 2) {
            String temp = PackageUtil.isSystem(context, false, model);
            if (temp != null) {
                session_id = "";
                listener.onChat(temp);
                return;
            }
            temp = PackageUtil.isSelfApp(context, false, model);
            if (temp != null) {
                session_id = "";
                listener.onChat(temp);
                return;
            }

        }
        listener.onChat("没有可以操作的内容");
    }

    /**
     * Finds a chat contact whose name sounds like the spoken one, opens a single conversation with
     * them, and moves the controller into SENDING_MASSAGE so the next utterance becomes the
     * message text.
     */
    private void onBackSendMsg(final Context context, Map<String, String> map, final XiaoDaoReaderHelper.ReaderHelperListener listener) {
        ContactViewModel contactViewModel = WfcUIKit.getAppScopeViewModel(ContactViewModel.class);
        final List<UserInfo> userInfos = contactViewModel.getContacts(true);
        if (map.containsKey("ApplicationValue") && !StringUtil.isEmpty(map.get("ApplicationValue"))) {
            for (UserInfo userInfo : userInfos) {
                // The display name follows a fixed order: friend alias, then display name, then
                // account name, then mobile number, skipping blank values.
                String name = "";
                if (!StringUtils.isBlank(userInfo.friendAlias)) {
                    name = userInfo.friendAlias;
                }
                if (StringUtils.isBlank(name) && !StringUtils.isBlank(userInfo.displayName)) {
                    name = userInfo.displayName;
                }
                if (StringUtils.isBlank(name) && !StringUtils.isBlank(userInfo.name)) {
                    name = userInfo.name;
                }
                if (StringUtils.isBlank(name)) {
                    name = userInfo.mobile;
                }

                // Names are compared by pinyin, so different characters with the same reading also
                // match; the first matching contact in list order wins.
                if (!StringUtils.isBlank(name)
                        && (map.containsKey("ApplicationValue") && PinyinUtil.getPinyin(map.get("ApplicationValue")).equals(PinyinUtil.getPinyin(name)))) {
                    ((Activity) context).runOnUiThread(() -> {
                        // Clearing the session, opening the conversation, changing state and
                        // prompting all run together on the UI thread, and the method returns
                        // right after posting them.
                        session_id = "";
                        Intent intent = new Intent(context, ConversationActivity.class);
                        Conversation conversation = new Conversation(Conversation.ConversationType.Single, userInfo.uid, 0);
                        intent.putExtra("conversation", conversation);
                        context.startActivity(intent);
                        XiaodaoActionController.getInstance().setState(XiaodaoActionController.SENDING_MASSAGE);
                        listener.onMessageBack("你要发什么？");
                    });

                    return;
                }

            }
            // When no contact matches, the existing session_id is kept.
            listener.onMessageBack("没有此联系人");
        } else {
            listener.onMessageBack("我不知道发给谁");
        }
    }

    /**
     * Resolves who to call, first by pinyin match against device contacts and then by reading a
     * number out of the spoken slot. The listener gets the announcement text, the code 1 and the
     * phone number.
     */
    private void onBackCall(final Context context, Map<String, String> map, final XiaoDaoReaderHelper.ReaderHelperListener listener) {
        List<MainController.MyContacts> myContacts = MainController.getAllContacts(context);
        if (map.containsKey("ApplicationValue") && !StringUtil.isEmpty(map.get("ApplicationValue"))) {
            for (MainController.MyContacts myContact : myContacts) {
                if (myContact.getName() != null && (map.containsKey("ApplicationValue") && PinyinUtil.getPinyin(map.get("ApplicationValue")).equals(PinyinUtil.getPinyin(myContact.getName())))) {
                    session_id = "";
                    listener.onSuccess("即将打电话给" + myContact.getName(), 1, myContact.getPhone());
                    return;
                }

            }
            // This number fallback runs only after no contact name matched, and it does not clear
            // session_id, unlike the contact path.
            String phone = PhoneUtil.getPhone(map.get("ApplicationValue"));
            if (!StringUtils.isBlank(phone)) {
                listener.onSuccess("即将打电话给" + phone, 1, phone);
                return;
            }

            listener.onMessageBack("没有此联系人");
        } else {
            listener.onMessageBack("我不知道打给谁");
        }
    }


    /**
     * Plain spoken or text reply used by the chat and clarify paths; context is not used.
     */
    private void onBackCommon(Context context, String s, XiaoDaoReaderHelper.ReaderHelperListener listener) {

        listener.onChat(s);
    }


}
