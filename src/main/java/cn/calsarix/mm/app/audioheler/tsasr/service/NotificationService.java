/*
 * Runs as a foreground service with an ongoing, silent, low-importance notification whenever the
 * daoAll preference is on at a start command; tapping the notification opens the assistant screen.
 * The running instance is published in the static field from onCreate until onDestroy, so other
 * code can call showNotification or onClearNotify on it. That field is null while the service is
 * not running.
 */
package cn.calsarix.mm.app.audioheler.tsasr.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.DaoAudioActivity;

/**
 * Keeps the assistant listening while the app is in the background: with "daoAll" on, it runs in the foreground
 * with an ongoing notification that opens the assistant.
 */
public class NotificationService extends Service {
    public static NotificationService service;
    private static final int NOTIFY_ID = 1001;
    private static final String CHANNEL = "daosheng_xiaodao";

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The preference is read on every start command, so a start while the switch is off leaves
        // the service without a notification.
        if (getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("daoAll", false)) {
            showNotification();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again; this method does not read the intent.
        return START_STICKY;
    }

    public void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0. The channel has its sound removed so
        // the ongoing notice stays silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL, "daosheng-xiaodao", NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, DaoAudioActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.mipmap.xiaodao_icon)
                .setContentTitle("小导在后台运行")
                .setContentText("说“小导小导”唤醒我")
                .setContentIntent(open)
                .setOngoing(true)
                .build();
        // The same id is used every time, so a second call replaces the notification instead of
        // adding one.
        startForeground(NOTIFY_ID, notification);
    }

    public void onClearNotify() {
        // Leaves foreground state and removes the notification; the service itself keeps running.
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        service = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
