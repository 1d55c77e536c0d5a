/*
 * Describes the provider's two SQLite tables, seenTours and seenEvents, each holding a single
 * integer _id primary key. Each nested class supplies its content URI (the base URI followed by
 * the table name), cursor MIME types, column metadata and projection. It also supplies static
 * helpers for the database layer: createTable on creation, upgradeTable on a version change, and
 * getBulkInsertString with bindValuesInBulkInsert for compiled batch inserts. The private
 * constructor leaves the nested classes as the only subclasses.
 */
package kg.mobileapps.baraktar.db.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import kg.mobileapps.baraktar.db.data.provider.util.ColumnMetadata;

public abstract class BaraktarContent {

    /**
     * Base authority URI; each table's CONTENT_URI appends its own path segment to this string.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://kg.mobileapps.navigator.db.provider.BaraktarProvider");

    private BaraktarContent() {}

    public static final class SeenTours extends BaraktarContent {
        private static final String LOG_TAG = SeenTours.class.getSimpleName();
        public static final String TABLE_NAME = "seenTours";

        public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/baraktar-seentours";
        public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/baraktar-seentours";

        /**
         * Resolves to the base URI followed by /seenTours.
         */
        public static final Uri CONTENT_URI = Uri.parse(BaraktarContent.CONTENT_URI + "/seenTours");

        private SeenTours() {
        }

        /**
         * getIndex returns the ordinal, so ID is column 0, which matches its position in
         * PROJECTION.
         */
        public static enum Columns implements ColumnMetadata {
            ID("_id", "integer");

            private final String mName;
            private final String mType;

            private Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public String getType() {
                return mType;
            }
        };

        public static final String[] PROJECTION = {
                Columns.ID.getName()
        };

        public static void createTable(SQLiteDatabase db) {
            Log.d(LOG_TAG, "SeenTours | createTable start");
            // Builds CREATE TABLE seenTours (_id integer, PRIMARY KEY (_id)); from the column
            // metadata.
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " ("
                            + Columns.ID.getName() + " " + Columns.ID.getType()
                            + ", PRIMARY KEY (" + Columns.ID.getName() + ")"
                            + ");");
            Log.d(LOG_TAG, "SeenTours | createTable end");
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(LOG_TAG, "SeenTours | upgradeTable start");
            // Any old version below 2 drops and recreates the table, and the stored ids are lost.
            // Equal versions only log. Any other pair, for example old 2 and new 3, throws
            // IllegalStateException.
            if (oldVersion < 2) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to "
                        + newVersion + ", data will be lost!");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(db);
            } else if (oldVersion == newVersion) {
                Log.d(LOG_TAG, "SeenTours | upgradeTable end");
            } else {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        /**
         * The returned SQL has one ? placeholder, for _id, which bindValuesInBulkInsert fills for
         * each row.
         */
        static String getBulkInsertString() {
            return "INSERT INTO " + TABLE_NAME + " ( "
                    + Columns.ID.getName()
                    + " ) VALUES (?)";
        }

        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            // SQLite parameter indexes start at 1. A ContentValues without _id yields a null Long,
            // and unboxing it for bindLong throws NullPointerException.
            int index = 1;
            stmt.bindLong(index++, values.getAsLong(Columns.ID.getName()));
        }
    }

    public static final class SeenEvents extends BaraktarContent {
        private static final String LOG_TAG = SeenEvents.class.getSimpleName();
        public static final String TABLE_NAME = "seenEvents";

        public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/baraktar-seenevents";
        public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/baraktar-seenevents";

        public static final Uri CONTENT_URI = Uri.parse(BaraktarContent.CONTENT_URI + "/seenEvents");

        private SeenEvents() {
        }

        /**
         * Same single-column layout as SeenTours.Columns; ID has index 0.
         */
        public static enum Columns implements ColumnMetadata {
            ID("_id", "integer");

            private final String mName;
            private final String mType;

            private Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public String getType() {
                return mType;
            }
        };

        public static final String[] PROJECTION = {
                Columns.ID.getName()
        };

        /**
         * Same schema as SeenTours.createTable, under the table name seenEvents.
         */
        public static void createTable(SQLiteDatabase db) {
            Log.d(LOG_TAG, "SeenEvents | createTable start");
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " ("
                            + Columns.ID.getName() + " " + Columns.ID.getType()
                            + ", PRIMARY KEY (" + Columns.ID.getName() + ")"
                            + ");");
            Log.d(LOG_TAG, "SeenEvents | createTable end");
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(LOG_TAG, "SeenEvents | upgradeTable start");
            // Only a version below 1 drops and recreates the table. Any upgrade from 1 or above,
            // for example 2 to 3, keeps the data, and only an old version higher than the new one
            // throws.
            if (oldVersion < 1) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to "
                        + newVersion + ", data will be lost!");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(db);
            } else if (oldVersion <= newVersion) {
                Log.d(LOG_TAG, "SeenEvents | upgradeTable end");
            } else {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            return "INSERT INTO " + TABLE_NAME + " ( "
                    + Columns.ID.getName()
                    + " ) VALUES (?)";
        }

        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            // Binds _id to parameter 1; a missing _id fails when the null Long is unboxed.
            int index = 1;
            stmt.bindLong(index++, values.getAsLong(Columns.ID.getName()));
        }
    }
}
