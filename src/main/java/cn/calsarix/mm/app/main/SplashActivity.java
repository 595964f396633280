/*
 * Entry screen that makes sure runtime permissions and drawing over other apps are granted, then
 * routes to the main screen, the guide or SMS login. afterViews reads the saved id and token, then
 * either waits one second or asks for every permission in the list. Both paths end in
 * showNextScreen, which may detour through the overlay settings screen and resume in
 * onActivityResult. Any refused permission or overlay grant ends the activity with a toast.
 */
package cn.calsarix.mm.app.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.login.SMSLoginActivity;
import cn.calsarix.mm.kit.WfcBaseActivity;

public class SplashActivity extends WfcBaseActivity {
    private static final int REQUEST_CODE_DRAW_OVERLAY = 101;

    /**
     * Checked and requested as one batch; a single missing entry triggers a request for the whole
     * list.
     */
    private static String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_SMS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.SEND_SMS,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ACCESS_FINE_LOCATION
            , Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.GET_ACCOUNTS
            , Manifest.permission.KILL_BACKGROUND_PROCESSES
            , Manifest.permission.WRITE_CONTACTS
    };
    private String id, token;
    /**
     * config holds the saved id and token; guide holds the isFirst flag written by GuideActivity.
     */
    private SharedPreferences sharedPreferences, isFirstPrefernce;

    private void hideStatusBar() {
        View v = this.getWindow().getDecorView();
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void beforeViews() {
        super.beforeViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void afterViews() {
        super.afterViews();
        // Keeps the screen on and lets the splash show over the lock screen and wake the display.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setHeader();
        setToolbarHidden(View.GONE);
        ButterKnife.bind(this);
        hideStatusBar();

        sharedPreferences = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Both must be non-empty for showNextScreen to go straight to MainActivity.
        id = sharedPreferences.getString("id", null);
        token = sharedPreferences.getString("token", null);
        isFirstPrefernce = getSharedPreferences("guide", Context.MODE_PRIVATE);
        // The one-second delay applies only when nothing needs asking; after a permission prompt,
        // showNextScreen runs at once.
        if (checkPermission())
            new Handler().postDelayed(() -> SplashActivity.this.showNextScreen(),
                    1000);
        else
            requestPermissions(permissions, 100);

    }

    /**
     * Stops at the first permission not granted; below Android 6.0 there are no runtime grants, so
     * it returns true.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = true;
            for (String perm : permissions) {
                if (checkSelfPermission(perm)
                        == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                } else {
                    granted = false;
                }
                if (!granted) {
                    break;
                }
            }
            return granted;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any refusal ends the activity; an empty result array, as from a cancelled request, falls
        // through to showNextScreen.
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "需要相关权限才能正常使用", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        showNextScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The overlay permission is checked again on return rather than read from resultCode.
        if (requestCode == REQUEST_CODE_DRAW_OVERLAY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "授权失败", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    showNextScreen();
                }
        }
    }


    private void showNextScreen() {
        // Drawing over other apps is asked for last; onActivityResult goes on with its result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), REQUEST_CODE_DRAW_OVERLAY);
            return;
        }
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(token)) {
            showMain();
        } else {
            showLogin();
        }

    }

    private void showMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void showLogin() {
        Intent intent;
        // isFirst defaults to true, so the guide shows until GuideActivity stores false.
        boolean isFirst = isFirstPrefernce.getBoolean("isFirst", true);
        if (isFirst) {
            intent = new Intent(this, GuideActivity.class);
        } else {
            intent = new Intent(this, SMSLoginActivity.class);
        }
        startActivity(intent);
        finish();

    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_splash;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {

    }

}
