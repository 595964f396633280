/*
 * Reads the newest inbox message's body each time the observed content changes and hands its first
 * standalone run of four to six digits to the listener. Registering the observer on a content
 * address happens outside this class, and the handler given to the constructor decides which
 * thread onChange runs on.
 */
package cn.calsarix.mm.app.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS inbox and hands the verification code of the newest message to its listener.
 */
public class SmsObserver extends ContentObserver {
    /**
     * The lookarounds reject a run inside a longer number: "12345678" gives no match, while "code
     * 4821." gives "4821".
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
    private final Context context;
    private SMSCodeListener listener;

    public interface SMSCodeListener {
        void onResult(String code);
    }

    public SmsObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    public void setSMSCodeListener(SMSCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
            new String[]{"body"}, null, null, "date desc");
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                Matcher matcher = CODE.matcher(cursor.getString(0));
                if (matcher.find() && listener != null) {
                    listener.onResult(matcher.group());
                }
            }
        } finally {
            cursor.close();
        }
    }
}
