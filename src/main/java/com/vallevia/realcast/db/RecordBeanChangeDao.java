/*
 * Holds a list of channel ids in the single-column "recordbeanchangeChannel" table, each taken
 * from a RecommdBean's channelId. Every method opens a database from this DAO's own
 * ChannelDBHelper and closes it before returning. There is no delete or update for a single id:
 * ids are added one at a time, read back as beans holding only channelId, and removed all together
 * by deleteAllData.
 */
package com.vallevia.realcast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallevia.realcast.bean.RecommdBean;

import java.util.ArrayList;
import java.util.List;

public class RecordBeanChangeDao {
	
	ChannelDBHelper mDBHelper;
	
	public RecordBeanChangeDao(Context context){
		mDBHelper = new ChannelDBHelper(context);
	}
	
	/**
	 * 插入频道
	 * @return 插入成功:true ,插入失败false
	 */
	public boolean insertData(RecommdBean bean) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
        values.put("change_channelId",bean.channelId);
        // There is no duplicate check, so the same id can be stored more than once unless
        // checkIsExist is called first.
        long row = db.insert("recordbeanchangeChannel", null, values);  
        
		db.close();
        
		return row > 0 ? true : false;
	}
	
	
	/**
	 * 删除全部频道
	 * @return 删除成功:true ,删除失败false
	 */
	public boolean deleteAllData() {
		// Empties the table, and returns false when it held no rows.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// 影响条数
		int row = db.delete("recordbeanchangeChannel", null,null);
		
		db.close();
		return row > 0 ? true : false;
	}

	/**
	 * 查询所有
	 */
	public List<RecommdBean> queryAll() {
		List<RecommdBean> data = new ArrayList<RecommdBean>();
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String columns[] = new String[] { 
				"change_channelId",
		};
		
		Cursor cursor = db.query("recordbeanchangeChannel", columns, null, null, null,  null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				RecommdBean item = new RecommdBean();
				item.channelId = cursor.getInt(cursor.getColumnIndex("change_channelId"));
				
				data.add(item);
			}
			cursor.close();
		}
		db.close();
		return data;
	}
	
	/**
	 * 是否存在
	 */
	public boolean checkIsExist(RecommdBean bean) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// check column
		String columns[] = new String[] { 
				"change_channelId",
		};
		Cursor cursor = db.query("recordbeanchangeChannel", columns, null, null, null, null,null);
		if (cursor != null) {
			// Scans all stored ids and stops at the first one equal to bean.channelId.
			for (; cursor.moveToNext();) {
				int change_channelId= cursor.getInt(cursor.getColumnIndex("change_channelId"));
				
				if (change_channelId == bean.channelId) {
					cursor.close();
					db.close();
					return true;
				}
			}
			cursor.close();
		}
		db.close();
		return false;
	}
	

	/**
	 * Takes no id. It returns whichever row the unordered query yields first, with only channelId
	 * set, or null when the table is empty.
	 */
	public RecommdBean queryBean() {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// A null column array selects all columns, but only change_channelId is read.
		Cursor cursor = db.query("recordbeanchangeChannel", null, null, null, null, null,null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
					RecommdBean item = new RecommdBean();
					item.channelId = cursor.getInt(cursor.getColumnIndex("change_channelId"));
					cursor.close();
					db.close();
					return item;
			}
			cursor.close();
		}
		db.close();
		return null;
	}


}
