/*
 * Lazily created singleton that holds the current DaoAudioActivity and switches the voice
 * assistant between reader mode and wake-up mode. resetXiaoDao first returns without changes while
 * speech is playing, a photo, call, recording or help screen is active, or the stored preferences
 * forbid it. Otherwise a live activity whose web view is hidden gets a fresh reader session, and
 * no live activity means wake-up listening. stopXiaoDao stops both helpers, and contextRunning
 * reports whether the stored activity is alive.
 */
package cn.calsarix.mm.app.audioheler.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import cn.calsarix.mm.app.MyApp;
import cn.calsarix.mm.app.audioheler.DaoAudioActivity;
import cn.calsarix.mm.app.audioheler.XiaoDaoHelpActivity;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoChatHelper;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoReaderHelper;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakVoicGetter;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoWakeUpHelper;
import cn.calsarix.mm.app.audioheler.tsasr.TSAsrRecorder;
import cn.calsarix.mm.app.main.controller.MainController;
import cn.calsarix.mm.app.main.dynamic.ShortRecordActivity;
import cn.calsarix.mm.kit.preview.TakePhotoActivity;
import cn.calsarix.mm.kit.voip.FloatingVoipService;
import cn.calsarix.mm.kit.voip.SingleVoipCallActivity;

public class DaoAudioController {
    private static DaoAudioController controller;
    private DaoAudioActivity context;

    /**
     * Creates the shared instance on first call; setController can replace it, and getController
     * returns whatever is stored, possibly null.
     */
    public static DaoAudioController getInstance() {
        if (controller == null) {
            synchronized (DaoAudioController.class) {
                if (controller == null) {
                    controller = new DaoAudioController();
                }
            }
        }
        return controller;
    }

    public boolean isLoading = false;

    public static DaoAudioController getController() {
        return controller;
    }

    public static void setController(DaoAudioController controller) {
        DaoAudioController.controller = controller;
    }

    public DaoAudioActivity getContext() {
        return context;
    }

    public void setContext(DaoAudioActivity context) {
        this.context = context;
    }

    /**
     * Both helpers are stopped before onExit runs, so the callback sees listening already ended; a
     * null action only skips the callback.
     */
    public void stopXiaoDao(XiaoDaoWakeUpHelper.XiaoDaoWakeUpAction action) {
        XiaoDaoWakeUpHelper.getInstance(getContext()).stop(null);
        XiaoDaoReaderHelper.getInstance(context).stop(null);
        if (action != null) {
            action.onExit();
        }
        Log.e("小导状态++++++", "关闭");

    }

    /**
     * Each guard returns early and leaves every helper and the isChat flag untouched, so a reset
     * requested during any of these screens is dropped, not deferred.
     */
    public void resetXiaoDao() {
        //语音正在说话不要重置
        if (XiaoDaoSpeakVoicGetter.isSpeaking) {
            return;
        }
        //拍照界面不要重置
        if (TakePhotoActivity.isOpen) {
            return;
        }
        //如果有语音通话不需要   重置
        if (FloatingVoipService.isStarted) {
            return;
        }
        //如果有拍照界面
        if (MyApp.activity != null && MyApp.activity instanceof TakePhotoActivity) {
            return;
        }
        //如果有语音通话
        if (MyApp.activity != null && MyApp.activity instanceof SingleVoipCallActivity) {
            return;
        }
        //如果有视频界面
        if (MyApp.activity != null && MyApp.activity instanceof ShortRecordActivity) {
            return;
        }
        if (MyApp.activity != null && MyApp.activity instanceof XiaoDaoHelpActivity && !MyApp.activity.isFinishing()) {
            return;
        }
        // Preference checks run only when the main activity exists. With daoLoad false (default
        // true) the reset proceeds only for a live DaoAudioActivity. In the background it proceeds
        // only if daoAll is true (default false).
        if (MainController.getMainController().getMainActivity() != null) {
            SharedPreferences preferences = MainController.getMainController().getMainActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
            if (!preferences.getBoolean("daoLoad", true)) {
                if (context == null || context.isFinishing()) {
                    return;
                }
            }
            if (MyApp.isRunInBackground && !preferences.getBoolean("daoAll", false)) {
                return;
            }
        }
        // A live activity whose webShowView is visible also ends the reset with nothing changed.
        if (context != null && !context.isFinishing()) {
            if (context.webShowView != null && context.webShowView.getVisibility() == View.VISIBLE) {
                return;
            } else {
                Log.e("小导状态++++++", "小导理解开启");
                // The recorder and both helpers are stopped before start so the reader begins from
                // a clean session instead of running alongside wake-up.
                TSAsrRecorder.getInstance().stop();
                XiaoDaoWakeUpHelper.getInstance(getContext()).stop(null);
                XiaoDaoReaderHelper.getInstance(context).stop(null);
                XiaoDaoReaderHelper.getInstance(context).start(context);
            }
        } else {
            // No live activity: the reader is stopped and wake-up listening takes over.
            Log.e("小导状态++++++", "小导唤醒开启");
            XiaoDaoReaderHelper.getInstance(context).stop(null);
            XiaoDaoWakeUpHelper.getInstance(getContext()).start();
        }
        // Reached only after one of the two branches ran; every early return keeps the chat flag
        // as it was.
        XiaoDaoChatHelper.getInstance().isChat=false;
    }

    /**
     * Same liveness test used in resetXiaoDao to choose between reader and wake-up.
     */
    public boolean contextRunning() {

        if (context != null && !context.isFinishing()) {
            return true;
        }
        return false;
    }
}
