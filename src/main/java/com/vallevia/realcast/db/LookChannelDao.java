/*
 * Keeps a local SQLite table, lookChannel, of channel records taken from RecommdBean objects, with
 * each bean field in a look_-prefixed column. Each method opens a database handle from mDBHelper,
 * performs one insert, delete, update or query, and closes the handle before returning.
 * look_channelId is the key: deletes and updates filter on it in SQL, while checkIsExist and
 * queryBean read every row and compare the id in Java. Two update paths exist: updateData touches
 * only the view count, updateAllData rewrites every column but the id, and neither creates a
 * missing row.
 */
package com.vallevia.realcast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallevia.realcast.bean.RecommdBean;

import java.util.ArrayList;
import java.util.List;

public class LookChannelDao {

	/**
	 * 					title,
					des,
					channelId
					praise,
					viewCount,
					private,
					authorId,
					authorName,
					icon,
					label,
					ChannelNumber,
					qrcodeUrl, shareUrl, dev
	 * 
	 */
	ChannelDBHelper mDBHelper;

	/**
	 * One helper per DAO instance, shared by all methods, which each open and close a database
	 * through it.
	 */
	public LookChannelDao(Context context) {
		mDBHelper = new ChannelDBHelper(context);
	}

	public boolean insertData(RecommdBean channelBean) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("look_title", channelBean.title);
		values.put("look_des", channelBean.description);
		values.put("look_channelId", channelBean.channelId);
		values.put("look_praise", channelBean.praise);
		values.put("look_viewCount", channelBean.viewCount);
		values.put("look_private", channelBean.privateC);
		values.put("look_authorId", channelBean.authorId);
		values.put("look_authorName", channelBean.authorName);
		values.put("look_icon", channelBean.icon);
		values.put("look_label", channelBean.label);
		values.put("look_channelNumber", channelBean.ChannelNumber);
		values.put("look_channelqrcodeUrl", channelBean.qrcodeUrl);
		values.put("look_shareUrl", channelBean.shareUrl);
		values.put("look_dev", channelBean.dev);

		// insert returns the new row ID or -1 on failure, so a failed write gives false.
		long result = db.insert("lookChannel", null, values);

		db.close();

