/*
 * Opens the app's single SQLite file under the name and version from ConstantsUtil, and builds all
 * nine tables when the file is first created.
 */
package com.vallevia.realcast.db;

import static com.vallevia.realcast.db.ConstantsUtil.TY_DATABASE_NAME;
import static com.vallevia.realcast.db.ConstantsUtil.TY_DATABASE_VERSION;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vallevia.realcast.db.ConstantsUtil.GoodChannelTable;
import com.vallevia.realcast.db.ConstantsUtil.HadChannelTable;
import com.vallevia.realcast.db.ConstantsUtil.LookAcountTable;
import com.vallevia.realcast.db.ConstantsUtil.LookChannelTable;
import com.vallevia.realcast.db.ConstantsUtil.LookRecordTable;
import com.vallevia.realcast.db.ConstantsUtil.MyInfoTable;
import com.vallevia.realcast.db.ConstantsUtil.PrivateStateTable;
import com.vallevia.realcast.db.ConstantsUtil.RecordBeanChangeTable;
import com.vallevia.realcast.db.ConstantsUtil.SaveChannelTable;

public class ChannelDBHelper extends SQLiteOpenHelper {

	public ChannelDBHelper(Context context) {
		super(context, TY_DATABASE_NAME, null, TY_DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet; each CREATE statement comes from its
	 * ConstantsUtil interface, and an exception from any of them propagates out of the call that
	 * opened the database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建各个表
		db.execSQL(HadChannelTable.CREATE_TABLE_SQL);
		db.execSQL(SaveChannelTable.CREATE_TABLE_SQL);
		db.execSQL(LookChannelTable.CREATE_TABLE_SQL);
		db.execSQL(GoodChannelTable.CREATE_TABLE_SQL);
		db.execSQL(MyInfoTable.CREATE_TABLE_SQL);
		db.execSQL(LookRecordTable.CREATE_TABLE_SQL);
		db.execSQL(LookAcountTable.CREATE_TABLE_SQL);
		db.execSQL(PrivateStateTable.CREATE_TABLE_SQL);
		db.execSQL(RecordBeanChangeTable.CREATE_TABLE_SQL);
	}

	/**
	 * Called when the stored version is below TY_DATABASE_VERSION; with an empty body the version
	 * number is raised but existing tables are left exactly as they were.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
