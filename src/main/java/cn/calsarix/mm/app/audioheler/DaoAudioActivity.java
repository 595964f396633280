/*
 * Runs the voice assistant screen: a chat list fed by speech and recognition callbacks, a
 * typed-text fallback, and a web window that opens over the chat. On creation it seeds the list
 * with one suggestion entry, pauses XiMaLaYaPlayer and registers the single readerHelperListener
 * with the wake-up, reader and TSAsrReader helpers. Each listener callback moves to the UI thread,
 * appends a model to talkArray, refreshes the adapter and scrolls to the end. Most callbacks then
 * speak the text, and the completion resets DaoAudioController, places a call, starts playback or
 * closes the screen. openWebView and closeWebView swap an inflated web layout in and out of
 * webViewReal with scale animations. A global-layout listener moves the input bar and list margins
 * as the soft keyboard opens and closes, and finish tears down speech state.
 */
package cn.calsarix.mm.app.audioheler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.MyApp;
import cn.calsarix.mm.app.audioheler.ability.XiMaLaYaAbility;
import cn.calsarix.mm.app.audioheler.ability.XiMaLaYaPlayer;
import cn.calsarix.mm.app.audioheler.ability.model.Music;
import cn.calsarix.mm.app.audioheler.adapter.DaoAudioAdapter;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoReaderHelper;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakVoicGetter;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakerHelper;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoWakeUpHelper;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.audioheler.controller.XiaodaoActionController;
import cn.calsarix.mm.app.audioheler.models.DisPerson;
import cn.calsarix.mm.app.audioheler.models.ListenBookModel;
import cn.calsarix.mm.app.audioheler.models.LocHelper;
import cn.calsarix.mm.app.audioheler.models.XiaoDaoModel;
import cn.calsarix.mm.app.audioheler.tsasr.TSAsrActionHelper;
import cn.calsarix.mm.app.audioheler.tsasr.TSAsrReader;
import cn.calsarix.mm.app.audioheler.tsasr.model.ReturnData;
import cn.calsarix.mm.app.audioheler.view.RoundWebLayout;
import cn.calsarix.mm.app.utils.BlurUtil;
import cn.calsarix.mm.app.utils.MesureScreen;
import cn.calsarix.mm.app.utils.phoneutils.PhoneUtil;
import cn.calsarix.mm.app.view.bubbleview.BubbleViewListener;
import cn.calsarix.mm.app.view.bubbleview.XiaoDaoMoreBubbleView;
import cn.calsarix.mm.app.view.siriview.SiriWaveView;
import cn.calsarix.mm.kit.WfcBaseActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.xujiaji.happybubble.BubbleDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DaoAudioActivity extends WfcBaseActivity {
    public static final String START_WAKEUP = "wakeUpStart";
    /**
     * Written by onSoftKeyBoardVisible: true after it handled an open keyboard, false after a
     * close.
     */
    public boolean isInputBordshow = false;
    @Bind(R.id.rootView)
    LinearLayout blackalpha;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    public DaoAudioAdapter adapter;//聊天记录的adapter

    public RelativeLayout getWebViewReal() {
        return webViewReal;
    }

    public SiriWaveView getSiriWaveView() {
        return siriWaveView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Bind(R.id.siri_view)
    SiriWaveView siriWaveView;
    @Bind(R.id.inputIv)
    ImageView inputIv;
    @Bind(R.id.inputLinear)
    LinearLayout inputLinear;
    @Bind(R.id.editTitle)
    EditText editTitle;
    @Bind(R.id.completeTv)
    TextView completeTv;
    @Bind(R.id.webViewReal)
    RelativeLayout webViewReal;
    @Bind(R.id.moreIv)
    ImageView moreIv;
    @Bind(R.id.fullVideoFrame)
    FrameLayout fullVideoFrame;
    @Bind(R.id.recordIv)
    ImageView recordIv;
    /**
     * Chat history shared with the adapter. Every append happens on the UI thread and is followed
     * by notifyDataSetChanged and a scroll to the last index.
     */
    private List<XiaoDaoModel> talkArray = new ArrayList<>();
    /**
     * Alternates the error reply. At 0 the short message is used and the count becomes 1; at 1 the
     * longer hint is used and the count goes back to 0. onSuccess also sets it to 0.
     */
    private int errorcount = 0;

    /**
     * Static, so it is shared by every instance. finish reads it to decide whether to resume
     * playback, and the book and music callbacks clear it only around their own finish call.
     */
    public static boolean needPlayXM = true;//是否需要继续播放喜马拉雅

    @Override
    protected void beforeViews() {
        super.beforeViews();
        // Seed entry with empty text, added before the views exist, so the adapter starts with one
        // item and the first scroll goes to index 0.
        talkArray.add(XiaoDaoModel.createModel(0, "", XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST));
        errorcount = 0;
        XiMaLaYaPlayer.getInstance().pause();
    }
    /**
     * Static flag. afterViews clears it, so onResume speaks the greeting once per creation rather
     * than on every resume.
     */
    private static boolean isSpeek = false;
    @Override
    protected void afterViews() {
        // ADJUST_RESIZE shrinks the window when the keyboard opens, and inputModelListen depends
        // on that shrink to measure the visible height.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The layout listener is attached before the adapter and helpers are set up. It reads
        // inputLinear, recyclerView and webViewReal, which are already bound at this point.
        inputModelListen();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.xiaodao_anim_roat);
        recordIv.startAnimation(animation);
        MyApp.clearChat();
        // Lets the screen show over the lock screen, turn the display on and keep it on while this
        // screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
        setHeader();
        setToolbarHidden(View.GONE);
        // An empty listener makes the root clickable, so taps on it are consumed there.
        blackalpha.setOnClickListener(view -> {

        });
        adapter = new DaoAudioAdapter(this, talkArray);//创建适配器
        adapter.setReaderHelperListener(readerHelperListener);
        recyclerView.setAdapter(adapter);//将适配器绑定
        // A grid with one span lays items out as a single vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(talkArray.size() - 1);

        isSpeek = false;
        moreIv.setOnLongClickListener(view -> showBubble());
        // A tap is refused with a toast while the controller is loading. If speech is playing, the
        // tap stops it, plays an asset sound and resets the controller. Otherwise the tap does
        // nothing.
        recordIv.setOnClickListener(view -> {
            if (DaoAudioController.getInstance().isLoading){
                Toast.makeText(this, "小导忙碌中，请稍后", Toast.LENGTH_LONG).show();
                return;
            }
            if (XiaoDaoSpeakVoicGetter.isSpeaking) {
                XiaoDaoSpeakerHelper.getInstance(DaoAudioActivity.this).onFinishSpeake();
                PhoneUtil.playAssetMusic(DaoAudioActivity.this);
                DaoAudioController.getInstance().resetXiaoDao();
            }
        });
        // The controller holds this activity until finish sets its context back to null. onclose
        // tests that context before speaking and finishing.
        DaoAudioController.getInstance().setContext(this);
        XiaoDaoWakeUpHelper.getInstance(this).setReaderHelperListener(readerHelperListener);
        XiaoDaoReaderHelper.getInstance(this).setReaderHelperListener(readerHelperListener);
        // Each opening of the screen starts with an empty session id. onError clears it again.
        TSAsrActionHelper.getInstance().session_id = "";
        TSAsrReader.getInstance().setContext(this);
        TSAsrReader.getInstance().setReaderHelperListener(readerHelperListener);
        // super.afterViews runs last, after all listeners and helpers are wired.
        super.afterViews();
    }

    /**
     * The one listener shared by the adapter, the wake-up helper, the reader helper and
     * TSAsrReader. Each method posts its work with runOnUiThread, and the recyclerView null check
     * skips the update once the binder has cleared the views.
     */
    public XiaoDaoReaderHelper.ReaderHelperListener readerHelperListener = new XiaoDaoReaderHelper.ReaderHelperListener() {
        @Override
        public void onSpeaker(String text) {
            runOnUiThread(() -> {
                if (recyclerView == null) return;
                // The user's own words are added as USER_CONTENT. This callback neither speaks nor
                // resets the controller.
                talkArray.add(XiaoDaoModel.createModel(1, text, XiaoDaoModel.CONTENT_TYPE.USER_CONTENT));
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(talkArray.size() - 1);
            });
        }

        @Override
        public void onError() {
            runOnUiThread(() -> {
                // The session id is cleared before the null check, so it resets even when the view
                // is gone.
                TSAsrActionHelper.getInstance().session_id = "";
                if (recyclerView == null) return;
                String talkMess = "我不知道怎么答复您";
                // Example: the first error shows the short reply and sets errorcount to 1; the
                // second shows the reply with the example phrases and sets it back to 0.
                if (errorcount > 0) {
                    errorcount = 0;
                    talkMess = "我不知道怎么答复您,您可以这样说：打电话给妈妈，发消息给小明。";
                } else {
                    errorcount++;
                }
                talkArray.add(XiaoDaoModel.createModel(1, talkMess, XiaoDaoModel.CONTENT_TYPE.ERROR_CONTENT));
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(talkArray.size() - 1);
                // The error text is spoken with the XIAODAO_SUGEST type, and the controller resets
                // when speech completes.
                XiaoDaoSpeakerHelper.getInstance(DaoAudioActivity.this).speek(talkMess, XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST, () -> {
                    DaoAudioController.getInstance().resetXiaoDao();
                });

            });
        }

        @Override
        public void onSuccess(String text, int code, String phone) {
            runOnUiThread(() -> {
                if (recyclerView == null) return;
                talkArray.add(XiaoDaoModel.createModel(1, text, XiaoDaoModel.CONTENT_TYPE.SUCCESS_CONTENT));
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(talkArray.size() - 1);
                // A success breaks the error run, so the next error gets the short reply again.
                errorcount = 0;
                XiaoDaoSpeakerHelper.getInstance(DaoAudioActivity.this).speek(text, XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST, () -> {
                    // Code 1 means the reply leads to dialing phone. The call starts only after
                    // the spoken reply completes, and this path does not reset the controller.
                    if (code == 1) {
                        PhoneUtil.call(DaoAudioActivity.this, phone);
                    }
                });
            });
        }

        @Override
        public void onMessageBack(String text) {
            runOnUiThread(() -> {
                if (recyclerView == null) return;
                // Handled the same way as a chat reply: append, speak, then reset on completion.
                talkArray.add(XiaoDaoModel.createModel(1, text, XiaoDaoModel.CONTENT_TYPE.SUCCESS_CONTENT));
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(talkArray.size() - 1);

                XiaoDaoSpeakerHelper.getInstance(DaoAudioActivity.this).speek(text, XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST, () -> {
                    DaoAudioController.getInstance().resetXiaoDao();
                });
            });
        }

        @Override
        public void onclose() {
            runOnUiThread(() -> {
                // Finishes SaveConstantsActivity and the activity held by XiaodaoActionController,
                // each only when it exists and is not already finishing.
                if (SaveConstantsActivity.saveConstantsActivity != null && !SaveConstantsActivity.saveConstantsActivity.isFinishing()) {
                    SaveConstantsActivity.saveConstantsActivity.finish();
                }
                if (XiaodaoActionController.getInstance().getContext() != null && !((Activity) XiaodaoActionController.getInstance().getContext()).isFinishing()) {
                    ((Activity) XiaodaoActionController.getInstance().getContext()).finish();
                }
                // This screen speaks and finishes only while DaoAudioController still holds a
                // context that is not finishing. Once finish has detached the context, this branch
                // is skipped.
                if (DaoAudioController.getInstance().getContext() != null && !DaoAudioController.getInstance().getContext().isFinishing()) {
                    XiaoDaoSpeakerHelper.getInstance(DaoAudioActivity.this).speek("小导进入后台", XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST, () -> {
                        finish();
                        DaoAudioController.getInstance().resetXiaoDao();
                    });
                }
            });
        }

        @Override
        public void onChat(String text) {
            runOnUiThread(() -> {
                // Unlike the other callbacks, this one also stops when the activity is already
                // finishing.
                if (isFinishing()) return;
                if (recyclerView == null) return;
                talkArray.add(XiaoDaoModel.createModel(1, text, XiaoDaoModel.CONTENT_TYPE.SUCCESS_CONTENT));
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(talkArray.size() - 1);
                XiaoDaoSpeakerHelper.getInstance(DaoAudioActivity.this).speek(text, XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST, () -> {
                    DaoAudioController.getInstance().resetXiaoDao();
                });
            });
        }

        @Override
        public void onIterstin(String text) {
            runOnUiThread(() -> {
                if (recyclerView == null) return;
                // Only appends the text. Nothing is spoken and the controller is not reset.
                talkArray.add(XiaoDaoModel.createModel(1, text, XiaoDaoModel.CONTENT_TYPE.SUCCESS_CONTENT));
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(talkArray.size() - 1);
            });
        }

        @Override
        public void onListenBack(String text, SearchAlbumList data, XiMaLaYaAbility.XMStartListener listener) {
            runOnUiThread(() -> {
                if (recyclerView == null) return;
                //因为如果听书没有找到的话，显示失败的内容，所以在这里判断一下：
                if (data != null && data.getAlbums().size() > 0) {
                    // ListenBookModel is used only when data is non-null with at least one album.
                    // Otherwise the text is added as a plain success entry.
                    talkArray.add(ListenBookModel.createModel(1, text, data, XiaoDaoModel.CONTENT_TYPE.LISTEN_CPNTENT));
                } else {
                    talkArray.add(XiaoDaoModel.createModel(1, text, XiaoDaoModel.CONTENT_TYPE.SUCCESS_CONTENT));
                }
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(talkArray.size() - 1);
                XiaoDaoSpeakerHelper.getInstance(DaoAudioActivity.this).speek(text, XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST, () -> {
                    // The caller's listener starts playback only after the spoken reply completes.
                    listener.onstart();
                });
            });
        }

        @Override
        public void onBookStart(String text, TrackList trackList, Album album) {
            runOnUiThread(() -> {
                if (recyclerView == null) return;
                talkArray.add(XiaoDaoModel.createModel(1, text, XiaoDaoModel.CONTENT_TYPE.SUCCESS_CONTENT));
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(talkArray.size() - 1);
                // The state is set to LISTENING before speaking, so a later finish that runs with
                // needPlayXM true can call notifyReplay.
                XiaodaoActionController.getInstance().setState(XiaodaoActionController.LISTENING);
                XiaoDaoSpeakerHelper.getInstance(DaoAudioActivity.this).speek(text, XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST, () -> {
                    // needPlayXM is cleared around this finish, so finish does not call
                    // notifyReplay on the state just set to LISTENING. It is restored at once
                    // because it is static and later finishes read it.
                    needPlayXM = false;
                    finish();
                    needPlayXM = true;
                    // The play view gets the album first, then the track list starts.
                    XiMaLaYaPlayer.getInstance().setPlayView(album);
                    XiMaLaYaPlayer.getInstance().startPlay(trackList);
                });
            });
        }

        @Override
        public void onMusicStart(ReturnData data) {
            // Parsing and the URL lookup run on the callback's thread, before the UI hop. The
            // "data" object inside response_data maps to Music, and Urlplaycall goes through
            // PhoneUtil.get302Return to give the play URL.
            JsonObject jsonObject = new Gson().fromJson(data.response_data, JsonObject.class);
            Music music = new Gson().fromJson(jsonObject.getAsJsonObject("data"), Music.class);
            String playUrl = PhoneUtil.get302Return(music.Urlplaycall);
            runOnUiThread(() -> {
                if (recyclerView == null) return;
                talkArray.add(XiaoDaoModel.createModel(1, data.action_say, XiaoDaoModel.CONTENT_TYPE.SUCCESS_CONTENT));
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(talkArray.size() - 1);
                XiaoDaoSpeakerHelper.getInstance(DaoAudioActivity.this).speek(data.action_say, XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST, () -> {
                    // Here LISTENING is set inside the speech completion, just before the same
                    // needPlayXM guard around finish.
                    XiaodaoActionController.getInstance().setState(XiaodaoActionController.LISTENING);
                    needPlayXM = false;
                    finish();
                    needPlayXM = true;
                    XiMaLaYaPlayer.getInstance().setPlayView(music);
                    // A Track is built by hand from the Music fields. The current time in
                    // milliseconds becomes its data id, so each start gets its own id.
                    Track track = new Track();
                    track.setKind("track");
                    track.setTrackTitle(music.Songname);
                    track.setPlayUrl32(playUrl);
                    track.setCoverUrlSmall(music.PlaySongImage);
                    track.setDataId(new Date().getTime());
                    XiMaLaYaPlayer.getInstance().startPlay(track);
                });

            });
        }

        @Override
        public void onSelfViewBack(Object models, XiaoDaoModel.CONTENT_TYPE type) {
            runOnUiThread(() -> {
                if (recyclerView == null) return;
                // Adds the raw model with its given content type, so the adapter chooses how to
                // render it.
                talkArray.add(XiaoDaoModel.createModel(0, models, type));
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(talkArray.size() - 1);
                //加入web处理逻辑，如果有web的话，现在webview里打开：
                if (models instanceof ReturnData) {
                    ReturnData data = (ReturnData) models;
                    // SEARCH, VIDEO and DISPERSON each read a different key under "data":
                    // SearchUrl, VideoUrl or WebSite. Because this code already runs on the UI
                    // thread, openWebView's body runs at once, stopping current speech before
                    // action_say is spoken.
                    if (type == XiaoDaoModel.CONTENT_TYPE.SEARCH) {
                        JsonObject jsonObject = new Gson().fromJson(data.response_data, JsonObject.class);
                        openWebView(jsonObject.getAsJsonObject("data").get("SearchUrl").getAsString());
                    }
                    if (type == XiaoDaoModel.CONTENT_TYPE.VIDEO) {
                        JsonObject jsonObject = new Gson().fromJson(data.response_data, JsonObject.class);
                        openWebView(jsonObject.getAsJsonObject("data").get("VideoUrl").getAsString());
                    }
                    if (type == XiaoDaoModel.CONTENT_TYPE.DISPERSON) {
                        JsonObject jsonObject = new Gson().fromJson(data.response_data, JsonObject.class);
                        openWebView(jsonObject.getAsJsonObject("data").get("WebSite").getAsString());
                    }
                    // Every ReturnData is spoken by its action_say, whether or not a web page was
                    // opened.
                    XiaoDaoSpeakerHelper.getInstance(DaoAudioActivity.this).speek(data.action_say, type, () -> {
                        DaoAudioController.getInstance().resetXiaoDao();
                    });
                }
                // DisPerson and LocHelper models are spoken by their TTSText, and the controller
                // resets when speech completes.
                if (models instanceof DisPerson) {
                    DisPerson person = (DisPerson) models;
                    XiaoDaoSpeakerHelper.getInstance(DaoAudioActivity.this).speek(person.TTSText, type, () -> {
                        DaoAudioController.getInstance().resetXiaoDao();
                    });
                }
                if (models instanceof LocHelper) {
                    LocHelper person = (LocHelper) models;
                    XiaoDaoSpeakerHelper.getInstance(DaoAudioActivity.this).speek(person.TTSText, type, () -> {
                        DaoAudioController.getInstance().resetXiaoDao();
                    });
                }

            });
        }
    };

    /**
     * Sets up the WebView: a chrome client for fullscreen video, JavaScript, mixed-content
     * compatibility on Lollipop and later, a client that sends non-http links to other apps and
     * cancels on certificate errors, and zoom and layout settings. Where a setting is written
     * twice, the later call wins.
     */
    @SuppressLint("WrongConstant")
    private void webViewSet(WebView webView) {
        webView.setWebChromeClient(new MyWebChromeClient(webView));
        webView.getSettings().setJavaScriptEnabled(true);

        // 是否允许加载http图片,默认允许
        webView.getSettings().setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL not starting with "http" (so https still loads in place) is sent out as
                // a VIEW intent in the BROWSABLE category. Clearing the component and selector
                // lets it resolve only by action, category and data. Returning true keeps the
                // WebView from loading it, and when no app handles it a toast is shown.
                if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(DaoAudioActivity.this, "应用未安装", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // cancel stops loading the page on any SSL error.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置WebView存储密码
        webSettings.setSavePassword(true);
        // 保存表单数据
        webSettings.setSaveFormData(true);
        // 支持js
        webSettings.setJavaScriptEnabled(true);
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // 设置定位的数据库路径
        webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        // 开启DOM storage API 功能
        webSettings.setDomStorageEnabled(true);

        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setSupportZoom(true);          //支持缩放
        webView.getSettings().setBuiltInZoomControls(true);  //设置出现缩放工具
        webView.getSettings().setUseWideViewPort(true);//自适应大小
        // This replaces the NARROW_COLUMNS algorithm set earlier, so pages end up with
        // SINGLE_COLUMN.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
    }


    @OnClick(R.id.closeIv)
    void closeActivity() {
        finish();
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_dao_audio;
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        // Other music is paused each time the screen comes back, and the greeting is spoken only
        // on the first resume after creation.
        PhoneUtil.pauseMusic(this);
        if (!isSpeek) {
            isSpeek = true;
            XiaoDaoSpeakerHelper.getInstance(this).speek("我在", XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST, () -> {
                DaoAudioController.getInstance().resetXiaoDao();
            });
        }
        // The web window's view follows the activity lifecycle only while webViewReal is visible.
        // onPause and onDestroy use the same check.
        if (webViewReal.getVisibility() == View.VISIBLE) {
            if (webShowView != null) {
                RoundWebLayout windowWebView = webShowView.findViewById(R.id.windowWebView);
                windowWebView.onResume();
            }
        }
        super.onResume();

    }

    @Override
    public void finish() {
        // Every exit through finish, including those from listener completions, stops speech,
        // detaches the controller context, resets music, cancels the reader and resets the
        // controller before the activity closes.
        XiaoDaoSpeakerHelper.getInstance(this).onFinishSpeake();
        DaoAudioController.getInstance().setContext(null);
        PhoneUtil.resetMusic(this);
        XiaoDaoReaderHelper.getInstance(this).cancel();
        DaoAudioController.getInstance().resetXiaoDao();
        // Playback resumes only when needPlayXM is true and the action state is still LISTENING.
        if (needPlayXM) {//如果需要继续播放喜马拉雅 而且当前还是播放喜马拉雅的状态：
            if (XiaodaoActionController.getInstance().getState() == XiaodaoActionController.LISTENING) {
                XiMaLaYaPlayer.getInstance().notifyReplay();//继续播放：
            }
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        if (webViewReal.getVisibility() == View.VISIBLE) {
            if (webShowView != null) {
                RoundWebLayout windowWebView = webShowView.findViewById(R.id.windowWebView);
                windowWebView.onPause();
            }
        }
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // If the web window was already closed, closeWebView destroyed its WebView, so this path
        // covers only a window still open when the activity is destroyed.
        if (webViewReal.getVisibility() == View.VISIBLE) {
            if (webShowView != null) {
                RoundWebLayout windowWebView = webShowView.findViewById(R.id.windowWebView);
                windowWebView.destroy();
            }
        }
        super.onDestroy();

    }


    @OnClick(R.id.inputIv)
    void inputIvAction() {
        // Typing is refused while the controller is loading, with the same toast as the record
        // button.
        if (DaoAudioController.getInstance().isLoading){
            Toast.makeText(this, "小导忙碌中，请稍后", Toast.LENGTH_LONG).show();
            return;
        }
        editTitle.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it. The layout listener then moves
        // inputLinear above it.
        imm.showSoftInput(editTitle, InputMethodManager.SHOW_IMPLICIT);
        if (XiaoDaoSpeakVoicGetter.isSpeaking) {
            XiaoDaoSpeakerHelper.getInstance(this).onFinishSpeake();
            DaoAudioController.getInstance().resetXiaoDao();
        }
    }

    /**
     * Set by openWebView and cleared by closeWebView when its animation ends. The lifecycle
     * methods test it for null.
     */
    public View webShowView;

    public void openWebView(String url) {
        runOnUiThread(() -> {
            if (XiaoDaoSpeakVoicGetter.isSpeaking) {
                XiaoDaoSpeakerHelper.getInstance(this).onFinishSpeake();
            }
            // A fresh web layout is inflated on each call. The blurred background is captured
            // while webViewReal is still hidden, and it is applied to backReal when the opening
            // animation ends.
            webShowView = LayoutInflater.from(this).inflate(R.layout.view_common_window_web, null);
            Bitmap blurBackground = BlurUtil.getBlurBackground(DaoAudioActivity.this);
            DaoAudioController.getInstance().stopXiaoDao(null);
            webViewReal.setVisibility(View.VISIBLE);
            webViewSet(webShowView.findViewById(R.id.windowWebView));
            //加载网址
            ((WebView) webShowView.findViewById(R.id.windowWebView)).loadUrl(url);
            // Scales from 0 to full size around the view's center over 400 ms. fillAfter keeps the
            // final scale once the animation ends.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f
                    , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(400);//设置动画持续时间
            scaleAnimation.setFillAfter(true);
            //repeatCount:重复次数
            scaleAnimation.setRepeatCount(0);
            webShowView.startAnimation(scaleAnimation);
            webViewReal.addView(webShowView);
            // Raised while the web window is open. closeWebView lowers it again.
            TSAsrReader.getInstance().isBreakBackHandler = true;
            webShowView.findViewById(R.id.closeIv).setOnClickListener(view -> closeWebView());
            webShowView.findViewById(R.id.refreshIv).setOnClickListener(view -> ((WebView) webShowView.findViewById(R.id.windowWebView)).reload());
            webShowView.findViewById(R.id.backIv).setOnClickListener(view -> {
                WebView windowWebView = webShowView.findViewById(R.id.windowWebView);
                if (windowWebView.canGoBack()) {
                    windowWebView.goBack();
                }
            });
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The wave view is hidden once the window has finished growing, and shown
                    // again in closeWebView.
                    siriWaveView.setVisibility(View.INVISIBLE);
                    BitmapDrawable drawable = new BitmapDrawable(blurBackground);
                    webShowView.findViewById(R.id.backReal).setBackground(drawable);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        });
    }

    /**
     * Guards closeWebView against running again during its 400 ms shrink animation.
     */
    private boolean isAnim = false;

    /**
     * Does nothing while a close animation runs or when no web window is open.
     */
    public void closeWebView() {
        if (isAnim) {
            return;
        }
        if (webShowView == null) {
            return;
        }
        isAnim = true;
        // Lowered right away, before the animation, so the flag is already false during the
        // shrink.
        TSAsrReader.getInstance().isBreakBackHandler = false;
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400);//设置动画持续时间
        scaleAnimation.setFillAfter(true);
        //repeatCount:重复次数
        scaleAnimation.setRepeatCount(0);
        webShowView.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @SuppressLint("NewApi")
            @Override
            public void onAnimationEnd(Animation animation) {
                // After the shrink, the window is removed and hidden, its WebView is paused and
                // destroyed, webShowView is nulled and the controller is reset.
                isAnim = false;
                webViewReal.removeAllViews();
                webViewReal.setVisibility(View.INVISIBLE);
                ((WebView) webShowView.findViewById(R.id.windowWebView)).onPause();
                ((WebView) webShowView.findViewById(R.id.windowWebView)).destroy();
                webShowView = null;
                DaoAudioController.getInstance().resetXiaoDao();
                siriWaveView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Moves an HTML5 fullscreen view into fullVideoFrame, sets the window to fullscreen and
     * rotates the screen through PhoneUtil. onHideCustomView reverses these steps only when a view
     * was shown.
     */
    class MyWebChromeClient extends WebChromeClient {

        private WebView webView;
        private View mView;

        public MyWebChromeClient(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
            mView = view;
            //将全屏回调的视频view放到视图里
            fullVideoFrame.setVisibility(View.VISIBLE);
            fullVideoFrame.addView(view);
            fullVideoFrame.bringToFront();
            // FLAG_FULLSCREEN is set while the custom view is shown and cleared in
            // onHideCustomView.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            PhoneUtil.potraitToland(DaoAudioActivity.this, fullVideoFrame, view);
        }

        @Override
        public void onHideCustomView() {
            if (mView != null) {
                //横屏切换竖屏
                PhoneUtil.landToPotrait(DaoAudioActivity.this, fullVideoFrame, mView);
                //将视图从视图层移除
                fullVideoFrame.removeView(mView);
                fullVideoFrame.setVisibility(View.GONE);

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @OnClick(R.id.completeTv)
    void completeAction() {
        // Empty input is refused with a toast. Otherwise the text is shown as the user's bubble
        // through onSpeaker, sent to TSAsrReader, and the field is cleared.
        String text = editTitle.getText().toString();
        if (text.length() <= 0) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
            return;
        }
        readerHelperListener.onSpeaker(text);
        TSAsrReader.getInstance().newActionIntent(text);
        editTitle.setText("");
    }

    @OnClick(R.id.moreIv)
    void moreAction() {
        // Opens XiaoDaoHelpActivity on top of this screen.
        Intent intent = new Intent(this, XiaoDaoHelpActivity.class);
        startActivity(intent);
    }

    /** Long press on moreIv: the more bubble (XiaoDaoMoreBubbleView) over it; either item closes it. */
    private boolean showBubble() {
        bubbleDialog = new BubbleDialog(this).addContentView(new XiaoDaoMoreBubbleView(this, bubbleViewAction))
                .setClickedView(moreIv).setPosition(BubbleDialog.Position.TOP);
        bubbleDialog.show();
        // Returning true consumes the long press, so moreIv's click handler does not also fire.
        return true;
    }

    /**
     * Set when the keyboard opens and the controller is stopped. When the keyboard closes it
     * allows one reset, unless the web window is showing.
     */
    private boolean visibleClose = false;
    private BubbleDialog bubbleDialog;
    /**
     * Every item dismisses the dialog and the index is ignored. bubbleDialog is set by showBubble
     * before the bubble can be tapped.
     */
    BubbleViewListener bubbleViewAction = index -> bubbleDialog.dismiss();

    private void inputModelListen() {
        // Runs on every global layout, so a closed keyboard also triggers the restore branch on
        // each layout pass.
        final View decorView = getWindow().getDecorView();
        ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                //获取root在窗体的可视区域
                decorView.getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.bottom - rect.top;
                int rootHeight = decorView.getHeight();
                //可视区域小于窗口高度的80%时认为键盘显示
                boolean visible = (double) visibleHeight / (double) rootHeight < 0.8;
                //获取状态栏高度
                int statusBarHeight = 0;
                // The status bar height is read from the internal dimen by reflection. If that
                // fails it stays 0 and the reported height includes the status bar.
                try {
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object obj = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int resId = Integer.parseInt(field.get(obj).toString());
                    statusBarHeight = getResources().getDimensionPixelSize(resId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: 2000 - 1200 - 60 passes a keyboard height of 740.
                onSoftKeyBoardVisible(visible, rootHeight - visibleHeight - statusBarHeight);
            }
        });
    }

    private int lastMargin = 0;

    /**
     * 软键盘打开或关闭监听
     *
     * @param visible true为打开
     * @param height  键盘高度
     */
    private void onSoftKeyBoardVisible(boolean visible, int height) {
        //焦点在编辑框时，编辑框随键盘上移，键盘收起时编辑框回到底部
        //焦点在列表内的输入框时，调整列表的底部边距
        if (visible) {
            visibleClose = true;
            // Stops the controller while the user types.
            DaoAudioController.getInstance().stopXiaoDao(null);
            View focus = getCurrentFocus();
            if (focus == null) {
                // With no focused view nothing is moved and isInputBordshow is left unchanged.
                return;
            }
            if (focus.getId() == R.id.editTitle) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputLinear.getLayoutParams();
                // The bar sits just above the keyboard. Example: 740 - 120 nav bar = 620 px bottom
                // margin.
                layoutParams.setMargins(0, 0, 0, height - MesureScreen.getCurrentNavigationBarHeight(this));
                inputLinear.setLayoutParams(layoutParams);
                inputLinear.setVisibility(View.VISIBLE);
            }
            // For the list's own input, covered means the space under its bottom edge is less than
            // the keyboard height.
            if (focus.getId() == R.id.mTransInputEdit) {
                int[] local = new int[2];
                focus.getLocationInWindow(local);
                int editHeight = local[1] + focus.getHeight();
                if ((MesureScreen.getScreenHeight(this) - editHeight) < height) {//被遮挡住了
                    // Example at density 3: screen 2000, edit bottom 1600, keyboard 740. The gap
                    // is 400 < 740, so the margin is 480 + 740 - 400 = 820.
                    int lastbottom = MesureScreen.dip2px(this, 160) + height - (MesureScreen.getScreenHeight(this) - editHeight);
                    // lastMargin only grows while the keyboard is open, so smaller results are
                    // skipped until the close branch sets it back to 0.
                    if (lastbottom < lastMargin) {
                        return;
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                    layoutParams.setMargins(0, MesureScreen.dip2px(this, 70), 0, lastbottom);
                    recyclerView.setLayoutParams(layoutParams);
                    lastMargin = lastbottom;
                }

            }
            isInputBordshow = true;
        } else {
            // The controller is not reset while the web window is visible; closeWebView resets it
            // itself.
            if (visibleClose && webViewReal.getVisibility() != View.VISIBLE) {
                visibleClose = false;
                DaoAudioController.getInstance().resetXiaoDao();
            }
            lastMargin = 0;
            //恢复之前的布局
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputLinear.getLayoutParams();
            // Restores the closed-keyboard layout. The input bar is hidden with no margin, and the
            // list gets 70dp top and 160dp bottom, the same 160dp base used when computing
            // lastbottom.
            layoutParams.setMargins(0, 0, 0, MesureScreen.dip2px(this, 0));
            inputLinear.setLayoutParams(layoutParams);
            inputLinear.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParamsL = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParamsL.setMargins(0, MesureScreen.dip2px(this, 70), 0, MesureScreen.dip2px(this, 160));
            recyclerView.setLayoutParams(layoutParamsL);
            isInputBordshow = false;
        }
    }

    /**
     * 如果点击屏幕其他位置就隐藏输入框
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch down outside the focused EditText, editTitle loses focus and the keyboard is
        // hidden. The event is still passed on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                editTitle.clearFocus();
                InputMethodManager mInputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(
                        v.getWindowToken(),
                        0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back closes the web window first, and leaves the screen only when no window is shown.
        if (webViewReal.getVisibility() == View.VISIBLE) {
            closeWebView();
            return;
        }
        super.onBackPressed();
    }

    /**
     * 判断 用户是否点击了输入框以外的区域
     *
     * @param v     输入框
     * @param event 点击事件
     * @return true:需要隐藏  false:不需要隐藏
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // The bounds are compared in window coordinates with strict inequalities, so a touch
        // exactly on an edge counts as outside. Returns false when focus is null or not an
        // EditText.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

}
