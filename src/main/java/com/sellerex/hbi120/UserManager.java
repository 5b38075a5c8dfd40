/*
 * Stores user accounts in a SQLite users table and a first-login marker in a first table, and
 * keeps the current login session in static fields. Every query and update goes through lazily
 * cached readable and writable database objects from the helper passed to a constructor, so all
 * instances share the same database handles and session. loginUser fills the session, logout
 * clears it, and isAdministrator, getUserType and getUserTypeName read it. Users are never
 * removed: deleteUser clears the active flag, and every lookup here skips inactive rows.
 */
package com.sellerex.hbi120;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the Users table of the HBI120 embedded database.
 * Handles user log-in, maintenance of users, etc.
 *
 */

public class UserManager {
    private static final String TAG = UserManager.class.getName();
    /**
     * Static, so each new UserManager replaces it for all instances, but the cached database
     * objects below keep whichever helper opened them first.
     */
    private static DatabaseHelper helper = null;

    /**
     * Column set used by every users query; cursors look columns up by name, so this order is not
     * relied on.
     */
    private static final String[] USER_COLUMNS = {"user_id",
            "name",
            "password",
            "active",
            "user_type"};

    private static final String[] FIRST_LOGIN_COLUMNS = {"logged_in_once"};

    /**
     * Session state set by loginUser and cleared by logout; being static, it is shared across
     * UserManager instances, and 0 for userType and userId means nobody is logged in.
     */
    static String loggedInUserName = null;
    static int userType = 0;
    static int userId = 0;

    /**
     * Opened on first use and then reused; nothing here closes them.
     */
    private static SQLiteDatabase writeDb = null;
    private static SQLiteDatabase readDb = null;

    public UserManager(DatabaseHelper helper) {
        UserManager.helper = helper;
    }

    /**
     * Tries both drops even if the first fails, and returns false if either failed.
     */
    private boolean dropUsersAndFirstTables(SQLiteDatabase db) {
        boolean result = true;

        try {
            db.execSQL("DROP TABLE IF EXISTS users");
        } catch (SQLiteException ex) {
            Log.i(TAG, "ERR: onUpgrade-> USERS_TABLE");
            result = false;
        }

        try {
            db.execSQL("DROP TABLE IF EXISTS first");
        } catch (SQLiteException ex) {
            Log.i(TAG, "ERR: onUpgrade-> FIRST_LOGIN_TABLE");
            result = false;
        }

        return result;
    }

    private boolean dropUsersTable(SQLiteDatabase db) {
        boolean result = true;

        try {
            db.execSQL("DROP TABLE IF EXISTS users");
        } catch (SQLiteException ex) {
            Log.i(TAG, "ERR: onUpgrade-> USERS_TABLE");
            result = false;
        }

        return result;
    }

    /**
     * Only the first call asks the helper, so a later change of helper does not change this
     * handle; getReadableDb below works the same way.
     */
    private SQLiteDatabase getWritableDb() {
        if (writeDb == null) {
            writeDb = helper.getWritableDatabase();
        }

        Log.i(TAG, "Getting writeObj");

        return writeDb;
    }

    private SQLiteDatabase getReadableDb() {
        if (readDb == null) {
            readDb = helper.getReadableDatabase();
        }

        Log.i(TAG, "Getting readObj");

        return readDb;
    }

    public String getLoggedInUserName() {
        return loggedInUserName;
    }

    /**
     * Upgrades by rebuilding tables, which loses their rows. From version 1 only users is rebuilt
     * and from moves to 2; any remaining gap drops and recreates both tables. Example: 1 to 2
     * rebuilds users only; 1 to 3 rebuilds users, then both tables; 2 to 3 rebuilds both.
     */
    protected void onUpgrade(Context ctxt, SQLiteDatabase db, int from, int to) {
        switch (from) {
            case 1:
                // Drop users table and create the tables again
                if (dropUsersTable(db)) {
                    // The first table still exists here, so onCreate's attempt to create it throws
                    // and is only logged, and its marker row is kept.
                    onCreate(db);
                    // Moved only after a successful drop, so a failed drop leaves from at 1 and
                    // falls through to the full rebuild below when to differs.
                    from = 2;
                }
                break;
            default:
                break;
        }

        if (from != to) {
            dropUsersAndFirstTables(db);
            onCreate(db);
        }
    }

