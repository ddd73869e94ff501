/*
 * Stores one view count per channel in the lookAcountChannel table, using two columns: an int
 * channel id and the count kept as a String. Each method opens a database from mDBHelper, runs a
 * single statement or query and closes it again before returning. updateData changes only a row
 * that already exists, so for a channel not yet stored it returns false and insertData is the call
 * that creates the row. checkIsExist and queryBean read the whole table and compare channel ids in
 * Java.
 */
package com.vallevia.realcast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallevia.realcast.bean.LookAcountBean;

import java.util.ArrayList;
import java.util.List;

public class LookAcountChannelDao {

	ChannelDBHelper mDBHelper;

	public LookAcountChannelDao(Context context) {
		mDBHelper = new ChannelDBHelper(context);
	}

	/**
	 * viewAcount is stored as given, as text; insert yields -1 on failure, which makes the result
	 * false.
	 */
	public boolean insertData(int channelId, String viewAcount) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("lookAcount_channelId", channelId);
		values.put("lookAcount_viewCount", viewAcount);
		long result = db.insert("lookAcountChannel", null, values);

		db.close();

		return result > 0;
	}

	/**
	 * The int id is turned into text for the ? placeholder, e.g. 15 becomes "15".
	 */
	public boolean deleteData(int channelId) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// "lookAcount_channelId=?" 这一是要操作表中数据的条件
		String whereClause = "lookAcount_channelId=?";
		// channelId 这里对应上面条件=？的值
		int count = db.delete("lookAcountChannel", whereClause,
				new String[] { channelId + "" });
		db.close();

		return count > 0;
	}
	
	public boolean deleteAllData() {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
		// A null where clause removes every row of the table.
		int count = db.delete("lookAcountChannel", null,null);
		db.close();

		return count > 0;
	}

	/**
	 * Only the count column is set and the channel id stays the match key; true means at least one
	 * row had that id.
	 */
	public boolean updateData(int channelId, String viewAcount) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("lookAcount_viewCount", viewAcount);

		String whereClause = "lookAcount_channelId=?";
		String[] whereArgs = { String.valueOf(channelId) };
		int count = db.update("lookAcountChannel", values, whereClause,
				whereArgs);
		db.close();
		return count > 0;

	}

	public List<LookAcountBean> queryAll() {
		List<LookAcountBean> result = new ArrayList<LookAcountBean>();
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String[] projection = { "lookAcount_channelId", "lookAcount_viewCount" };
		// 第一个参数是表名，第二个参数是字段名，其余都是和条件、排序相关的 ，该方法返回一个数据库指针cursor
		Cursor c = db.query("lookAcountChannel", projection, null, null, null,
				null, null);
		if (c != null) {
			while (c.moveToNext()) {
				LookAcountBean info = new LookAcountBean();
				info.channelId = c.getInt(c
						.getColumnIndex("lookAcount_channelId"));
				info.viewCount = c.getString(c
						.getColumnIndex("lookAcount_viewCount"));
				result.add(info);
			}
			c.close();
		}
		db.close();

		return result;
	}

	public boolean checkIsExist(LookAcountBean lookBean) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String[] projection = { "lookAcount_channelId", "lookAcount_viewCount" };
		// 第一个参数是表名，第二个参数是字段名，其余都是和条件、排序相关的 ，该方法返回一个数据库指针cursor
		Cursor c = db.query("lookAcountChannel", projection, null, null, null,
				null, null);
		if (c != null) {
			while (c.moveToNext()) {
				int channelId = c.getInt(c
						.getColumnIndex("lookAcount_channelId"));

				// Only the channel id decides a match; cursor and database are closed before this
				// early return because the closing calls below are skipped.
				if (channelId == lookBean.channelId) {
					c.close();
					db.close();
					return true;
				}

			}
			c.close();
		}
		db.close();

		return false;
	}

	/**根据ID查询对象
	 */
	public LookAcountBean queryBean(int channelId) {
		// Returns the first row whose channel id equals channelId, with cursor and database closed
		// first, or null when no row matches or the cursor is null.
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String[] projection = { "lookAcount_channelId", "lookAcount_viewCount" };
		// 第一个参数是表名，第二个参数是字段名，其余都是和条件、排序相关的 ，该方法返回一个数据库指针cursor
		Cursor c = db.query("lookAcountChannel", projection, null, null, null,
				null, null);
		if (c != null) {
			while (c.moveToNext()) {
				int channelIdTmp = c.getInt(c.getColumnIndex("lookAcount_channelId"));
				if (channelIdTmp == channelId) {
					LookAcountBean info = new LookAcountBean();
					info.channelId = c.getInt(c
							.getColumnIndex("lookAcount_channelId"));
					info.viewCount = c.getString(c
							.getColumnIndex("lookAcount_viewCount"));
					c.close();
					db.close();
					return info;
				}
			}
			c.close();
		}
		db.close();

		return null;
	}

}
