/*
 * Keeps a per-channel privateC value in the "privateChannel" table, storing only a channel id and
 * that value from a RecommdBean. Every method opens a database through this DAO's own
 * ChannelDBHelper and closes it before returning. Beans read back carry only channelId and
 * privateC; their other fields are not filled. insertData does not look for an existing id, so a
 * caller can use checkIsExist to choose between insertData and updateDataPrivate.
 */
package com.vallevia.realcast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallevia.realcast.bean.RecommdBean;

import java.util.ArrayList;
import java.util.List;

public class PrivateStateDao {
	
	ChannelDBHelper mDBHelper;
	
	public PrivateStateDao(Context context){
		mDBHelper = new ChannelDBHelper(context);
	}
	
	/**
	 * 插入频道
	 * @return 插入成功:true ,插入失败false
	 */
	public boolean insertData(RecommdBean bean) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
        values.put("private_channelId",bean.channelId);
        values.put("private_private",bean.privateC);
        // Returns false only when insert reports -1; this method does not stop a second insert of
        // the same channel id.
        long row = db.insert("privateChannel", null, values);  
        
		db.close();
        
		return row > 0 ? true : false;
	}
	
	/**
	 * 删除频道
	 * @param number 频道id
	 * @return 删除成功:true ,删除失败false
	 */
	public boolean deleteData(String number) {
		// number is bound as text against private_channelId, so callers pass the channel id as a
		// string.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// 影响条数
		int row = db.delete("privateChannel", "private_channelId" + "=?", new String[] { number });
		
		db.close();
		return row > 0 ? true : false;
	}
	
	/**
	 * 删除全部频道
	 * @return 删除成功:true ,删除失败false
	 */
	public boolean deleteAllData() {
		// Clears every row, and returns false when the table was already empty.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// 影响条数
		int row = db.delete("privateChannel", null,null);
		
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
				"private_channelId",
				"private_private"
		};
		
		Cursor cursor = db.query("privateChannel", columns, null, null, null,  null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				RecommdBean item = new RecommdBean();
				item.channelId = cursor.getInt(cursor.getColumnIndex("private_channelId"));
				// Only these two fields are set on each bean.
				item.privateC = cursor.getInt(cursor.getColumnIndex("private_private"));
				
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
				"private_channelId",
				"private_private"
		};
		Cursor cursor = db.query("privateChannel", columns, null, null, null, null,null);
		if (cursor != null) {
			// Compares ids in Java across all rows; the first private_channelId equal to
			// bean.channelId returns true.
			for (; cursor.moveToNext();) {
				int private_channelId= cursor.getInt(cursor.getColumnIndex("private_channelId"));
				
				if (private_channelId == bean.channelId) {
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
	 * 更新隐私状态
	 * @return 更新成功:true ,更新失败false
	 */
	public boolean updateDataPrivate(RecommdBean bean) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues  values = new ContentValues();
		// Only private_private is rewritten. No row is inserted when the id is absent, so that
		// case returns false.
		values.put("private_private", bean.privateC);
		
		int row = db.update("privateChannel", values,"private_channelId" + "=?", new String[] { String.valueOf(bean.channelId) });
		
		db.close();
		return row > 0 ? true : false;
	}
	
	/**
	 * Returns the first row matching id, with only channelId and privateC filled, or null when
	 * there is no match.
	 */
	public RecommdBean queryBean(int id) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// check column
		String columns[] = new String[] { 
				"private_channelId",
				"private_private",	
		};
		Cursor cursor = db.query("privateChannel", columns, null, null, null, null,null);
		if (cursor != null) {
			for (; cursor.moveToNext();) {
				int private_channelId= cursor.getInt(cursor.getColumnIndex("private_channelId"));
				
				if (private_channelId == id) {
					RecommdBean item = new RecommdBean();
					item.channelId = cursor.getInt(cursor.getColumnIndex("private_channelId"));
					item.privateC = cursor.getInt(cursor.getColumnIndex("private_private"));

					cursor.close();
					db.close();
					return item;
				}
			}
			cursor.close();
		}
		db.close();
		return null;
	}


}
