/*
 * Opens the SQLite file behind the provider and creates or upgrades its two seen-id tables,
 * SeenTours first and then SeenEvents, with the SQL for each table left to BaraktarContent.
 */
package kg.mobileapps.baraktar.db.data.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The provider's database. Version 2 is the one SeenTours.upgradeTable keeps its rows for.
 */
class BaraktarDatabase extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "baraktar.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and the new version the
     * next time the database is opened.
     */
    static final int DATABASE_VERSION = 2;

    BaraktarDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BaraktarContent.SeenTours.createTable(db);
        BaraktarContent.SeenEvents.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BaraktarContent.SeenTours.upgradeTable(db, oldVersion, newVersion);
        BaraktarContent.SeenEvents.upgradeTable(db, oldVersion, newVersion);
    }
}
