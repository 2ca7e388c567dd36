/*
 * Stores the user's favorite channels and stations in a local SQLite database and reads them back.
 * One shared DatabaseHelper owns the schema. It has a channels table that keeps every playback
 * field of a channel, and a stations table that keeps only ids; both tables have a fav_order
 * column. Saving is a toggle: a record already present by id is deleted, otherwise it is inserted
 * with a new order value. getChannels returns channels sorted by that order, and updateOrder
 * rewrites the order from list positions after the user reorders them.
 */
package com.torvotia.radyo.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torvotia.radyo.models.Channel;
import com.torvotia.radyo.models.Station;
import com.torvotia.radyo.vendor.radio.RadioLog;

import java.util.ArrayList;

public class FavoritesDbAdapter {

    /**
     * Points at the process-wide helper from getInstance, so every adapter instance reads and
     * writes the same database.
     */
    private DatabaseHelper helper;

    public FavoritesDbAdapter(Context context) {
        // Only the context passed on the first getInstance call is kept by the helper; contexts
        // given by later adapters are ignored.
        helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Primary key constraint id
     * Case update
     * + If similar record found on database, remove
     * + If not found a similar record, insert new
     *
     * @param channel FavoriteChannel
     * @return rowId of the inserted row, or the number of removed rows
     */
    public long saveChannel(Channel channel) {
        // hasChannel matches by id alone, so a saved channel whose title or URLs have since
        // changed is still treated as present and gets removed rather than refreshed.
        if (hasChannel(channel)) {
            return deleteChannel(channel);
        } else {
            SQLiteDatabase database = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();

            // The id column is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid, so
            // the rowId returned by insert equals the channel id.
            cv.put(DatabaseHelper.COL_CHANNEL_ID, channel.getId());
            cv.put(DatabaseHelper.COL_CHANNEL_TITLE, channel.getTitle());
            cv.put(DatabaseHelper.COL_CHANNEL_CATEGORY_ID, channel.getCategoryId());
            cv.put(DatabaseHelper.COL_CHANNEL_PATTERN, channel.getPattern());
            cv.put(DatabaseHelper.COL_CHANNEL_PATTERN2, channel.getPattern2());
            cv.put(DatabaseHelper.COL_CHANNEL_IMG_URL, channel.getImgUrl());
            // New favorites go to the end: with the largest order stored 5, the new one gets 6.
            cv.put(DatabaseHelper.COL_CHANNEL_ORDER, DatabaseUtils.longForQuery(database, "SELECT IFNULL(MAX(" + DatabaseHelper.COL_CHANNEL_ORDER + "), 0) + 1 FROM " + DatabaseHelper.TABLE_CHANNELS, null));
            cv.put(DatabaseHelper.COL_CHANNEL_STREAMURL, channel.getStreamUrl());
            cv.put(DatabaseHelper.COL_CHANNEL_PLAYERTYPE, channel.getPlayerType());
            cv.put(DatabaseHelper.COL_CHANNEL_STREAMTYPE, channel.getUrlType());
            cv.put(DatabaseHelper.COL_CHANNEL_HEADER, channel.getUserAgent());
            cv.put(DatabaseHelper.COL_CHANNEL_REFERER, channel.getReferer());
            cv.put(DatabaseHelper.COL_CHANNEL_STATICURL, channel.getPatternUrl());

            // SQLiteDatabase.insert reports a failure by returning -1 instead of throwing.
            return database.insert(DatabaseHelper.TABLE_CHANNELS, null, cv);
        }
    }

    /**
     * Renumbers fav_order from 1 following list positions: for a list [A, B, C], A gets 1, B gets
     * 2 and C gets 3. Rows are matched by channel id, so a channel in the list that is not saved
     * changes nothing and is logged with 0 affected rows. The updates run one at a time with no
     * enclosing transaction.
     */
    public void updateOrder(final ArrayList<Channel> channels) {
        SQLiteDatabase database = helper.getWritableDatabase();
        // One ContentValues is reused across the loop because only the order value changes between
        // updates.
        ContentValues cv = new ContentValues();

        // i runs from 1 to size so it serves as the stored order, while i - 1 indexes the list.
        for (int i = 1; i <= channels.size(); i++) {
            cv.put(DatabaseHelper.COL_CHANNEL_ORDER, i);
            int affected = database.update(DatabaseHelper.TABLE_CHANNELS, cv, DatabaseHelper.COL_CHANNEL_ID + " = ?", new String[]{"" + channels.get(i - 1).getId()
            });
            RadioLog.logError("SqldatabaseAdapter", "updating " + channels.get(i - 1).getTitle() + " set fav_order=" + i + " affected " + affected + " rows");
        }
    }

    /**
     * Rebuilds a Channel from each row, marks it as a favorite and copies the stored order into
     * it, so callers get the list already in the user's order.
     */
    public ArrayList<Channel> getChannels() {
        ArrayList<Channel> favChannels = new ArrayList<>();
        SQLiteDatabase reader = helper.getWritableDatabase();

        String[] projection = {
            DatabaseHelper.COL_CHANNEL_ID,
            DatabaseHelper.COL_CHANNEL_ORDER,
            DatabaseHelper.COL_CHANNEL_TITLE,
            DatabaseHelper.COL_CHANNEL_CATEGORY_ID,
            DatabaseHelper.COL_CHANNEL_PATTERN,
            DatabaseHelper.COL_CHANNEL_PATTERN2,
            DatabaseHelper.COL_CHANNEL_IMG_URL,
            DatabaseHelper.COL_CHANNEL_STREAMURL,
            DatabaseHelper.COL_CHANNEL_PLAYERTYPE,
            DatabaseHelper.COL_CHANNEL_STREAMTYPE,
            DatabaseHelper.COL_CHANNEL_HEADER,
            DatabaseHelper.COL_CHANNEL_REFERER,
            DatabaseHelper.COL_CHANNEL_STATICURL
        };

        // Sorted ascending by fav_order. In SQLite an ascending sort puts rows whose order is null
        // first.
        Cursor cursor = reader.query(DatabaseHelper.TABLE_CHANNELS, projection, null, null, null, null, DatabaseHelper.COL_CHANNEL_ORDER);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_CHANNEL_ID));
            int categoryId = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_CHANNEL_CATEGORY_ID));
            String title = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_CHANNEL_TITLE));
            String streamUrl = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_CHANNEL_STREAMURL));
            String imgUrl = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_CHANNEL_IMG_URL));
            String pattern = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_CHANNEL_PATTERN));
            String pattern2 = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_CHANNEL_PATTERN2));
            String playerType = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_CHANNEL_PLAYERTYPE));
            String streamType = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_CHANNEL_STREAMTYPE));
            String header = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_CHANNEL_HEADER));
            String referer = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_CHANNEL_REFERER));
            String staticUrl = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_CHANNEL_STATICURL));
            int order = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_CHANNEL_ORDER));

            // No column feeds the second constructor argument, so 0 is passed for it.
            Channel c = new Channel(id, 0, categoryId, title, imgUrl, streamUrl, playerType, streamType, header, referer, pattern, pattern2, staticUrl);
            c.setFavorite(true);
            c.setOrder(order);
            favChannels.add(c);
        }

        cursor.close();
        return favChannels;
    }

    /**
     * Returns the number of rows removed. With a null selection, SQLite removes every row of the
     * table.
     */
    public long deleteRows(String table, String selection, String[] selectionArgs) {
        SQLiteDatabase database = helper.getWritableDatabase();
        return database.delete(table, selection, selectionArgs);
    }

    /**
     * The same toggle as saveChannel, except that only the station id and an order value are
     * stored.
     */
    public long saveStation(Station station) {
        if (hasStation(station)) {
            return deleteRows(DatabaseHelper.TABLE_STATIONS, DatabaseHelper.COL_STATION_ID + " = ?", new String[]{"" + station.getId()});
        } else {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(DatabaseHelper.COL_STATION_ID, station.getId());

            // The order is the current row count plus one: with three saved stations, the new one
            // gets 4.
            long order = countRows(DatabaseHelper.TABLE_STATIONS) + 1;
            cv.put(DatabaseHelper.COL_STATION_ORDER, order);

            return db.insert(DatabaseHelper.TABLE_STATIONS, null, cv);
        }
    }

    /**
     * Counts every row of the named table. The null check returns 0 instead of throwing when no
     * helper is set.
     */
    public long countRows(String table) {
        if (helper == null) {
            RadioLog.logError("SqlDatabaseAdapter", "helper is null! count returned as 0");
            return 0;
        }
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table, null, null);
    }

    /**
     * Reports whether any stations row has this id. The cursor is closed on both return paths.
     */
    private boolean hasStation(Station station) {
        String query = "Select * from stations where id = " + station.getId();
        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }

        cursor.close();
        return true;
    }

    /**
     * Reads only station ids. No sort order is given, so the rows come back in whatever order
     * SQLite returns them, and each Station is built already flagged as a favorite.
     */
    public ArrayList<Station> getStations() {
        ArrayList<Station> favStations = new ArrayList<>();
        SQLiteDatabase reader = helper.getWritableDatabase();

        String[] projection = {
            DatabaseHelper.COL_STATION_ID
        };

        Cursor cursor = reader.query(DatabaseHelper.TABLE_STATIONS, projection, null, null, null, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_STATION_ID));
            boolean isFavorite = true;

            favStations.add(new Station(id, isFavorite));
        }

        cursor.close();
        return favStations;
    }

    /**
     * Deletes by id with a bound argument. Returns the number of rows removed, which is 0 when the
     * channel was not saved.
     */
    public long deleteChannel(Channel c) {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete(DatabaseHelper.TABLE_CHANNELS, DatabaseHelper.COL_CHANNEL_ID + " = ?", new String[]{"" + c.getId()});
    }

    /**
     * Returns false if cur channel not exists on database
     *
     * @param c Channel which will find
     * @return true if similar c exists
     */
    private boolean hasChannel(Channel c) {
        String query = "Select * from channels where id = " + c.getId();
        SQLiteDatabase db = helper.getWritableDatabase();

        // getCount runs the query to count matches. A lookup on the primary key yields either 0 or
        // 1 row.
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }

        cursor.close();
        return true;
    }

    /**
     * Owns the FavoriteChannels database schema. It creates both tables on a fresh install and
     * migrates older databases in onUpgrade. getInstance hands out a single shared helper.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static DatabaseHelper instance;
        // Database specs
        private static final String DATABASE_NAME = "FavoriteChannels";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version the
         * next time the database is opened.
         */
        private static final int DATABASE_VERSION = 3;

        // Table names
        private static final String TABLE_CHANNELS = "channels";
        private static final String TABLE_STATIONS = "stations";

        // Channel column names
        private static final String COL_CHANNEL_ID = "id";
        private static final String COL_CHANNEL_TITLE = "name";
        private static final String COL_CHANNEL_CATEGORY_ID = "category";
        private static final String COL_CHANNEL_IMG_URL = "thumb";
        private static final String COL_CHANNEL_ORDER = "fav_order";

        /**
         * Station and channel columns share the names id and fav_order, so the same strings
         * address both tables.
         */
        private static final String COL_STATION_ID = "id";
        private static final String COL_STATION_ORDER = "fav_order";
        private static final String COL_CHANNEL_STREAMURL = "streamUrl";
        private static final String COL_CHANNEL_PLAYERTYPE = "playerType";
        private static final String COL_CHANNEL_STREAMTYPE = "streamType";
        private static final String COL_CHANNEL_HEADER = "header";
        private static final String COL_CHANNEL_REFERER = "referer";
        private static final String COL_CHANNEL_PATTERN = "pattern";
        private static final String COL_CHANNEL_PATTERN2 = "pattern2";

        private static final String COL_CHANNEL_STATICURL = "staticUrl";
        Context context;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        /**
         * Creates the helper lazily on the first call and returns that same object on later calls,
         * whatever context is passed.
         */
        static DatabaseHelper getInstance(Context context) {
            if (instance == null) {
                instance = new DatabaseHelper(context);
            }

            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            try {
                // A fresh install gets the complete current schema, order column included, and
                // SQLiteOpenHelper does not run onUpgrade for a newly created database. IF NOT
                // EXISTS makes running this again harmless.
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHANNELS + " (" + COL_CHANNEL_ID + " INTEGER PRIMARY KEY, " + COL_CHANNEL_TITLE + " VARCHAR(100), " + COL_CHANNEL_CATEGORY_ID + " INTEGER(10), " + COL_CHANNEL_IMG_URL + " VARCHAR(250), " + COL_CHANNEL_ORDER + " INTEGER(10), " + COL_CHANNEL_STREAMURL + " VARCHAR(250), " + COL_CHANNEL_PLAYERTYPE + " VARCHAR(50), " + COL_CHANNEL_STREAMTYPE + " VARCHAR(50), " + COL_CHANNEL_PATTERN + " VARCHAR(50), " + COL_CHANNEL_PATTERN2 + " VARCHAR(50), " + COL_CHANNEL_HEADER + " VARCHAR(250), " + COL_CHANNEL_REFERER + " VARCHAR(250), " + COL_CHANNEL_STATICURL + " VARCHAR(250));");
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_STATIONS + " (" + COL_STATION_ID + " INTEGER PRIMARY KEY, " + COL_STATION_ORDER + " INTEGER(10) );");
            } catch (SQLException e) {
                // An SQL failure here is only logged, so opening the database carries on with
                // whatever tables were created.
                Log.d("SQLEXCEPTION", "" + e);
            }
        }

        /**
         * Alter table statement to add fav order
         *
         * @param sqLiteDatabase sql database
         * @param oldVersion     old version
         * @param newVersion     new version
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Sequential update
            switch (oldVersion) {
                // Cases have no break, so an upgrade from version 1 also runs the version 2 steps,
                // which add the order column the channels table is created without here. A failure
                // is thrown on, so the upgrade is rolled back and the version is not raised.
                case 1:
                    try {
                        // IF NOT EXISTS leaves an existing channels table unchanged. The table
                        // created here has no fav_order column, which the next case adds.
                        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHANNELS + " (" + COL_CHANNEL_ID + " INTEGER PRIMARY KEY, " + COL_CHANNEL_TITLE + " VARCHAR(100), " + COL_CHANNEL_CATEGORY_ID + " INTEGER(10), " + COL_CHANNEL_IMG_URL + " VARCHAR(250), " + COL_CHANNEL_STREAMURL + " VARCHAR(250), " + COL_CHANNEL_PLAYERTYPE + " VARCHAR(50), " + COL_CHANNEL_STREAMTYPE + " VARCHAR(50), " + COL_CHANNEL_PATTERN + " VARCHAR(50), " + COL_CHANNEL_PATTERN2 + " VARCHAR(50), " + COL_CHANNEL_HEADER + " VARCHAR(250), " + COL_CHANNEL_REFERER + " VARCHAR(250), " + COL_CHANNEL_STATICURL + " VARCHAR(250));");
                    }

                    catch(Exception e){
                        e.printStackTrace();
                        throw e;
                    }

                case 2:
                    try {
                        // The order column must exist before migrateChannels writes to it; running
                        // the migration first would make its updates fail.
                        sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + COL_CHANNEL_ORDER + " INTEGER");
                        migrateChannels(sqLiteDatabase);
                        // No step in this method creates the stations table, so this ALTER relies
                        // on that table already existing from the earlier version.
                        sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_STATIONS + " ADD COLUMN " + COL_STATION_ORDER + " INTEGER");
                        migrateStations(sqLiteDatabase);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }

            }
        }

        /**
         * Migrate the favorites by adding fav order
         *
         * @param db sql database
         */

        private void migrateStations(SQLiteDatabase db) {
            // Numbers the existing stations 1, 2, 3 and so on, in the order the query returns
            // them, with one update per row. For example, if ids 10 and 42 come back in that
            // order, 10 gets 1 and 42 gets 2.
            Cursor cursor = db.query(TABLE_STATIONS, new String[]{COL_STATION_ID}, null, null, null, null, null);
            ContentValues cv = new ContentValues();

            int order = 1;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(COL_STATION_ID));
                RadioLog.logError("SQLHelper", "Adding to station with id=" + id + " index of " + order);
                // One ContentValues is reused; each pass only overwrites its order value before
                // the update.
                cv.put(COL_STATION_ORDER, order);
                db.update(TABLE_STATIONS, cv, COL_STATION_ID + " = " + id, null);
                order++;
            }
            cursor.close();
        }

        private void migrateChannels(SQLiteDatabase db) {
            // Gives existing channels sequential orders in the same way migrateStations does, so
            // channels saved before the upgrade sort by the order they are read in.
            Cursor cursor = db.query(TABLE_CHANNELS, new String[]{COL_CHANNEL_ID}, null, null, null, null, null);
            ContentValues cv = new ContentValues();

            int order = 1;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(COL_CHANNEL_ID));
                RadioLog.logError("SQLHelper", "Adding to channel with id=" + id + " index of " + order);
                cv.put(COL_CHANNEL_ORDER, order);
                db.update(TABLE_CHANNELS, cv, COL_CHANNEL_ID + " = " + id, null);
                order++;
            }
            cursor.close();
        }
    }
}
