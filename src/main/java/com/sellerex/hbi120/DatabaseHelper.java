/*
 * Owns the single SQLite database named "Data" at schema version 4 and hands its creation and
 * upgrades to two table helpers that it builds. getInstance creates the helper once from the
 * application context, and the constructor fills the static imageTable and userTable fields, so
 * both stay null until getInstance is first called. The framework calls onCreate or onUpgrade when
 * the database is opened and is either missing or older than version 4.
 */
package com.sellerex.hbi120;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getName();

    // Database Version and Name
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "Data";
    /**
     * Kept for onUpgrade, which passes it to both table helpers.
     */
    private static Context appContext;

    // Singleton object
    static private DatabaseHelper instance = null;

    // Databases
    public static SessionDatabase imageTable = null;
    public static UserManager userTable = null;

    // Constructor
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        DatabaseHelper.imageTable = new SessionDatabase(this);
        DatabaseHelper.userTable = new UserManager(this);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (DatabaseHelper.instance == null) {
            DatabaseHelper.appContext = context.getApplicationContext();
            DatabaseHelper.instance = new DatabaseHelper(context.getApplicationContext());
        }

        return (DatabaseHelper.instance);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseHelper.imageTable.createTables(db);
        DatabaseHelper.userTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 runs the user table step, then falls through to the image table step
        switch (oldVersion) {
            case 1:
                DatabaseHelper.userTable.onUpgrade(DatabaseHelper.appContext, db, oldVersion, newVersion);
            case 2:
                DatabaseHelper.imageTable.upgradeTables(DatabaseHelper.appContext, db, oldVersion, newVersion);
                break;

            // Upgrades from 3 touch only the image tables; each helper receives the original
            // oldVersion, so going from 2 to 4 runs only upgradeTables, with oldVersion 2.
            case 3:
                DatabaseHelper.imageTable.upgradeTables(DatabaseHelper.appContext, db, oldVersion, newVersion);
                break;
        }
    }
}
