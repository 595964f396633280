package cn.calsarix.mm;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.speech.EventManagerFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a phone would, with Robolectric as the host: the stand-in servers, the phone's holdings
 * ({@link Phone}), the application and its launcher activity. It does the system's part: frames every 16 ms of the
 * clock, the screen stack (pause, stop, resume, results, singleTask, clearing the task), parcelled intents, started
 * services and the back key; it grants what the app asks for and prints each screen, dialog and toast that appears.
 * Lines on stdin act as the user (see {@link #HELP}); at the end of its input it stops after some idle seconds
 * (-Dlaunch.idle, default 8).
 */
public class Launch {
    static final Duration FRAME = Duration.ofMillis(16);
    private static final String HELP = "commands: show, click <id> [<row> [<id>]], hold <id> [<row> [<id>]] [up|down <rows>], tap <text>, "
            + "notification <text> [<id>], type <id> [<row> <id>] <text>, enter <id>, scroll <id>, drag <id> up|down|left|right, "
            + "say <words>, pick <file>, call <number>, answer, hangup, back, icon, quit";

    public static void main(String[] args) throws Exception {
        // Maven's exec plugin, which runs this with its own input, also reads that input once, as soon as some waits
        // there: a blank line waits there first, so that none of the user's lines is lost to it
        Path input = Paths.get("/proc/self/fd/0");
        if (Files.isSymbolicLink(input) && Files.readSymbolicLink(input).toString().startsWith("pipe:")) {
            try (OutputStream blank = Files.newOutputStream(input, StandardOpenOption.WRITE)) {
                blank.write('\n');
            }
            Thread.sleep(300);
        }
        org.junit.runner.Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The system's part of a screen: on the back key that it leaves to the system it finishes, through its own
     * finish(); its focus is that of its window.
     */
    @Implements(Activity.class)
    public static class Screen extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected void onBackPressed() {
            activity.finish();
        }

        @Implementation
        @Override
        protected View getCurrentFocus() {
            return activity.getWindow().peekDecorView() == null ? null : activity.getWindow().getDecorView().findFocus();
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = {Screen.class, Phone.Decoder.class, Phone.Display.class, Phone.Recorder.class}, qualifiers = "w360dp-h640dp")
    public static class Run {
        /** The screen stack, bottom first; the screen that started one for a result, with its request. */
        private final List<ActivityController<? extends Activity>> open = new ArrayList<>();
        private final Map<Activity, Object[]> callers = new HashMap<>();
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        private Application app;
        private Intent icon;
        private Phone phone;
        private ShadowActivity started;
        private Map<Notification, String> notifications = new IdentityHashMap<>();
        private int toasts;
        private int startId;

        @Test
        public void start() throws Exception {
            app = RuntimeEnvironment.getApplication();
            phone = new Phone(app);
            ShadowChoreographer.setFrameDelay(FRAME);
            ShadowChoreographer.setPaused(true);
            ShadowView.setUseRealViewAnimations(true);  // view animations run as the views are drawn
            icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            String main = app.getPackageManager().resolveActivity(icon, 0).activityInfo.name;
            launch(icon.setClassName(app, main).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, null);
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
                // the clock moves a frame at a time, so views that animate without end don't hold the looper
                frames(1);
                if (step() | phone.step()) {
                    idleSince = System.currentTimeMillis();
                }
                String line = input.poll(FRAME.toMillis(), TimeUnit.MILLISECONDS);
                if ("\u0004".equals(line)) {
                    eof = true;
                } else if (line != null) {
                    settle();  // the user acts on the screen as it is shown
                    try {
                        if (!command(line)) {
                            break;
                        }
                    } catch (RuntimeException e) {
                        System.out.println("cannot " + line + ": " + (e instanceof IndexOutOfBoundsException || e instanceof NumberFormatException ? HELP : e));
                    }
                    settle();
                    idleSince = System.currentTimeMillis();
                } else if (eof && System.currentTimeMillis() - idleSince > idleMillis) {
                    break;
                }
            }
            System.out.println("stopped");
        }

        /** As a user waits for the screen to settle: frames until none is asked for (at most a second). */
        private void settle() throws Exception {
            for (int i = 0; i < 60 && (i < 2 || drawing()); i++) {
                frames(1);
                step();
            }
        }

        private Activity top() {
            return open.isEmpty() ? null : open.get(open.size() - 1).get();
        }

        /** Opens the screen, or brings an open singleTask one to the top with the intent; its caller gets the result. */
        private void launch(Intent intent, int request, Activity caller) throws Exception {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            int launchMode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
            boolean singleTask = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
            boolean cleared = false;
            // the system destroys the screens that the new one clears away, without their own finish()
            while (!open.isEmpty() && (clearTask || singleTask && running(cls) && !cls.isInstance(top()))) {
                close(open.get(open.size() - 1), false);
                cleared = true;
            }
            ActivityController<? extends Activity> below = open.isEmpty() ? null : open.get(open.size() - 1);
            if (below != null && cls.isInstance(below.get()) && launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
                (cleared ? below.restart() : below.pause()).newIntent(parcelled(intent)).resume();
                System.out.println("back to: " + cls.getSimpleName());
                return;
            }
            if (below != null && !cleared) {
                below.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, parcelled(intent)).setup();
            if (below != null && !cleared) {
                below.stop();
            }
            open.add(controller);
            if (started == null) {
                started = shadowOf(controller.get());
            }
            if (request >= 0 && caller != null) {
                callers.put(controller.get(), new Object[]{caller, intent});
            }
            System.out.println("opened: " + cls.getSimpleName() + " \"" + controller.get().getTitle() + "\"");
        }

        private boolean running(Class<? extends Activity> cls) {
            for (ActivityController<? extends Activity> c : open) {
                if (cls.isInstance(c.get())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Closes the screen; its result goes to the screen that asked for it, then the screen below comes back (unless
         * more of them are closing).
         */
        private void close(ActivityController<? extends Activity> controller, boolean resumeBelow) {
            Activity activity = controller.get();
            boolean wasTop = activity == top();
            open.remove(controller);
            if (wasTop) {
                controller.pause();
            }
            Object[] caller = callers.remove(activity);
            if (caller != null && open.stream().anyMatch(c -> c.get() == caller[0])) {
                ShadowActivity result = shadowOf(activity);
                shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], result.getResultCode(),
                        result.getResultIntent() == null ? null : parcelled(result.getResultIntent()));
            }
            if (wasTop && resumeBelow && !open.isEmpty()) {
                open.get(open.size() - 1).restart().resume();
            }
            controller.close();
            System.out.println("closed: " + activity.getClass().getSimpleName());
        }

        /** A copy of the intent as another component receives it on a phone: written to a parcel and read back. */
        private Intent parcelled(Intent intent) {
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            copy.setExtrasClassLoader(app.getClassLoader());
            return copy;
        }

        /**
         * Grants asked permissions, opens started activities and services, closes finished ones, prints new dialogs
         * and toasts; true if anything happened.
         */
        private boolean step() throws Exception {
            boolean changed = false;
            for (ActivityController<? extends Activity> c : new ArrayList<>(open)) {
                Activity activity = c.get();
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request != null && seen.add(request)) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                    int[] results = new int[request.requestedPermissions.length];
                    Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                    System.out.println("granted: " + request.requestedPermissions.length + " permissions");
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                    changed = true;
                }
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                int request = started.getNextStartedActivityForResult().requestCode;
                ComponentName target = next.getComponent() != null ? next.getComponent() : next.resolveActivity(app.getPackageManager());
                if (target != null && target.getPackageName().equals(app.getPackageName())) {
                    launch(next.setComponent(target), request, top());
                } else if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) {
                    ShadowSettings.setCanDrawOverlays(true);
                    System.out.println("allowed: drawing over other apps");
                    shadowOf(top()).receiveResult(next, Activity.RESULT_OK, null);
                } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    phone.asked(next, request, top());
                }
                changed = true;
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                String name = next.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    services.put(name, service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
                    System.out.println("started service: " + next.getComponent().getShortClassName());
                }
                service.withIntent(parcelled(next)).startCommand(0, ++startId);
                changed = true;
            }
            while ((next = shadowOf(app).getNextStoppedService()) != null) {
                changed |= stopService(next.getComponent().getClassName());
            }
            for (String name : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                    changed |= stopService(name);
                }
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(open)) {
                if (c.get().isFinishing()) {
                    close(c, true);
                    changed = true;
                }
            }
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                // a window that is not a screen's own: a dialog, a popup
                if (seen.add(window) && ((WindowManager.LayoutParams) window.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                    System.out.println("shows: " + String.join(" | ", texts(window)));
                    changed = true;
                }
            }
            // each notification's texts are read once (a custom one's view is inflated for that); one re-posted as it was is not printed again
            Map<Notification, String> posted = new IdentityHashMap<>();
            for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                posted.put(notification, notifications.containsKey(notification) ? notifications.get(notification) : texts(notification));
            }
            Set<String> before = new HashSet<>(notifications.values());
            for (String text : new HashSet<>(posted.values())) {
                if (!before.contains(text)) {
                    System.out.println("notification: " + text);
                    changed = true;
                }
            }
            notifications = posted;
            List<Toast> shown = shadowOf(app).getShownToasts();
            for (; toasts < shown.size(); toasts++) {
                System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
                changed = true;
            }
            return changed;
        }

        private boolean stopService(String name) {
            ServiceController<? extends Service> service = services.remove(name);
            if (service != null) {
                service.destroy();
                System.out.println("stopped service: " + name.substring(name.lastIndexOf('.') + 1));
            }
            return service != null;
        }

        private boolean command(String line) throws Exception {
            String[] words = line.split(" ");
            String rest = line.substring(words[0].length()).trim();
            switch (words[0]) {
                case "":
                    break;
                case "quit":
                    return false;
                case "show":
                    for (String text : texts(windows().get(0))) {
                        System.out.println("  " + text);
                    }
                    break;
                case "click":
                case "hold":
                    // hold ... up|down <rows>: the finger stays down, then moves the rows' heights (a list's drag)
                    boolean moves = words[0].equals("hold") && words.length > 3 && words[words.length - 2].matches("up|down");
                    int named = moves ? words.length - 2 : words.length;
                    View view = view(words[1]);
                    if (named > 2) {
                        view = row(view, Integer.parseInt(words[2]));
                    }
                    if (named > 3) {
                        view = view.findViewById(id(words[3]));
                    }
                    float rows = moves ? (words[named].equals("up") ? -1 : 1) * (Float.parseFloat(words[named + 1]) + 0.5f) : 0;
                    finger(view, words[0].equals("hold") ? ViewConfiguration.getLongPressTimeout() + 100 : 50, 0, rows * view.getHeight(), (long) Math.abs(rows) * 200);
                    break;
                case "tap":
                    tap(rest);
                    break;
                case "notification":
                    // notification <text> [<id>]: the notification, or a view of its own that has a click of its own
                    String button = words[words.length - 1], text = rest.substring(0, rest.length() - button.length()).trim();
                    for (Map.Entry<Notification, String> notification : notifications.entrySet()) {
                        List<String> shown = Arrays.asList(notification.getValue().split(" \\| "));
                        if (shown.contains(rest)) {
                            notification.getKey().contentIntent.send();
                            return true;
                        } else if (shown.contains(text) && shown.contains("(" + button + ")")) {
                            notification.getKey().contentView.apply(app, new FrameLayout(app), (v, intent, response) -> {
                                try {
                                    intent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    System.out.println("cancelled: " + intent);
                                }
                                return true;
                            }).findViewById(id(button)).performClick();
                            return true;
                        }
                    }
                    throw new IllegalArgumentException("no notification shows \"" + rest + "\"");
                case "type":
                    // type <list id> <row> <id> <text> when the third word is a number and the fourth an id
                    boolean inRow = words.length > 4 && words[2].matches("\\d+") && id(words[3]) != 0;
                    TextView typed = (TextView) (inRow ? row(view(words[1]), Integer.parseInt(words[2])).findViewById(id(words[3])) : view(words[1]));
                    if (!typed.isEnabled()) {
                        throw new IllegalStateException(words[inRow ? 3 : 1] + " is not enabled");
                    }
                    int first = inRow ? 4 : 2;  // the text's first word
                    typed.setText(words.length > first ? line.split(" ", first + 1)[first].trim() : "");
                    break;
                case "enter":
                    TextView field = (TextView) view(words[1]);
                    int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                    field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                    break;
                case "scroll":
                    View list = list(view(words[1]));
                    for (int i = 0; i < 20 && (i == 0 || list.canScrollVertically(1)); i++) {
                        finger(list, 0, 0, -list.getHeight() * 0.6f, 160);
                        frames(20);
                    }
                    break;
                case "drag":
                    View dragged = view(words[1]);
                    int sign = words[2].equals("up") || words[2].equals("left") ? -1 : 1;
                    boolean sideways = words[2].equals("left") || words[2].equals("right");
                    View screen = dragged.getRootView();
                    finger(dragged, 0, sideways ? sign * screen.getWidth() * 0.6f : 0, sideways ? 0 : sign * screen.getHeight() * 0.6f, 300);
                    break;
                case "say":
                    System.out.println(EventManagerFactory.hear(rest) ? "heard: " + rest : "nobody listens for: " + rest);
                    break;
                case "icon":
                    if (!open.isEmpty()) {
                        throw new IllegalStateException("the app is shown already");
                    }
                    launch(icon, -1, null);
                    break;
                case "back":
                    if (!phone.back()) {
                        for (int keyAction : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                            windows().get(0).dispatchKeyEvent(new KeyEvent(keyAction, KeyEvent.KEYCODE_BACK));
                        }
                    }
                    break;
                default:
                    if (!phone.command(words[0], rest)) {
                        System.out.println(HELP);
                    }
            }
            return true;
        }

        /** Whether a frame is asked for (a layout, a drawing or an animation's next step). */
        private static boolean drawing() {
            return ShadowChoreographer.getNextVsyncTime() > SystemClock.uptimeMillis();
        }

        /** The top screen's windows, topmost first: its dialogs and popups, then its own. */
        private List<View> windows() {
            if (open.isEmpty()) {
                throw new IllegalStateException("no screen is open");
            }
            List<View> windows = new ArrayList<>();
            View decor = top().getWindow().getDecorView();
            List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
            for (int i = all.size() - 1; i >= 0 && windows.add(all.get(i)) && all.get(i) != decor; i--) {
            }
            windows.removeIf(window -> window.getVisibility() != View.VISIBLE);
            return windows;
        }

        /** The id of the name, the app's or the platform's (as android:id/list). */
        private int id(String name) {
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
        }

        /** The shown view with the id, topmost window first, one on the screen before one scrolled off it (a pager's other pages). */
        private View view(String name) {
            View shown = null;
            for (View window : windows()) {
                for (View view : views(window)) {
                    if (view.getId() == id(name) && view.isShown()) {
                        if (!offScreen(view)) {
                            return view;
                        }
                        shown = shown == null ? view : shown;
                    }
                }
            }
            if (shown == null) {
                throw new IllegalArgumentException("no " + name + " shown");
            }
            return shown;
        }

        private static List<View> views(View root) {
            List<View> views = new ArrayList<>(Collections.singletonList(root));
            for (int i = 0; i < views.size(); i++) {
                if (views.get(i) instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) views.get(i);
                    for (int j = 0; j < group.getChildCount(); j++) {
                        views.add(group.getChildAt(j));
                    }
                }
            }
            return views;
        }

        private static boolean offScreen(View view) {
            return view.isLaidOut() && !view.getGlobalVisibleRect(new Rect());
        }

        /** The list (RecyclerView or AdapterView) that the view is or holds. */
        private static View list(View view) {
            for (View v : views(view)) {
                if (v instanceof RecyclerView || v instanceof AdapterView) {
                    return v;
                }
            }
            throw new IllegalArgumentException("no list");
        }

        /** The list's row at the position, scrolled into view. */
        private View row(View view, int position) {
            View list = list(view);
            if (list instanceof RecyclerView) {
                ((RecyclerView) list).scrollToPosition(position);
                frames(3);
                RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(position);
                view = holder == null ? null : holder.itemView;
            } else {
                AdapterView<?> adapterView = (AdapterView<?>) list;
                adapterView.setSelection(position);
                frames(3);
                view = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            }
            if (view == null) {
                throw new IllegalArgumentException("no row " + position);
            }
            return view;
        }

        /** Taps the view that shows the text (or has it as its description, as a toolbar's icon), topmost window first. */
        private void tap(String text) {
            for (View window : windows()) {
                for (View view : views(window)) {
                    CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
                    if (view.isShown() && !offScreen(view) && shown != null && text.equals(shown.toString())) {
                        finger(view, 50, 0, 0, 0);
                        return;
                    }
                }
            }
            throw new IllegalArgumentException("no \"" + text + "\" shown");
        }

        /**
         * A finger on the view: down at its middle, held still for the press millis, moved (dx, dy) a frame at a time
         * for the millis, then up; it goes to the view's window as the screen's touch would.
         */
        private void finger(View view, long press, float dx, float dy, long millis) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
            View window = view.getRootView();
            long down = SystemClock.uptimeMillis();
            long steps = Math.max(1, millis / FRAME.toMillis());
            touch(window, down, MotionEvent.ACTION_DOWN, x, y);
            frames((int) (press / FRAME.toMillis()));
            for (int i = 1; i <= steps; i++) {
                frames(1);
                touch(window, down, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps);
            }
            touch(window, down, MotionEvent.ACTION_UP, x + dx, y + dy);
        }

        private static void touch(View window, long down, int action, float x, float y) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            window.dispatchTouchEvent(event);
            event.recycle();
        }

        /** Lets frames come: the clock moves a frame's time, and each window is laid out and drawn as it asks. */
        private static void frames(int count) {
            for (int i = 0; i < count; i++) {
                for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                    ViewRootImpl root = window.getViewRootImpl();
                    if (root == null) {
                        continue;
                    }
                    // the phone's display: windows are shown, and each surface takes what is drawn (a fresh canvas each frame)
                    if (!ReflectionHelpers.<Boolean>getField(root, "mAppVisible")) {
                        root.dispatchAppVisibility(true);
                    }
                    Object surface = Shadow.extract(ReflectionHelpers.getField(root, "mSurface"));
                    ReflectionHelpers.<AtomicBoolean>getField(surface, "valid").set(true);
                    ReflectionHelpers.setField(surface, "canvas", null);
                    Phone.keyboard(window);
                }
                shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            }
        }

        /** What the view shows: its texts, a bar's position, a list's rows as "<list id> <position>: texts", clickable views' ids. */
        private static List<String> texts(View view) {
            List<String> texts = new ArrayList<>();
            if (view.getVisibility() != View.VISIBLE || view.isAttachedToWindow() && (!view.isShown() || offScreen(view))) {
                return texts;
            }
            String id = view.getId() > 0 && (view.isClickable() || view.isLongClickable()) ? "(" + view.getResources().getResourceEntryName(view.getId()) + ")" : "";
            if (view instanceof CompoundButton && ((TextView) view).getText().length() == 0) {
                texts.add(((((CompoundButton) view).isChecked() ? "on " : "off ") + id).trim());
            } else if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
                texts.add(((text == null ? "" : text) + " " + id).trim());
            } else if (view instanceof ViewGroup) {
                boolean list = view instanceof RecyclerView || view instanceof AdapterView;
                View named = view;
                while (named.getId() <= 0 && named.getParent() instanceof View) {
                    named = (View) named.getParent();  // a list inside a view of the app's, named by that
                }
                String name = named.getId() > 0 ? view.getResources().getResourceEntryName(named.getId()) : "list";
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View child = ((ViewGroup) view).getChildAt(i);
                    List<String> shown = texts(child);
                    if (list) {
                        int position = view instanceof RecyclerView ? ((RecyclerView) view).getChildAdapterPosition(child)
                                : ((AdapterView<?>) view).getPositionForView(child);
                        texts.add(name + " " + position + ": " + String.join(" | ", shown));
                    } else {
                        texts.addAll(shown);
                    }
                }
                if (!id.isEmpty() && !list && texts.stream().noneMatch(text -> text.endsWith(")"))) {
                    String row = (String.join(" | ", texts) + " " + id).trim();
                    texts.clear();
                    texts.add(row);
                } else if (!id.isEmpty() && !list) {
                    texts.add(0, id);
                }
            } else if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
                texts.add((((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax() + " " + id).trim());
            } else if (!id.isEmpty()) {
                texts.add(id);
            }
            texts.removeIf(String::isEmpty);
            return texts;
        }

        /** A notification's title and text, or the texts of its own view. */
        private String texts(Notification notification) {
            if (notification.extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            }
            return String.join(" | ", texts(notification.contentView.apply(app, new FrameLayout(app))));
        }
    }
}
