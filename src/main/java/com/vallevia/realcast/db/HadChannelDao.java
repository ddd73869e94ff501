/*
 * Keeps a local SQLite table, hadChannel, of channel records taken from RecommdBean objects, with
 * each bean field stored in a had_-prefixed column. Each method opens its own database handle from
 * mDBHelper, runs one insert, delete, update or query, and closes the handle before returning, so
 * no connection is held between calls. Rows are matched by had_channelId: deleteData and
 * updateAllData filter on it in SQL, while checkIsExist reads every row and compares the id in
 * Java. insertData adds a row without looking for an existing channelId, so checkIsExist is the
 * separate test for that.
 */
package com.vallevia.realcast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallevia.realcast.bean.RecommdBean;

import java.util.ArrayList;
import java.util.List;

public class HadChannelDao {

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
	 * The helper is created once here and shared by every method below, each of which opens and
	 * closes a database through it.
	 */
	public HadChannelDao(Context context) {
		mDBHelper = new ChannelDBHelper(context);
	}

	public boolean insertData(RecommdBean channelBean) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("had_title", channelBean.title);
		values.put("had_des", channelBean.description);
		values.put("had_channelId", channelBean.channelId);
		values.put("had_praise", channelBean.praise);
		values.put("had_viewCount", channelBean.viewCount);
		values.put("had_private", channelBean.privateC);
		values.put("had_authorId", channelBean.authorId);
		values.put("had_authorName", channelBean.authorName);
		values.put("had_icon", channelBean.icon);
		values.put("had_label", channelBean.label);
		values.put("had_channelNumber", channelBean.ChannelNumber);
		values.put("had_channelqrcodeUrl", channelBean.qrcodeUrl);
		values.put("had_shareUrl", channelBean.shareUrl);
		values.put("had_dev", channelBean.dev);

		// insert returns the new row ID, or -1 when the write fails, so a failed insert makes this
		// method return false.
		long result = db.insert("hadChannel", null, values);

		db.close();

		return result > 0;
	}

	/**
	 * number is the channel id as text, e.g. "42", bound to the ? placeholder; every row with that
	 * had_channelId is removed, and true means at least one was.
	 */
	public boolean deleteData(String number) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// "had_channelId=?" 这一是要操作表中数据的条件
		String whereClause = "had_channelId=?";
		// number 这里对应上面条件=？的值
		int count = db.delete("hadChannel", whereClause,
				new String[] { number });
		db.close();

		return count > 0;
	}
	
	public boolean deleteAllData() {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
		// A null where clause removes every row of hadChannel.
		int count = db.delete("hadChannel", null,null);
		db.close();

		return count > 0;
	}

	public List<RecommdBean> queryAll() {
		List<RecommdBean> result = new ArrayList<RecommdBean>();
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String[] projection = { 
				"had_title", 
				"had_des",
				"had_channelId",
				"had_praise",
				"had_viewCount",
				"had_private",
				"had_authorId", 
				"had_authorName",
				"had_icon",
				"had_label",
				"had_channelNumber",
				"had_channelqrcodeUrl",
				"had_shareUrl",
				"had_dev"};
		// 第一个参数是表名，第二个参数是字段名，其余都是和条件、排序相关的 ，该方法返回一个数据库指针cursor
		Cursor c = db.query("hadChannel", projection, null, null, null, null,
				null);
		// When the cursor is null the loop is skipped and an empty list is returned; no sort order
		// is requested, so rows come back in whatever order SQLite yields.
		if (c != null) {
			while (c.moveToNext()) {
				RecommdBean info = new RecommdBean();
				// Every column read here is in the projection, so getColumnIndex finds each one;
				// ids, counts, the private flag and dev are read as ints, the rest as strings.
				info.title = c.getString(c.getColumnIndex("had_title"));
				info.description = c.getString(c.getColumnIndex("had_des"));
				info.channelId = c.getInt(c.getColumnIndex("had_channelId"));
				info.praise = c.getInt(c.getColumnIndex("had_praise"));
				info.viewCount = c.getInt(c.getColumnIndex("had_viewCount"));
				info.privateC = c.getInt(c.getColumnIndex("had_private"));
				info.authorId = c.getInt(c.getColumnIndex("had_authorId"));
				info.authorName = c.getString(c.getColumnIndex("had_authorName"));
				info.icon = c.getString(c.getColumnIndex("had_icon"));
				info.label = c.getString(c.getColumnIndex("had_label"));
				info.ChannelNumber = c.getString(c.getColumnIndex("had_channelNumber"));
				info.qrcodeUrl = c.getString(c.getColumnIndex("had_channelqrcodeUrl"));
				info.shareUrl = c.getString(c.getColumnIndex("had_shareUrl"));
				info.dev = c.getInt(c.getColumnIndex("had_dev"));
				
				result.add(info);
			}
			c.close();
		}
		db.close();

		return result;
	}

	/**
	 * Only channelId is compared; the other fields of channelBean play no part. The whole table is
	 * read and scanned until the first match.
	 */
	public boolean checkIsExist(RecommdBean channelBean) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String[] projection = { 
				"had_title", 
				"had_des",
				"had_channelId",
				"had_praise",
				"had_viewCount",
				"had_private",
				"had_authorId", 
				"had_authorName",
				"had_icon",
				"had_label",
				"had_channelNumber",
				"had_channelqrcodeUrl",
				"had_shareUrl",
				"had_dev"};
		// 第一个参数是表名，第二个参数是字段名，其余都是和条件、排序相关的 ，该方法返回一个数据库指针cursor
		Cursor c = db.query("hadChannel", projection, null, null, null, null,
				null);
		if (c != null) {
			while (c.moveToNext()) {
				int channelId = c.getInt(c.getColumnIndex("had_channelId"));

				if (channelId ==  channelBean.channelId) {
					// Cursor and database are closed here because this early return skips the
					// closing calls after the loop.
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
	 * Writes every field except channelId, which selects the row instead: for channelId 7 the
	 * where args are {"7"}. Returns false when no row has that id, since update then reports 0
	 * rows changed.
	 */
	public boolean updateAllData(RecommdBean channelBean) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("had_title", channelBean.title);
		values.put("had_des", channelBean.description);
		values.put("had_praise", channelBean.praise);
		values.put("had_viewCount", channelBean.viewCount);
		values.put("had_private", channelBean.privateC);
		values.put("had_authorId", channelBean.authorId);
		values.put("had_authorName", channelBean.authorName);
		values.put("had_icon", channelBean.icon);
		values.put("had_label", channelBean.label);
		values.put("had_channelNumber", channelBean.ChannelNumber);
		values.put("had_channelqrcodeUrl", channelBean.qrcodeUrl);
		values.put("had_shareUrl", channelBean.shareUrl);
		values.put("had_dev", channelBean.dev);

		String whereClause = "had_channelId=?";
		String[] whereArgs = { String.valueOf(channelBean.channelId) };
		int count = db.update("hadChannel", values, whereClause, whereArgs);
		db.close();
		return count > 0;

	}
}
