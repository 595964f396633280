package cn.calsarix.mm.app.main.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.TestSupport;
import cn.calsarix.mm.app.main.MainActivity;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the short-video tests: a logged-in user, videos published over HTTP, the next screen, dialog items. */
public final class DynamicTestSupport {

    /** Lets the answers to requests still on the way arrive within the test that made them (call it @After). */
    public static void flush() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs the app in as the mobile (prefs and IM client); returns the user id. */
    public static String login(String mobile) throws Exception {
        return ChatTestSupport.signIn(mobile);
    }

    /** Publishes a video of the signed-in user through the storage and the service, as the app does; returns its id. */
    public static String publish(String title) throws Exception {
        String token = post("https://app.example:8888/dynamics/getUpToken").getAsJsonObject().get("uptoken").getAsString();
        return post("https://api.example:8888/dynamics/dynamicsUp", "imgpath", upload(token, "c.png"),
            "viopath", upload(token, "v.mp4"), "content", title).getAsJsonObject().get("id").getAsString();
    }

    private static String upload(String token, String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.example:8888/qiniu/upload?token=" + token
            + "&name=" + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(name.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream())).getAsJsonObject().get("key").getAsString();
    }

    /** A form POST as the signed-in user; returns the envelope's result (an AssertionError unless code 0). */
    public static JsonElement post(String url, String... kv) throws Exception {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
        String[] all = Arrays.copyOf(new String[]{"userid", sp.getString("id", ""), "token", sp.getString("token", "")}, 4 + kv.length);
        System.arraycopy(kv, 0, all, 4, kv.length);
        return ChatTestSupport.post(url, all);
    }

    /** How many videos the signed-in user's feed holds, page by page. */
    public static int feedSize() throws Exception {
        int size = 0;
        for (int page = 1; ; page++) {
            int n = post("https://api.example:8888/dynamics/dynamicsque", "page", "" + page).getAsJsonArray().size();
            if (n == 0) {
                return size;
            }
            size += n;
        }
    }

    /** Opens the main screen's 动态 page and waits for the feed's first page; returns the feed's list. */
    public static RecyclerView openFeed(MainActivity main) {
        openFeedTab(main);
        RecyclerView feed = ((PullLoadMoreRecyclerView) main.findViewById(R.id.frag_recycler_view)).getRecyclerView();
        TestSupport.waitFor(() -> feed.getAdapter().getItemCount() > 0);
        return feed;
    }

    /** Taps the main screen's 动态 tab. */
    public static void openFeedTab(MainActivity main) {
        LinearLayout tabs = main.findViewById(R.id.mainTabBar);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("动态".contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
                TestSupport.click(tabs.getChildAt(i));
            }
        }
        settle(main.findViewById(R.id.mainViewPager));
    }

    /** Lets a pager's scroll run to its end. */
    public static void settle(ViewPager pager) {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            pager.computeScroll();
        }
    }

    /** Opens, set up, the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, parcel(intent)).setup().get();
    }

    /** The intent as the system hands it on: through a parcel, so the receiver gets copies of its extras. */
    public static Intent parcel(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Taps the item of the list dialog on top. */
    public static void chooseItem(int position) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        TestSupport.click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Swipes the player's pager up by one page, as a finger does, and lets it settle. */
    public static void swipeUp(ViewPager pager) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, y = pager.getHeight() * 0.8f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * pager.getHeight() * 0.06f, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - pager.getHeight() * 0.6f, 0));
        settle(pager);
    }

    /** Hands the result the finished activity set to the one that started it. */
    public static void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), parcel(shadowOf(finished).getResultIntent()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of a list row, as the screen shows it once the next frames have laid it out. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        for (int frame = 0; holder == null && frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
            holder = list.findViewHolderForAdapterPosition(position);
        }
        if (holder == null) {
            throw new AssertionError("row " + position + " not shown");
        }
        return holder.itemView;
    }

    /** The service answers the first request for the page on the path with a server error (a failed request to the app). */
    public static void failOnce(String path, String page) {
        StubServer.Handler real = ReflectionHelpers.<Map<String, StubServer.Handler>>getStaticField(StubServer.class, "ROUTES").get(path);
        StubServer.route(path, r -> {
            if (!page.equals(r.str("page"))) {
                return real.handle(r);
            }
            StubServer.route(path, real);
            throw new java.io.IOException("connection lost");
        });
    }
}
