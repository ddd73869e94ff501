/*
 * Exercises the app's SQLite DAOs against the real database reached through getContext(). The add
 * tests write rows keyed 100 to 150, and the query, exist, update and delete tests read that same
 * stored data. No setUp or tearDown resets the tables, so several assertions hold only when the
 * matching add test has already run.
 */
package com.vallevia.realcast.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.vallevia.realcast.bean.MyInfoBean;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.HadChannelDao;
import com.vallevia.realcast.db.LookChannelDao;
import com.vallevia.realcast.db.MyInfoDao;
import com.vallevia.realcast.db.SaveChannelDao;

import java.util.List;

public class TestSqlite extends AndroidTestCase {
	
	/**
	 * Inserts 51 rows, channelId 100 through 150 inclusive, with the id as a suffix on each text
	 * field, e.g. id 120 gets title "title120" and icon "url120". Nothing is asserted.
	 */
	public void testAdd() {
		SaveChannelDao cd = new SaveChannelDao(getContext());
		for (int i = 100; i <= 150; i++) {
			RecommdBean cb = new RecommdBean();
			cb.channelId=i;
			cb.title = "title" + i;
			cb.description = "msg" + i;
			cb.icon = "url" + i;
			cb.qrcodeUrl="qrcodeUrl" + i;
			cd.insertData(cb);
		}
	}
	
	public void testAdd1() {
		LookChannelDao cd=new LookChannelDao(getContext());
		for (int i = 100; i <= 150; i++) {
			RecommdBean cb = new RecommdBean();
			cb.channelId=i;
			cb.title = "title" + i;
			cb.description = "msg" + i;
			cb.icon = "url" + i;
			cb.qrcodeUrl="qrcodeUrl" + i;
			cd.insertData(cb);
		}
	}

	/**
	 * There is no assertion: the test passes as long as queryAll returns a list it can iterate,
	 * and it only logs each row.
	 */
	public void testQuery() {
		HadChannelDao cd = new HadChannelDao(getContext());
		List<RecommdBean> queryAll = cd.queryAll();
		for(RecommdBean bean : queryAll){
			Log.d("MainActivity", bean.toString());
		}
	}

	public void testDelete() {
		RecommdBean cb = new RecommdBean();
		HadChannelDao cd=new HadChannelDao(getContext());
		cb.channelId=1;
		cb.title = "title1";
		cb.description = "msg1";
		cb.icon = "url1";
		cb.qrcodeUrl="qrcodeUrl1";
		// Only channelId reaches the DAO, as the string "1"; the other fields set above are never
		// read. This class never inserts channel 1 into HadChannelDao, so the assertion needs that
		// row to exist already.
		boolean result = cd.deleteData(String.valueOf(cb.channelId));
		assertEquals(true, result);
	}

	public void testQueryIsExist() {
		RecommdBean cb = new RecommdBean();
		cb.channelId=100;
		cb.title = "title100";
		cb.description = "msg100";
		cb.icon = "url100";
		SaveChannelDao cd=new SaveChannelDao(getContext());
		// Channel 100 is one of the rows testAdd writes into SaveChannelDao, so true is expected
		// only after testAdd has run.
		boolean checkIsExist = cd.checkIsExist(cb);
		assertEquals(true, checkIsExist);
	}
	
	public void testMyInfoAdd() {
		MyInfoDao cd = new MyInfoDao(getContext());
		cd.deleteAllData();
		for (int i = 100; i <= 150; i++) {
			MyInfoBean cb = new MyInfoBean();
			cb.title = i + "gfsd";
			cb.content = "contentsfd" + i;
			cb.id = i;
			cb.status = 1;
			cb.time = (14239823 + i) + "";
			cd.insertData(cb);
		}
	}
	
	public void testMyInfo() {
		MyInfoBean cb = new MyInfoBean();
		cb.title = "100";
		cb.content = "content100";
		cb.id = 100;
		cb.status = 0;
		cb.time = "14237823" + "";
		MyInfoDao cd = new MyInfoDao(getContext());
		boolean checkIsExist = cd.checkIsExist(cb);
		// The bean is built only as input and is never inserted; the test expects checkIsExist to
		// report it as absent.
		assertEquals(false, checkIsExist);
	}
	
	public void testMyInfoUpdate() {
		MyInfoBean cb = new MyInfoBean();
		cb.title = "100";
		cb.content = "content100";
		cb.id = 100;
		cb.status = 1;
		cb.time = "14237823" + "";
		MyInfoDao cd = new MyInfoDao(getContext());
		// updateData receives only the id and the new status, and the expected true depends on id
		// 100 having been stored by testMyInfoAdd.
		boolean checkIsExist = cd.updateData(cb.id,cb.status);
		assertEquals(true, checkIsExist);
	}
	
	public void testMyInfoDelete() {
		MyInfoBean cb = new MyInfoBean();
		cb.title = "100";
		cb.content = "content100";
		cb.id = 100;
		cb.status = 1;
		cb.time = "14237823" + "";
		MyInfoDao cd = new MyInfoDao(getContext());
		// Expects id 100 to still be present, so it depends on testMyInfoAdd having run after any
		// earlier delete.
		boolean checkIsExist = cd.deleteData(cb.id);
		assertEquals(true, checkIsExist);
	}



}
