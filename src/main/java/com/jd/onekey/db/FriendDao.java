package com.jd.onekey.db;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.jd.util.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads entries of the Friends table into FriendEntity objects.
 */
public class FriendDao {
    private SQLiteDatabase db;
    private Context context;

    public FriendDao(Context context) {
        this.context = context;
        DbHelper dbHelper = new DbHelper(context);
        this.db = dbHelper.getWritableDatabase();
    }

    /**
     * Returns rows with Status=1 first, then rows with Status=0. Rows with any other Status are
     * left out. Columns are read by position, so the table's first three columns must stay id,
     * nick name, mm id.
     */
    public List<FriendEntity> getAllFirends(){
        List<FriendEntity> listFriend=new ArrayList<>();
        DbHelper dbHelper = new DbHelper(context);
        db=dbHelper.getReadableDatabase();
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
        // After this close, db points to a closed database. The next call opens a new one.
        db.close();
        return listFriend;
    }

}
