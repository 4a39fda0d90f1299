/*
 * Reads and writes rows of the Friends SQLite table and maps them to and from FriendEntity
 * objects. Each public method builds a new DbHelper, stores the connection it opens in the shared
 * db field, and closes it before returning, so no connection stays open between calls. The read
 * methods map columns by position. save and update both take their column set from toValues, so
 * the two writes store the same five columns.
 */
package com.jd.onekey.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.jd.util.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads entries of the Friends table into FriendEntity objects, and adds or changes one.
 */
public class FriendDao {
    /**
     * Replaced by every method with the connection it opens, and closed again before that method
     * returns.
     */
    private SQLiteDatabase db;
    /**
     * Kept so that each method can build its own DbHelper.
     */
    private Context context;

    public FriendDao(Context context) {
        this.context = context;
        DbHelper dbHelper = new DbHelper(context);
        this.db = dbHelper.getWritableDatabase();
        // The connection is closed at once, so the field holds a closed database when the
        // constructor ends.
        this.db.close();
    }

    /**
     * Runs two queries so that rows with Status=1 come first and rows with Status=0 follow. A row
     * with any other Status is not returned. For example, rows with statuses 0, 1, 1 give the two
     * Status=1 rows and then the Status=0 row. Only id, nick and mmId are filled in.
     */
    public List<FriendEntity> getAllFirends(){
        List<FriendEntity> listFriend=new ArrayList<>();
        DbHelper dbHelper = new DbHelper(context);
        db=dbHelper.getReadableDatabase();
        // With a null projection, column positions 0 to 2 follow the table's own column order.
        SQLiteCursor cursor=(SQLiteCursor)db.query("Friends",null,"Status=1",null,null,null,null);
        while(cursor.moveToNext()){
            FriendEntity friendEntity = new FriendEntity();
            friendEntity.setId(cursor.getInt(0));
            friendEntity.setNickName(cursor.getString(1));
            friendEntity.setMmId(cursor.getString(2));
            listFriend.add(friendEntity);
        }
        cursor.close();
        SQLiteCursor cursor1=(SQLiteCursor)db.query("Friends",null,"Status=0",null,null,null,null);
        while(cursor1.moveToNext()){
            FriendEntity friendEntity = new FriendEntity();
            friendEntity.setId(cursor1.getInt(0));
            friendEntity.setNickName(cursor1.getString(1));
            friendEntity.setMmId(cursor1.getString(2));
            listFriend.add(friendEntity);
        }
        cursor1.close();
        db.close();
        return listFriend;
    }

    /** The friend with this id, or null when there is none. */
    public FriendEntity load(int id) {
        db = new DbHelper(context).getReadableDatabase();
        // The columns are named here, so the positions 0 to 5 read below follow this array and not
        // the table layout.
        Cursor cursor = db.query("Friends", new String[]{"id", "nick", "mmId", "Status", "Prefix", "IfPre"},
                "id=?", new String[]{String.valueOf(id)}, null, null, null);
        FriendEntity friend = null;
        if (cursor.moveToFirst()) {
            friend = new FriendEntity();
            friend.setId(cursor.getInt(0));
            friend.setNickName(cursor.getString(1));
            friend.setMmId(cursor.getString(2));
            // Status and IfPre are stored as integers. Only 1 reads as true and any other value
            // reads as false.
            friend.setStatus(cursor.getInt(3) == 1);
            friend.setPrefix(cursor.getString(4));
            friend.setPrefixChecked(cursor.getInt(5) == 1);
        }
        cursor.close();
        db.close();
        return friend;
    }

    /** Adds the friend as a new row and gives it the row's id. */
    public void save(FriendEntity friend) {
        db = new DbHelper(context).getWritableDatabase();
        // insertOrThrow throws on failure instead of returning -1. The long row id is narrowed to
        // int.
        long id = db.insertOrThrow("Friends", null, toValues(friend));
        friend.setId((int) id);
        db.close();
    }

    /** Writes the friend over the row with its id. */
    public void update(FriendEntity friend) {
        db = new DbHelper(context).getWritableDatabase();
        // Matches on getId(). If no row has that id, nothing is written and no error is raised.
        db.update("Friends", toValues(friend), "id=?", new String[]{String.valueOf(friend.getId())});
        db.close();
    }

    /**
     * id is left out, so an insert lets SQLite assign the key and an update never changes it.
     * Booleans are written as 1 or 0, which matches how load reads them.
     */
    private static ContentValues toValues(FriendEntity friend) {
        ContentValues values = new ContentValues();
        values.put("nick", friend.getNickName());
        values.put("mmId", friend.getMmId());
        values.put("Status", friend.isStatus() ? 1 : 0);
        values.put("Prefix", friend.getPrefix());
        values.put("IfPre", friend.isPrefixChecked() ? 1 : 0);
        return values;
    }

}
