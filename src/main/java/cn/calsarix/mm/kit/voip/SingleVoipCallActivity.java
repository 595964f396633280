package cn.calsarix.mm.kit.voip;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen of a one-to-one call. Calls are not among this app's jobs; others read whether one holds the microphone.
 */
public class SingleVoipCallActivity extends AppCompatActivity {
    /**
     * False while a call holds the microphone.
     */
    public static boolean canUse = true;
}
