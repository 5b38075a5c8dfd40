/*
 * Stores sessions, their items, each item's images and camera photos, and a one-row counter table
 * in SQLite, and deletes the storage files that image and photo rows name. Data methods get their
 * handle from openReadableDb or openWritableDb, which open the database once through the
 * constructor's helper and cache it in static fields shared by all instances; the schema methods
 * work on the database passed to them. Rows are linked only by id: items carry session_id, and
 * images and camera rows carry session_id and item_id. deleteSession, deleteItem and deleteImage
 * read file names from rows, remove the files and notify the media scanner before deleting rows.
 * Most SQLite errors are logged and turned into a default return value.
 */
package com.sellerex.hbi120;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import com.jalterex.femlibrary.Util;
import com.jalterex.utilslibrary.FileStructure;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * All state lives in static fields, so two instances built with different helpers still share one
 * helper reference and one pair of cached database handles.
 */
public class SessionDatabase {
    /**
     * Tag for the Log.i calls in this class; the file-deletion logs in deleteSession and
     * deleteItem use the literal tag "TAG" instead.
     */
    private static final String logTag = SessionDatabase.class.getName();
    /**
     * Written by the constructor through this.helper, so each new instance replaces it for
     * everyone; it is read only when writeDb or readDb is still null, so a handle that is already
     * cached keeps coming from the earlier helper.
     */
    private static DatabaseHelper helper = null;

    //<for sessions table>
    private static final String KEY_SESSION_ID = "session_id";
    // autoincremented primary key
    private static final String KEY_SESSION_NAME = "name";
    // unique session name
    private static final String KEY_SESSION_DATE = "date";
    /**
     * Session date and time are stored as TEXT exactly as the caller passes them;
     * addMissingSessionColumns adds both columns to sessions tables that were created without
     * them.
     */
    private static final String KEY_SESSION_TIME = "time";
    // array cursor columns to retrieve
    // for sessions table
    private static final String[] sessionColumns = {KEY_SESSION_ID, KEY_SESSION_NAME,
            KEY_SESSION_DATE, KEY_SESSION_TIME};
    //</for sessions table>

    //<for items table>
    private static final String KEY_ITEM_ID = "item_id";
    // autoincremented primary key
    private static final String KEY_ITEM_SESSION_ID = KEY_SESSION_ID;
    // id of the session to which the item belongs
    private static final String KEY_ITEM_NAME = "name";
    // unique within the session
    private static final String KEY_ITEM_DESCRIPTION = "description";
    // array cursor columns to retrieve for items table
    private static final String[] itemColumns = {
            KEY_ITEM_ID, KEY_ITEM_SESSION_ID, KEY_ITEM_NAME, KEY_ITEM_DESCRIPTION
    };
    //</for items table>

    private static final String KEY_IMAGE_ID = "image_id";
    // autoincremented primary key

    private static final String KEY_IMAGE_ITEM_ID = KEY_ITEM_ID;
    // id of the item to which the image belongs

    private static final String KEY_IMAGE_SESSION_ID = KEY_SESSION_ID;
    // id of the session to which the image belongs

    private static final String KEY_IMAGE_NAME = "name";
    /**
     * The stored file name is the full name with extension; the delete methods strip everything
     * from the last dot and reuse the base name to find the .jpg, .tiff and .csv files.
     */
    private static final String KEY_IMAGE_FILENAME = "file_name";
    // name of the image file
    private static final String KEY_IMAGE_SUSPICIOUS = "suspicious";
    // 0/1; default 0
    private static final String KEY_IMAGE_THUMBNAIL = "thumbnail_image";
    // thumbnail, blob
    private static final String KEY_IMAGE_THUMBNAIL_SIZE = "thumbnail_image_size";
    // blob size in bytes
    private static final String KEY_IMAGE_DATE = "date";

    /**
     * The images table also has a "user" column that has no constant here; insertImage writes it
     * by literal name when the table has it.
     */
    private static final String KEY_IMAGE_TIME = "time";
    /**
     * Projection for most image queries; it leaves out "user", so none of the read methods here
     * return that column, while the thumbnail blob is fetched by every query that uses this list.
     */
    private static final String[] imageColumns = {KEY_IMAGE_ID, KEY_IMAGE_ITEM_ID, KEY_IMAGE_SESSION_ID,
            KEY_IMAGE_NAME, KEY_IMAGE_FILENAME, KEY_IMAGE_SUSPICIOUS, KEY_IMAGE_THUMBNAIL,
            KEY_IMAGE_THUMBNAIL_SIZE, KEY_IMAGE_DATE, KEY_IMAGE_TIME};

    /**
     * Narrow projection for the suspicious-image queries, which only need row counts or the flag,
     * so the thumbnail blob is not read for them.
     */
    private static final String[] suspiciousColumns = {KEY_IMAGE_ID, KEY_IMAGE_ITEM_ID,
            KEY_IMAGE_SESSION_ID, KEY_IMAGE_SUSPICIOUS};

    /**
     * Primary key of the camera table, which holds one row per captured photo of an item together
     * with its thumbnail blob.
     */
    private static final String KEY_PHOTO_ID = "camera_id";
    // autoincremented primary key
    private static final String KEY_PHOTO_ITEM_ID = KEY_ITEM_ID;
    // id of the item to which the photo belongs
    private static final String KEY_PHOTO_SESSION_ID = KEY_SESSION_ID;
    // id of the session to which the photo belongs
    private static final String KEY_PHOTO_FILENAME = "file_name";
    // name of the photo
    private static final String KEY_PHOTO_THUMBNAIL = "camera_thumbnail";
    // thumbnail, blob
    private static final String KEY_PHOTO_THUMBNAIL_SIZE = "camera_thumbnail_size";
    /**
     * Projection used by every camera-table query in this class.
     */
    private static final String[] cameraColumns = {KEY_PHOTO_ID, KEY_PHOTO_ITEM_ID, KEY_PHOTO_SESSION_ID,
            KEY_PHOTO_FILENAME, KEY_PHOTO_THUMBNAIL, KEY_PHOTO_THUMBNAIL_SIZE};

    /**
     * Column names of the counters in the indexes table; getNextIndex reads them and setNextIndex
     * and resetIndex write them.
     */
    private static final String KEY_INDEX_SESSION = "session_index";
    private static final String KEY_INDEX_ITEM = "item_index";
    private static final String KEY_INDEX_IMAGE = "image_index";

    /**
     * Lists the three counter columns of the indexes table; it is public, unlike the other column
     * lists.
     */
    public static final String[] indexColumns = {KEY_INDEX_SESSION, KEY_INDEX_ITEM, KEY_INDEX_IMAGE};

