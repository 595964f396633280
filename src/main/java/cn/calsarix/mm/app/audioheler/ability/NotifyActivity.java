/*
 * Acts as a pass-through screen: on creation it raises the public static isNotify flag, opens
 * MainActivity, schedules the flag to drop back after one second and closes itself.
 */
package cn.calsarix.mm.app.audioheler.ability;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import cn.calsarix.mm.app.main.MainActivity;

public class NotifyActivity extends AppCompatActivity {

    public static boolean isNotify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("NotifyActivity","NotifyActivityNotifyActivityNotifyActivityNotifyActivityNotifyActivityNotifyActivity");

        isNotify = true;
        startActivity(new Intent(NotifyActivity.this, MainActivity.class));
        // 一秒后清除标记
        new Handler().postDelayed(new Runnable(){
            public void run() {
                isNotify = false;
            }
        }, 1000);
        // Finishing here does not cancel the posted runnable, which stays queued on this thread's
        // looper, so the flag still resets.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
