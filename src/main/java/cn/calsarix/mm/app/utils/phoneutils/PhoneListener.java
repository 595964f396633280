/*
 * Broadcast receiver that stops the app's audio while a phone call is active and resets it when
 * the line goes idle. On each broadcast it reads the current call state from TelephonyManager
 * rather than from the intent. That state decides the action, and the intent action only changes
 * what is logged.
 */
package cn.calsarix.mm.app.utils.phoneutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakerHelper;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;

public class PhoneListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("action" + intent.getAction());
        TelephonyManager tpm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than CALL_STATE_IDLE, meaning ringing or off-hook, falls into the
        // default branch.
        switch (tpm.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE:
                DaoAudioController.getInstance().resetXiaoDao();
                break;
            default:
                // Both branches make the same two calls. An outgoing call is told apart only for
                // logging, which includes the dialled number extra.
                if (intent.getAction().equals(
                        Intent.ACTION_NEW_OUTGOING_CALL)) {
                    Log.e("call",
                            "call OUT:"
                                    + intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
                    DaoAudioController.getInstance().stopXiaoDao(null);
                    XiaoDaoSpeakerHelper.getInstance(context).onFinishSpeake();
                } else {
                    Log.d("call", "call in:");
                    DaoAudioController.getInstance().stopXiaoDao(null);
                    XiaoDaoSpeakerHelper.getInstance(context).onFinishSpeake();
                }
                break;
        }

    }
}
