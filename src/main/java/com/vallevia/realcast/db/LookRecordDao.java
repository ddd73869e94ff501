/*
 * Stores channel records in the "recordChannel" table reached through ChannelDBHelper, converting
 * between table rows and RecommdBean objects one field at a time. Every method gets its own
 * database handle from the helper and closes it before returning normally, so calls stand alone
 * and no connection stays open between them. Deletes and updates find rows by record_channelId in
 * SQL, while the existence check and the single-row lookup read the whole table and compare ids in
 * Java. Each write reports success as a boolean taken from the row count or row id that SQLite
 * returns.
 */
package com.vallevia.realcast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallevia.realcast.bean.RecommdBean;

import java.util.ArrayList;
import java.util.List;

public class LookRecordDao {
	
	/**
	 * Built once per DAO instance; each method asks it for a database and closes what it receives.
	 */
	ChannelDBHelper mDBHelper;
	
	public LookRecordDao(Context context){
		mDBHelper = new ChannelDBHelper(context);
	}
	
	/**
	 * 插入频道
	 * @return 插入成功:true ,插入失败false
	 */
	public boolean insertData(RecommdBean bean) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
        values.put("record_title",bean.title);
        values.put("record_des",bean.description);
        values.put("record_channelId",bean.channelId);
        values.put("record_praise",bean.praise);
        values.put("record_viewCount",bean.viewCount);
        values.put("record_private",bean.privateC);
        values.put("record_authorId",bean.authorId);
        values.put("record_authorName",bean.authorName);
        values.put("record_icon",bean.icon);
        values.put("record_label",bean.label);
        values.put("record_channelNumber",bean.ChannelNumber);
        values.put("record_channelqrcodeUrl",bean.qrcodeUrl);
        values.put("record_shareUrl",bean.shareUrl);
        values.put("record_dev",bean.dev);
        // insert returns the new row id, or -1 on error, so the comparison below turns -1 into
        // false. The fourteen keys above must match the column names that queryAll and queryBean
        // read back.
        long row = db.insert("recordChannel", null, values);  
        
		db.close();
        