		return result > 0;
	}

	/**
	 * number is the channel id as text, e.g. "42", filling the ? placeholder; true means at least
	 * one row was removed.
	 */
	public boolean deleteData(String number) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// "look_channelId=?" 这一是要操作表中数据的条件
		String whereClause = "look_channelId=?";
		// number 这里对应上面条件=？的值
		int count = db.delete("lookChannel", whereClause,
				new String[] { number });
		db.close();

		return count > 0;
	}
	
	public boolean deleteAllData() {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
		// A null where clause removes every row of lookChannel.
		int count = db.delete("lookChannel", null,null);
		db.close();

		return count > 0;
	}
	

	/**
	 * Sets only look_viewCount; every other stored column keeps its value. For a bean with
	 * channelId 3 and viewCount 120, rows whose look_channelId matches "3" get a count of 120, and
	 * false means no such row existed.
	 */
	public boolean updateData(RecommdBean channelBean) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("look_viewCount", channelBean.viewCount);

		String whereClause = "look_channelId=?";
		String[] whereArgs = { String.valueOf(channelBean.channelId) };
		int count = db.update("lookChannel", values, whereClause, whereArgs);
		db.close();
		return count > 0;

	}

	/**
	 * Rewrites every column except look_channelId, which selects the row; a channelId not in the
	 * table changes nothing and returns false.
	 */
	public boolean updateAllData(RecommdBean channelBean) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("look_title", channelBean.title);
		values.put("look_des", channelBean.description);
		values.put("look_praise", channelBean.praise);
		values.put("look_viewCount", channelBean.viewCount);
		values.put("look_private", channelBean.privateC);
		values.put("look_authorId", channelBean.authorId);
		values.put("look_authorName", channelBean.authorName);
		values.put("look_icon", channelBean.icon);
		values.put("look_label", channelBean.label);
		values.put("look_channelNumber", channelBean.ChannelNumber);
		values.put("look_channelqrcodeUrl", channelBean.qrcodeUrl);
		values.put("look_shareUrl", channelBean.shareUrl);
		values.put("look_dev", channelBean.dev);

		String whereClause = "look_channelId=?";
		String[] whereArgs = { String.valueOf(channelBean.channelId) };
		int count = db.update("lookChannel", values, whereClause, whereArgs);
		db.close();
		return count > 0;

	}

	public List<RecommdBean> queryAll() {
		List<RecommdBean> result = new ArrayList<RecommdBean>();
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String[] projection = {
				"look_title", 
				"look_des",
				"look_channelId",
				"look_praise",
				"look_viewCount",
				"look_private",
				"look_authorId", 
				"look_authorName",
				"look_icon",
				"look_label",
				"look_channelNumber",
				"look_channelqrcodeUrl",
				"look_shareUrl",
				"look_dev"};
		
		// 第一个参数是表名，第二个参数是字段名，其余都是和条件、排序相关的 ，该方法返回一个数据库指针cursor
		Cursor c = db.query("lookChannel", projection, null, null, null, null,
				null);
		// A null cursor leaves the list empty; without an order clause rows arrive in whatever
		// order SQLite yields.
		if (c != null) {
			while (c.moveToNext()) {
				RecommdBean info = new RecommdBean();
				// All columns are in the projection, so each getColumnIndex lookup succeeds; ids,
				// counts, the private flag and dev are read as ints, the rest as strings.
				info.title = c.getString(c.getColumnIndex("look_title"));
				info.description = c.getString(c.getColumnIndex("look_des"));
				info.channelId = c.getInt(c.getColumnIndex("look_channelId"));
				info.praise = c.getInt(c.getColumnIndex("look_praise"));
				info.viewCount = c.getInt(c.getColumnIndex("look_viewCount"));
				info.privateC = c.getInt(c.getColumnIndex("look_private"));
				info.authorId = c.getInt(c.getColumnIndex("look_authorId"));
				info.authorName = c.getString(c.getColumnIndex("look_authorName"));
				info.icon = c.getString(c.getColumnIndex("look_icon"));
				info.label = c.getString(c.getColumnIndex("look_label"));
				info.ChannelNumber = c.getString(c.getColumnIndex("look_channelNumber"));
				info.qrcodeUrl = c.getString(c.getColumnIndex("look_channelqrcodeUrl"));
				info.shareUrl = c.getString(c.getColumnIndex("look_shareUrl"));
				info.dev = c.getInt(c.getColumnIndex("look_dev"));
				result.add(info);
			}
			c.close();
		}
		db.close();

		return result;
	}

	/**
	 * Answers only whether some row has the bean's channelId; its other fields are ignored.
	 */
	public boolean checkIsExist(RecommdBean channelBean) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		
		String[] projection = {
				"look_title", 
				"look_des",
				"look_channelId",
				"look_praise",
				"look_viewCount",
				"look_private",
				"look_authorId", 
				"look_authorName",
				"look_icon",
				"look_label",
				"look_channelNumber",
				"look_channelqrcodeUrl",
				"look_shareUrl",
				"look_dev"};
		
		// 第一个参数是表名，第二个参数是字段名，其余都是和条件、排序相关的 ，该方法返回一个数据库指针cursor
		Cursor c = db.query("lookChannel", projection, null, null, null, null,
				null);
		if (c != null) {
			while (c.moveToNext()) {
				int channelId = c.getInt(c.getColumnIndex("look_channelId"));

				// This early return skips the closing calls after the loop, so cursor and database
				// are closed here first.
				if (channelId ==  channelBean.channelId) {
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

	/**
	 * Looks up one channel by id and returns a fully filled bean for the first matching row, or
	 * null.
	 */
	public RecommdBean queryBean(int channelId) {
		
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		
		String[] projection = {
				"look_title", 
				"look_des",
				"look_channelId",
				"look_praise",
				"look_viewCount",
				"look_private",
				"look_authorId", 
				"look_authorName",
				"look_icon",
				"look_label",
				"look_channelNumber",
				"look_channelqrcodeUrl",
				"look_shareUrl",
				"look_dev"};
		
		// 第一个参数是表名，第二个参数是字段名，其余都是和条件、排序相关的 ，该方法返回一个数据库指针cursor
		Cursor c = db.query("lookChannel", projection, null, null, null, null,
				null);
		if (c != null) {
			while (c.moveToNext()) {
				int channelIdTmp = c.getInt(c.getColumnIndex("look_channelId"));

				// Columns are read only for the matching row; rows before it contribute just their
				// id.
				if (channelIdTmp == channelId) {
					RecommdBean info = new RecommdBean();
					info.title = c.getString(c.getColumnIndex("look_title"));
					info.description = c.getString(c.getColumnIndex("look_des"));
					info.channelId = c.getInt(c.getColumnIndex("look_channelId"));
					info.praise = c.getInt(c.getColumnIndex("look_praise"));
					info.viewCount = c.getInt(c.getColumnIndex("look_viewCount"));
					info.privateC = c.getInt(c.getColumnIndex("look_private"));
					info.authorId = c.getInt(c.getColumnIndex("look_authorId"));
					info.authorName = c.getString(c.getColumnIndex("look_authorName"));
					info.icon = c.getString(c.getColumnIndex("look_icon"));
					info.label = c.getString(c.getColumnIndex("look_label"));
					info.ChannelNumber = c.getString(c.getColumnIndex("look_channelNumber"));
					info.qrcodeUrl = c.getString(c.getColumnIndex("look_channelqrcodeUrl"));
					info.shareUrl = c.getString(c.getColumnIndex("look_shareUrl"));
					info.dev = c.getInt(c.getColumnIndex("look_dev"));
					c.close();
					db.close();
					return info;
				}
			}
			c.close();
		}
		// Reached when no row matched or the cursor was null, so the caller receives null and must
		// check for it.
		db.close();

		return null;
	}

}
