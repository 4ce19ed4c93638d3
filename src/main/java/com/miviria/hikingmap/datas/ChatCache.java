/*
 * Keeps a local SQLite copy of club chat messages and serves them back as ClubChat lists for
 * display. insetChat stores each message as unread. update marks older messages of a club as read.
 * queryChatsBaseOnLastUnRead then returns a short tail of read messages followed by the unread
 * ones. Every read goes through getCursor, whose fixed column order is what getChat depends on.
 * Row order comes from the auto-increment _id, so "newest" and "oldest" here mean last and first
 * inserted, not ordered by create_time. closeDB and showTable close the shared database, and the
 * next call to the helper reopens it.
 */
package com.miviria.hikingmap.datas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class ChatCache extends SQLiteOpenHelper {

    private final static String TAG = ChatCache.class.getSimpleName();
    /**
     * Set to TRUE, so every Log.d guarded by it runs. The if checks unbox this Boolean.
     */
    private final static Boolean DEBUG = Boolean.TRUE;
    /**
     * Raising this number makes onUpgrade drop the table, so every cached chat is lost on the next
     * open.
     */
    private static final int DB_VERSION = 1;
    public static final String DB_NAME = "ChatCache.db";
    public static final String TABLE_NAME = "ChatCache";
    public static final String _ID = "_id";
    public static final String COLUMN_CLUB_ID = "club_id";
    public static final String COLUMN_CREATOR_ID = "creator_id";
    public static final String COLUMN_CREATOR_NAME = "creator_name";
    public static final String COLUMN_CREATOR_IMG = "creator_img";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_PHOTO_LINK = "photo_link";
    public static final String COLUMN_YOUTUBE_LINK = "youtube_link";
    public static final String COLUMN_THUMBNAIL_LINK = "thumbnail_link";
    public static final String COLUMN_READ = "read_status";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    /**
     * AUTOINCREMENT keeps _id values rising and never reuses them, which lets the queries below
     * treat _id order as insertion order.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME +" (" +
            _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
            COLUMN_CLUB_ID +" INTEGER NOT NULL, "+
            COLUMN_CREATOR_ID + " INTEGER NOT NULL, "+
            COLUMN_CREATOR_NAME +" TEXT NOT NULL, "+
            COLUMN_CREATOR_IMG +" TEXT NOT NULL, "+
            COLUMN_DESCRIPTION +" TEXT, "+
            COLUMN_YOUTUBE_LINK +" TEXT, "+
            COLUMN_PHOTO_LINK +" TEXT, "+
            COLUMN_THUMBNAIL_LINK +" TEXT, "+
            COLUMN_READ + " INTEGER NOT NULL, "+
            COLUMN_CREATE_TIME +" INTEGER NOT NULL, "+
            COLUMN_UPDATE_TIME +" INTEGER NOT NULL)";


    public ChatCache(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        if (DEBUG)
            Log.d(TAG, "db version: " + DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // IF NOT EXISTS keeps this harmless when onUpgrade calls onCreate right after dropping the
        // table.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME +" (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                COLUMN_CLUB_ID +" INTEGER NOT NULL, "+
                COLUMN_CREATOR_ID + " INTEGER NOT NULL, "+
                COLUMN_CREATOR_NAME +" TEXT NOT NULL, "+
                COLUMN_CREATOR_IMG +" TEXT NOT NULL, "+
                COLUMN_DESCRIPTION +" TEXT, "+
                COLUMN_YOUTUBE_LINK +" TEXT, "+
                COLUMN_PHOTO_LINK +" TEXT, "+
                COLUMN_THUMBNAIL_LINK +" TEXT, "+
                COLUMN_READ + " INTEGER NOT NULL, "+
                COLUMN_CREATE_TIME +" INTEGER NOT NULL, "+
                COLUMN_UPDATE_TIME +" INTEGER NOT NULL)";
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
        // The upgrade discards all rows instead of migrating them, and the version arguments are
        // ignored.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    /**
     * Marks a club's messages as read and stamps them with updateTime. Returns the number of rows
     * changed, or -1 when no database was obtained.
     */
    public long update(String clubId, long updateTime){
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null){
            // Only clubId is bound as an argument. updateTime is written into the SQL as a number.
            // The comparison is strict: with updateTime 1000, a row created at 900 becomes read,
            // but one created at exactly 1000 stays unread.
            String whereClause = COLUMN_CLUB_ID +"=? AND "+ COLUMN_CREATE_TIME +"<"+ updateTime;
            ContentValues record = new ContentValues();
            record.put(COLUMN_READ, 1);
            record.put(COLUMN_UPDATE_TIME, updateTime);
            result = db.update(TABLE_NAME, record, whereClause, new String[]{String.valueOf(clubId)});
        }
        return result;
    }

    /**
     * Builds the list shown when a club chat opens. With no unread rows it returns up to 7 read
     * messages. Otherwise it returns up to 5 read messages, then up to 25 unread ones. For
     * example, 10 read and 3 unread rows give the 5 most recently inserted read rows in ascending
     * order, followed by the 3 unread rows.
     */
    public ArrayList<ClubChat> queryChatsBaseOnLastUnRead(String clubId){
        ArrayList<ClubChat> results = null;
        ArrayList<ClubChat> unReads = null;

        // The unread count is a separate query, so messages inserted between it and the fetches
        // below can change what is returned.
        if (countUnReadChat(clubId) == 0)
            results = getReadChatWithLimit(clubId, 7, 0);
        else {
            results = getReadChatWithLimit(clubId, 5, 0);
            unReads = getUnReadChatWithLimit(clubId, 25, 0);
        }

        // Returns null, not an empty list, when the club has nothing cached.
        if (results == null && unReads == null)
            return null;

        ArrayList<ClubChat> chats = new ArrayList<ClubChat>();
        if (results != null)
            chats.addAll(results);

        if (unReads != null)
            chats.addAll(unReads);

        return chats;
    }

    /**
     * Counts by fetching every matching row and reading the cursor size. A missing database counts
     * as 0.
     */
    private int countUnReadChat(String clubId){
        String whereClause = COLUMN_CLUB_ID +"=? AND "+ COLUMN_READ +"=0";
        Cursor cursor = getCursor(whereClause, new String[]{String.valueOf(clubId)}, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        return 0;
    }

    /**
     * Returns up to limit read messages of a club, oldest first, or null if none match. An endTime
     * of 0 means no upper bound. Any other value keeps only rows created strictly before it, so it
     * can be used to page further back.
     */
    public ArrayList<ClubChat> getReadChatWithLimit(String clubId, int limit, long endTime) {
        String whereClause = COLUMN_CLUB_ID +"=? AND "+ COLUMN_READ +"=1";
        if (endTime != 0)
            whereClause += (" AND "+ COLUMN_CREATE_TIME +"<"+ endTime);
        ArrayList<ClubChat> chats = null;
        // Sorting by _id descending with the limit picks the most recently inserted rows. The
        // reverse below turns them back into ascending order for display.
        Cursor cursor = getCursor(whereClause, new String[]{String.valueOf(clubId)}, _ID +" DESC", String.valueOf(limit));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ClubChat chat = getChat(cursor);
                if (chat != null) {
                    if (chats == null)
                        chats = new ArrayList<ClubChat>();
                    chats.add(chat);
                }
            }
            cursor.close();
        }
        if (chats!=null)
            Collections.reverse(chats);
        return chats;
    }

    /**
     * Returns up to limit unread messages, oldest inserted first, or null if none. An updateTime
     * of 0 applies no lower bound. Any other value keeps only rows created strictly after it. The
     * result is not reversed, because the ascending query already yields the earliest unread rows.
     */
    public ArrayList<ClubChat> getUnReadChatWithLimit(String clubId, int limit, long updateTime) {
        String whereClause = COLUMN_CLUB_ID +"=? AND "+ COLUMN_READ +"=0";
        if (DEBUG) Log.d(TAG, "getUnReadChatWithLimit clubId= "+clubId+", limit= "+limit+", time= "+updateTime);

        if (updateTime != 0)
            whereClause += (" AND "+ COLUMN_CREATE_TIME +">"+ updateTime);

        if (DEBUG) Log.d(TAG, "getUnReadChatWithLimit getCursor where= "+ whereClause);

        ArrayList<ClubChat> chats = null;
        Cursor cursor = getCursor(whereClause, new String[]{String.valueOf(clubId)}, _ID +" ASC", String.valueOf(limit));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ClubChat chat = getChat(cursor);
                if (chat != null) {
                    if (chats == null)
                        chats = new ArrayList<ClubChat>();
                    chats.add(chat);
                }
            }
            cursor.close();
        }
        return chats;
    }

    /**
     * Looks at the single most recently inserted row of the club and returns its update_time, not
     * its create_time. Returns -1 when the club has no rows. For read rows, this value is whatever
     * update last wrote.
     */
    public long getLastChatTime(String clubId) {
        long updateTime = -1;
        String whereClause = COLUMN_CLUB_ID +"=?";
        Cursor cursor = getCursor(whereClause, new String[]{String.valueOf(clubId)}, _ID +" DESC", String.valueOf(1));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ClubChat chat = getChat(cursor);
                if (chat != null) {
                    updateTime = chat.getUpdateTime();
                    break;
                }
            }
            cursor.close();
        }
        return updateTime;
    }

    /**
     * The indexes follow the columns array in getCursor, skipping _id at index 0. Reordering that
     * array silently shifts every field. The method never returns null, so the null checks in the
     * callers always pass.
     */
    private ClubChat getChat(Cursor cursor){
        ClubChat chat = new ClubChat();
        chat.setClubId(cursor.getLong(1));
        chat.setUserId(cursor.getLong(2));
        chat.setUserName(cursor.getString(3));
        chat.setImgUrl(cursor.getString(4));
        chat.setDescription(cursor.getString(5));
        chat.setYoutubeLink(cursor.getString(6));
        chat.setPhotoLink(cursor.getString(7));
        chat.setThumbnailLink(cursor.getString(8));
        chat.setReadStatus(cursor.getLong(9));
        chat.setCreateTime(cursor.getLong(10));
        chat.setUpdateTime(cursor.getLong(11));
        return chat;
    }

    /**
     * Stores a message as unread whatever its readStatus holds, and returns the new row id. A null
     * user name or image URL violates the NOT NULL columns, and SQLiteDatabase.insert then returns
     * -1 instead of throwing.
     */
    public long insetChat(ClubChat chat) {
        long result = -1;
        ContentValues record = new ContentValues();
        record.put(COLUMN_CLUB_ID, chat.getClubId());
        record.put(COLUMN_CREATOR_ID, chat.getUserId());
        record.put(COLUMN_CREATOR_NAME, chat.getUserName());
        record.put(COLUMN_CREATOR_IMG, chat.getImgUrl());
        record.put(COLUMN_DESCRIPTION, chat.getDescription());
        record.put(COLUMN_YOUTUBE_LINK, chat.getYoutubeLink());
        record.put(COLUMN_PHOTO_LINK, chat.getPhotoLink());
        record.put(COLUMN_THUMBNAIL_LINK, chat.getThumbnailLink());
        record.put(COLUMN_READ, 0);
        record.put(COLUMN_CREATE_TIME, chat.getCreateTime());
        record.put(COLUMN_UPDATE_TIME, chat.getUpdateTime());

        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            result = db.insert(TABLE_NAME, null, record);
        }
        return result;
    }

    public void closeDB() {
        // getReadableDatabase reopens the database if it was already closed, so this call always
        // ends with the helper's database closed.
        SQLiteDatabase db = getReadableDatabase();
        if (null != db && db.isOpen()) {
            db.close();
            if (DEBUG)
                Log.d(TAG, "+ closeDB +");
        }
    }

    /**
     * Deletes every row but keeps the table. The AUTOINCREMENT counter is not reset, so later _id
     * values continue above the old ones.
     */
    public void cleanDB(){
        SQLiteDatabase db = getWritableDatabase();
        if (null != db) {
            db.delete(TABLE_NAME, null, null);
            if (DEBUG) Log.d(TAG, "+ cleanDB +");
        }
    }

    /**
     * Every query goes through here with the same column order. The caller owns the returned
     * cursor and must close it. A null return means no database was obtained.
     */
    private Cursor getCursor(String whereClause, String[] whereArgs, String orderBy, String limit){
        String[] columns = {_ID, COLUMN_CLUB_ID, COLUMN_CREATOR_ID, COLUMN_CREATOR_NAME, COLUMN_CREATOR_IMG,
                COLUMN_DESCRIPTION, COLUMN_YOUTUBE_LINK, COLUMN_PHOTO_LINK, COLUMN_THUMBNAIL_LINK, COLUMN_READ,
                COLUMN_CREATE_TIME, COLUMN_UPDATE_TIME};
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            cursor = db.query(TABLE_NAME, columns, whereClause, whereArgs, null, null, orderBy, limit);
        }
        return cursor;
    }

    /**
     * Writes every cached row to the debug log in one message, then closes the database.
     */
    public void showTable(){
        Cursor cursor = getCursor(null, null, null, null);
        if (cursor != null) {
            StringBuilder output = new StringBuilder("RESULT "+ cursor.getCount() +" row in "+ ChatCache.DB_NAME +"\n");

            while (cursor.moveToNext()) {
                int id= cursor.getInt(0);
                long club_id= cursor.getLong(1);
                long creator_id= cursor.getLong(2);
                String creatorName= cursor.getString(3);
                String creatorImg= cursor.getString(4);
                String description= cursor.getString(5);
                String youtube_link= cursor.getString(6);
                String photo_link= cursor.getString(7);
                String thumbnail_link= cursor.getString(8);
                long read_status= cursor.getLong(9);
                long create_time= cursor.getLong(10);
                long update_time= cursor.getLong(11);

                output.append("******************************\nid= ").append(id)
                .append("\nclubId= ").append(club_id)
                .append("\ncreatorId= ").append(creator_id)
                .append("\ncreatorName= ").append(creatorName)
                .append("\ncreatorImg= ").append(creatorImg)
                .append("\ndescription= ").append(description)
                .append("\nyoutube_link= ").append(youtube_link)
                .append("\nphoto_link= ").append(photo_link)
                .append("\nthumbnail_link= ").append(thumbnail_link)
                .append("\nread_status= ").append(read_status)
                .append("\ncreate_time= ").append(create_time)
                .append("\nupdate_time= ").append(update_time)
                .append("\n******************************\n");
            }
            if (DEBUG) Log.d(TAG, output.toString());
            closeDB();
        }
    }
}
