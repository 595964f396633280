package cn.calsarix.mm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Auth;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for tests that wait on the stand-in servers. */
public final class TestSupport {

    /** Runs the main looper, without moving its clock, until the condition holds or 10 s pass. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view, then runs what the tap posted (ButterKnife's click debouncing re-arms there). */
    public static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Has the SMS stand-in send a code to the mobile, as the login screen does, and returns it. */
    public static String sendCode(String mobile) throws Exception {
        StubServer.start();
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.example:8888/send_code").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("mobile=" + mobile).getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
        return Auth.lastCode(mobile);
    }

    /** A content provider of the device that only answers queries. */
    public abstract static class QueryProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The device's MediaStore (images, videos) holding one file, the one at {@link #path}. */
    public static class OneFileMediaStore extends QueryProvider {
        public static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
    }

    /** The SMS inbox (content://sms/inbox): the bodies of the messages that arrived, newest first. */
    public static class Inbox extends QueryProvider {
        public static final List<String> messages = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"body"});
            for (String body : messages) {
                cursor.addRow(new Object[]{body});
            }
            return cursor;
        }
    }
}
