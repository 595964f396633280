package cn.calsarix.mm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import com.baidu.speech.EventManagerFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a phone would, with Robolectric as the host: the stand-in servers, the application,
 * the launcher activity; grants what the app asks for, runs the main looper and prints each activity that opens.
 * Lines on stdin act as the user: "type <id> <text>", "click <id>", "drag <id>" (a pager past its last page),
 * "say <words>" (what the phone's microphone hears, handed to the speech SDK stand-in), "back", "quit".
 * At the end of its input it stops after some idle seconds (-Dlaunch.idle, default 8).
 */
public class Launch {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        private final List<ActivityController<? extends Activity>> open = new ArrayList<>();
        private final Set<Object> handled = Collections.newSetFromMap(new IdentityHashMap<>());

        @Test
        public void start() throws Exception {
            StubServer.start();
            // the phone's media player takes any sound as a third of a second long
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
            // frames come as the clock moves, so that views that animate without end don't hold the looper
            ShadowChoreographer.setPaused(true);
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            String main = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
            launch(launcher.setClassName(app, main));
            BlockingQueue<String> input = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        input.add(line.trim());
                    }
                } catch (Exception ignored) {
                }
                input.add("\u0004");
            });
            reader.setDaemon(true);
            reader.start();
            long idleMillis = Long.getLong("launch.idle", 8) * 1000, idleSince = System.currentTimeMillis();
            boolean eof = false;
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (step(app)) {
                    idleSince = System.currentTimeMillis();
                }
                String line = input.poll(50, TimeUnit.MILLISECONDS);
                if ("\u0004".equals(line)) {
                    eof = true;
                } else if (line != null) {
                    if (!command(line)) {
                        break;
                    }
                    idleSince = System.currentTimeMillis();
                } else if (eof && System.currentTimeMillis() - idleSince > idleMillis) {
                    break;
                }
            }
            System.out.println("stopped");
        }

        private void launch(Intent intent) throws Exception {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            open.add(controller);
            System.out.println("opened: " + cls.getSimpleName() + " \"" + controller.get().getTitle() + "\"");
        }

        /** Grants asked permissions, opens started activities, closes finished ones; true if anything happened. */
        private boolean step(Application app) throws Exception {
            boolean changed = false;
            for (ActivityController<? extends Activity> c : new ArrayList<>(open)) {
                Activity activity = c.get();
                ShadowActivity shadow = shadowOf(activity);
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                if (request != null && handled.add(request)) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                    int[] results = new int[request.requestedPermissions.length];
                    java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                    System.out.println("granted: " + request.requestedPermissions.length + " permissions");
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                    changed = true;
                }
                Intent next;
                while ((next = shadow.getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                        launch(next);
                    } else if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) {
                        ShadowSettings.setCanDrawOverlays(true);
                        System.out.println("allowed: drawing over other apps");
                        shadow.receiveResult(next, Activity.RESULT_OK, null);
                    } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                        System.out.println("asked the system: " + next);
                    }
                    changed = true;
                }
                if (activity.isFinishing()) {
                    c.pause().stop().destroy();
                    open.remove(c);
                    System.out.println("closed: " + activity.getClass().getSimpleName());
                    changed = true;
                }
            }
            return changed;
        }

        private boolean command(String line) {
            if (open.isEmpty() || line.isEmpty()) {
                return !line.equals("quit");
            }
            Activity top = open.get(open.size() - 1).get();
            String[] parts = line.split(" ", 3);
            View view = parts.length > 1 ? top.findViewById(top.getResources().getIdentifier(parts[1], "id", top.getPackageName())) : null;
            switch (parts[0]) {
                case "quit":
                    return false;
                case "back":
                    top.onBackPressed();
                    break;
                case "type":
                    ((TextView) view).setText(parts.length > 2 ? parts[2] : "");
                    break;
                case "click":
                    view.performClick();
                    break;
                case "say":
                    String words = line.substring(3).trim();
                    System.out.println(EventManagerFactory.hear(words) ? "heard: " + words : "nobody listens for: " + words);
                    break;
                case "drag":
                    // the paused choreographer has not laid the screen out yet: let frames come once, so the pager has its pages
                    ShadowChoreographer.setPaused(false);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    ShadowChoreographer.setPaused(true);
                    ViewPager pager = (ViewPager) view;
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                    pager.beginFakeDrag();
                    pager.fakeDragBy(-pager.getWidth() / 2f);
                    pager.endFakeDrag();
                    break;
                default:
                    System.out.println("commands: type <id> <text>, click <id>, drag <id>, say <words>, back, quit");
            }
            return true;
        }
    }
}
