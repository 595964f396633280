package cn.calsarix.mm.kit.preview;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The camera screen for a photo message. The conversation screen of this app does not offer it; players read whether
 * it is open.
 */
public class TakePhotoActivity extends AppCompatActivity {
    public static boolean isOpen;
}
