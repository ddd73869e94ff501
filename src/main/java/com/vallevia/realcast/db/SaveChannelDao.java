/*
 * Keeps saved channels as rows of the saveChannel table, with one column for each RecommdBean
 * field, through a ChannelDBHelper that each DAO creates for itself. Each method gets a database
 * from the helper, runs one insert, delete, update or query, and closes it before returning, so no
 * connection is held between calls. Rows are identified by save_channelId, which insertData writes
 * from channelId and which the delete, update and existence methods match against. The write
 * methods turn the SQLite result (row id or affected-row count) into a boolean.
 */
package com.vallevia.realcast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallevia.realcast.bean.RecommdBean;

import java.util.ArrayList;
import java.util.List;

public class SaveChannelDao {

    /**
     * Shared by every method below; each call asks it for a database and closes that database
     * before returning.
     */
    ChannelDBHelper mDBHelper;

    public SaveChannelDao(Context context){
        mDBHelper = new ChannelDBHelper(context);
    }

    public boolean insertData(RecommdBean channel){
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("save_title",channel.title);
        cv.put("save_des",channel.description);
        cv.put("save_channelId",channel.channelId);
        cv.put("save_praise",channel.praise);
        cv.put("save_viewCount",channel.viewCount);
        cv.put("save_private",channel.privateC);
        cv.put("save_authorId",channel.authorId);
        cv.put("save_authorName",channel.authorName);
        cv.put("save_icon",channel.icon);
        cv.put("save_label",channel.label);
        cv.put("save_channelNumber",channel.ChannelNumber);
        cv.put("save_channelqrcodeUrl",channel.qrcodeUrl);
        cv.put("save_shareUrl",channel.shareUrl);
        cv.put("save_dev",channel.dev);
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
        // success; this method does not look for an existing row with the same channelId, which
        // checkIsExist does separately.
        long result = db.insert("saveChannel",null,cv);
        db.close();
        return result > 0;
    }

    public boolean deleteData(String channelid){
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String where = "save_channelId" + "=?";
        // The id is passed as a bound argument for the ? placeholder; an id that matches no row
        // deletes nothing and yields false.
        int result = db.delete("saveChannel",where,new String[]{channelid});
        db.close();
        return result > 0;
    }

    public boolean deleteAllData(){
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // A null where clause removes every row, so the result is false only when the table was
        // already empty.
        int result = db.delete("saveChannel",null,null);
        db.close();
        return result > 0;
    }

    public boolean updateData(RecommdBean channel){
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Writes the same columns as insertData except save_channelId, which is not changed and
        // only selects the row to update.
        ContentValues cv = new ContentValues();
        cv.put("save_title",channel.title);
        cv.put("save_des",channel.description);
        cv.put("save_praise",channel.praise);
        cv.put("save_viewCount",channel.viewCount);
        cv.put("save_private",channel.privateC);
        cv.put("save_authorId",channel.authorId);
        cv.put("save_authorName",channel.authorName);
        cv.put("save_icon",channel.icon);
        cv.put("save_label",channel.label);
        cv.put("save_channelNumber",channel.ChannelNumber);
        cv.put("save_channelqrcodeUrl",channel.qrcodeUrl);
        cv.put("save_shareUrl",channel.shareUrl);
        cv.put("save_dev",channel.dev);
        String where = "save_channelId" + "=?";
        // channelId is converted to a String for the bound argument; if no saved row has that id,
        // the count is 0 and false is returned.
        int result = db.update("saveChannel", cv,where,new String[]{String.valueOf(channel.channelId)});
        db.close();
        return result > 0;
    }

    public List<RecommdBean> queryAll(){
        List<RecommdBean> list = new ArrayList<>();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String[] columns = new String[]{"save_title","save_des",
                "save_channelId","save_praise",
                "save_viewCount","save_private",
                "save_authorId","save_authorName",
                "save_icon",
                "save_label","save_channelNumber",
                "save_channelqrcodeUrl","save_shareUrl",
                "save_dev"};
        // No selection, grouping or ordering, so every saved row comes back.
        Cursor cursor = db.query("saveChannel",columns,
                null, null, null, null, null);

        if(cursor != null){
            RecommdBean bean;
            // The cursor starts before the first row, so each row is visited once; an empty table
            // returns an empty list, never null.
            while(cursor.moveToNext()){
                bean = new RecommdBean();
                bean.title = cursor.getString(cursor.getColumnIndex("save_title"));
                bean.description = cursor.getString(cursor.getColumnIndex("save_des"));
                // Numeric columns are read with getInt to match the int fields of the bean, text
                // columns with getString.
                bean.channelId = cursor.getInt(cursor.getColumnIndex("save_channelId"));
                bean.praise = cursor.getInt(cursor.getColumnIndex("save_praise"));
                bean.viewCount = cursor.getInt(cursor.getColumnIndex("save_viewCount"));
                bean.privateC = cursor.getInt(cursor.getColumnIndex("save_private"));
                bean.authorId = cursor.getInt(cursor.getColumnIndex("save_authorId"));
                bean.authorName = cursor.getString(cursor.getColumnIndex("save_authorName"));
                bean.icon = cursor.getString(cursor.getColumnIndex("save_icon"));
                bean.label = cursor.getString(cursor.getColumnIndex("save_label"));
                bean.ChannelNumber = cursor.getString(cursor.getColumnIndex("save_channelNumber"));
                bean.qrcodeUrl = cursor.getString(cursor.getColumnIndex("save_channelqrcodeUrl"));
                bean.shareUrl = cursor.getString(cursor.getColumnIndex("save_shareUrl"));
                bean.dev = cursor.getInt(cursor.getColumnIndex("save_dev"));
                list.add(bean);
            }
            cursor.close();
        }

        db.close();
        return list;
    }

    public boolean checkIsExist(RecommdBean channel){
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String[] columns = new String[]{"save_title","save_des",
                "save_channelId","save_praise",
                "save_viewCount","save_private",
                "save_authorId","save_authorName",
                "save_icon",
                "save_label","save_channelNumber",
                "save_channelqrcodeUrl","save_shareUrl",
                "save_dev"};
        Cursor cursor = db.query("saveChannel",columns,
                null, null, null, null, null);
        if(cursor != null){
            while(cursor.moveToNext()){
                // Every row is read and its id compared here; for channelId 42 the scan stops at
                // the first row holding 42 and closes both cursor and database before returning
                // true.
                int channelID = cursor.getInt(cursor.getColumnIndex("save_channelId"));
                if(channelID == channel.channelId){
                    cursor.close();
                    db.close();
                    return true;
                }
            }
            cursor.close();
        }

        // Reached when no row matched or the query returned no cursor.
        db.close();
        return false;
    }
}
