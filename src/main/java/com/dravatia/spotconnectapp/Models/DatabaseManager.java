/*
 * Builds and evolves the app's SQLite schema through Android's SQLiteOpenHelper, using the names
 * from DB, and offers logging and string-formatting helpers. For a new database, onCreate runs the
 * CREATE TABLE methods in an order where each table named in a REFERENCES clause is created before
 * the tables that point at it. It then calls onUpgrade from version 0, so the same ALTER TABLE
 * migrations add the later columns. For an existing database the helper calls onUpgrade with the
 * stored version, and the switch falls through from that version's case to the last migration.
 * onOpen turns on SQLite foreign keys for writable connections, and the ON DELETE CASCADE clauses
 * rely on that.
 */
package com.dravatia.spotconnectapp.Models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * getReadableDatabase and getWritableDatabase, inherited from SQLiteOpenHelper, open the named
 * file and call onCreate or onUpgrade first when the stored version requires it.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseManager";

    /**
     * The helper stores this number in the database file, and raising it makes the next open call
     * onUpgrade with the stored value; each bump needs a matching case and migration in onUpgrade.
     */
    public static final int DATABASE_VERSION = 4; //increment for database changes


    /**
     * The null CursorFactory selects SQLite's default cursors.
     */
    public DatabaseManager(Context context, String databasename) {
        super(context, databasename, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e(TAG, "OnCreate");
        _createCountriesTables(db);
        _createWirelessCarrierTable(db);
        _createUserTable(db);
        _createDeviceTable(db);
        _createContactTable(db);
        _createAddressTable(db);
        _createGroupTable(db);
        _createGroupContactTable(db);
        _createDeviceGroupTable(db);
        _createPredefinedMessageTable(db);
        _createPredefinedMessageDeviceTable(db);
        _createFavoritesTable(db);
        _createHistoryTable(db);
        _createTrackSesssionTable(db);
        _createTrackMessageTable(db);
        // Passing oldVersion 0 runs every migration, so a fresh database ends with the same
        // columns as an upgraded one. The CREATE statements leave out the columns the migrations
        // add, and listing them there as well would make the ALTER TABLE fail with a duplicate
        // column.
        onUpgrade(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "onUpgrade " + oldVersion + " " + newVersion);
        // The cases have no break. A database at version 2 runs migrationThree and then
        // migrationFour, 0 or 1 runs all three, and 3 runs only migrationFour. newVersion is only
        // logged, and an oldVersion outside 0..3 matches no case.
        switch (oldVersion) {
            case 0:
            case 1:
                _migrationTwo(db);
            case 2:
                _migrationThree(db);
            case 3:
                _migrationFour(db);
        }
    }

    //________________________________________________________________________________________

    /*
        Upgrade Migrations
     */
    private void _migrationTwo(SQLiteDatabase db) {
        // Version 2 adds the Facebook and Twitter columns to history.
        _addSocialDestinationsToHistoryTable(db);
    }

    private void _migrationThree(SQLiteDatabase db) {
        _addUserMapZoomLevel(db);
    }

    private void _migrationFour(SQLiteDatabase db) {
        _addUserMapDisplayType(db);
    }


    //________________________________________________________________________________________

    /*
        Table Creation Methods
     */
    private void _createWirelessCarrierTable(SQLiteDatabase db) {
        // pk is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases SQLite's rowid and
        // explicit ids can be inserted.
        String createTable = "CREATE TABLE " + DB.CARRIER_TABLE + "("
                + DB.PRIMARY_KEY + " INTEGER UNIQUE PRIMARY KEY, "
                + DB.CARRIER_NAME + " TEXT NOT NULL, "
                + DB.CARRIER_COUNTRY_CODE + " TEXT, "
                + DB.CARRIER_SMS_DOMAIN + " TEXT"
                + ")";
        db.execSQL(createTable);
    }

    private void _createCountriesTables(SQLiteDatabase db) {
        // With AUTOINCREMENT, SQLite never reuses a pk, even after the highest row is deleted.
        String createTable = "CREATE TABLE " + DB.COUNTRY_CODE_TABLE + "("
                + DB.PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DB.COUNTRY_CODE_CODE + " TEXT UNIQUE NOT NULL, "
                + DB.COUNTRY_CODE_SHORT + " TEXT, "
                + DB.COUNTRY_CODE_NAME + " TEXT NOT NULL, "
                + DB.COUNTRY_CODE_TRUNK + " INTEGER NOT NULL"
                + ")";
        db.execSQL(createTable);
    }

    private void _createUserTable(SQLiteDatabase db) {
        // Zoom level and map display type are left out here because onCreate's call to onUpgrade
        // adds them through migrations three and four.
        String createTable = "CREATE TABLE " + DB.USER_TABLE + "("
                + DB.PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DB.USER_USERNAME + " TEXT UNIQUE NOT NULL COLLATE NOCASE, "
                + DB.USER_PASSWORD + " TEXT NOT NULL, "
                + DB.USER_HISTORY_ALERT + " SMALLINT, "
                + DB.USER_EMAIL + " TEXT, "
                + DB.USER_FIRSTNAME + " TEXT, "
                + DB.USER_LASTNAME + " TEXT, "
                + DB.USER_COUNTRY + " TEXT, "
                + DB.USER_TIMEZONE + " TEXT, "
                + DB.USER_LANGUAGE + " TEXT, "
                + DB.USER_BUSINESS_REGION + " TEXT, "
                + DB.USER_BUSINESS_UNIT + " TEXT, "
                + DB.USER_TILES_AUTHORIZED + " SMALLINT, "
                + DB.USER_LAST_SYNC + " DATETIME, "
                + DB.USER_GPS_FORMAT + " INTEGER, "
                + DB.USER_LAST_DEVICE + " INTEGER DEFAULT " + DB.NO_COLUMN
                + ");";
        db.execSQL(createTable);
    }

    private void _addUserMapZoomLevel(SQLiteDatabase db) {
        // SQLite fills existing rows with the DEFAULT, so upgraded users read zoom 14.0 until it
        // is changed; running this a second time fails because the column already exists.
        String migration = "ALTER TABLE " + DB.USER_TABLE + " ADD COLUMN " + DB.USER_MAP_ZOOM_LEVEL + " REAL DEFAULT 14.0;";
        db.execSQL(migration);
    }

    private void _addUserMapDisplayType(SQLiteDatabase db) {
        // Existing and new user rows get map type 1 unless an insert or update sets another value.
        String migration = "ALTER TABLE " + DB.USER_TABLE + " ADD COLUMN " + DB.USER_MAP_DISPLAY_TYPE + " INTEGER DEFAULT 1;";
        db.execSQL(migration);
    }

    private void _createDeviceTable(SQLiteDatabase db) {
        // Besides cascading from users, deleting a device in turn cascades to its history,
        // track_session, device_contact_groups and device_pdm rows.
        String createTable = "CREATE TABLE " + DB.DEVICE_TABLE + "("
                + DB.PRIMARY_KEY + " INTEGER UNIQUE PRIMARY KEY, "
                + DB.DEVICE_USER_PK + " INTEGER REFERENCES " + DB.USER_TABLE + "(" + DB.PRIMARY_KEY + ") ON DELETE CASCADE, "
                + DB.DEVICE_NAME + " TEXT, "
                + DB.DEVICE_PROFILE + " TEXT, "
                + DB.DEVICE_TYPE + " TEXT,"
                + DB.DEVICE_TRACKING_ENABLED + " SMALLINT, "
                + DB.DEVICE_FREEFORM_TEXT_ENABLED + " SMALLINT, "
                + DB.DEVICE_ASSIST_MODE + " INTEGER, "
                + DB.DEVICE_FACEBOOK_ENABLED + " SMALLINT, "
                + DB.DEVICE_TWITTER_ENABLED + " SMALLINT, "
                + DB.DEVICE_SOCIAL_URL + " TEXT, "
                + DB.DEVICE_FFT_TEXT + " TEXT, "
                + DB.DEVICE_FFT_MODE + " INTEGER, "
                + DB.DEVICE_FFT_TIME + " DATETIME, "
                + DB.DEVICE_REFERENCE_LATITUDE + " TEXT, "
                + DB.DEVICE_REFERENCE_LONGITUDE + " TEXT"
                + ");";
        db.execSQL(createTable);
    }

    private void _createContactTable(SQLiteDatabase db) {
        // Contacts cascade from users, and addresses cascade from contacts, so deleting a user
        // removes both.
        String createtable = "CREATE TABLE " + DB.CONTACT_TABLE + "("
                + DB.PRIMARY_KEY + " INTEGER UNIQUE PRIMARY KEY, "
                + DB.CONTACT_USER_PK + " INTEGER REFERENCES " + DB.USER_TABLE + "(" + DB.PRIMARY_KEY + ") ON DELETE CASCADE, "
                + DB.CONTACT_FIRST_NAME + " TEXT, "
                + DB.CONTACT_LAST_NAME + " TEXT" + ");";
        db.execSQL(createtable);

    }

    private void _createAddressTable(SQLiteDatabase db) {
        // trunk defaults to NO_COLUMN (-1), and carrier_id is not checked against the carriers
        // table.
        String createTable = "CREATE TABLE " + DB.ADDRESS_TABLE + "("
                + DB.PRIMARY_KEY + " INTEGER UNIQUE PRIMARY KEY, "
                + DB.ADDRESS_CONTACT_PK + " INTEGER REFERENCES " + DB.CONTACT_TABLE + "(" + DB.PRIMARY_KEY + ") ON DELETE CASCADE, "
                + DB.ADDRESS_EMAIL + " TEXT, "
                + DB.ADDRESS_PHONE_NUMBER + " TEXT, "
                + DB.ADDRESS_TRUNK_PREFIX + " INTEGER DEFAULT " + DB.NO_COLUMN + ", "
                + DB.ADDRESS_CARRIER_NAME + " TEXT, "
                + DB.ADDRESS_LABEL + " TEXT, "
                + DB.ADDRESS_TEXT + " TEXT, "
                + DB.ADDRESS_TYPE + " INTEGER, "
                + DB.ADDRESS_CARRIER_PK + " INTEGER"
                + ");";
        db.execSQL(createTable);
    }

    private void _createGroupTable(SQLiteDatabase db) {
        String createTable = "CREATE TABLE " + DB.GROUP_TABLE + "("
                + DB.PRIMARY_KEY + " INTEGER UNIQUE PRIMARY KEY, "
                + DB.GROUP_NAME + " TEXT, "
                + DB.GROUP_USER_PK + " INTEGER REFERENCES " + DB.USER_TABLE + "(" + DB.PRIMARY_KEY + ") ON DELETE CASCADE" + ");";
        db.execSQL(createTable);
    }

    private void _createGroupContactTable(SQLiteDatabase db) {
        // Join rows disappear when either their group or their address is deleted.
        String createTable = "CREATE TABLE " + DB.GROUP_CONTACT_TABLE + "("
                + DB.PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DB.GROUP_CONTACT_GROUP_PK + " INTEGER REFERENCES " + DB.GROUP_TABLE + "(" + DB.PRIMARY_KEY + ") ON DELETE CASCADE, "
                + DB.GROUP_CONTACT_ADDRESS_PK + " INTEGER REFERENCES " + DB.ADDRESS_TABLE + "(" + DB.PRIMARY_KEY + ") ON DELETE CASCADE" + ");";
        db.execSQL(createTable);
    }

    private void _createDeviceGroupTable(SQLiteDatabase db) {
        // Each row links one group to one device plus an integer d_index. There is no UNIQUE
        // constraint on the pair, so the same link can be inserted more than once.
        String createTable = "CREATE TABLE " + DB.DEVICE_GROUP_TABLE + "("
                + DB.PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DB.DEVICE_GROUP_GROUP_PK + " INTEGER REFERENCES " + DB.GROUP_TABLE + "(" + DB.PRIMARY_KEY + ") ON DELETE CASCADE, "
                + DB.DEVICE_GROUP_DEVICE_PK + " INTEGER REFERENCES " + DB.DEVICE_TABLE + "(" + DB.PRIMARY_KEY + ") ON DELETE CASCADE, "
                + DB.DEVICE_GROUP_INDEX + " INTEGER"
                + ");";
        db.execSQL(createTable);
    }

    private void _createPredefinedMessageTable(SQLiteDatabase db) {
        String createTable = "CREATE TABLE " + DB.PREDEFIEND_MESSAGE_TABLE + "("
                + DB.PRIMARY_KEY + " INTEGER UNIQUE PRIMARY KEY, "
                + DB.PREDEFINED_MESSAGE_TEXT + " TEXT, "
                + DB.PREDEFINED_MESSAGE_USER_PK + " INTEGER REFERENCES " + DB.USER_TABLE + "(" + DB.PRIMARY_KEY + ") ON DELETE CASCADE" + ");";
        db.execSQL(createTable);
    }

    private void _createPredefinedMessageDeviceTable(SQLiteDatabase db) {
        // Same shape as device_contact_groups, linking predefined messages to devices; both sides
        // cascade on delete.
        String createTable = "CREATE TABLE " + DB.PREDEFINED_MESSAGE_DEVICE_TABLE + "("
                + DB.PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DB.PREDEFINED_MESSAGE_MESSAGE_PK + " INTEGER REFERENCES " + DB.PREDEFIEND_MESSAGE_TABLE + "(" + DB.PRIMARY_KEY + ") ON DELETE CASCADE, "
                + DB.PREDEFINED_MESSAGE_DEVICE_PK + " INTEGER REFERENCES " + DB.DEVICE_TABLE + "(" + DB.PRIMARY_KEY + ") ON DELETE CASCADE, "
                + DB.PREDEFINED_MESSAGE_DEVICE_INDEX + " INTEGER"
                + ");";
        db.execSQL(createTable);
    }

    private void _createFavoritesTable(SQLiteDatabase db) {
        String createTable = "CREATE TABLE " + DB.FAVORITES_TABLE + "("
                + DB.PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DB.FAVORITES_USER_PK + " INTEGER REFERENCES " + DB.USER_TABLE + "(" + DB.PRIMARY_KEY + ") ON DELETE CASCADE, "
                + DB.FAVORITES_TEXT + " TEXT" + ");";
        db.execSQL(createTable);
    }

    private void _createHistoryTable(SQLiteDatabase db) {
        // Created without the Facebook and Twitter columns; _addSocialDestinationsToHistoryTable
        // adds them during migration two.
        String createTable = "CREATE TABLE " + DB.HISTORY_TABLE + "("
                + DB.PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DB.HISTORY_DEVICE_PK + " INTEGER REFERENCES " + DB.DEVICE_TABLE + "(" + DB.PRIMARY_KEY + ") ON DELETE CASCADE, "
                + DB.HISTORY_VALID + " SMALLINT, "
                + DB.HISTORY_IS_ASSIST + " SMALLINT, "
                + DB.HISTORY_TIME + " DATETIME, "
                + DB.HISTORY_MODE + " INTEGER, "
                + DB.HISTORY_LATITUDE + " TEXT, "
                + DB.HISTORY_LONGITUDE + " TEXT, "
                + DB.HISTORY_GROUP_NAME + " TEXT, "
                + DB.HISTORY_TEXT + " TEXT"
                + ");";
        db.execSQL(createTable);

    }

    private void _addSocialDestinationsToHistoryTable(SQLiteDatabase db) {
        // SQLite's ALTER TABLE adds one column per statement, so the two columns need two execSQL
        // calls; existing rows get NULL in both.
        String migration = "ALTER TABLE " + DB.HISTORY_TABLE + " ADD COLUMN " + DB.HISTORY_SENT_TO_FACEBOOK + " SMALLINT;";
        db.execSQL(migration);
        migration = "ALTER TABLE " + DB.HISTORY_TABLE + " ADD COLUMN " + DB.HISTORY_SENT_TO_TWITTER + " SMALLINT;";
        db.execSQL(migration);
    }

    private void _createTrackSesssionTable(SQLiteDatabase db) {
        String createTable = "CREATE TABLE " + DB.TRACK_SESSION_TABLE + "("
                + DB.PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DB.TRACK_SESSION_DEVICE_PK + " INTEGER REFERENCES " + DB.DEVICE_TABLE + "(" + DB.PRIMARY_KEY + ") ON DELETE CASCADE, "
                + DB.TRACK_SESSION_START_TIME + " DATETIME, "
                + DB.TRACK_SESSION_END_TIME + " DATETIME"
                + ");";
        db.execSQL(createTable);
    }

    private void _createTrackMessageTable(SQLiteDatabase db) {
        // Messages cascade from track_session, which in turn cascades from devices.
        String createTable = "CREATE TABLE " + DB.TRACK_MESSAGE_TABLE + "("
                + DB.PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DB.TRACK_MESSAGE_SESSION_PK + " INTEGER REFERENCES " + DB.TRACK_SESSION_TABLE + "(" + DB.PRIMARY_KEY + ") ON DELETE CASCADE, "
                + DB.TRACK_MESSAGE_TIME + " DATETIMTE, "
                + DB.TRACK_MESSAGE_LATITUDE + " TEXT, "
                + DB.TRACK_MESSAGE_LONGITUDE + " TEXT"
                + ")";
        db.execSQL(createTable);
    }

    //________________________________________________________________________________________

    /*
        Utility Methods
     */

    public void logCursorRow(Cursor c) {
        // Logs the cursor's current row as "column: value  |  " pairs, then a dash rule as long as
        // that text. A row holding only pk 5 gives "pk: 5  |  \n", which has 11 characters, so 11
        // dashes follow. Values are read with getString, so the cursor must already be on a row.
        String row = "";
        String[] cols = c.getColumnNames();
        for (String colName : cols) {
            int index = c.getColumnIndex(colName);
            row += colName + ": " + c.getString(index) + "  |  ";
        }
        row += "\n";
        // The length is captured before the loop, so the dash count is fixed at the row text
        // length, newline included, rather than growing as dashes are appended.
        int length = row.length();
        for (int i = 0; i < length; i++) {
            row += "-";
        }
        Log.e(TAG, row);
    }

    public void logSchema() {
        // sqlite_master holds one row per table, index and trigger, including its SQL text, so
        // logging it shows the schema.
        String tableName = "sqlite_master";
        logTable(tableName);
    }

    public void logTable(String tablename) {
        Log.e(TAG, "--------------------------------------------------------");
        Log.e(TAG, tablename + "--------------------------------------------");
        Log.e(TAG, "-------------------------------------------------------");

        // The name is concatenated into the SQL, so it must be a real table name such as a DB
        // constant; an unknown name makes rawQuery throw.
        String query = "select * from " + tablename + ";";
        // Opening a writable database may run onCreate or onUpgrade before the query.
        Cursor c = this.getWritableDatabase().rawQuery(query, null);
        // moveToFirst returns false on an empty result, and then only the closing banner is
        // logged.
        if (c.moveToFirst()) {
            logCursorRow(c);
            while (c.moveToNext()) {
                logCursorRow(c);
            }

            Log.e(TAG, "--------------------------------------------------------");
            Log.e(TAG, "/" + tablename + "--------------------------------------");
            Log.e(TAG, "--------------------------------------------------------");
        } else {
            Log.e(TAG, "-----------------------------------------------------");
            Log.e(TAG, "/" + tablename + "-----------------------------------");
            Log.e(TAG, "-----------------------------------------------------");
        }
        c.close();

    }

    public void clearAllTableData() {
        // Listed tables lose all their rows. Countries, carriers, favorites, history and the track
        // tables are not listed, but their rows that reference a deleted user or device go through
        // the cascades when foreign keys are on.
        String[] tables = {
                DB.USER_TABLE,
                DB.DEVICE_TABLE,
                DB.ADDRESS_TABLE,
                DB.CONTACT_TABLE,
                DB.GROUP_TABLE,
                DB.DEVICE_GROUP_TABLE,
                DB.PREDEFIEND_MESSAGE_TABLE,
                DB.PREDEFINED_MESSAGE_DEVICE_TABLE,
                DB.GROUP_CONTACT_TABLE
        };

        SQLiteDatabase db = this.getReadableDatabase();
        for (String table : tables) {
            // A null where clause deletes every row of the table.
            db.delete(table, null, null);
        }

    }

    private static SimpleDateFormat dateTimeFormat() {
        // Creates a new SimpleDateFormat on each call because one instance is not thread-safe; it
        // formats and parses in the default time zone and locale.
        return new SimpleDateFormat(DATETIME_FORMAT, Locale.getDefault());
    }

    /**
     * The pattern matches the text that SQLite's datetime functions produce: 24-hour time,
     * seconds, and no zone.
     */
    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String formatDateTime(Date date) {
        return dateTimeFormat().format(date);
    }

    public static Date dateFromDateTimeString(String dateString) throws ParseException {
        // Throws ParseException when the start of the text does not match DATETIME_FORMAT.
        return dateTimeFormat().parse(dateString);
    }

    /**
     * Joins the ids with commas and no trailing comma, for example ["3", "7", "9"] gives "3,7,9";
     * an empty list gives "". Ids are added unquoted and unescaped, as the caller passes them.
     */
    public static String formatIdList(ArrayList<String> ids) {
        String output = "";
        int count = ids.size();
        for (int i = 0; i < count; i++) {
            String id = ids.get(i);
            output += id;
            if (i != count - 1) {
                output += ",";
            }
        }
        return output;
    }

    /**
     * Same joining for ints, with null treated like an empty array: {4, 2} gives "4,2", and both
     * null and {} give "".
     */
    public static String formatIntArray(int[] vals) {
        String out = "";
        if (vals != null) {
            int size = vals.length;
            // limit is the last index, the only position where the comma is skipped.
            int limit = size - 1;
            for (int i = 0; i < size; i++) {
                out += vals[i];
                if (i != limit) {
                    out += ",";
                }
            }
        }
        return out;
    }


}
