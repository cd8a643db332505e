package device.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), for a host that
 * has none. Raw contacts and their data rows (name, phone numbers, group memberships) are kept in
 * an in-memory SQLite database; each raw contact is one contact. Queries on the contacts and data
 * URIs run with the caller's own projection, selection, arguments and sort order over the columns
 * ContactsContract names (a data row carries its contact's columns, as the platform's data view
 * does). Inserts go to the raw contacts and data URIs, deletes to the raw contacts URI (with their
 * data rows); both tell the observers of the contacts.
 */
public class ContactsProvider extends ContentProvider {
    private static final int RAW_CONTACTS = 1;
    private static final int DATA = 2;
    private static final int CONTACTS = 3;

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mMatcher.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        mMatcher.addURI(ContactsContract.AUTHORITY, "data", DATA);
        mMatcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        mDb = SQLiteDatabase.create(null);
        // The contact's columns are kept on its raw contact, set as its data rows come in.
        mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " starred INTEGER NOT NULL DEFAULT 0, has_phone_number INTEGER NOT NULL DEFAULT 0,"
                + " in_visible_group INTEGER NOT NULL DEFAULT 1)");
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                + " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT)");
        mDb.execSQL("CREATE VIEW view_data AS SELECT data._id AS _id, raw_contact_id, raw_contact_id AS contact_id,"
                + " mimetype, is_primary, data1, data2, data3, display_name, starred, has_phone_number, in_visible_group"
                + " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (mMatcher.match(uri)) {
        case CONTACTS:
            return mDb.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
        case DATA:
            return mDb.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
        default:
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (mMatcher.match(uri)) {
        case RAW_CONTACTS:
            id = mDb.insert("raw_contacts", ContactsContract.Contacts.DISPLAY_NAME, values);
            break;
        case DATA:
            id = mDb.insert("data", null, values);
            String rawContactId = values.getAsString(ContactsContract.Data.RAW_CONTACT_ID);
            String mimeType = values.getAsString(ContactsContract.Data.MIMETYPE);
            ContentValues contact = new ContentValues();
            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                contact.put(ContactsContract.Contacts.DISPLAY_NAME, values.getAsString(StructuredName.DISPLAY_NAME));
            } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                contact.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
            }
            if (contact.size() > 0) {
                mDb.update("raw_contacts", contact, "_id = ?", new String[] {rawContactId});
            }
            break;
        default:
            return null;
        }
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (mMatcher.match(uri) != RAW_CONTACTS) {
            return 0;
        }
        int count = mDb.delete("raw_contacts", selection, selectionArgs);
        mDb.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