		return row > 0 ? true : false;
	}
	
	/**
	 * 删除频道
	 * @param number 频道id
	 * @return 删除成功:true ,删除失败false
	 */
	public boolean deleteData(String number) {
		// The id arrives as a string and is bound as a parameter against record_channelId. Every
		// matching row is removed, and true means at least one was.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// 影响条数
		int row = db.delete("recordChannel", "record_channelId" + "=?", new String[] { number });
		
		db.close();
		return row > 0 ? true : false;
	}
	
	/**
	 * 删除全部频道
	 * @return 删除成功:true ,删除失败false
	 */
	public boolean deleteAllData() {
		// A null where-clause makes delete remove every row and return the count, so a table that
		// is already empty yields false even though nothing failed.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// 影响条数
		int row = db.delete("recordChannel", null,null);
		
		db.close();
		return row > 0 ? true : false;
	}
	
	
	/**
	 * 更新访问频道次数
	 * @return 更新成功:true ,更新失败false
	 */
	public boolean updateData(RecommdBean bean) {
		// Only record_viewCount is written; every other column of the matching rows keeps its
		// stored value.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues  values = new ContentValues();
		values.put("record_viewCount",bean.viewCount);
		
		// The int channelId becomes a string for the bound argument. If no row has that id,
		// nothing is written and false is returned, because no row is inserted here.
		int row = db.update("recordChannel", values,"record_channelId" + "=?",new String[]{String.valueOf(bean.channelId)});
		
		db.close();
		return row > 0 ? true : false;
	}
	
	/**
	 *  更新数据
	 * @return 更新成功:true ,更新失败false
	 */
	public boolean updateAllData(RecommdBean bean) {
		// Rewrites every stored column except record_channelId, which acts as the key in the
		// where-clause. Rows are never created, so a bean whose id is not stored returns false.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues  values = new ContentValues();
        values.put("record_title",bean.title);
        values.put("record_des",bean.description);
        values.put("record_praise",bean.praise);
        values.put("record_viewCount",bean.viewCount);
        values.put("record_private",bean.privateC);
        values.put("record_authorId",bean.authorId);
        values.put("record_authorName",bean.authorName);
        values.put("record_icon",bean.icon);
        values.put("record_label",bean.label);
        values.put("record_channelNumber",bean.ChannelNumber);
        values.put("record_channelqrcodeUrl",bean.qrcodeUrl);
        values.put("record_shareUrl",bean.shareUrl);
        values.put("record_dev",bean.dev);
		
		int row = db.update("recordChannel", values,"record_channelId" + "=?",new String[]{String.valueOf(bean.channelId)});
		
		db.close();
		return row > 0 ? true : false;
	}

	/**
	 * 查询所有
	 */
	public List<RecommdBean> queryAll() {
		// The list stays empty, not null, when the table has no rows.
		List<RecommdBean> data = new ArrayList<RecommdBean>();
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String columns[] = new String[] { 
				"record_title",
				"record_des",
				"record_channelId",
				"record_praise",
				"record_viewCount",
				"record_private",
				"record_authorId",
				"record_authorName",
				"record_icon",
				"record_label",
				"record_channelNumber",
				"record_channelqrcodeUrl",
				"record_shareUrl",
				"record_dev"
		};
		
		// There is no selection and no order clause, so every row comes back in whatever order
		// SQLite yields.
		Cursor cursor = db.query("recordChannel", columns, null, null, null,  null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				RecommdBean item = new RecommdBean();
				// Each field is looked up by column name, so the order of the columns array does
				// not matter. Text columns go through getString and numeric ones through getInt.
				item.title = cursor.getString(cursor.getColumnIndex("record_title"));
				item.description = cursor.getString(cursor.getColumnIndex("record_des"));
				item.channelId = cursor.getInt(cursor.getColumnIndex("record_channelId"));
				item.praise = cursor.getInt(cursor.getColumnIndex("record_praise"));
				item.viewCount = cursor.getInt(cursor.getColumnIndex("record_viewCount"));
				item.privateC = cursor.getInt(cursor.getColumnIndex("record_private"));
				item.authorId = cursor.getInt(cursor.getColumnIndex("record_authorId"));
				item.authorName = cursor.getString(cursor.getColumnIndex("record_authorName"));
				item.icon = cursor.getString(cursor.getColumnIndex("record_icon"));
				item.label = cursor.getString(cursor.getColumnIndex("record_label"));
				item.ChannelNumber = cursor.getString(cursor.getColumnIndex("record_channelNumber"));
				item.qrcodeUrl = cursor.getString(cursor.getColumnIndex("record_channelqrcodeUrl"));
				item.shareUrl = cursor.getString(cursor.getColumnIndex("record_shareUrl"));
				item.dev = cursor.getInt(cursor.getColumnIndex("record_dev"));
				data.add(item);
			}
			// The cursor is closed only when it is non-null; the database is closed afterwards in
			// both cases.
			cursor.close();
		}
		db.close();
		return data;
	}
	
	/**
	 * 是否存在
	 */
	public boolean checkIsExist(RecommdBean bean) {
		// Only record_channelId is compared, yet all fourteen columns of every row are selected.
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// check column
		String columns[] = new String[] { 
				"record_title",
				"record_des",
				"record_channelId",
				"record_praise",
				"record_viewCount",
				"record_private",
				"record_authorId",
				"record_authorName",
				"record_icon",
				"record_label",
				"record_channelNumber",
				"record_channelqrcodeUrl",
				"record_shareUrl",
				"record_dev"
		};
		Cursor cursor = db.query("recordChannel", columns, null, null, null, null,null);
		if (cursor != null) {
			// Rows are scanned in Java instead of being filtered in SQL. The first row whose id
			// equals bean.channelId ends the loop, and the whole table is read when there is no
			// match.
			for (; cursor.moveToNext();) {
				int record_channelId= cursor.getInt(cursor.getColumnIndex("record_channelId"));
				
				// Example: with stored ids 5 and 9 and bean.channelId 9, the first row fails the
				// test and the second returns true.
				if (record_channelId == bean.channelId) {
					cursor.close();
					// Both the cursor and the database must be closed on this early return,
					// because the closes after the loop are skipped.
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
	 * Returns the first stored row whose record_channelId equals id, rebuilt as a full
	 * RecommdBean, or null when none matches. Any later duplicates are ignored.
	 */
	public RecommdBean queryBean(int id) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// check column
		String columns[] = new String[] { 
				"record_title",
				"record_des",
				"record_channelId",
				"record_praise",
				"record_viewCount",
				"record_private",
				"record_authorId",
				"record_authorName",
				"record_icon",
				"record_label",
				"record_channelNumber",
				"record_channelqrcodeUrl",
				"record_shareUrl",
				"record_dev"
		};
		Cursor cursor = db.query("recordChannel", columns, null, null, null, null,null);
		if (cursor != null) {
			for (; cursor.moveToNext();) {
				int record_channelId= cursor.getInt(cursor.getColumnIndex("record_channelId"));
				
				// Uses the same column-to-field mapping as queryAll, applied only to the matching
				// row.
				if (record_channelId == id) {
					RecommdBean item = new RecommdBean();
					item.title = cursor.getString(cursor.getColumnIndex("record_title"));
					item.description = cursor.getString(cursor.getColumnIndex("record_des"));
					item.channelId = cursor.getInt(cursor.getColumnIndex("record_channelId"));
					item.praise = cursor.getInt(cursor.getColumnIndex("record_praise"));
					item.viewCount = cursor.getInt(cursor.getColumnIndex("record_viewCount"));
					item.privateC = cursor.getInt(cursor.getColumnIndex("record_private"));
					item.authorId = cursor.getInt(cursor.getColumnIndex("record_authorId"));
					item.authorName = cursor.getString(cursor.getColumnIndex("record_authorName"));
					item.icon = cursor.getString(cursor.getColumnIndex("record_icon"));
					item.label = cursor.getString(cursor.getColumnIndex("record_label"));
					item.ChannelNumber = cursor.getString(cursor.getColumnIndex("record_channelNumber"));
					item.qrcodeUrl = cursor.getString(cursor.getColumnIndex("record_channelqrcodeUrl"));
					item.shareUrl = cursor.getString(cursor.getColumnIndex("record_shareUrl"));
					item.dev = cursor.getInt(cursor.getColumnIndex("record_dev"));
					
					cursor.close();
					db.close();
					return item;
				}
			}
			cursor.close();
		}
		db.close();
		// null means not found, so callers must check the result before using it.
		return null;
	}


	
}
