/*
 * Serves the two seen-id tables through a content provider. A URI whose path is a table name is
 * matched to that table; query reads from it and insert adds a row to it, while update and delete
 * always throw. onCreate only builds the open helper, so the database file is opened later, on the
 * first query or insert.
 */
package kg.mobileapps.baraktar.db.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Keeps the ids of the tours and events the user has opened. An id inserted twice is kept once.
 */
public class BaraktarProvider extends ContentProvider {

    private static final int SEEN_TOURS = 1;
    private static final int SEEN_EVENTS = 2;

    /**
     * Both paths share the authority of BaraktarContent.CONTENT_URI. Any other path, including a
     * table URI with an id appended, gets NO_MATCH, and getType and tableName then throw.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = BaraktarContent.CONTENT_URI.getAuthority();
        URI_MATCHER.addURI(authority, BaraktarContent.SeenTours.TABLE_NAME, SEEN_TOURS);
        URI_MATCHER.addURI(authority, BaraktarContent.SeenEvents.TABLE_NAME, SEEN_EVENTS);
    }

    private BaraktarDatabase database;

    @Override
    public boolean onCreate() {
        database = new BaraktarDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case SEEN_TOURS:
                return BaraktarContent.SeenTours.TYPE_DIR_TYPE;
            case SEEN_EVENTS:
                return BaraktarContent.SeenEvents.TYPE_DIR_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // There is no grouping or having clause; the projection, selection, arguments and sort
        // order go straight to SQLite.
        return database.getReadableDatabase().query(tableName(uri), projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_IGNORE makes SQLite skip a row that would break a table constraint, so the
        // insert does not fail.
        long id = database.getWritableDatabase().insertWithOnConflict(tableName(uri), null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Seen ids are never deleted");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Seen ids are never updated");
    }

    /**
     * Shared by query and insert, so an unknown URI throws IllegalArgumentException before any
     * database is opened.
     */
    private static String tableName(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case SEEN_TOURS:
                return BaraktarContent.SeenTours.TABLE_NAME;
            case SEEN_EVENTS:
                return BaraktarContent.SeenEvents.TABLE_NAME;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
