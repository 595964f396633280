/*
 * Listens for the wake word through the Baidu speech EventManager and reacts when it is heard.
 * start() begins listening when a user id is saved and the app's foreground or background state
 * allows it. stop() ends listening and can register an action that runs once the engine reports
 * wp.exit. A heard wake word either opens DaoAudioActivity, when the controller has no live
 * activity, or interrupts a running speech and answers through readerHelperListener. The engine is
 * held in a static field shared by all instances.
 */
package cn.calsarix.mm.app.audioheler.audiohelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import cn.calsarix.mm.app.MyApp;
import cn.calsarix.mm.app.audioheler.DaoAudioActivity;
import cn.calsarix.mm.app.audioheler.bookread.util.BookReader;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.audioheler.controller.XiaodaoActionController;
import cn.calsarix.mm.app.audioheler.tsasr.service.NotificationService;
import cn.calsarix.mm.app.utils.phoneutils.PhoneUtil;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.google.gson.Gson;
import com.nanchen.compresshelper.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoDaoWakeUpHelper {
    /**
     * One engine for the process; getInstance() builds a new helper whenever it is null, for
     * example after aarInit() failed in the constructor.
     */
    private static EventManager asr;
    private Context context;
    /**
     * Set by the wp.exit event and cleared by start(); it lets stop() run its action at once when
     * listening has already ended.
     */
    private boolean isExit;
    private static XiaoDaoWakeUpHelper helper;
    private XiaoDaoWakeUpAction xiaoDaoWakeUpAction;

    public boolean isExit() {
        return isExit;
    }

    /**
     * The listener is held per instance, so it is lost when getInstance() replaces the helper.
     */
    public void setReaderHelperListener(XiaoDaoReaderHelper.ReaderHelperListener readerHelperListener) {
        this.readerHelperListener = readerHelperListener;
    }

    private XiaoDaoReaderHelper.ReaderHelperListener readerHelperListener;

    public XiaoDaoWakeUpHelper(Context context) {
        this.context = context;
        // Any failure while creating the engine is swallowed; start() tries again while asr is
        // still null.
        try {
            aarInit();
        }catch (Exception e){ }
    }

    public static XiaoDaoWakeUpHelper getInstance(Context context) {
        if (helper == null || asr == null) helper = new XiaoDaoWakeUpHelper(context);
        return helper;
    }

    private void aarInit() {
        asr = EventManagerFactory.create(context, "wp");
        asr.registerListener(wakeupListener);
    }

    EventListener wakeupListener = (name, params, data, offset, length) -> {
        if (name.equals("wp.data")) {
            // While a book is loading, a wake word only resets the controller; while a message is
            // being sent, it is ignored entirely.
            if (BookReader.getInstance().isLoading) {
                DaoAudioController.getInstance().resetXiaoDao();
                return;
            }
            if (XiaodaoActionController.getInstance().getState() == XiaodaoActionController.SENDING_MASSAGE) return;
            try {
                JSONObject json = new JSONObject(params);
                if (json.getInt("errorCode") == 0) {
                    // Listening is stopped first; the next XiaoDaoSpeakVoicGetter.play() starts it
                    // again.
                    stop(null);
                    if (DaoAudioController.getInstance().getContext() == null
                            || DaoAudioController.getInstance().getContext().isFinishing()) {
                        Intent intent = new Intent(context, DaoAudioActivity.class);
                        intent.putExtra("wakeUpStart", true);
                        // NEW_TASK is needed because the stored Context need not be an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;
                    }
                    // Without a running speech, the wake word only stops listening; with one, the
                    // speech ends at once and the fixed reply follows 400 ms later on this
                    // thread's looper, so readerHelperListener must already be set.
                    if (XiaoDaoSpeakVoicGetter.isSpeaking) {
                        XiaoDaoSpeakerHelper.getInstance(context).onFinishSpeake();
                        new Handler().postDelayed(() -> {
                            readerHelperListener.onIterstin("嗯哼");
                            DaoAudioController.getInstance().resetXiaoDao();
                            PhoneUtil.playAssetMusic(context);
                        },400);
                    }
                } else {
                    Log.e("唤醒失败:::::::::::::::", params);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("唤醒失败:::::::::::::::", params);
            }
        } else if ("wp.exit".equals(name)) {
            // The stored action runs only here or in stop(); start() clears it.
            isExit = true;
            if (xiaoDaoWakeUpAction != null) xiaoDaoWakeUpAction.onExit();
        }
    };

    public void start() {
        try {
            if (asr == null) aarInit();
            SharedPreferences sharedPreferences = context.getSharedPreferences("config",
                    Context.MODE_PRIVATE);
            String id = sharedPreferences.getString("id", null);
            // No listening without a saved id, nor in the background unless "daoAll" is on.
            if (StringUtil.isEmpty(id)) return;
            if (MyApp.isRunInBackground && !sharedPreferences.getBoolean("daoAll", false)) return;
            xiaoDaoWakeUpAction = null;
            Map params = new HashMap();
            params.put("kws-file", "assets://WakeUp.bin");
            // With "daoLoad" off no start is sent, yet isExit is still cleared and the
            // notification service is still started.
            if (sharedPreferences.getBoolean("daoLoad", true))
                asr.send("wp.start", (new Gson()).toJson(params), null, 0, 0);
            isExit = false;
            context.startService(new Intent(context, NotificationService.class));
        } catch (Exception e) { }
    }

    public void stop(XiaoDaoWakeUpAction xiaoDaoWakeUpAction) {
        try {
            if (asr == null) return;
            // Example: stop(action) after a wp.exit has been seen runs action.onExit() now and
            // sends nothing; before that, it sends wp.stop and onExit runs when wp.exit arrives.
            this.xiaoDaoWakeUpAction = xiaoDaoWakeUpAction;
            if (this.xiaoDaoWakeUpAction != null) {
                if (isExit) {
                    this.xiaoDaoWakeUpAction.onExit();
                    return;
                }
            }
            asr.send("wp.stop", null, null, 0, 0);
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Stops listening without storing an action or touching isExit.
     */
    public void cancel() {
        if (asr == null) return;
        asr.send("wp.stop", "{}", null, 0, 0);
    }

    /**
     * Called once listening has ended, either at once from stop() or on the engine's wp.exit
     * event.
     */
    public interface XiaoDaoWakeUpAction {
        void onExit();
    }
}
