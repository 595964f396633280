/*
 * Tests the splash screen's startup: a runtime permission request at creation, a request to draw
 * over other apps after a one-second delay, and the routing that follows. With every permission
 * granted and overlays allowed, the splash finishes after a second and opens the guide, login or
 * main screen depending on values in the "guide" and "config" SharedPreferences. Without overlay
 * permission, it opens the system settings screen with request code 101; it goes on if the
 * permission was given, and otherwise shows a toast and finishes. A denied runtime permission
 * shows a notice and finishes without opening a next screen.
 */
package cn.calsarix.mm.app.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.calsarix.mm.app.login.SMSLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * This application's package manager, permission state and SharedPreferences are changed by
     * the tests; Robolectric supplies a fresh application for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the splash with every permission granted (drawing over other apps too) and returns the screen it opens after 1 s. */
    private String next() throws Exception {
        // This is set before the splash is created, so the delayed check finds overlays allowed
        // and routes straight on.
        ShadowSettings.setCanDrawOverlays(true);
        SplashActivity splash = granted();
        // The main looper is paused, so nothing is started until idleFor advances its clock by the
        // one-second delay.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    private SplashActivity granted() throws Exception {
        // Reads every permission the manifest requests and grants them all, so the check at
        // creation passes; setup() runs create, start and resume.
        String[] all = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(all);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void asksToDrawOverOtherAppsThenGoesOnOrFinishes() throws Exception {
        SplashActivity splash = granted();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
        // The overlay request uses code 101 and targets this app's own package through a
        // "package:" URI.
        assertEquals(101, asked.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals("package:" + app.getPackageName(), asked.intent.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        // With overlays now allowed, the returned result makes the splash finish and route on,
        // here to the guide because no preference flags are set yet.
        shadowOf(splash).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(splash.isFinishing());
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Overlays stay disallowed when the result arrives, so the splash shows the failure toast
        // and finishes.
        ShadowSettings.setCanDrawOverlays(false);
        SplashActivity refused = granted();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        // the last screen started is still the request: no next screen
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(refused).getNextStartedActivity().getAction());
    }

    @Test
    public void routesToGuideThenLoginThenMain() throws Exception {
        // With empty preferences, the guide is chosen first.
        assertEquals(GuideActivity.class.getName(), next());

        // commit() writes synchronously, so the next splash already sees "isFirst" as false and
        // skips the guide.
        app.getSharedPreferences("guide", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
        assertEquals(SMSLoginActivity.class.getName(), next());

        // An id alone still leads to login; only once a token is stored as well does the splash
        // open the main screen.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("id", "u1").commit();
        assertEquals(SMSLoginActivity.class.getName(), next());

        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("token", "t1").commit();
        assertEquals(MainActivity.class.getName(), next());
    }

    @Test
    public void aDeniedPermissionShowsTheNoticeAndFinishes() {
        // No permissions are granted here, so creating the splash issues a runtime permission
        // request, which the shadow records.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // A new int[] is filled with 0, which equals PERMISSION_GRANTED, so only the fourth
        // permission is denied; this needs at least four requested permissions.
        int[] results = new int[request.requestedPermissions.length];
        results[3] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals("需要相关权限才能正常使用", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Either nothing was started or the started intent names no component; in both cases no
        // next screen was opened.
        assertNull(next == null ? null : next.getComponent());
    }
}
