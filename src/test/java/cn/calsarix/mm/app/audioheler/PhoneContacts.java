/*
 * A contacts provider registered under the contacts authority that keeps every contact in a
 * static, insertion-ordered map from raw contact id to name and number. install fills the map and
 * registers the provider. Writes follow two steps: an insert into RawContacts allocates the next
 * id, then data inserts carrying that id fill in either the name or the number. Each query returns
 * every contact whatever the uri, projection or selection, and all() reads the same map back for
 * assertions.
 */
package cn.calsarix.mm.app.audioheler;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's contacts (host side): raw contacts with a name and a mobile number, as the contacts app keeps them.
 */
public class PhoneContacts extends ContentProvider {
    /**
     * The map is static, so every provider instance shares it, and it keeps its contents between
     * tests until install clears it.
     */
    private static final Map<Long, String[]> CONTACTS = new LinkedHashMap<>(); // raw contact id -> {name, number}

    /** Installs the provider with these contacts, name and number pairs. */
    public static void install(String... namesAndNumbers) {
        CONTACTS.clear();
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            // Ids are 1-based and sequential, and arguments are taken in pairs: install("A", "1",
            // "B", "2") gives 1 -> {A, 1} and 2 -> {B, 2}.
            CONTACTS.put((long) CONTACTS.size() + 1, new String[] {namesAndNumbers[i], namesAndNumbers[i + 1]});
        }
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** Every contact as "name number". */
    public static List<String> all() {
        List<String> all = new ArrayList<>();
        for (String[] c : CONTACTS.values()) {
            // A half-filled contact prints its unset part as "null", for example "A null".
            all.add(c[0] + " " + c[1]);
        }
        return all;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
            // The next id is size + 1, which matches install's numbering because delete never
            // removes entries.
            long id = CONTACTS.size() + 1;
            CONTACTS.put(id, new String[2]);
            return ContentUris.withAppendedId(uri, id);
        }
        String[] contact = CONTACTS.get(values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
        // Only the StructuredName mimetype sets the name. Every other mimetype is stored as the
        // phone number.
        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
            contact[0] = values.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
        } else {
            contact[1] = values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER);
        }
        return ContentUris.withAppendedId(uri, CONTACTS.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The columns are fixed to display name and number, whatever projection is asked for.
        MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
        for (String[] c : CONTACTS.values()) {
            cursor.addRow(c);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