    /**
     * The helper must be given before the first data call, because openReadableDb and
     * openWritableDb dereference it the first time they run.
     */
    public SessionDatabase(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Opened lazily on first use and reused by every later call from any instance; nothing in this
     * class closes or clears these handles.
     */
    private static SQLiteDatabase writeDb = null;
    private static SQLiteDatabase readDb = null;

    /**
     * Appends the file_name of every camera row with this item id to filenames and returns true;
     * returns false when the query throws or the item has no camera rows. The lookup is by item id
     * alone, and item ids come from an AUTOINCREMENT key, so they are unique across sessions.
     * Existing entries of filenames are kept.
     */
    private boolean getItemPhotoFilenames(long itemId, ArrayList filenames) {
        boolean status = true;
        Cursor c = null;
        String whereClause = KEY_PHOTO_ITEM_ID + " = " + itemId;
        try {
            // The first argument asks for DISTINCT rows, but camera_id is in the projection and is
            // unique, so no rows are merged.
            c = openReadableDb().query(true, "camera",
                    cameraColumns, whereClause, null, null, null,
                    null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getPhotoFilenames");
        }
        if (status) {
            if ((c != null) && (c.getCount() > 0)) {
                String filename;
                c.moveToFirst();
                do {
                    filename = c.getString(c.getColumnIndex(KEY_PHOTO_FILENAME));
                    filenames.add(filename);
                } while (c.moveToNext());
            } else {
                // An item without camera rows also returns false here; deleteSession and
                // deleteItem ignore this result and check the list size instead.
                status = false;
            }
        }
        if (c != null) {
            c.close();
        }
        return status;
    }

    /**
     * Fills images with image id to file name, and itemIds with the item ids of the session. An
     * item id is added only when it differs from the previous row's, so an item appears once per
     * run of consecutive rows. lastItemIdentity starts at 0 and AUTOINCREMENT ids start at 1, so
     * the first row's item is always added. Both collections are appended to, not cleared. Returns
     * false on query failure and also when the session has no images.
     */
    private boolean getSessionImageFilenames(long sessionId, Map images, ArrayList itemIds) {
        boolean status = true;
        Cursor c = null;
        // The id is written into the SQL text, not bound as an argument; a long always prints as
        // digits, so the clause stays well formed.
        String whereClause = KEY_IMAGE_SESSION_ID + " = " + sessionId;
        try {
            c = openReadableDb().query(true, "images",
                    imageColumns, whereClause, null, null, null,
                    null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getImagesFilenames");
        }
        if (status) {
            if ((c != null) && (c.getCount() > 0)) {
                int imageId;
                // lastItemIdentity remembers the item of the previous row, so itemIds grows only
                // when the item id changes between consecutive rows.
                int itemIdentity, lastItemIdentity = 0;
                String filename;
                c.moveToFirst();
                do {
                    imageId = c.getInt(c.getColumnIndex(KEY_IMAGE_ID));
                    itemIdentity = c.getInt(c.getColumnIndex(KEY_IMAGE_ITEM_ID));
                    if (lastItemIdentity != itemIdentity) {
                        itemIds.add(itemIdentity);
                        lastItemIdentity = itemIdentity;
                    }
                    filename = c.getString(c.getColumnIndex(KEY_IMAGE_FILENAME));
                    // imageId is an int, so the map gets Integer keys; deleteSession relies on
                    // this when it casts the key set to Set<Integer>.
                    images.put(imageId, filename);
                } while (c.moveToNext());
            } else {
                status = false;
            }
        }
        if (c != null) {
            c.close();
        }
        return status;
    }


    /**
     * Brings an older sessions table up to the current columns by adding date and time as TEXT
     * when they are missing. Returns false when the probe query or an ALTER fails; for example, a
     * table with only session_id and name gets date first and then time, while a table that
     * already has date only gets time.
     */
    private boolean addMissingSessionColumns(SQLiteDatabase db) {
        Cursor c = null;
        boolean success = true;
        try {
            // SELECT * returns column names even when the table is empty, so the probe works on a
            // table without rows.
            c = db.rawQuery("Select * from "
                    + "sessions" + " limit 1", null);
        } catch (SQLiteException e) {
            success = false;
            Log.i(logTag, "ERR: getImageSuspicious");
        }
        if (success) {
            // getColumnIndex returns -1 for a column the table does not have, which is the signal
            // to add it.
            int columnIndex = c.getColumnIndex(KEY_SESSION_DATE);
            if (columnIndex == -1) {
                final String add_session_date_column = "ALTER TABLE " + "sessions"
                        + " ADD COLUMN " + KEY_SESSION_DATE + " TEXT";
                try {
                    db.execSQL(add_session_date_column);
                } catch (SQLiteException e) {
                    success = false;
                    Log.i(logTag, "ERR: onUpgrade-> ALTER -> Adding column KEY_DATE");
                }
            }
            // The time column is tried only if adding the date column did not fail, so one failed
            // ALTER stops the rest.
            if (success) {
                columnIndex = c.getColumnIndex(KEY_SESSION_TIME);
                if (columnIndex == -1) {
                    final String add_session_time_column = "ALTER TABLE " + "sessions"
                            + " ADD COLUMN " + KEY_SESSION_TIME + " TEXT";
                    try {
                        db.execSQL(add_session_time_column);
                    } catch (SQLiteException e) {
                        success = false;
                        Log.i(logTag, "ERR: onUpgrade-> ALTER -> Adding columns KEY_TIME");
                    }
                }
            }
        }
        if (c != null) {
            c.close();
        }
        return success;
    }

    /**
     * Returns the stored counter named by indexName without changing it: -1 if the query fails or
     * a single row cannot be read, 0 if the table holds more than one row, and 1 when the table is
     * empty (after inserting a row with all three counters at 1) or the column is NULL. For
     * example, with one row holding session_index 4, item_index 2 and image_index 7,
     * getNextIndex("item_index") returns 2 and leaves the row as it is.
     */
    private long getNextIndex(String indexName) {
        long result = -1;
        Cursor c = null;
        ContentValues values = new ContentValues();

        try {
            // Null columns selects every column of the indexes table, so the caller's column can
            // be looked up by name afterwards.
            c = openReadableDb().query(true, "indexes", null, null,
                    null, null,
                    null, null, null);
        } catch (SQLiteException e) {
            Log.i(logTag, "ERR: getNextIndex: " + indexName);
        }
        if (c != null) {
            result = 1;
            int size = c.getCount();
            // if blank then initialize all indexes requested to 1
            boolean oneRow = (size == 1);
            // More than one row breaks the single-counter-row rule, so 0 is returned and nothing
            // is written.
            if (size > 1) {
                result = 0;
            } else {
                // An empty table gets its one counter row here, so the first read of any counter
                // creates the row that setNextIndex and resetIndex later update.
                if (!oneRow) {
                    values.put(KEY_INDEX_SESSION, 1);
                    values.put(KEY_INDEX_ITEM, 1);
                    values.put(KEY_INDEX_IMAGE, 1);
                    long id = -1;
                    try {
                        id = openWritableDb().insert("indexes", null, values);
                    } catch (
                            SQLiteException e
                            ) {
                        Log.i(logTag, "ERR: getNextIndex : db.insert fail INDEXES_TABLE");
                    }

                    // insert returns -1 on failure, and in that case 0 is returned, so callers can
                    // tell a failed initialisation from a counter value of 1.
                    if (id == -1) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                } else {
                    if (c.moveToFirst()) {
                        // A NULL column is reported as 1; this happens when setNextIndex created
                        // the row while setting only one of the three counters.
                        if (c.isNull(c.getColumnIndex(indexName))) {
                            result = 1;
                        } else {
                            result = c.getLong(c.getColumnIndex(indexName));
                        }
                    } else {
                        result = -1;
                    }
                }
            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return result;
    }

    /**
     * Drops the five tables, each in its own try block so that a failed DROP does not stop the
     * others. IF EXISTS makes a missing table a no-op, and the method returns true in every case;
     * failures only show up in the log.
     */
    private boolean dropTables(SQLiteDatabase db) {
        boolean success = true;
        try {
            db.execSQL("DROP TABLE IF EXISTS " + "sessions");
        } catch (SQLiteException e) {
            Log.i(logTag, "ERR: onUpgrade-> SESSIONS_TABLE");
        }
        try {
            db.execSQL("DROP TABLE IF EXISTS " + "items");
        } catch (SQLiteException e) {
            Log.i(logTag, "ERR: onUpgrade-> ITEMS_TABLE");
        }
        try {
            db.execSQL("DROP TABLE IF EXISTS " + "images");
        } catch (SQLiteException e) {
            Log.i(logTag, "ERR: onUpgrade-> IMAGES_TABLE");
        }
        try {
            db.execSQL("DROP TABLE IF EXISTS " + "indexes");
        } catch (SQLiteException e) {
            Log.i(logTag, "ERR: onUpgrade-> INDEXES_TABLE");
        }
        try {
            db.execSQL("DROP TABLE IF EXISTS " + "camera");
        } catch (SQLiteException e) {
            Log.i(logTag, "ERR: onUpgrade-> CAMERA_TABLE");
        }
        return success;
    }

    /**
     * Advances the counter named by indexName and returns the value it now holds: -1 when the
     * query fails or the single row cannot be read, 0 when there are several rows or the update
     * does not change exactly one row. An empty table gets a row holding only this counter at 1,
     * and 1 is returned. With one row, item_index 2 is written back as 3 and 3 is returned, and a
     * NULL counter becomes 1.
     */
    private long setNextIndex(String indexName) {
        long result = -1;
        Cursor c = null;
        ContentValues values = new ContentValues();

        try {
            c = openReadableDb().query(true, "indexes", null, null, null, null,
                    null, null, null);
        } catch (SQLiteException e) {
            Log.i(logTag, "ERR: setNextIndex: " + indexName);
        }
        if (c != null) {
            result = 1;
            int size = c.getCount();
            // test for blank columns
            boolean oneRow = (size == 1);
            if (size > 1) {
                result = 0;
            } else {
                if (!oneRow) {
                    // Only the requested counter is set in the new row; the other two stay NULL,
                    // which getNextIndex reads as 1.
                    values.put(indexName, 1);
                    long id = -1;
                    try {
                        id = openWritableDb().insert("indexes", null,
                                values);
                    } catch (SQLiteException e) {
                        Log.i(logTag, "ERR: setNextIndex: db.insert fail INDEXES_TABLE");
                    }
                    if (id == -1) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                } else {
                    if (!c.moveToFirst()) {
                        result = -1;
                    } else {
                        if (c.isNull(c.getColumnIndex(indexName))) {
                            result = 1;
                        } else {
                            result = c.getLong(c.getColumnIndex(indexName));
                            // Values of 0 or below are not incremented; they are written back
                            // unchanged, so a counter at 0 stays at 0.
                            if (result > 0) {
                                result++;
                            }
                        }
                        values.put(indexName, result);
                        long id = -1;
                        try {
                            // The update has no WHERE clause and changes every row; since the
                            // table has exactly one row here, the returned count should be 1.
                            id = openWritableDb().update("indexes", values,
                                    null, null);
                        } catch (SQLiteException e) {
                            Log.i(logTag, "ERR: setNextIndex: db.update fail INDEXES_TABLE");
                        }
                        // update reports rows changed as an int; any count other than 1, including
                        // the -1 left after an exception, makes the method return 0.
                        if (id != 1) {
                            result = 0;
                        }
                    }
                }
            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return result;
    }

    /**
     * Sets the named counter back to 1 in the counter row and returns true only if exactly one row
     * changed. On an empty indexes table no row is created and false is returned, so getNextIndex
     * or setNextIndex must have made the row first.
     */
    private boolean resetIndex(String indexName) {
        boolean success = true;
        ContentValues values = new ContentValues();
        long id = -1;
        values.put(indexName, 1);
        try {
            id = openWritableDb().update("indexes", values, null,
                    null);
        } catch (SQLiteException e) {
            Log.i(logTag, "ERR: resetIndex: db.update fail INDEXES_TABLE");
        }
        if (id != 1) {
            success = false;
        }
        return success;
    }

    /**
     * Opens the writable handle through the helper on first use and returns the cached one
     * afterwards; each call is logged.
     */
    private SQLiteDatabase openWritableDb() {
        if (writeDb == null) {
            writeDb = helper.getWritableDatabase();
        }
        Log.i(logTag, "Getting writeObj");
        return writeDb;
    }

    /**
     * Same lazy caching as openWritableDb, kept in its own static field, and used by every query
     * method.
     */
    private SQLiteDatabase openReadableDb() {
        if (readDb == null) {
            readDb = helper.getReadableDatabase();
        }
        Log.i(logTag, "Getting readObj");
        return readDb;
    }

    /**
     * On an empty counter table this first call also creates the counter row, with all three
     * counters set to 1.
     */
    public long getNextSessionIndex() {
        return getNextIndex(KEY_INDEX_SESSION);
    }

    /**
     * Returns the session_id of the session with this exact name, or 0 when there is no such
     * session or the query fails. The name is bound as a selection argument, so quotes in it are
     * matched as text. String.valueOf turns a null name into the text "null", which is then
     * searched for like any other name.
     */
    public long getSessionId(String name) {
        long result = 0;
        Cursor c = null;
        String whereClause = KEY_SESSION_NAME + " = ?";
        boolean status = true;

        try {
            c = openReadableDb().query(true, "sessions",
                    sessionColumns, whereClause, new String[]{String.valueOf(name)}, null, null,
                    null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getSessionId");
        }
        if (status) {
            // The UNIQUE constraint on name allows at most one match, so a count other than 1
            // means no session has this name.
            if ((c != null) && (c.getCount() == 1)) {
                if (c.moveToFirst()) {
                    result = c.getInt(c.getColumnIndex(KEY_SESSION_ID));
                }
            } else {
                result = 0;
            }
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Looks up an item by name within one session and returns its item_id, or 0 when it is missing
     * or the query fails. The name is bound as an argument while the session id is written into
     * the clause; UNIQUE(session_id, name) allows at most one match, so the same item name may
     * exist in other sessions.
     */
    public long getItemId(String name, long sessionId) {
        long result = 0;
        Cursor c = null;
        String whereClause;
        whereClause =
                KEY_ITEM_NAME + " = ?"
                        + " AND " + KEY_ITEM_SESSION_ID + " = " + sessionId;
        boolean status = true;
        try {
            c = openReadableDb().query(true, "items",
                    itemColumns, whereClause, new String[]{String.valueOf(name)}, null, null,
                    null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getItemId");
        }
        if (status) {
            if ((c != null) && (c.getCount() == 1)) {
                if (c.moveToFirst()) {
                    result = c.getInt(c.getColumnIndex(KEY_ITEM_ID));
                }
            } else {
                result = 0;
            }
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Adds an item row with a NULL description and returns its row id, which equals item_id
     * because the key is an INTEGER PRIMARY KEY. insert returns -1 instead of throwing, for
     * example when the name already exists in this session. A thumbnail is stored only after a
     * successful insert, since the camera row needs the new id.
     */
    public long insertItem(String name, long sessionId,
                           byte[] cameraThumbnailBlob) {
        long result = 0;
        ContentValues values = new ContentValues();
        values.put(KEY_ITEM_SESSION_ID, sessionId);
        values.put(KEY_ITEM_NAME, name);
        Log.i(logTag, "insertItem: " + name + sessionId);
        try {
            result = openWritableDb().insert("items",
                    null, values);
        } catch (SQLiteException e) {
            Log.i(logTag, "ERR: insertItem:Failed ");
        } catch (NullPointerException e) {
            Log.i(logTag, "ERR: insertItem:db null ");
        }
        // The thumbnail columns belong to the camera table, so a thumbnail is stored there for
        // the new item
        if (result > 0) {
            insertItemCameraThumbnail(result, sessionId, cameraThumbnailBlob, null);
        }
        return result;
    }


    /**
     * Adds an image row and returns its image_id, or 0 on any failure, including a second image
     * with the same name for the same item and session, which breaks the three-column UNIQUE
     * constraint. date, time and user are written only when the table has those columns.
     */
    public long insertImage(String filename, String name, long sessionId, long itemId, byte[] thumbnailBlob, String date,
                            String time, String user) {
        long result = 0;
        ContentValues values = new ContentValues();
        // thumbnailBlob must not be null: its length is read before any database work.
        int thumb_size = thumbnailBlob.length;
        Log.i(logTag, "insertImage: " + name + sessionId + itemId);
        // Read the first row and check if particular tag (column name)
        // exist or not
        Cursor c = null;
        try {
            c = openReadableDb().rawQuery("SELECT * FROM "
                    + "images" + " LIMIT 1", null);
        } catch (SQLiteException e) {
            // on failure the cursor stays null and the optional
            // columns are skipped
            Log.i(logTag, "ERR: insertImage: Failed query for checking date,time,user.");
        }
        values.put(KEY_IMAGE_SESSION_ID, sessionId);
        values.put(KEY_IMAGE_ITEM_ID, itemId);
        values.put(KEY_IMAGE_NAME, name);
        values.put(KEY_IMAGE_FILENAME, filename);
        values.put(KEY_IMAGE_THUMBNAIL, thumbnailBlob);
        values.put(KEY_IMAGE_THUMBNAIL_SIZE, thumb_size);
        if (c != null) {
            // A column index above 0 means the column exists: index 0 is image_id, so a present
            // optional column always has a higher index.
            if (c.getColumnIndex(KEY_IMAGE_DATE) > 0) {
                values.put(KEY_IMAGE_DATE, date);
            }
            if (c.getColumnIndex(KEY_IMAGE_TIME) > 0) {
                values.put(KEY_IMAGE_TIME, time);
            }
            if (c.getColumnIndex("user") > 0) {
                values.put("user", user);
            }
            // The probe cursor is closed before the insert, whether or not it returned a row.
            c.close();
        }
        try {
            // insertOrThrow lets constraint errors reach the catch blocks, so this method reports
            // failure as 0, while insertItem and insertSession return -1 from insert.
            result = openWritableDb().insertOrThrow("images",
                    null, values);
        } catch (SQLiteException e) {
            result = 0;
            Log.i(logTag, "ERR: insertImage:Failed ");
        } catch (NullPointerException e) {
            result = 0;
            Log.i(logTag, "ERR: insertImage:db null ");
        }
        return result;
    }

    /**
     * Adds a session row and returns its session_id; a name already in use breaks UNIQUE(name),
     * and insert then returns -1 rather than throwing.
     */
    public long insertSession(String name, String date, String time) {
        long result = 0;
        ContentValues values = new ContentValues();
        values.put(KEY_SESSION_NAME, name);
        values.put(KEY_SESSION_DATE, date);
        values.put(KEY_SESSION_TIME, time);
        Log.i(logTag, "insertSession: " + name);
        try {
            result = openWritableDb().insert("sessions",
                    null, values);
        } catch (SQLiteException e) {
            Log.i(logTag, "ERR: insertSession:Failed ");
        } catch (NullPointerException e) {
            Log.i(logTag, "ERR: insertSession:db null ");
        }
        return result;
    }

    /**
     * Returns the file_name of the image with this id, or null when no row matches or the query
     * fails. The float is printed into the clause, so id 12 becomes "image_id = 12.0", and SQLite
     * compares the real value 12.0 as equal to the stored integer 12. image_id is the primary key,
     * so the loop reads at most one row.
     */
    public String getImageFilename(float imageId) {
        String filename = null;
        Cursor c = null;
        String whereClause =
                KEY_IMAGE_ID + " = " +
                        imageId;
        boolean status = true;
        try {
            c = openReadableDb().query(true,
                    "images", imageColumns, whereClause,
                    null, null, null, null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getImageFilename");
        }
        if (status) {
            if ((c != null) && (c.getCount() > 0)) {
                c.moveToFirst();
                do {
                    try {
                        filename = c.getString(c.getColumnIndexOrThrow(KEY_IMAGE_FILENAME));
                    } catch (IllegalArgumentException e) {
                        status = false;
                        Log.i(logTag, "ERR: getImageFilename: Invalid Column Index");
                    }
                } while (c.moveToNext());
            }
        }
        if (c != null) {
            c.close();
        }
        return filename;
    }

    /**
     * Returns the description of the item with this id, or null when there is no single matching
     * row or the description was never set, since insertItem leaves it NULL.
     */
    public String getItemDescription(long itemId) {
        String result = null;
        Cursor c = null;
        // The id is quoted as text; the column's INTEGER affinity converts '7' to 7 before the
        // comparison.
        String whereClause = KEY_ITEM_ID + " = '" + itemId + "'";
        boolean status = true;
        try {
            c = openReadableDb().query(true, "items",
                    itemColumns, whereClause, null, null, null,
                    null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getItemDescription ");
        }
        if (status) {
            if ((c != null) && (c.getCount() == 1)) {
                c.moveToFirst();
                result = c.getString(c.getColumnIndex(KEY_ITEM_DESCRIPTION));
            }
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Fills thumbnails with one camera thumbnail per item of the session, keyed by Integer item
     * id. Rows are read in camera_id order, and the first non-null blob in each run of rows with
     * the same item id wins. For example, rows (item 3, A), (3, B), (5, null), (5, C) give {3: A,
     * 5: C}. If an item's rows are split by another item, the later run replaces the earlier
     * entry.
     */
    public void loadThumbnailPhotos(long sessionId, Map thumbnails) {
        boolean status = true;
        Cursor cursor = null;
        int lastItemId, itemId;
        lastItemId = itemId = 0;
        String whereClause = KEY_PHOTO_SESSION_ID + " = " + sessionId;
        try {
            cursor = openReadableDb().query(true, "camera",
                    cameraColumns, whereClause, null, null, null,
                    KEY_PHOTO_ID + " ASC", null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getThumbnailPhotos");
        }
        if (status) {
            if ((cursor != null) && (cursor.getCount() > 0)) {
                byte[] thumbnail = null;
                cursor.moveToFirst();
                do {
                    try {
                        itemId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_PHOTO_ITEM_ID));
                    } catch (IllegalArgumentException e) {
                        Log.i(logTag, "ERR: getThumbnailPhotos: Invalid Column Index");
                    }
                    // is this a new item id?
                    if (lastItemId != itemId) {
                        // get the thumbnail column
                        try {
                            thumbnail = cursor.getBlob(cursor.getColumnIndexOrThrow(KEY_PHOTO_THUMBNAIL));
                        } catch (IllegalArgumentException e) {
                            Log.i(logTag, "ERR: getThumbnailPhotos: Invalid Column Index");
                        }
                        // does the thumbnail have data?
                        if (thumbnail != null) {
                            // place the itemId and thumbnail into the hash map
                            thumbnails.put(itemId, thumbnail);
                            // lastItemId moves on only when a blob was found, so an item whose
                            // first photo has no thumbnail can still get one from its next row.
                            lastItemId = itemId;
                        }
                        // Cleared so that a failed getBlob on the next item cannot reuse this
                        // item's thumbnail.
                        thumbnail = null;
                    }
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Empties the jpeg, tiff and photos directories, and the root directory too when
     * Util.pin174Active is set. All four listings are taken before anything is deleted, and
     * listFiles gives null for a directory that does not exist, which the null checks skip.
     * File.delete does not remove a directory that still has entries.
     */
    public void deleteStorageFiles(Context context) {
        ArrayList<String> fileListDirectory = new ArrayList<String>();

        // mkdir runs before the root listing, so the backup directory is one of the root entries
        // the loop below visits.
        File backup = new File(FileStructure.getRootDirectory() + "backup/");
        boolean success = backup.mkdir();

        File[] listRoot = new File(FileStructure.getRootDirectory()).listFiles();
        File[] listJPEG = new File(FileStructure.getJpegDirectory()).listFiles();
        File[] listTIFF = new File(FileStructure.getTiffDirectory()).listFiles();
        File[] listPhoto = new File(FileStructure.getPhotosDirectory()).listFiles();

        int i;
        if (listJPEG != null) {
            for (i = 0; i < listJPEG.length; i++) {
                File item = listJPEG[i];
                item.delete();
                Uri uri = Uri.fromFile(item);
                // The scan request is sent whether or not delete succeeded, so the media index
                // checks the path again either way.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                context.sendBroadcast(scanIntent);
            }
        }
        if (listTIFF != null) {
            for (i = 0; i < listTIFF.length; i++) {
                File item = listTIFF[i];
                item.delete();
                Uri uri = Uri.fromFile(item);
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                context.sendBroadcast(scanIntent);
            }
        }
        // Root entries are deleted only while Util.pin174Active is true; otherwise the root
        // directory is left as it is.
        if (listRoot != null && Util.pin174Active) {
            for (i = 0; i < listRoot.length; i++) {
                File item = listRoot[i];
                item.delete();
                Uri uri = Uri.fromFile(item);
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                context.sendBroadcast(scanIntent);
            }
        }
        if (listPhoto != null) {
            for (i = 0; i < listPhoto.length; i++) {
                File item = listPhoto[i];
                item.delete();
                Uri uri = Uri.fromFile(item);
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                context.sendBroadcast(scanIntent);
            }
        }
    }

    /**
     * Migrates by falling through the switch cases. From version 1 or 2 everything is dropped,
     * storage files are deleted, the tables are rebuilt, and the flow goes on as version 3; at 3
     * the missing session columns are added, and success counts as version 4. If the version
     * reached differs from newVersion, everything is dropped and rebuilt again. For example, 3 to
     * 4 with a working ALTER keeps all data, while a failed ALTER leaves 3, which differs from 4
     * and leads to a full rebuild.
     */
    protected void upgradeTables(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        boolean success;
        // need to drop the tables for older versions
        success = true;
        switch (oldVersion) {
            case 1:
            case 2:
                // any database prior to version 3 needs to be dropped
                dropTables(db);
                deleteStorageFiles(context);
                createTables(db);
                // No break follows, so control falls into case 3; the new tables already have date
                // and time, so no ALTER runs there.
                oldVersion = 3;
            case 3:
                // test for missing columns
                success = addMissingSessionColumns(db);
                if (success) {
                    oldVersion = 4;
                }
            // Versions outside 1 to 4 match no case and keep their number, so the check below
            // rebuilds them unless that number equals newVersion.
            case 4:
                break;
        }
        // Also catches a newVersion below 4: starting from 1 with newVersion 3, the switch ends at
        // 4 and the tables are rebuilt a second time.
        if (oldVersion != newVersion) {
            dropTables(db);
            deleteStorageFiles(context);
            createTables(db);
        }
        return;
    }

    /**
     * Creates the five tables, each in its own try block so that one failed CREATE does not stop
     * the rest. AUTOINCREMENT keys never reuse an id from a deleted row, so ids only grow and a
     * stale id cannot point at a newer row.
     */
    protected void createTables(SQLiteDatabase db) {
        final String create_sessions = "CREATE TABLE " + "sessions"
                + " ("
                + KEY_SESSION_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
                + KEY_SESSION_NAME + " TEXT" + ","
                + KEY_SESSION_DATE + " TEXT" + ","
                + KEY_SESSION_TIME + " TEXT, "
                + "UNIQUE (" + KEY_SESSION_NAME + ")"
                + ")";
        try {
            db.execSQL(create_sessions);
        } catch (SQLiteException e) {
            Log.i(logTag, "ERR: onCreate-> CREATE_TABLE_SESSIONS");
        }
        // UNIQUE(session_id, name) makes item names unique within a session only; getItemId and
        // hasItemByName depend on that.
        final String create_items = "CREATE TABLE " + "items"
                + " ("
                + KEY_ITEM_ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + KEY_ITEM_SESSION_ID
                + " INTEGER" + "," + KEY_ITEM_NAME + " TEXT"
                + "," + KEY_ITEM_DESCRIPTION + " TEXT, "
                + "UNIQUE (" + KEY_ITEM_SESSION_ID + " , " + KEY_ITEM_NAME + ")"
                + ")";
        try {
            db.execSQL(create_items);
        } catch (SQLiteException e) {
            Log.i(logTag, "ERR: onCreate-> CREATE_TABLE_ITEMS");
        }
        // suspicious defaults to 0, and the user column appears only in this table;
        // UNIQUE(item_id, session_id, name) keeps image names unique within an item.
        final String create_images = "CREATE TABLE " + "images"
                + " ("
                + KEY_IMAGE_ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + KEY_IMAGE_ITEM_ID + " INTEGER"
                + "," + KEY_IMAGE_SESSION_ID + " INTEGER"
                + "," + KEY_IMAGE_NAME + " TEXT"
                + "," + KEY_IMAGE_FILENAME + " TEXT"
                + "," + KEY_IMAGE_SUSPICIOUS + " INTEGER DEFAULT 0"
                + "," + KEY_IMAGE_THUMBNAIL + " BLOB"
                + ", " + KEY_IMAGE_THUMBNAIL_SIZE + " INTEGER"
                + ", " + KEY_IMAGE_DATE + " TEXT"
                + "," + KEY_IMAGE_TIME + " TEXT"
                + "," + "user" + " TEXT, "
                + "UNIQUE (" + KEY_IMAGE_ITEM_ID + ", " + KEY_IMAGE_SESSION_ID + " , " + KEY_IMAGE_NAME + ")"
                + ")";
        try {
            db.execSQL(create_images);
        } catch (SQLiteException e) {
            Log.i(logTag, "ERR: onCreate-> CREATE_TABLE_IMAGES");
        }
        // The camera table has no UNIQUE constraint, so an item can have any number of photo rows,
        // and the item id is not checked against the items table.
        final String create_photos = "CREATE TABLE " + "camera"
                + " ("
                + KEY_PHOTO_ID + " INTEGER PRIMARY KEY" + " AUTOINCREMENT"

                + "," + KEY_PHOTO_ITEM_ID + " INTEGER"
                + "," + KEY_PHOTO_SESSION_ID + " INTEGER"
                + "," + KEY_PHOTO_FILENAME + " TEXT"
                + "," + KEY_PHOTO_THUMBNAIL + " BLOB"
                + ", " + KEY_PHOTO_THUMBNAIL_SIZE + " INTEGER"
                + ")";
        try {
            db.execSQL(create_photos);
        } catch (SQLiteException e) {
            Log.i(logTag, "ERR: onCreate-> CREATE_TABLE_CAMERA");
        }
        // The counter table has no key; the counter methods keep it to a single row. The LONG type
        // name gives the columns NUMERIC affinity in SQLite.
        final String create_indexes = "CREATE TABLE "
                + "indexes" + " (" + KEY_INDEX_SESSION
                + " LONG," + KEY_INDEX_ITEM + " LONG," + KEY_INDEX_IMAGE
                + " LONG" + ")";
        try {
            db.execSQL(create_indexes);
        } catch (SQLiteException e) {
            Log.i(logTag, "ERR: onCreate-> CREATE_TABLE_INDEXES");
        }
    }

    /**
     * True only when one row has both this item id and this session id; item_id is the primary
     * key, so the count is 0 or 1, and an item id from another session gives false.
     */
    public boolean hasItem(long itemId, long sessionId) {
        String whereClause;
        boolean status = true;
        Cursor c = null;
        boolean returnValue = false;
        whereClause = KEY_ITEM_ID + " = " + itemId + " AND "
                + KEY_ITEM_SESSION_ID + " = " + sessionId;
        try {
            c = openReadableDb().query(true, "items",
                    itemColumns, whereClause, null, null, null,
                    null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: isItem(long, long)");
        }
        if (status) {
            if (c != null) {
                returnValue = (c.getCount() == 1);
                c.close();
            }
        }
        return returnValue;
    }

    /**
     * Sets the suspicious flag of one image; item ids of 0 or below are rejected before any
     * database work. Any int is stored as given, but the count methods and isImageSuspicious treat
     * only the value 1 as suspicious, so storing 2 reads back as not suspicious. Returns true only
     * when exactly one row changed.
     */
    public boolean updateImageSuspicious(long sessionId, long itemId, long imageId, int state) {
        // return false as default
        boolean status = false;
        String whereClause;
        ContentValues values = new ContentValues();
        long id = -1;
        if (!(itemId > 0)) {
            return status;
        }
        // All three ids must match, so an image id paired with the wrong item or session changes
        // no rows and returns false.
        whereClause = KEY_IMAGE_SESSION_ID + " = '" + sessionId + "' AND "
                + KEY_IMAGE_ITEM_ID + " = " + "'" + itemId + "'" + " AND "
                + KEY_IMAGE_ID + " = " + "'" + imageId + "'";
        values.put(KEY_IMAGE_SUSPICIOUS, state);
        try {
            id = openWritableDb().update("images", values, whereClause,
                    null);
        } catch (SQLiteException e) {
            Log.i(logTag, "ERR: updateImageSuspicious fail");
        }
        if (id == 1) {
            // return true for only 1 update in the table
            status = true;
        }
        return status;
    }

    /**
     * Replaces the description of one item, matched by both session id and item id. A null
     * description stores NULL. Returns true only when exactly one row changed, so an item from
     * another session or a missing id gives false.
     */
    public boolean updateItemDescription(long sessionId, long itemId,
                                         String description) {
        boolean status = true;
        String whereClause = KEY_ITEM_SESSION_ID + " = " + sessionId
                + " AND " + KEY_ITEM_ID + " = " + itemId;
        ContentValues values = new ContentValues();
        values.put(KEY_ITEM_DESCRIPTION, description);
        Log.i(logTag, "updateItemDescription: " + sessionId
                + " " + itemId);
        int rowsAffected = 0;
        try {
            rowsAffected = openWritableDb().update("items",
                    values, whereClause, null);
        } catch (SQLiteException e) {
            rowsAffected = 0;
            Log.i(logTag, "ERR: updateItemDescription:Failed ");
        } catch (NullPointerException e) {
            rowsAffected = 0;
            Log.i(logTag, "ERR: updateItemDescription:db null ");
        }
        return ((rowsAffected == 1) && status);
    }

    /**
     * Appends image id to file name for every image of one item to images, in ascending image_id
     * order, which a LinkedHashMap keeps. Returns false when the query fails or the item has no
     * images; deleteItem builds the file paths from this map.
     */
    public boolean loadImageFilenames(long sessionId, long itemId,
                                      Map images) {
        boolean status = true;
        Cursor cursor = null;
        String whereClause = KEY_IMAGE_SESSION_ID + " = " + sessionId + " AND "
                + KEY_IMAGE_ITEM_ID + " = " + itemId;
        try {
            cursor = openReadableDb().query(true, "images",
                    imageColumns, whereClause, null, null, null,
                    KEY_IMAGE_ID + " ASC", null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getImagesFilenames");
        }
        if (status) {
            if ((cursor != null) && (cursor.getCount() > 0)) {
                int imageId;
                String imageName;
                cursor.moveToFirst();
                do {
                    imageId = cursor.getInt(cursor.getColumnIndex(KEY_IMAGE_ID));
                    imageName = cursor.getString(cursor
                            .getColumnIndex(KEY_IMAGE_FILENAME));
                    images.put(imageId, imageName);
                } while (cursor.moveToNext());
            } else {
                status = false;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return status;
    }

    /**
     * Like loadImageFilenames, but the map values are image names rather than file names, and
     * descending picks newest-first order by image_id. Returns false when nothing matches.
     */
    public boolean loadImages(long sessionId, long itemId, Map images, boolean descending) {
        boolean status = true;
        Cursor cursor = null;
        String order = (descending ? KEY_IMAGE_ID + " DESC" : KEY_IMAGE_ID + " ASC");
        String whereClause = KEY_IMAGE_SESSION_ID + " = " + sessionId + " AND "
                + KEY_IMAGE_ITEM_ID + " = " + itemId;
        try {
            cursor = openReadableDb().query(true, "images",
                    imageColumns, whereClause, null, null, null, order, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getImages");
        }
        if (status) {
            if (cursor.getCount() > 0) {
                int imageId;
                String imageName;
                cursor.moveToFirst();
                do {
                    imageId = cursor.getInt(cursor.getColumnIndex(KEY_IMAGE_ID));
                    imageName = cursor.getString(cursor
                            .getColumnIndex(KEY_IMAGE_NAME));
                    images.put(imageId, imageName);
                } while (cursor.moveToNext());
            } else {
                status = false;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return status;
    }

    /**
     * Adds one camera row for the item and returns true when the insert gives a positive row id. A
     * null blob returns false with no database work, and a null fileName is stored as NULL, as
     * insertItem does.
     */
    public boolean insertItemCameraThumbnail(long itemId, long sessionId, byte[] cameraThumbnailBlob,
                                             String fileName) {
        boolean status = false;
        long result = 0;
        if (cameraThumbnailBlob != null) {
            ContentValues values = new ContentValues();
            values.put(KEY_PHOTO_SESSION_ID, sessionId);
            values.put(KEY_PHOTO_ITEM_ID, itemId);
            // The size column is filled from the blob length so readers can get the byte count
            // without loading the blob.
            int thumbSize = cameraThumbnailBlob.length;
            values.put(KEY_PHOTO_THUMBNAIL, cameraThumbnailBlob);
            values.put(KEY_PHOTO_THUMBNAIL_SIZE, thumbSize);
            values.put(KEY_PHOTO_FILENAME, fileName);
            Log.i(logTag, "insertItemCameraThumbnail: " + itemId + sessionId);
            try {
                result = openWritableDb().insertOrThrow("camera",
                        null, values);
            } catch (SQLiteException e) {
                result = 0;
                Log.i(logTag, "ERR: insertItemCameraThumbnail:Failed ");
            } catch (NullPointerException e) {
                result = 0;
                Log.i(logTag, "ERR: insertItemCameraThumbnail:db null ");
            }
            if (result > 0) {
                status = true;
            }
        }
        return status;
    }

    /**
     * Appends item id to item name for every item of the session, in the chosen id order. The keys
     * are long and box to Long, so their type differs from the Integer keys of the image maps.
     * Returns false when the query fails or the session has no items.
     */
    public boolean loadItems(long sessionId, Map items, boolean descending) {
        boolean status = true;
        Cursor cursor = null;
        String order = (descending ? KEY_ITEM_ID + " DESC" : KEY_ITEM_ID + " ASC");
        String whereClause = KEY_ITEM_SESSION_ID + " = " + sessionId;

        try {
            cursor = openReadableDb().query(true, "items",
                    itemColumns, whereClause, null, null, null, order, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getItems");
        }
        if (status) {
            if ((cursor != null) && (cursor.getCount() > 0)) {
                long key = 0;
                String value = "";
                cursor.moveToFirst();
                do {
                    // Reset on every row so that a failed column read cannot carry the previous
                    // row's id or name into this entry.
                    key = 0;
                    value = "";
                    try {
                        key = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ITEM_ID));
                    } catch (IllegalArgumentException e) {
                        Log.i(logTag, "ERR: getItemName: Invalid Column Index");
                    }
                    try {
                        value = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM_NAME));
                    } catch (IllegalArgumentException e) {
                        Log.i(logTag, "ERR: getItemName: Invalid Column Index");
                    }
                    // Rows with a non-positive id or an empty name are left out of the map.
                    if ((key > 0) && (value.length() > 0)) {
                        items.put(key, value);
                    }
                } while (cursor.moveToNext());
            } else {
                status = false;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return status;
    }

    /**
     * Removes one session with everything under it: the image files, photo files and the rows of
     * the sessions, items, images and camera tables. A sessionId of 0 or less returns false at
     * once. The rows are deleted in that table order, each in its own try block, so a failure in
     * one table does not stop the deletes that follow.
     */
    public boolean deleteSession(Context context, long sessionId) {
        boolean sessionStatus = true;
        boolean itemStatus = true;
        boolean imageStatus = true;
        long sessions = 0;
        long items = 0;
        long images = 0;
        boolean returnValue = false;
        if (sessionId > 0) {
            Map imageMap = new LinkedHashMap();
            ArrayList photoPaths = new ArrayList();
            ArrayList itemIds = new ArrayList();
            Map itemMap = new LinkedHashMap();
            // File names are gathered before any row is deleted, because the paths come from those
            // rows. Photo file names are looked up for every item of the session, with or without
            // images.
            getSessionImageFilenames(sessionId, imageMap, itemIds);
            // Item ids come from loadItems rather than from itemIds, so items that have photos but
            // no images still get their photo files removed.
            loadItems(sessionId, itemMap, false);
            if (itemMap.size() > 0) {
                // The cast holds because loadItems keys the items by long id, which boxes to Long.
                for (Long entry : (Set<Long>) itemMap.keySet()) {
                    getItemPhotoFilenames(entry, photoPaths);
                }
            }
            if (imageMap.size() > 0) {
                StringBuilder fileNamePath = new StringBuilder();
                File fileNameFile = null;
                File tiffFileNameFile = null;
                File rawFileNameFile = null;
                boolean jpgDeleted, tiffDeleted, rawDeleted;
                // The Integer cast holds because getSessionImageFilenames stores int image ids as
                // keys.
                for (Integer key : (Set<Integer>) imageMap.keySet()) {
                    fileNamePath.setLength(0);
                    String value = (String) imageMap.get(key);
                    // The extension is cut at the last dot: "S1_A_3.jpg" becomes "S1_A_3", and
                    // from that name the .jpg path in the jpeg directory, the .tiff path in the
                    // tiff directory and the .csv path in the root directory are built. A name
                    // without a dot, or whose only dot is its first character, is used whole.
                    int dotOffset = value.lastIndexOf('.');
                    if (dotOffset > 0) {
                        value = value.substring(0, dotOffset);
                    }
                    fileNamePath.append(FileStructure.getJpegDirectory()).append(value).append(".jpg");
                    fileNameFile = new File(fileNamePath.toString());

                    fileNamePath.setLength(0);
                    fileNamePath.append(FileStructure.getTiffDirectory()).append(value).append(".tiff");
                    tiffFileNameFile = new File(fileNamePath.toString());

                    fileNamePath.setLength(0);
                    fileNamePath.append(FileStructure.getRootDirectory()).append(value).append(".csv");
                    rawFileNameFile = new File(fileNamePath.toString());

                    // Each delete result is only logged; a missing file does not stop the loop or
                    // change the method's result.
                    jpgDeleted = fileNameFile.delete();
                    tiffDeleted = tiffFileNameFile.delete();
                    rawDeleted = rawFileNameFile.delete();
                    Log.i("TAG", "deleteSession raw image deleted = " + rawDeleted);
                    Log.i("TAG", "deleteSession tiff image deleted = " + tiffDeleted);
                    Log.i("TAG", "deleteSession jpg image deleted = " + jpgDeleted);
                    Uri uri = Uri.fromFile(fileNameFile);
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    context.sendBroadcast(scanIntent);
                    Uri tiffUri = Uri.fromFile(tiffFileNameFile);
                    Intent tiffScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, tiffUri);
                    context.sendBroadcast(tiffScanIntent);
                    Uri rawUri = Uri.fromFile(rawFileNameFile);
                    Intent rawScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, rawUri);
                    context.sendBroadcast(rawScanIntent);
                }
            }
            if (photoPaths.size() > 0) {
                StringBuilder path = new StringBuilder();
                File imageFile = null;
                for (String photoPath : (ArrayList<String>) photoPaths) {
                    path.setLength(0);
                    // Photo file names are appended to the photos directory as stored, with no
                    // change to the extension.
                    path.append(FileStructure.getPhotosDirectory()).append(photoPath);
                    imageFile = new File(path.toString());
                    boolean deleted = imageFile.delete();
                    Log.i("TAG", "deleteSession photo deleted = " + deleted);
                    Uri uri = Uri.fromFile(imageFile);
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    context.sendBroadcast(scanIntent);
                }
            }
            // One clause serves the sessions, items, images and camera tables because all four
            // name their session column session_id. The id is quoted as text, and the INTEGER
            // affinity of the column makes '5' compare equal to 5.
            String whereClause = KEY_SESSION_ID + " = '" + sessionId + "'";
            try {
                sessions = openWritableDb().delete("sessions",
                        whereClause, null);
                if (sessions >= 0) {
                    sessionStatus = true;
                }
            } catch (SQLiteException e) {
                sessionStatus = false;
                Log.i(logTag, "ERR: deleteSession:Failed session delete");
            } catch (NullPointerException e) {
                sessionStatus = false;
                Log.i(logTag, "ERR: deleteSession:db null session delete");
            } finally {
                if (sessions >= 0) {
                    sessionStatus = true;
                }
            }
            try {
                items = openWritableDb()
                        .delete("items", whereClause, null);
                if (items > 0) {
                    itemStatus = true;
                }
            } catch (
                    SQLiteException e
                    ) {
                itemStatus = false;
                Log.i(logTag, "ERR: deleteSession:Failed item delete");
            } catch (
                    NullPointerException e
                    )

            {
                itemStatus = false;
                Log.i(logTag, "ERR: deleteSession:db null item delete");
            } finally

            {
                if (items > 0) {
                    itemStatus = true;
                }
            }
            try

            {
                images = openWritableDb().delete("images",
                        whereClause, null);
                if (images > 0) {
                    imageStatus = true;
                }
            } catch (
                    SQLiteException e
                    ) {
                imageStatus = false;
                Log.i(logTag, "ERR: deleteSession:Failed image delete");
            } catch (
                    NullPointerException e
                    )

            {
                imageStatus = false;
                Log.i(logTag, "ERR: deleteSession:db null image delete");
            } finally

            {
                if (images > 0) {
                    imageStatus = true;
                }
            }
            try {
                // The camera-row delete is not reflected in the return value; an error is only
                // logged.
                openWritableDb().delete("camera", whereClause, null);
            } catch (SQLiteException e) {
                Log.i(logTag, "ERR: deleteSession:Failed camera delete");
            }

            returnValue = (sessionStatus || itemStatus || imageStatus);
        }
        return returnValue;
    }

    /**
     * Removes one item's image files, its photo files, and its rows in the items and images
     * tables. An itemId of 0 or less returns false at once. Image names are loaded by session and
     * item, while photo names are loaded by item id alone.
     */
    public boolean deleteItem(Context context, long itemId, long sessionId) {
        boolean itemStatus = true;
        boolean imageStatus = true;
        long items = 0;
        long images = 0;
        boolean returnValue = false;
        if (itemId > 0) {
            Map imageMap = new LinkedHashMap();
            ArrayList photoPath = new ArrayList();
            loadImageFilenames(sessionId, itemId, imageMap);
            getItemPhotoFilenames(itemId, photoPath);
            // Each image's file name is reduced to its base name as in deleteSession, and the
            // .jpg, .tiff and .csv files are removed and announced to the media scanner.
            if (imageMap.size() > 0) {
                StringBuilder fileNamePath = new StringBuilder();
                File fileNameFile = null;
                File tiffFileNameFile = null;
                File rawFileNameFile = null;
                boolean jpgDeleted, tiffDeleted, rawDeleted;
                for (Integer key : (Set<Integer>) imageMap.keySet()) {
                    fileNamePath.setLength(0);
                    String value = (String) imageMap.get(key);
                    int dotOffset = value.lastIndexOf('.');
                    if (dotOffset > 0) {
                        value = value.substring(0, dotOffset);
                    }
                    fileNamePath.append(FileStructure.getJpegDirectory()).append(value).append(".jpg");
                    fileNameFile = new File(fileNamePath.toString());
                    fileNamePath.setLength(0);
                    fileNamePath.append(FileStructure.getTiffDirectory()).append(value).append(".tiff");
                    tiffFileNameFile = new File(fileNamePath.toString());
                    fileNamePath.setLength(0);
                    fileNamePath.append(FileStructure.getRootDirectory()).append(value).append(".csv");
                    rawFileNameFile = new File(fileNamePath.toString());

                    jpgDeleted = fileNameFile.delete();
                    tiffDeleted = tiffFileNameFile.delete();
                    rawDeleted = rawFileNameFile.delete();
                    Log.i("TAG", "deleteItem raw image deleted = " + rawDeleted);
                    Log.i("TAG", "deleteItem tiff image deleted = " + tiffDeleted);
                    Log.i("TAG", "deleteItem jpg image deleted = " + jpgDeleted);
                    Uri uri = Uri.fromFile(fileNameFile);
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    context.sendBroadcast(scanIntent);
                    Uri tiffUri = Uri.fromFile(tiffFileNameFile);
                    Intent tiffScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, tiffUri);
                    context.sendBroadcast(tiffScanIntent);
                    Uri rawUri = Uri.fromFile(rawFileNameFile);
                    Intent rawScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, rawUri);
                    context.sendBroadcast(rawScanIntent);
                }
            }
            if (photoPath.size() > 0) {
                StringBuilder path = new StringBuilder();
                File imageFile = null;
                for (String photoName : (ArrayList<String>) photoPath) {
                    path.setLength(0);
                    path.append(FileStructure.getPhotosDirectory()).append(photoName);
                    imageFile = new File(path.toString());
                    boolean deleted = imageFile.delete();
                    Log.i("TAG", "deleteItem photo deleted = " + deleted);
                    Uri uri = Uri.fromFile(imageFile);
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    context.sendBroadcast(scanIntent);
                }
            }
            // One clause serves both tables because items and images both name their columns
            // session_id and item_id.
            String whereClause = KEY_SESSION_ID + " = '" + sessionId + "'" + " AND "
                    + KEY_ITEM_ID + " = " + "'" + itemId + "'";
            try {
                items = openWritableDb().delete("items",
                        whereClause, null);
                if (items > 0) {
                    itemStatus = true;
                }
            } catch (SQLiteException e) {
                itemStatus = false;
                Log.i(logTag, "ERR: deleteItem:Failed item delete");
            } catch (NullPointerException e) {
                itemStatus = false;
                Log.i(logTag, "ERR: deleteItem:db null item delete");
            } finally {
                if (items > 0) {
                    itemStatus = true;
                }
            }
            try {
                images = openWritableDb().delete("images",
                        whereClause, null);
                if (images > 0) {
                    imageStatus = true;
                }
            } catch (SQLiteException e) {
                imageStatus = false;
                Log.i(logTag, "ERR: deleteItem:Failed image delete");
            } catch (NullPointerException e) {
                imageStatus = false;
                Log.i(logTag, "ERR: deleteItem:db null image delete");
            } finally {
                if (images > 0) {
                    imageStatus = true;
                }
            }
            returnValue = (itemStatus || imageStatus);
        }
        return returnValue;
    }

    /**
     * Removes the three files derived from the image's file name and then its images row, matched
     * by image id alone. An imageId of 0 or less returns false at once. When no file name is found
     * the files are skipped, but the row delete still runs.
     */
    public boolean deleteImage(Context context, long imageId, long itemId, long sessionId) {
        boolean status = true;
        long deleteReturn = 0;
        boolean returnValue = false;
        if (imageId > 0) {
            // getImageFilename returns null when no row has this id or the row has no file name;
            // then there are no files to remove. The float cast is exact only for ids up to
            // 16,777,216.
            String imageName = getImageFilename((float) imageId);
            if (imageName != null) {
                // A dot at position 0 is not treated as an extension, so a name like ".x" keeps
                // its dot.
                int dotLoc = imageName.lastIndexOf('.');
                if (dotLoc > 0) {
                    imageName = imageName.substring(0, dotLoc);
                }
                String fileNamePath = FileStructure.getJpegDirectory() + imageName + ".jpg";
                String tiffFileNamePath = FileStructure.getTiffDirectory() + imageName + ".tiff";
                String rawFileNamePath = FileStructure.getRootDirectory() + imageName + ".csv";
                File fileNameFile = new File(fileNamePath);
                File tiffFileNameFile = new File(tiffFileNamePath);
                File rawFileNameFile = new File(rawFileNamePath);
                boolean jpgDeleted = fileNameFile.delete();
                boolean tiffDeleted = tiffFileNameFile.delete();
                boolean rawDeleted = rawFileNameFile.delete();

                Uri uri = Uri.fromFile(fileNameFile);
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                context.sendBroadcast(scanIntent);
                Uri tiffUri = Uri.fromFile(tiffFileNameFile);
                Intent tiffScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, tiffUri);
                context.sendBroadcast(tiffScanIntent);
                Uri rawUri = Uri.fromFile(rawFileNameFile);
                Intent rawScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, rawUri);
                context.sendBroadcast(rawScanIntent);
            }

            // Only image_id is matched; it is the primary key, so at most one row goes.
            String whereClause =
                    KEY_IMAGE_ID + " = '" + imageId + "'";

            try {
                deleteReturn = openWritableDb().delete("images",
                        whereClause, null);
                if (deleteReturn > 0) {
                    status = true;
                }
            } catch (
                    SQLiteException e
                    ) {
                status = false;
                Log.i(logTag, "ERR: deleteImage:Failed ");
            } catch (
                    NullPointerException e
                    ) {
                status = false;
                Log.i(logTag, "ERR: deleteImage:db null ");
            } finally {
                if (deleteReturn > 0) {
                    status = true;
                }
            }
            returnValue = status;
        }
        return returnValue;
    }

    /**
     * Appends session id (as Long) to name for every session, in the chosen id order; returns
     * false when the query fails or the table is empty.
     */
    public boolean loadSessions(Map sessions, boolean descending) {
        boolean status = true;
        Cursor cursor = null;
        String order = (descending ? KEY_SESSION_ID + " DESC" : KEY_SESSION_ID + " ASC");
        try {
            cursor = openReadableDb().query(true, "sessions",
                    sessionColumns, null, null, null, null, order,
                    null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getSessions");
        }
        if (status) {
            if ((cursor != null) && (cursor.getCount() > 0)) {
                long sessionId;
                String sessionName;
                cursor.moveToFirst();
                do {
                    sessionId = cursor
                            .getLong(cursor.getColumnIndex(KEY_SESSION_ID));
                    sessionName = cursor.getString(cursor
                            .getColumnIndex(KEY_SESSION_NAME));
                    sessions.put(sessionId, sessionName);
                } while (cursor.moveToNext());
            } else {
                status = false;
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return status;
    }

    /**
     * Reads the item counter without advancing it; incrementItemIndex advances it.
     */
    public long getNextItemIndex() {
        return getNextIndex(KEY_INDEX_ITEM);
    }

    /**
     * Counts the images with this session id and item id by building a cursor over the full rows
     * and taking its row count; 0 means none or a failed query.
     */
    public long getNumberOfImages(long sessionId, long itemId) {
        long result = 0;
        Cursor c = null;
        boolean status = true;
        String whereClause = KEY_IMAGE_SESSION_ID + " = " + sessionId
                + " AND " + KEY_IMAGE_ITEM_ID + " = " + itemId;
        try {
            c = openReadableDb().query(true, "images",
                    imageColumns, whereClause, null, null, null,
                    null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getNumberOfImages");
        }
        if (status) {
            result = c.getCount();
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Joins the three parts with underscores, so ("S1", "A", "3") gives "S1_A_3".
     */
    public String buildBaseName(String sessionName, String itemName,
                                String imageName) {
        return sessionName + "_" + itemName + "_" + imageName;
    }

    /**
     * True only when one session has this id; session_id is the primary key, so the count is 0 or
     * 1.
     */
    public boolean hasSessionId(long sessionId) {
        Cursor c = null;
        boolean status = true;
        boolean returnValue = false;
        String whereClause = KEY_SESSION_ID + " = " + sessionId;

        try {
            c = openReadableDb().query(true, "sessions",
                    sessionColumns, whereClause, null, null, null,
                    null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: isSession(long)");
        }
        if (status) {
            if (c != null) {
                returnValue = (c.getCount() == 1);
            }
        }
        if (c != null) {
            c.close();
        }

        return returnValue;
    }

    /**
     * Exact, case-sensitive match on the bound name; UNIQUE(name) keeps the count at 0 or 1.
     */
    public boolean hasSessionName(String sessionName) {
        Cursor c = null;
        boolean status = true;
        boolean returnValue = false;
        String whereClause = KEY_SESSION_NAME + " = ?";
        try {
            c = openReadableDb().query(true, "sessions",
                    sessionColumns, whereClause, new String[]{String.valueOf(sessionName)}, null, null,
                    null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: isSession(string)");
        }
        if (status) {
            if (c != null) {
                returnValue = (c.getCount() == 1);
            }
        }
        if (c != null) {
            c.close();
        }
        return returnValue;
    }

    /**
     * Same test as getItemId but returns whether the item exists instead of its id.
     */
    public boolean hasItemByName(String item, long sessionId) {
        String whereClause;
        Cursor c = null;
        boolean status = true;
        boolean returnValue = false;
        whereClause = KEY_ITEM_NAME + " = ? AND "
                + KEY_ITEM_SESSION_ID + " = " + sessionId;
        try {
            c = openReadableDb().query(true, "items",
                    itemColumns, whereClause, new String[]{String.valueOf(item)}, null, null,
                    null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: isItem(string,long)");
        }
        if (status) {
            if (c != null) {
                returnValue = (c.getCount() == 1);
                c.close();
            }
        }
        return returnValue;
    }

    /**
     * Reads the image counter without advancing it; incrementImageIndex advances it.
     */
    public long getNextImageIndex() {
        return getNextIndex(KEY_INDEX_IMAGE);
    }

    /**
     * Returns the name of the item matching both ids, or an empty string when there is no single
     * match or the query fails; a NULL name is returned as null.
     */
    public String getItemName(long sessionId, long itemId) {
        String result;
        Cursor c = null;
        String whereClause = KEY_ITEM_SESSION_ID + " = "
                + sessionId + " AND " + KEY_ITEM_ID + " = " + itemId;
        boolean status = true;
        result = "";
        try {
            c = openReadableDb().query(true, "items",
                    itemColumns, whereClause, null, null, null,
                    null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getItemName");
        }
        if (status) {
            if (c.getCount() == 1) {
                if (c.moveToFirst()) {
                    int nameIndex = -1;
                    try {
                        nameIndex = c.getColumnIndexOrThrow(KEY_ITEM_NAME);
                    } catch (IllegalArgumentException e) {
                        status = false;
                        Log.i(logTag, "ERR: getItemName: Invalid Column Index");
                    }
                    if (nameIndex >= 0) {
                        try {
                            result = c.getString(nameIndex);
                        } catch (SQLiteException e) {
                            status = false;
                            Log.i(logTag, "ERR: getItemName: Failed returning column data.");
                        }
                    }
                }
            } else {
                status = false;
            }
            if (c != null) {
                c.close();
            }
        } else {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * ("S1", "A", "3") gives "S1_A_3.jpg"; the delete methods strip the ".jpg" again to find the
     * matching .tiff and .csv files.
     */
    public String buildJpgFileName(String session, String item, String image) {
        return session + "_" + item + "_" + image + ".jpg";
    }

    /**
     * True only when a row with this image_id exists; being the primary key, it matches at most
     * once.
     */
    public boolean hasImage(long imageId) {
        String whereClause;
        Cursor c = null;
        boolean status = true;
        boolean returnValue = false;
        whereClause = KEY_IMAGE_ID + " = " + imageId;
        try {
            c = openReadableDb().query(true, "images",
                    imageColumns, whereClause, null, null, null,
                    null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: isImage");
        }
        if (status) {
            if (c != null) {
                returnValue = (c.getCount() == 1);
                c.close();
            }
        }
        return returnValue;
    }

    /**
     * Counts the images of one item in one session whose flag equals 1. The quoted '1' and the
     * quoted ids compare as numbers because of the columns' INTEGER affinity.
     */
    public int getSuspiciousImageCount(long sessionId, long itemId) {
        int result = 0;
        Cursor c = null;
        boolean status = true;
        String whereClause = KEY_IMAGE_SESSION_ID + " = '"
                + sessionId + "' AND " + KEY_IMAGE_ITEM_ID + " = '" + itemId
                + "'" + " AND " + KEY_IMAGE_SUSPICIOUS + " = '1'";
        try {
            c = openReadableDb().query(true,
                    "images", suspiciousColumns, whereClause,
                    null, null, null, null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getNumberOfSuspiciousImages (session/item)");
        }
        if (status) {
            if (c != null) {
                result = c.getCount();
            }
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Advances the session counter and returns its new value; see setNextIndex for the 0 and -1
     * results.
     */
    public long incrementSessionIndex() {
        return setNextIndex(KEY_INDEX_SESSION);
    }

    /**
     * Same count as getItemCount, returned as long.
     */
    public long getNumberOfItems(long sessionId) {
        long result = 0;
        Cursor c = null;
        boolean status = true;
        String whereClause = KEY_ITEM_SESSION_ID + " = " + sessionId;
        try {
            c = openReadableDb().query(true, "items",
                    itemColumns, whereClause, null, null,
                    null, null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getNumberOfItems");
        }
        if (status) {
            result = c.getCount();
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * ("S1", "A", "3") gives "S1_A_3.tiff", the same base name as buildJpgFileName with a
     * different extension.
     */
    public String buildTiffFileName(String session, String item, String image) {
        return session + "_" + item + "_" + image + ".tiff";
    }

    /**
     * Advances the item counter and returns its new value.
     */
    public long incrementItemIndex() {
        return setNextIndex(KEY_INDEX_ITEM);
    }

    /**
     * Returns the session's name, or an empty string when no single row has this id or the query
     * fails; a NULL name is returned as null.
     */
    public String getSessionName(long sessionId) {
        String result;
        Cursor c = null;
        String whereClause = KEY_SESSION_ID + " = " + sessionId;
        boolean status = true;
        result = "";
        try {
            c = openReadableDb().query(true, "sessions",
                    sessionColumns, whereClause, null, null, null,
                    null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getSessionName");
        }
        if (status) {
            if (c.getCount() == 1) {
                if (c.moveToFirst()) {
                    int nameIndex = -1;
                    try {
                        nameIndex = c.getColumnIndexOrThrow(KEY_SESSION_NAME);
                    } catch (IllegalArgumentException e) {
                        status = false;
                        Log.i(logTag, "ERR: getSessionName: Invalid Column Index");
                    }
                    if (nameIndex >= 0) {
                        try {
                            result = c.getString(nameIndex);
                        } catch (SQLiteException e) {
                            status = false;
                            Log.i(logTag, "ERR: getSessionName: Failed returning column data.");
                        }
                    }
                }
            } else {
                status = false;
            }
            if (c != null) {
                c.close();
            }
        } else {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Counts images by item id alone; item ids come from an AUTOINCREMENT key, so they already
     * identify one item in one session.
     */
    public int getImageCount(long itemId) {
        int result = 0;
        int status = 1;
        Cursor cursor = null;
        String whereClause = KEY_IMAGE_ITEM_ID + " = " + itemId;
        try {
            cursor = openReadableDb().query(true, "images",
                    imageColumns, whereClause, null, null, null,
                    null, null);
        } catch (SQLiteException e) {
            status = 0;
            Log.i(logTag, "ERR: getImageCount");
        }
        if (status != 0) {
            if (cursor != null) {
                result = cursor.getCount();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Advances the image counter and returns its new value.
     */
    public long incrementImageIndex() {
        return setNextIndex(KEY_INDEX_IMAGE);
    }

    /**
     * Counts the session's items by taking the row count of a cursor over them; 0 for no items or
     * a failed query.
     */
    public int getItemCount(long sessionId) {
        int result = 0;
        int status = 1;
        Cursor cursor = null;
        String whereClause = KEY_ITEM_SESSION_ID + " = " + sessionId;
        try {
            cursor = openReadableDb().query(true, "items",
                    itemColumns, whereClause, null, null, null, null,
                    null);
        } catch (SQLiteException e) {
            status = 0;
            Log.i(logTag, "ERR: getItemCount");
        }
        if (status != 0) {
            if (cursor != null) {
                result = cursor.getCount();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Sets the item counter back to 1; returns false if the counter row has not been created yet.
     */
    public boolean resetItemIndex() {
        return resetIndex(KEY_INDEX_ITEM);
    }

    /**
     * Returns the image's name (not its file name), or an empty string when no single row matches.
     */
    public String getImageName(long imageId) {
        String result = new String();
        int status = 1;
        Cursor cursor = null;
        String whereClause = KEY_IMAGE_ID + " = " + imageId;
        try {
            cursor = openReadableDb().query(true, "images",
                    imageColumns, whereClause, null, null, null,
                    KEY_IMAGE_ID + " ASC", null);
        } catch (SQLiteException e) {
            status = 0;
            Log.i(logTag, "ERR: getImageName");
        }
        // is this a single image
        if ((status != 0) && (cursor.getCount() == 1)) {
            // yes go get the name
            cursor.moveToFirst();
            do {
                result = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_NAME));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Sets the image counter back to 1; returns false if the counter row has not been created yet.
     */
    public boolean resetImageIndex() {
        return resetIndex(KEY_INDEX_IMAGE);
    }

    /**
     * Returns the largest session ROWID, which is the session_id, or 0 for an empty table. Because
     * of AUTOINCREMENT, after the newest session is deleted this is lower than the id the next
     * insert will get.
     */
    public long getLastSessionRowId() {
        long result = 0;
        Cursor c = null;
        try {
            // Obtains the last added row id
            c = openReadableDb().rawQuery("SELECT ROWID from "
                    + "sessions" + " order by ROWID DESC limit 1", null);
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getLong(0);
                }
                c.close();
            }
        } catch (SQLException sqlEx) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Returns the image's date text, or null when no single row matches or no date was stored;
     * insertImage writes a date only when the column exists.
     */
    public String getImageDate(long imageId) {
        String result = null;
        Cursor c = null;
        boolean status = true;
        String whereClause =
                KEY_IMAGE_ID + " = " + imageId;
        try {
            c = openReadableDb().query(true,
                    "images", imageColumns, whereClause,
                    null, null, null, null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getImageDate");
        }
        if (status) {
            if (c.getCount() == 1) {
                c.moveToFirst();
                result = c.getString(c.getColumnIndex(KEY_IMAGE_DATE));
            }
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Returns the image's time text, or null under the same conditions as getImageDate.
     */
    public String getImageTime(long imageId) {
        String result = null;
        Cursor c = null;
        boolean status = true;
        String whereClause =
                KEY_IMAGE_ID + " = " + imageId;
        try {
            c = openReadableDb().query(true,
                    "images", imageColumns, whereClause,
                    null, null, null, null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getImageTime");
        }
        if (status) {
            if (c.getCount() == 1) {
                c.moveToFirst();
                result = c.getString(c.getColumnIndex(KEY_IMAGE_TIME));
            }
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Returns the session's date text, or null when no single row has this id or the column is
     * NULL.
     */
    public String getSessionDate(long sessionId) {
        String result = null;
        Cursor c = null;
        boolean status = true;
        String whereClause = KEY_SESSION_ID + " = " + sessionId;

        try {
            c = openReadableDb().query(true, "sessions",
                    sessionColumns, whereClause, null, null, null,
                    null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getSessionDate");
        }
        if (status) {
            if (c.getCount() == 1) {
                c.moveToFirst();
                try {
                    result = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_DATE));
                } catch (IllegalArgumentException e) {
                    status = false;
                    Log.i(logTag, "ERR: getSessionDate: Invalid Column Index");
                }
            }
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Returns the session's time text, or null under the same conditions as getSessionDate.
     */
    public String getSessionTime(long sessionId) {
        String result = null;
        Cursor c = null;
        boolean status = true;
        String whereClause = KEY_SESSION_ID + " = " + sessionId;
        try {
            c = openReadableDb().query(true, "sessions",
                    sessionColumns, whereClause, null, null, null,
                    null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getSessionTime");
        }
        if (status) {
            if (c.getCount() == 1) {
                c.moveToFirst();
                try {
                    result = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_TIME));
                } catch (IllegalArgumentException e) {
                    status = false;
                    Log.i(logTag, "ERR: getSessionTime: Invalid Column Index");
                }
            }
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Returns the thumbnail blob stored with the image, or null when there is no such image or it
     * has no thumbnail.
     */
    public byte[] getThumbnailImage(long imageId) {
        byte[] result = null;
        Cursor c = null;
        boolean status = true;
        String whereClause =
                KEY_IMAGE_ID + " = " + imageId;
        try {
            c = openReadableDb().query(true,
                    "images", imageColumns, whereClause,
                    null, null, null, null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "Error: getThumbnailImage");
        }
        if (status) {
            if ((c != null) && (c.getCount() > 0)) {
                c.moveToFirst();
                do {
                    try {
                        result = c.getBlob(c
                                .getColumnIndexOrThrow(KEY_IMAGE_THUMBNAIL));
                    } catch (IllegalArgumentException e) {
                        status = false;
                        Log.i(logTag, "ERR: getThumbnailImage: Invalid Column Index");
                    }
                } while (c.moveToNext());
            }
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Counts the images in the whole session whose flag equals 1, across all of its items.
     */
    public int getSuspiciousCountForSession(long sessionId) {
        int result = 0;
        Cursor c = null;
        boolean status = true;
        String whereClause = KEY_IMAGE_SESSION_ID + " = '"
                + sessionId + "' AND " + KEY_IMAGE_SUSPICIOUS + " = '1'";
        try {
            c = openReadableDb().query(true,
                    "images", suspiciousColumns,
                    whereClause, null, null, null, null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getNumberOfSuspiciousImages (session)");
        }
        if (status) {
            if (c != null) {
                result = c.getCount();
            }
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * True only when one image has this id and its flag is exactly 1; a missing image or a failed
     * query gives false.
     */
    public boolean isImageSuspicious(long imageId) {
        boolean result = false;
        Cursor c = null;
        boolean status = true;
        String whereClause = KEY_IMAGE_ID + " = '"
                + imageId + "'";
        try {
            c = openReadableDb().query(true,
                    "images", suspiciousColumns,
                    whereClause, null, null, null, null, null);
        } catch (SQLiteException e) {
            status = false;
            Log.i(logTag, "ERR: getImageSuspicious");
        }
        if (status) {
            if (c != null) {
                if (c.getCount() == 1) {
                    c.moveToFirst();
                    result = (c.getInt(c
                            .getColumnIndex(KEY_IMAGE_SUSPICIOUS)) == 1);
                }
            }
        }
        if (c != null) {
            c.close();
        }
        return result;
    }
}
