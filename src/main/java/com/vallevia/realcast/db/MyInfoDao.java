/*
 * Stores messages in the "MyInfo" table, mapping six columns to MyInfoBean fields. info_id
 * identifies a message, and info_status holds a per-message state that can be changed in place.
 * Every method opens a database from this DAO's own ChannelDBHelper and closes it before
 * returning. The full listing sorts by status and then by id, a separate query returns only the
 * status values, and lookups by id scan the table in Java.
 */
package com.vallevia.realcast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallevia.realcast.bean.MyInfoBean;

import java.util.ArrayList;
import java.util.List;

public class MyInfoDao {
	
	ChannelDBHelper mDBHelper;
	
	public MyInfoDao(Context context){
		mDBHelper = new ChannelDBHelper(context);
	}
	
	/**
	 * 插入消息
	 * @return 插入成功:true ,插入失败false
	 */
	public boolean insertData(MyInfoBean bean) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("info_title",bean.title);
		values.put("info_content",bean.content);
		values.put("info_time",bean.time);
		values.put("info_id",bean.id);
		// info_id comes from the bean and is not generated here; calling checkIsExist first shows
		// whether that id is already stored.
		values.put("info_status",bean.status);
		values.put("info_summary",bean.summary);
		
        long row = db.insert("MyInfo", null, values);  
        
		db.close();
        
		return row > 0 ? true : false;
	}
	
	
	/**
	 * 删除消息
	 * @param id 消息id
	 * @return 删除成功:true ,删除失败false
	 */
	public boolean deleteData(int id) {
		// Removes every row whose info_id matches; true means at least one row was removed.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// 影响条数
		int row = db.delete("MyInfo", "info_id" + "=?", new String[] { String.valueOf(id) });
		
		db.close();
		return row > 0 ? true : false;
	}
	
	/**
	 * 删除全部消息
	 * @return 删除成功:true ,删除失败false
	 */
	public boolean deleteAllData() {
		// A null where-clause clears the whole table, and false is returned for an already empty
		// table as well as for a failure.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// 影响条数
		int row = db.delete("MyInfo", null,null);
		
		db.close();
		return row > 0 ? true : false;
	}
	
	
	/**
	 * 更新信息状态
	 * @param id 消息id
	 * @param status 新状态
	 * @return 更新成功:true ,更新失败false
	 */
	public boolean updateData(int id,int status) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues  values = new ContentValues();
		values.put("info_status", status);
		
		// Changes only info_status, leaving title, content and the other columns as stored. An id
		// that is not in the table returns false.
		int row = db.update("MyInfo", values,"info_id" + "=?", new String[] { String.valueOf(id) });
		
		db.close();
		return row > 0 ? true : false;
	}


	/**
	 * 查询所有
	 */
	public List<MyInfoBean> queryAll() {
		List<MyInfoBean> data = new ArrayList<MyInfoBean>();
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String columns[] = new String[] { 
				"info_title",
				"info_content",
				"info_id",
				"info_time",
				
				"info_status",
				"info_summary"
		};
		
		
		// Sorts lower status first and then higher id first within each status. For example, rows
		// (id 3, status 1), (id 7, status 0) and (id 5, status 0) come back as 7, 5, 3.
		String orderby = "info_status" + " asc"+","+ "info_id" +" desc" ;
		Cursor cursor = db.query("MyInfo", columns, null, null, null,  null, orderby);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MyInfoBean item = new MyInfoBean();
				item.title = cursor.getString(cursor.getColumnIndex("info_title"));
				item.content = cursor.getString(cursor.getColumnIndex("info_content"));
				item.time = cursor.getString(cursor.getColumnIndex("info_time"));
				item.id =cursor.getInt(cursor.getColumnIndex("info_id"));
				
				item.status =cursor.getInt(cursor.getColumnIndex("info_status"));
				item.summary = cursor.getString(cursor.getColumnIndex("info_summary"));
				
				
				data.add(item);
			}
			cursor.close();
		}
		db.close();
		return data;
	}
	
	/**
	 * Returns one Integer per row holding only info_status. The order is unspecified because no
	 * sort is given, and callers can count or test states without building beans.
	 */
	public List<Integer> queryAllStatus() {
		List<Integer> data = new ArrayList<Integer>();
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String columns[] = new String[] { 
				"info_title",
				"info_content",
				"info_id",
				"info_time",
				
				"info_status",
				"info_summary"
		};
		
		Cursor cursor = db.query("MyInfo", columns, null, null, null,  null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The other selected columns are fetched by the query but ignored here.
				Integer item =cursor.getInt(cursor.getColumnIndex("info_status"));
				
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
	public boolean checkIsExist(MyInfoBean bean) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// check column
		String columns[] = new String[] { 
				"info_title",
				"info_content",
				"info_id",
				"info_time",
				
				"info_status",
				"info_summary"
		};
		Cursor cursor = db.query("MyInfo", columns, null, null, null, null,null);
		if (cursor != null) {
			// Matches on info_id by scanning every row; the first hit closes both handles and
			// returns true.
			for (; cursor.moveToNext();) {
				int infoId= cursor.getInt(cursor.getColumnIndex("info_id"));
				
				if (infoId == bean.id) {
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
	 * Returns the first row whose info_id equals id as a MyInfoBean, or null if no row matches.
	 */
	public MyInfoBean queryBean(int id) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// check column
		String columns[] = new String[] { 
				"info_title",
				"info_content",
				"info_id",
				"info_time",
				
				"info_status",
				"info_summary"
		};
		Cursor cursor = db.query("MyInfo", columns, null, null, null, null,null);
		if (cursor != null) {
			for (; cursor.moveToNext();) {
				int info_id= cursor.getInt(cursor.getColumnIndex("info_id"));
				
				if (info_id == id) {
					MyInfoBean item = new MyInfoBean();
					item.title = cursor.getString(cursor.getColumnIndex("info_title"));
					item.content = cursor.getString(cursor.getColumnIndex("info_content"));
					item.time = cursor.getString(cursor.getColumnIndex("info_time"));
					item.id =cursor.getInt(cursor.getColumnIndex("info_id"));
					
					item.status =cursor.getInt(cursor.getColumnIndex("info_status"));
					item.summary = cursor.getString(cursor.getColumnIndex("info_summary"));
					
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
