/*
 * Maps each broadcast action to one call on the shared XiMaLaYaPlayer instance, and only the
 * previous and next calls receive the "BookeController" extra. String.valueOf turns a missing
 * action into a string, so the switch does not throw; any unmatched action falls to default and
 * does nothing.
 */
package cn.calsarix.mm.app.audioheler.ability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The player notification's buttons: previous, next, pause and play, for a book ("book") or a song ("music").
 */
public class XMPlayerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("BookeController");
        switch (String.valueOf(intent.getAction())) {
            case XiMaLaYaPlayer.PLAY_PRE:
                XiMaLaYaPlayer.getInstance().playPre(type, context);
                break;
            case XiMaLaYaPlayer.PLAY_NEXT:
                XiMaLaYaPlayer.getInstance().playNext(type);
                break;
            case XiMaLaYaPlayer.PLAY_PAUSE:
                XiMaLaYaPlayer.getInstance().controlPause();
                break;
            case XiMaLaYaPlayer.PLAY_PLAY:
                XiMaLaYaPlayer.getInstance().controlPlay();
                break;
            default:
                break;
        }
    }
}
