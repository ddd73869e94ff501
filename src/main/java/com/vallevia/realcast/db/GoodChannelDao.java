/*
 * Stores liked channels in goodChannel. Each public method opens a database through the DAO's one
 * ChannelDBHelper, runs a single insert, delete, update or query, closes the database, and reports
 * the outcome as a boolean, a list or a bean. RecommdBean is the only data carrier: it is copied
 * field by field into ContentValues on write and out of a cursor on read. Lookups by channel id
 * scan every row in Java rather than filtering in SQL.
 */
package com.vallevia.realcast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.ConstantsUtil.GoodChannelTable;

import java.util.ArrayList;
import java.util.List;

public class GoodChannelDao {
	// 访问数据库的DBHelper对象
	ChannelDBHelper mDBHelper;

	/**
	 * Each DAO builds its own helper, but all of them open the same file because they share one
	 * database name.
	 */
	public GoodChannelDao(Context context) {
		mDBHelper = new ChannelDBHelper(context);
	}

	/**
	 * 增加喜欢频道数据
	 * */
	public boolean insertData(RecommdBean goodRecommdBean) {
		// Copies every channel field except dev, since goodChannel has no such column, then
		// inserts; insert returns -1 on an error such as a duplicate channel id and the new rowid,
		// at least 1, otherwise, so true means a row was added.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(GoodChannelTable.COLUMN_TITLE, goodRecommdBean.title);
		values.put(GoodChannelTable.COLUMN_MSG, goodRecommdBean.description);
		// Null bean fields are stored as SQL NULL, and several NULL channel ids do not break the
		// unique constraint.
		values.put(GoodChannelTable.COLUMN_CHANNEL_ID,
				goodRecommdBean.channelId);
		values.put(GoodChannelTable.COLUMN_PRAISE, goodRecommdBean.praise);
		values.put(GoodChannelTable.COLUMN_VIEWCOUNT,
				goodRecommdBean.viewCount);
		values.put(GoodChannelTable.COLUMN_PRIVATEC, goodRecommdBean.privateC);
		values.put(GoodChannelTable.COLUMN_AUTHORID, goodRecommdBean.authorId);
		values.put(GoodChannelTable.COLUMN_AUTHORNAME,
				goodRecommdBean.authorName);
		values.put(GoodChannelTable.COLUMN_IMAGEURL, goodRecommdBean.icon);
		values.put(GoodChannelTable.COLUMN_LABEL, goodRecommdBean.label);
		values.put(GoodChannelTable.COLUMN_CHANNELNUMBER,
				goodRecommdBean.ChannelNumber);
		values.put(GoodChannelTable.COLUMN_CHANNELQRCODEURL,
				goodRecommdBean.qrcodeUrl);
		values.put(GoodChannelTable.COLUMN_CHANNESHAREURL,
				goodRecommdBean.shareUrl);
		long result = db.insert(GoodChannelTable.TABLE_NAME, null, values);

		// Closed before the result is checked; the row id is already held in result, so nothing is
		// lost.
		db.close();
		if (result > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 删除喜欢频道数据
	 * */
	public boolean deleteData(String id) {
		// Deletes by channel id passed as a string selection argument and returns true when at
		// least one row was removed, which with the unique column means exactly one.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();

		String dbWhere = GoodChannelTable.COLUMN_CHANNEL_ID + "=?";
		String[] dbWhereArgs = { id };

		int result = db.delete(GoodChannelTable.TABLE_NAME, dbWhere,
				dbWhereArgs);

		db.close();
		if (result > 0) {
			return true;
		} else {
			return false;
		}

	}
	
	
	/**
	 * A null where clause removes every row of goodChannel; the boolean comes from the
	 * affected-row count Android reports for that delete.
	 */
	public boolean deleteAllData() {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();

		int result = db.delete(GoodChannelTable.TABLE_NAME, null,
				null);

		db.close();
		if (result > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 更新频道点赞数
	 * */
	public boolean updateData(RecommdBean goodRecommdBean) {
		// Changes only the praise column of the row whose channel id matches; every other field in
		// the bean is ignored.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(GoodChannelTable.COLUMN_PRAISE, goodRecommdBean.praise);

		String dbWhere = GoodChannelTable.COLUMN_CHANNEL_ID + "=?";
		// String.valueOf turns a null channelId into the text "null", which matches no integer id,
		// so the update then returns false.
		String[] dbWhereArgs = { String.valueOf(goodRecommdBean.channelId) };

		int result = db.update(GoodChannelTable.TABLE_NAME, values, dbWhere,
				dbWhereArgs);
		// 关闭数据库
		db.close();
		// 告诉外界数据库的改变情况，如果有行被修改，那就是更新成功
		if (result > 0) {
			// 更新成功就置为true
			return true;
		} else {
			// 更新不成功就置为flase
			return false;
		}
	}

	/**
	 * 查询表中所有表记录
	 * */
	public List<RecommdBean> queryAll() {
		// Starts empty, so a table with no rows yields an empty list, never null.
		List<RecommdBean> goodRecommdBeans = new ArrayList<RecommdBean>();
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// 要取哪些字段值
		String[] columns = new String[] { GoodChannelTable.COLUMN_TITLE,
				GoodChannelTable.COLUMN_MSG,
				GoodChannelTable.COLUMN_CHANNEL_ID,
				GoodChannelTable.COLUMN_PRAISE,
				GoodChannelTable.COLUMN_VIEWCOUNT,
				GoodChannelTable.COLUMN_PRIVATEC,
				GoodChannelTable.COLUMN_AUTHORID,
				GoodChannelTable.COLUMN_AUTHORNAME,
				GoodChannelTable.COLUMN_IMAGEURL,
				GoodChannelTable.COLUMN_LABEL,
				GoodChannelTable.COLUMN_CHANNELNUMBER,
				GoodChannelTable.COLUMN_CHANNELQRCODEURL,
				GoodChannelTable.COLUMN_CHANNESHAREURL };

		// No where clause or ORDER BY is given, so every row is returned and SQL guarantees no
		// particular list order.
		Cursor mCursor = db.query(GoodChannelTable.TABLE_NAME, columns, null,
				null, null, null, null);

		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				// Columns are looked up by name with getColumnIndex, so the order of the columns
				// array does not matter, but each name read here must appear in that array or
				// getColumnIndex returns -1.
				RecommdBean goodRecommdBean = new RecommdBean();
				// 在表中存放的列名，在游标中列的位置是从0开始按先后顺序（但不一定是字段存储的先后顺序，是看编写的sql查询语句的字段顺序）
				goodRecommdBean.title = mCursor
						.getString(mCursor
								.getColumnIndex(GoodChannelTable.COLUMN_TITLE));
				goodRecommdBean.description = mCursor
						.getString(mCursor
								.getColumnIndex(GoodChannelTable.COLUMN_MSG));
				goodRecommdBean.channelId = mCursor.getInt(mCursor
						.getColumnIndex(GoodChannelTable.COLUMN_CHANNEL_ID));
				goodRecommdBean.praise = mCursor
						.getInt(mCursor
								.getColumnIndex(GoodChannelTable.COLUMN_PRAISE));
				goodRecommdBean.viewCount = mCursor
						.getInt(mCursor
								.getColumnIndex(GoodChannelTable.COLUMN_VIEWCOUNT));
				goodRecommdBean.privateC = mCursor
						.getInt(mCursor
								.getColumnIndex(GoodChannelTable.COLUMN_PRIVATEC));
				goodRecommdBean.authorId = mCursor
						.getInt(mCursor
								.getColumnIndex(GoodChannelTable.COLUMN_AUTHORID));
				goodRecommdBean.authorName = mCursor
						.getString(mCursor
								.getColumnIndex(GoodChannelTable.COLUMN_AUTHORNAME));
				goodRecommdBean.icon = mCursor
						.getString(mCursor
								.getColumnIndex(GoodChannelTable.COLUMN_IMAGEURL));
				goodRecommdBean.label = mCursor
						.getString(mCursor
								.getColumnIndex(GoodChannelTable.COLUMN_LABEL));
				goodRecommdBean.ChannelNumber = mCursor
						.getString(mCursor
								.getColumnIndex(GoodChannelTable.COLUMN_CHANNELNUMBER));

				goodRecommdBean.qrcodeUrl = mCursor
						.getString(mCursor
								.getColumnIndex(GoodChannelTable.COLUMN_CHANNELQRCODEURL));

				goodRecommdBean.shareUrl = mCursor
						.getString(mCursor
								.getColumnIndex(GoodChannelTable.COLUMN_CHANNESHAREURL));

				goodRecommdBeans.add(goodRecommdBean);
			}
			// The cursor is closed before the database, and every path out of this method closes
			// both.
			mCursor.close();
		}

		db.close();
		return goodRecommdBeans;

	}

	/**
	 * 用来判断想添加的某条数据是否已经存在
	 * */
	public boolean checkIsExist(RecommdBean goodRecommdBean) {
		// Reports whether goodChannel already has a row with the bean's channel id by reading
		// every row's id and comparing in Java; the bean's channelId must be non-null, because
		// comparing it with an int unboxes it.
		SQLiteDatabase db = mDBHelper.getReadableDatabase();

		// 要取哪些字段值
		String[] columns = new String[] { GoodChannelTable.COLUMN_TITLE,
				GoodChannelTable.COLUMN_MSG,
				GoodChannelTable.COLUMN_CHANNEL_ID,
				GoodChannelTable.COLUMN_PRAISE,
				GoodChannelTable.COLUMN_VIEWCOUNT,
				GoodChannelTable.COLUMN_PRIVATEC,
				GoodChannelTable.COLUMN_AUTHORID,
				GoodChannelTable.COLUMN_AUTHORNAME,
				GoodChannelTable.COLUMN_IMAGEURL,
				GoodChannelTable.COLUMN_LABEL,
				GoodChannelTable.COLUMN_CHANNELNUMBER,
				GoodChannelTable.COLUMN_CHANNELQRCODEURL,
				GoodChannelTable.COLUMN_CHANNESHAREURL };

		// 要取哪些字段值
		Cursor mCursor = db.query(GoodChannelTable.TABLE_NAME, columns, null,
				null, null, null, null);

		if (mCursor != null) {
			// Stops at the first match; the unique column means there is at most one anyway.
			while (mCursor.moveToNext()) {
				// 在表中存放的列名，在游标中列的位置是从0开始按先后顺序（但不一定是字段存储的先后顺序，是看编写的sql查询语句的字段顺序）
				int channelID = mCursor
						.getInt(mCursor
								.getColumnIndex(GoodChannelTable.COLUMN_CHANNEL_ID));
				if (channelID == goodRecommdBean.channelId) {
					// The early return has to close the cursor and database itself, since the
					// closes after the loop are skipped.
					mCursor.close();
					db.close();
					return true;
				}
			}
			mCursor.close();
		}

		db.close();
		return false;
	}

	/**
	 * Returns the stored bean for a channel id, or null when no row matches; like checkIsExist, it
	 * reads the whole table and compares ids one by one.
	 */
	public RecommdBean queryBean(int channelId) {

		SQLiteDatabase db = mDBHelper.getReadableDatabase();

		RecommdBean goodRecommdBean;

		String[] columns = new String[] { GoodChannelTable.COLUMN_TITLE,
				GoodChannelTable.COLUMN_MSG,
				GoodChannelTable.COLUMN_CHANNEL_ID,
				GoodChannelTable.COLUMN_PRAISE,
				GoodChannelTable.COLUMN_VIEWCOUNT,
				GoodChannelTable.COLUMN_PRIVATEC,
				GoodChannelTable.COLUMN_AUTHORID,
				GoodChannelTable.COLUMN_AUTHORNAME,
				GoodChannelTable.COLUMN_IMAGEURL,
				GoodChannelTable.COLUMN_LABEL,
				GoodChannelTable.COLUMN_CHANNELNUMBER,
				GoodChannelTable.COLUMN_CHANNELQRCODEURL,
				GoodChannelTable.COLUMN_CHANNESHAREURL };
		// 要取哪些字段值
		Cursor mCursor = db.query(GoodChannelTable.TABLE_NAME, columns, null,
				null, null, null, null);

		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				// 在表中存放的列名，在游标中列的位置是从0开始按先后顺序（但不一定是字段存储的先后顺序，是看编写的sql查询语句的字段顺序）
				int channelID = mCursor
						.getInt(mCursor
								.getColumnIndex(GoodChannelTable.COLUMN_CHANNEL_ID));

				// A match builds a fresh bean from this row; dev and isCheck are not read, so dev
				// stays null and isCheck stays false.
				if (channelID == channelId) {

					goodRecommdBean = new RecommdBean();

					// 在表中存放的列名，在游标中列的位置是从0开始按先后顺序（但不一定是字段存储的先后顺序，是看编写的sql查询语句的字段顺序）
					goodRecommdBean.title = mCursor
							.getString(mCursor
									.getColumnIndex(GoodChannelTable.COLUMN_TITLE));
					goodRecommdBean.description = mCursor
							.getString(mCursor
									.getColumnIndex(GoodChannelTable.COLUMN_MSG));
					goodRecommdBean.channelId = mCursor
							.getInt(mCursor
									.getColumnIndex(GoodChannelTable.COLUMN_CHANNEL_ID));
					goodRecommdBean.praise = mCursor
							.getInt(mCursor
									.getColumnIndex(GoodChannelTable.COLUMN_PRAISE));
					goodRecommdBean.viewCount = mCursor
							.getInt(mCursor
									.getColumnIndex(GoodChannelTable.COLUMN_VIEWCOUNT));
					goodRecommdBean.privateC = mCursor
							.getInt(mCursor
									.getColumnIndex(GoodChannelTable.COLUMN_PRIVATEC));
					goodRecommdBean.authorId = mCursor
							.getInt(mCursor
									.getColumnIndex(GoodChannelTable.COLUMN_AUTHORID));
					goodRecommdBean.authorName = mCursor
							.getString(mCursor
									.getColumnIndex(GoodChannelTable.COLUMN_AUTHORNAME));
					goodRecommdBean.icon = mCursor
							.getString(mCursor
									.getColumnIndex(GoodChannelTable.COLUMN_IMAGEURL));
					goodRecommdBean.label = mCursor
							.getString(mCursor
									.getColumnIndex(GoodChannelTable.COLUMN_LABEL));
					goodRecommdBean.ChannelNumber = mCursor
							.getString(mCursor
									.getColumnIndex(GoodChannelTable.COLUMN_CHANNELNUMBER));

					goodRecommdBean.qrcodeUrl = mCursor
							.getString(mCursor
									.getColumnIndex(GoodChannelTable.COLUMN_CHANNELQRCODEURL));

					goodRecommdBean.shareUrl = mCursor
							.getString(mCursor
									.getColumnIndex(GoodChannelTable.COLUMN_CHANNESHAREURL));

					// Closed here because the return skips the closes below.
					mCursor.close();
					db.close();
					return goodRecommdBean;
				}
			}
			mCursor.close();
		}

		db.close();

		// Null, not an empty bean, signals that the table has no row for this channel, so callers
		// must check before using the result.
		return null;

	}
}