    /**
     * Each table is created in its own try block, so one failing, for example because it already
     * exists, does not stop the other.
     */
    protected void onCreate(SQLiteDatabase db) {

        // Create users table
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append("users");
            sb.append(" (");
            // AUTOINCREMENT ids start at 1, which lets retrieveUserId use 0 to mean no user.
            sb.append("user_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
            sb.append("name").append(" TEXT,");
            sb.append("password").append(" TEXT,");
            sb.append("active").append(" INTEGER,");
            sb.append("user_type").append(" INTEGER, UNIQUE (");
            sb.append("user_id").append(" , ");
            sb.append("name").append("))");

            db.execSQL(sb.toString());
        } catch (SQLiteException ex) {
            Log.i(TAG, "ERR: onCreate-> USERS_TABLE");
        }

        // Create first login table
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append("first");
            sb.append(" (");
            // A single integer key column; firstLogin inserts a row with the value 0.
            sb.append("logged_in_once").append(" INTEGER PRIMARY KEY)");

            db.execSQL(sb.toString());
        } catch (SQLiteException ex) {
            Log.i(TAG, "ERR: onCreate-> FIRST_LOGIN_TABLE");
        }
    }

    /**
     * True only when a row with active = 1 has this name; a failed query counts as not found.
     */
    public boolean doesUserNameExist(String userName) {
        boolean exists = false;
        Cursor cursor = null;

        StringBuilder sb = new StringBuilder();
        sb.append("name").append(" = ?");
        sb.append(" AND ").append("active").append(" = ").append(1);

        try {
            // The name is bound as a parameter rather than joined into the SQL; String.valueOf
            // turns a null name into the text null.
            cursor = getReadableDb().query(true, "users", USER_COLUMNS, sb.toString(),
                    new String[]{String.valueOf(userName)}, null, null, null, null);
        } catch (SQLiteException ex) {
            Log.i(TAG, "ERR: doesUserNameExist");
            cursor = null;
        }

        if (cursor != null) {
            cursor.moveToFirst();
            exists = cursor.getCount() != 0;
            cursor.close();
        }

        return exists;
    }

    /**
     * Succeeds only when exactly one row with active not 0 matches both name and password; zero or
     * several matches leave the session untouched. On success the row's type and id and the given
     * name become the static session.
     */
    public boolean loginUser(String userName, String password) {
        boolean loggedIn = false;
        Cursor cursor = null;

        StringBuilder sb = new StringBuilder();
        sb.append("name").append(" = ?");
        sb.append(" AND ").append("password").append(" = ?");
        sb.append(" AND ").append("active").append(" != ").append(0);

        try {
            cursor = getReadableDb().query(true, "users", USER_COLUMNS, sb.toString(),
                    new String[]{String.valueOf(userName), String.valueOf(password)}, null, null, null, null);
        } catch (SQLiteException ex) {
            Log.i(TAG, "ERR: loginUser");
            cursor = null;
        }

        if (cursor != null) {
            if (cursor.getCount() == 1) {
                if (cursor.moveToFirst()) {
                    loggedIn = true;
                    userType = cursor.getInt(cursor.getColumnIndex("user_type"));
                    userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    loggedInUserName = userName;
                }
            }

            cursor.close();
        }

        return loggedIn;
    }

    /**
     * Errors thrown as SQLiteException are caught and reported as false, as is any row id of 0 or
     * less; the new id itself is not returned.
     */
    public boolean createUser(String userName, String password, int userType, boolean active) {
        boolean userCreated = true;

        ContentValues values = new ContentValues();
        values.put("name", userName);
        values.put("password", password);
        values.put("user_type", userType);
        // Stored as 1 or 0, matching the active = 1 filters used elsewhere.
        values.put("active", (active ? 1 : 0));

        long insertResult = 0;

        try {
            insertResult = getWritableDb().insertOrThrow("users", null, values);
        } catch (SQLiteException ex) {
            Log.i(TAG, "ERR: createUser:Failed ");
            insertResult = 0;
        }

        if (insertResult <= 0) {
            userCreated = false;
        }
        return userCreated;
    }

    /**
     * Maps the session's user type: 1 Administrator, 2 User, 3 Viewer; anything else, including 0
     * after logout, gives Unknown.
     */
    public String getUserTypeName() {
        String userTypeName = "Unknown";

        switch (userType) {
            case 1:
                userTypeName = "Administrator";
                break;
            case 2:
                userTypeName = "User";
                break;

            case 3:
                userTypeName = "Viewer";
                break;

            default:
                break;
        }

        return userTypeName;
    }

    /**
     * Deactivates rather than removes: sets active to 0 on the active row with this name, so the
     * name drops out of every lookup here. Returns true only when exactly one row changed; an
     * unknown or already inactive name gives false without touching the database.
     */
    public boolean deleteUser(String userName) {
        boolean result = true;

        int count = 0;
        // This local id only gates the update and does not change the static session userId.
        int userId = retrieveUserId(userName);

        ContentValues values = new ContentValues();

        if (userId > 0) {
            String where = String.format("%s = ? AND %s = 1", "name", "active");
            values.put("active", 0);

            try {
                count = getWritableDb().update("users", values, where, new String[]{String.valueOf(userName)});
            } catch (SQLiteException ex) {
                Log.i(TAG, "ERR: deleteUser");
                count = 0;
            }
        }

        if (count != 1) {
            result = false;
        }

        return result;
    }

    /**
     * Renames the active row with this name and returns true when at least one row changed; if the
     * renamed user is the logged-in one, the session name follows so getLoggedInUserName stays
     * current.
     */
    public boolean updateUserName(String userName, String newName) {
        boolean result = true;

        int count = 0;
        int userId = retrieveUserId(userName);

        if (userId > 0) {
            String where = String.format("%s = ? AND %s = 1", "name", "active");

            ContentValues values = new ContentValues();
            values.put("name", newName);

            try {
                count = getWritableDb().update("users", values, where, new String[]{String.valueOf(userName)});
            } catch (SQLiteException ex) {
                Log.i(TAG, "ERR: updateUserName");
                count = 0;
            }
        }

        if (count > 0) {
            if (userName.equals(loggedInUserName)) {
                loggedInUserName = newName;
            }
        } else {
            result = false;
        }

        return result;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Returns the user_id of the first active row with this name, or 0 when there is none or the
     * query fails.
     */
    public int retrieveUserId(String userName) {
        int id = 0;
        Cursor cursor = null;

        StringBuilder sb = new StringBuilder();
        sb.append("name").append("=?");
        sb.append(" AND ").append("active").append(" = ").append(1);


        try {
            cursor = getReadableDb().query(true, "users", USER_COLUMNS, sb.toString(),
                    new String[]{String.valueOf(userName)}, null, null, null, null);
        } catch (SQLiteException ex) {
            Log.i(TAG, "ERR: retrieveUserId");
            cursor = null;
        }

        if (cursor != null) {
            // On an empty cursor moveToFirst just returns false, and the count check below skips
            // the read.
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                id = cursor.getInt(cursor.getColumnIndex("user_id"));
            }

            cursor.close();
        }

        return id;
    }

    /**
     * Looks up the active id first and updates by id, so an unknown or inactive name returns false
     * without an update; returns true when any row changed.
     */
    public boolean updateUserPassword(String userName, String password) {
        boolean result = true;

        int count = 0;
        int userId = retrieveUserId(userName);

        if (userId > 0) {
            // Locale.US keeps the id in ASCII digits inside the SQL text.
            String where = String.format(Locale.US, "%s = %d AND %s = 1", "user_id", userId,
                    "active");
            ContentValues values = new ContentValues();
            values.put("password", password);

            try {
                count = getWritableDb().update("users", values, where, null);
            } catch (SQLiteException ex) {
                Log.i(TAG, "ERR: updateUserPassword");
                count = 0;
            }
        }

        if (count <= 0) {
            result = false;
        }
        return result;
    }

    /**
     * Resets the session to the values meaning nobody is logged in; the database is not touched.
     */
    public void logout() {
        loggedInUserName = null;
        userType = 0;
        userId = 0;
    }

    /**
     * Inserts the marker row with logged_in_once = 0 and returns true for any non-negative row id.
     * Because that column is the primary key, a second call conflicts and insert reports -1,
     * giving false. After this, getFirstLogin finds a row whose value is not 1 and returns false.
     */
    public boolean firstLogin() {
        boolean result = false;

        ContentValues values = new ContentValues();
        values.put("logged_in_once", 0);

        long insertResult = -1;

        try {
            insertResult = getWritableDb().insert("first", null, values);
        } catch (SQLiteException ex) {
            Log.i(TAG, "ERR: firstLogin:Failed ");
        }

        if (insertResult >= 0) {
            result = true;
        }
        return result;
    }

    /**
     * Returns true when the first table is empty, when the query fails, or when the stored value
     * is 1; a row holding any other value, such as the 0 written by firstLogin, gives false.
     */
    public boolean getFirstLogin() {
        boolean firstLogin = true;
        Cursor cursor = null;

        try {
            cursor = getReadableDb().query(true, "first", FIRST_LOGIN_COLUMNS, null, null, null, null, null, null);
        } catch (SQLiteException ex) {
            Log.i(TAG, "ERR: getFirstLogin");
            cursor = null;
        }

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    firstLogin = cursor.getInt(cursor.getColumnIndex("logged_in_once")) == 1;
                }
            } else {
                // No first login record present, so this is returned as the first login
                firstLogin = true;
            }

            cursor.close();
        }

        return firstLogin;
    }

    /**
     * Returns the names of active users in query order, or null when there are none or the query
     * fails. count starts at all rows and drops by one per inactive row; for example, 3 rows with
     * one inactive give count 2, two names, and a two-element array.
     */
    public String[] getAllUsers() {
        String[] users = null;

        int count = 0;
        Cursor cursor = null;

        List<String> userList = new ArrayList<>();

        try {
            cursor = getReadableDb().query(true, "users", USER_COLUMNS, null, null, null, null, null, null);
        } catch (SQLiteException e) {
            Log.i(TAG, "ERR: getAllUsers");
            cursor = null;
        }

        if (cursor != null) {
            count = cursor.getCount();
            if (count > 0) {
                int activeIndex = cursor.getColumnIndex("active");
                int userNameIndex = cursor.getColumnIndex("name");

                if (cursor.moveToFirst()) {
                    do {
                        int active = cursor.getInt(activeIndex);
                        String userName = cursor.getString(userNameIndex);

                        if (active == 1) {
                            userList.add(userName);
                        } else {
                            count--;
                        }
                    } while (cursor.moveToNext());
                }
            }

            cursor.close();
        }

        // The array is built only when the active tally matches the collected names, so an empty
        // result gives null rather than an empty array.
        if (count > 0 && userList.size() == count) {
            users = new String[count];
            userList.toArray(users);
        }
        return users;
    }

    /**
     * Counts rows with active = 1; a failed query gives 0.
     */
    public int getNumberOfUsers() {
        int userCount = 0;
        Cursor cursor = null;

        String where = String.format(Locale.US, "%s = %d", "active", 1);

        try {
            cursor = getReadableDb().query(true, "users", USER_COLUMNS, where, null, null, null, null, null);
        } catch (SQLiteException e) {
            Log.i(TAG, "ERR: getNumberOfUsers");
            cursor = null;
        }

        if (cursor != null) {
            userCount = cursor.getCount();
            cursor.close();
        }

        return userCount;
    }

    /**
     * Reads the static session type, so it is false whenever nobody is logged in.
     */
    public boolean isAdministrator() {
        return userType == 1;
    }


}
