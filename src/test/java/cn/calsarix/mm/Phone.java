package cn.calsarix.mm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.InsetsController;
import android.view.InsetsSource;
import android.view.InsetsState;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import cn.calsarix.mm.app.audioheler.PhoneContacts;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone of the start command holds and does (plain stand-ins for a device): the stand-in servers (or those
 * that another start command runs), a gallery of stubs/data/media in the MediaStore, an SMS inbox that the sign-in
 * stand-in's messages reach, an address book that starts from stubs/data/contacts.json, a microphone and recorder, a
 * media decoder that reads a file's length from its header, a soft keyboard, a location fix (-Dlaunch.location,
 * "latitude,longitude"), and calls. The system's pickers are answered by the user ("pick").
 */
class Phone {
    private final Application app;
    private final Queue<String> arriving = new ConcurrentLinkedQueue<>();
    private Object[] asked;  // the system request waiting for the user: {caller, intent}
    private String number = "";
    private static Object[] keyboard = {null, 0L};  // the window that has the keyboard, and the clock time it goes at

    Phone(Application app) throws IOException {
        this.app = app;
        try {
            StubServer.start();
        } catch (IllegalStateException e) {
            System.out.println("using the stand-in servers that another start command runs");
        }
        Robolectric.setupContentProvider(Gallery.class, "media");
        Robolectric.setupContentProvider(TestSupport.Inbox.class, "sms");
        List<String> contacts = new ArrayList<>();
        JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/contacts.json")), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("contacts").entrySet().forEach(c -> contacts.addAll(Arrays.asList(c.getKey(), c.getValue().getAsString())));
        PhoneContacts.install(contacts.toArray(new String[0]));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(length(ReflectionHelpers.getField(source, "dataSource")), 0));
        String[] fix = System.getProperty("launch.location", "39.98,116.31").split(",");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(fix[0]));
        location.setLongitude(Double.parseDouble(fix[1]));
        location.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Thread carrier = new Thread(this::receive, "sms");
        carrier.setDaemon(true);
        carrier.start();
    }

    /** The SMS that the sign-in stand-in sends from now on (every phone on this machine receives them). */
    private void receive() {
        int since = -1;
        while (true) {
            try (InputStream in = new URL("https://app.example:8888/sms?since=" + since).openStream()) {
                JsonObject result = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("result");
                if (since >= 0 && result.getAsJsonArray("messages").size() > 0) {
                    Thread.sleep(2000);  // an SMS takes a moment to arrive
                }
                for (JsonElement message : since < 0 ? new JsonArray() : result.getAsJsonArray("messages")) {
                    arriving.add(message.getAsString());
                }
                since = result.get("count").getAsInt();
            } catch (Exception e) {
                return;
            }
        }
    }

    /** Puts the SMS that arrived into the inbox, as the phone does; true if any did. */
    boolean step() {
        boolean changed = false;
        for (String body; (body = arriving.poll()) != null; changed = true) {
            TestSupport.Inbox.messages.add(0, body);
            app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
            System.out.println("sms: " + body);
        }
        return changed;
    }

    /** A request to the system (outside the app): a call is placed; a picker waits for the user. */
    void asked(Intent intent, int request, Activity caller) {
        System.out.println("asked the system: " + intent);
        if (Intent.ACTION_CALL.equals(intent.getAction())) {
            number = intent.getData().getSchemeSpecificPart();
            app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
            call(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        } else if (request >= 0) {
            asked = new Object[]{caller, intent};
        }
    }

    /** The back key on a system screen that waits for the user: it answers "cancelled". */
    boolean back() {
        return answer(Activity.RESULT_CANCELED, null);
    }

    private boolean answer(int code, Intent data) {
        if (asked == null) {
            return false;
        }
        shadowOf((Activity) asked[0]).receiveResult((Intent) asked[1], code, data);
        asked = null;
        return true;
    }

    /** The phone's commands: pick <file> (of the gallery), call <number> (rings), answer, hangup; false if unknown. */
    boolean command(String command, String argument) {
        switch (command) {
            case "pick":
                int id = Gallery.files().indexOf(argument) + 1;
                String kind = argument.endsWith(".mp4") ? "video" : "images";
                if (id == 0 || !answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/" + kind + "/media/" + id)))) {
                    System.out.println("nothing to pick " + argument + " for");
                }
                return true;
            case "call":
                number = argument;
                call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
                return true;
            case "answer":
                call(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
                return true;
            case "hangup":
                call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
                return true;
            default:
                return false;
        }
    }

    private void call(int state, String name) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, name)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        System.out.println("call: " + name.toLowerCase() + " " + number);
    }

    /**
     * The phone's soft keyboard: while the app has asked for it, it covers the lower 40% of the window whose focus is
     * an editor (as the IME's insets); it goes 300 ms after the app hides it.
     */
    static void keyboard(View window) {
        InputMethodManager input = (InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (shadowOf(input).isSoftInputVisible() && window.findFocus() != null && window.findFocus().onCheckIsTextEditor()) {
            keyboard = new Object[]{window, SystemClock.uptimeMillis() + 300};
        }
        boolean shown = keyboard[0] == window && SystemClock.uptimeMillis() < (Long) keyboard[1];
        InsetsController insets = window.getViewRootImpl().getInsetsController();
        if (insets.getState().isSourceOrDefaultVisible(InsetsSource.ID_IME, WindowInsets.Type.ime()) != shown) {
            InsetsState state = new InsetsState(insets.getState(), true);
            state.getOrCreateSource(InsetsSource.ID_IME, WindowInsets.Type.ime())
                    .setFrame(0, window.getHeight() * 6 / 10, window.getWidth(), window.getHeight()).setVisible(shown);
            insets.onStateChanged(state);
            window.requestLayout();
        }
    }

    /** The part of the display that a window shows (asked of its root view): the display less what the keyboard covers. */
    @Implements(ViewGroup.class)
    public static class Display extends ShadowViewGroup {
        @RealObject
        private ViewGroup view;

        @Override
        protected void getWindowVisibleDisplayFrame(Rect outRect) {
            super.getWindowVisibleDisplayFrame(outRect);
            if (view.getViewRootImpl() != null) {
                outRect.bottom -= view.getViewRootImpl().getInsetsController().getState()
                        .calculateVisibleInsets(outRect, 0, 0, 0, 0).bottom;
            }
        }
    }

    /** The sampling rates of an ADTS header's index. */
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /** The length in ms that a media file or URL states (an MP4 movie header, a WAV header, AAC's ADTS frames), else 300. */
    static int length(String source) {
        try (InputStream in = source.startsWith("http") ? new URL(source).openStream() : new FileInputStream(source.replaceFirst("^file://", ""))) {
            byte[] head = in.readNBytes(1 << 16);
            String text = new String(head, StandardCharsets.ISO_8859_1);
            ByteBuffer bytes = ByteBuffer.wrap(head);
            int movie = text.indexOf("mvhd"), data = text.indexOf("data");
            if (movie > 0) {
                return (int) (1000L * bytes.getInt(movie + 20) / bytes.getInt(movie + 16));
            }
            if (text.startsWith("RIFF") && data > 0) {
                bytes.order(ByteOrder.LITTLE_ENDIAN);
                return (int) (1000L * bytes.getInt(data + 4) / bytes.getInt(28));
            }
            if (head.length > 6 && (head[0] & 0xff) == 0xff && (head[1] & 0xf0) == 0xf0) {
                int frames = 0;  // of 1024 samples each; a frame's header holds its length
                for (int at = 0; at + 6 < head.length && (head[at] & 0xff) == 0xff; at += (head[at + 3] & 3) << 11 | (head[at + 4] & 0xff) << 3 | (head[at + 5] & 0xff) >> 5) {
                    frames++;
                }
                return (int) (1024_000L * frames / RATES[(head[2] >> 2) & 0xf]);
            }
        } catch (Exception ignored) {
        }
        return 300;
    }

    /** The phone's media decoder (a plain stand-in): a file's length from its header, and a blank frame of a video. */
    @Implements(MediaMetadataRetriever.class)
    public static class Decoder {
        private String source;

        @Implementation
        protected void setDataSource(String path) {
            source = path;
        }

        @Implementation
        protected String extractMetadata(int key) {
            return key == MediaMetadataRetriever.METADATA_KEY_DURATION ? String.valueOf(length(source)) : null;
        }

        @Implementation
        protected Bitmap _getFrameAtTime(long timeUs, int option, int width, int height, MediaMetadataRetriever.BitmapParams params) {
            Bitmap frame = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
            return frame;
        }
    }

    /**
     * The phone's microphone and recorder (a plain stand-in): it hears silence, and on stop writes it to the output file
     * as AAC in ADTS frames (8 kHz mono, 128 ms each) for the time that it recorded.
     */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private long started;

        @Implementation
        @Override
        protected void start() {
            super.start();
            started = System.nanoTime();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            byte[] frame = {(byte) 0xff, (byte) 0xf1, 0x6c, 0x40, 0x01, (byte) 0xbf, (byte) 0xfc, 0x21, 0x10, 0x04, 0x60, (byte) 0x8c, 0x1c};
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                for (long ms = (System.nanoTime() - started) / 1_000_000; ms >= 64; ms -= 128) {
                    out.write(frame);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The MediaStore's images and videos (content://media/external/{images,video}/media[/id]): the files of stubs/data/media. */
    public static class Gallery extends TestSupport.QueryProvider {
        static List<String> files() {
            List<String> files = new ArrayList<>(Arrays.asList(new File("stubs/data/media").list()));
            files.sort(null);
            return files;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> segments = uri.getPathSegments();
            String[] columns = projection != null ? projection : new String[]{"_id", "_data", "_display_name", "mime_type", "duration"};
            MatrixCursor cursor = new MatrixCursor(columns);
            List<String> files = files();
            for (int i = 0; i < files.size(); i++) {
                File file = new File("stubs/data/media", files.get(i)).getAbsoluteFile();
                boolean video = file.getName().endsWith(".mp4");
                if (segments.size() > 1 && segments.get(1).equals(video ? "video" : "images") && (segments.size() < 4 || segments.get(3).equals(String.valueOf(i + 1)))) {
                    Object[] row = new Object[columns.length];
                    for (int c = 0; c < columns.length; c++) {
                        row[c] = columns[c].equals("_id") ? i + 1 : columns[c].equals("_data") ? file.getPath()
                                : columns[c].equals("_display_name") ? file.getName()
                                : columns[c].equals("mime_type") ? (video ? "video/mp4" : "image/png")
                                : columns[c].equals("duration") ? length(file.getPath()) : null;
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }
    }
}
