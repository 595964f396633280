package cn.calsarix.mm.kit.contact.model;

import android.app.Activity;

/**
 * A header row of the contact list: its title and the screen a tap on it opens.
 */
public class HeaderValue {
    public final String title;
    public final Class<? extends Activity> target;

    public HeaderValue(String title, Class<? extends Activity> target) {
        this.title = title;
        this.target = target;
    }
}
