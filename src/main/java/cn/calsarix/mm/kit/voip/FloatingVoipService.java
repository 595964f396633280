package cn.calsarix.mm.kit.voip;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps a call going as a floating window. Calls are not among this app's jobs; others read whether one is running.
 */
public class FloatingVoipService extends Service {
    public static boolean isStarted;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
