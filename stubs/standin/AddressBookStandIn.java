// Stand-in for the phone's address book: a ContactsContract provider holding the contacts a test puts in.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

/**
 * Answers queries on Contacts.CONTENT_URI, Data.CONTENT_URI, Phone.CONTENT_URI and Email.CONTENT_URI
 * with their column names, the caller's selection and sort order, from an in-memory database.
 */
public class AddressBookStandIn extends ContentProvider {
    private static final String[] VIEWS = {"contacts_view", "data_view", "phones", "emails"};
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URIS.addURI(ContactsContract.AUTHORITY, "contacts", 0);
        URIS.addURI(ContactsContract.AUTHORITY, "data", 1);
        URIS.addURI(ContactsContract.AUTHORITY, "data/phones", 2);
        URIS.addURI(ContactsContract.AUTHORITY, "data/emails", 3);
    }

    private SQLiteDatabase db;

    /** Registers a new, empty address book as the host's contacts provider. */
    public static AddressBookStandIn install() {
        return Robolectric.setupContentProvider(AddressBookStandIn.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT)");
        db.execSQL("CREATE VIEW contacts_view AS SELECT c._id, c.display_name, c.starred, EXISTS (SELECT 1 FROM data"
                + " WHERE contact_id = c._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM contacts c");
        db.execSQL("CREATE VIEW data_view AS SELECT d.*, c.display_name, c.starred FROM data d JOIN contacts c ON c._id = d.contact_id");
        db.execSQL("CREATE VIEW phones AS SELECT * FROM data_view WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        db.execSQL("CREATE VIEW emails AS SELECT * FROM data_view WHERE mimetype = '" + Email.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    /** Puts in a contact with its names, phone numbers and e-mail addresses; returns its contact id. */
    public long addContact(String givenName, String familyName, String[] phones, String... emails) {
        ContentValues contact = new ContentValues();
        String displayName = (givenName + " " + familyName).trim();
        contact.put("display_name", displayName);
        long id = db.insert("contacts", null, contact);
        _addData(id, StructuredName.CONTENT_ITEM_TYPE, displayName, givenName, familyName);
        for (String phone : phones) {
            _addData(id, Phone.CONTENT_ITEM_TYPE, phone, String.valueOf(Phone.TYPE_MOBILE), null);
        }
        for (String email : emails) {
            _addData(id, Email.CONTENT_ITEM_TYPE, email, String.valueOf(Email.TYPE_HOME), null);
        }
        return id;
    }

    private void _addData(long contactId, String mimetype, String data1, String data2, String data3) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("mimetype", mimetype);
        values.put("data1", data1);
        values.put("data2", data2);
        values.put("data3", data3);
        db.insert("data", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = URIS.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return db.query(VIEWS[match], projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // The platform's contacts provider gives a MIME type for these URIs; this stub always
        // gives null.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The platform's provider accepts inserts, deletes and updates when the caller holds the
        // write permission; this stub refuses every write, and contacts go in only through
        // addContact.
        throw new UnsupportedOperationException("read-only; tests use addContact");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
