package device.mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for the device's media store (the system's media provider, authority "media"): the
 * audio library in an in-memory SQLite database, with a table or view for each MediaStore.Audio
 * URI: media (tracks with their artist and album names and ids), artists, albums, playlists
 * and a playlist's members. A query runs the caller's projection, selection and sort order on
 * it. Tracks, playlists and members are added by insert, which tells the URI's observers.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int MEDIA = 0;
    private static final int ARTISTS = 1;
    private static final int ALBUMS = 2;
    private static final int PLAYLISTS = 3;
    private static final int MEMBERS = 4;
    private static final String[] TABLES = {"audio", "artists", "albums", "playlists", "members"};

    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // The first segment is the volume: "external", "external_primary", ...
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/media", MEDIA);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/artists", ARTISTS);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/albums", ALBUMS);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/playlists", PLAYLISTS);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members", MEMBERS);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE)");
        mDb.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT UNIQUE)");
        mDb.execSQL("CREATE TABLE tracks (_id INTEGER PRIMARY KEY, title TEXT, artist_id INTEGER,"
                + " album_id INTEGER, is_music INTEGER DEFAULT 1)");
        mDb.execSQL("CREATE VIEW audio AS SELECT tracks._id AS _id, title, is_music, artist_id, artist,"
                + " album_id, album FROM tracks JOIN artists ON artists._id = artist_id"
                + " JOIN albums ON albums._id = album_id");
        mDb.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        mDb.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER,"
                + " audio_id INTEGER, play_order INTEGER)");
        mDb.execSQL("CREATE VIEW members AS SELECT playlist_map._id AS _id, playlist_id, audio_id,"
                + " play_order, title, is_music, artist_id, artist, album_id, album"
                + " FROM playlist_map JOIN audio ON audio._id = audio_id");
        return true;
    }

    private static int match(Uri uri) {
        int match = URIS.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = match(uri);
        if (match == MEMBERS) {
            selection = DatabaseUtils.concatenateWhere("playlist_id=?", selection);
            selectionArgs = DatabaseUtils.appendSelectionArgs(
                    new String[] {uri.getPathSegments().get(3)}, selectionArgs);
        }
        Cursor c = mDb.query(TABLES[match], projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * A track is given by its title, artist and album names (and is_music); its artist and
     * album rows are found or made. A playlist by its name; a member by audio_id and play_order.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        ContentValues row = new ContentValues(values);
        String table;
        switch (match) {
        case MEDIA:
            row.remove(MediaStore.Audio.AudioColumns.ARTIST);
            row.remove(MediaStore.Audio.AudioColumns.ALBUM);
            row.put(MediaStore.Audio.AudioColumns.ARTIST_ID,
                    idOf("artists", "artist", values.getAsString(MediaStore.Audio.AudioColumns.ARTIST)));
            row.put(MediaStore.Audio.AudioColumns.ALBUM_ID,
                    idOf("albums", "album", values.getAsString(MediaStore.Audio.AudioColumns.ALBUM)));
            table = "tracks";
            break;
        case PLAYLISTS:
            table = "playlists";
            break;
        case MEMBERS:
            row.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, Long.parseLong(uri.getPathSegments().get(3)));
            table = "playlist_map";
            break;
        default:
            throw new UnsupportedOperationException("Not insertable: " + uri);
        }
        long id = mDb.insertOrThrow(table, null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** The id of the row holding the name, added if there is none. */
    private long idOf(String table, String column, String name) {
        try (Cursor c = mDb.query(table, new String[] {"_id"}, column + "=?", new String[] {name},
                null, null, null)) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues row = new ContentValues();
        row.put(column, name);
        return mDb.insertOrThrow(table, null, row);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
