/*
 * Gathers the database file name, the schema version and, for each table, its name, column names
 * and CREATE TABLE statement, which ChannelDBHelper executes and the DAOs use to build queries.
 * Five tables share one channel layout and differ only in column prefix, and the good-channel one
 * lacks the resolution column. The rest are small tables keyed by a unique channel id or message
 * id.
 */
package com.vallevia.realcast.db;

/**
 * Fields in an interface are implicitly public static final, so the repeated modifiers change
 * nothing; a class can also implement this interface to use the names unqualified.
 */
public interface ConstantsUtil {

	/**
	 * File name passed to SQLiteOpenHelper; changing it starts a new empty database rather than
	 * renaming the old one.
	 */
	public static final String TY_DATABASE_NAME = "realcast.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs instead of onCreate,
	 * so new or altered tables only reach old databases if onUpgrade creates them.
	 */
	public static final int TY_DATABASE_VERSION = 3;

	/*******************
	 * 已有的频道 table
	 * *****************
	 */
	public interface HadChannelTable {
		/**
		 * Each row holds one channel's display fields; the statement below joins these names into,
		 * for example, "create table hadChannel(_id Integer primary key autoincrement,had_title
		 * String,...,had_dev Integer)".
		 */
		public static final String TABLE_NAME = "hadChannel";

		/**
		 * Declared Integer primary key autoincrement, so SQLite makes it the rowid alias and hands
		 * out increasing ids that are not reused after deletes; Android cursor adapters also look
		 * for a column named _id.
		 */
		public static final String COLUMN_ID = "_id";

		public static final String COLUMN_TITLE = "had_title";// 标题

		public static final String COLUMN_MSG = "had_des";// 内容

		/**
		 * Declared Integer unique, so inserting a second row with the same channel id fails;
		 * SQLite still allows several NULL ids under a unique constraint.
		 */
		public static final String COLUMN_CHANNEL_ID = "had_channelId";// 频道id

		public static final String COLUMN_PRAISE = "had_praise";// 点赞数

		public static final String COLUMN_VIEWCOUNT = "had_viewCount";// 播放数

		public static final String COLUMN_PRIVATEC = "had_private";// 是否私有

		public static final String COLUMN_AUTHORID = "had_authorId";// 作者id

		public static final String COLUMN_AUTHORNAME = "had_authorName";// 作者名

		public static final String COLUMN_IMAGEURL = "had_icon";// 图片地址

		public static final String COLUMN_LABEL = "had_label";// 标签

		/**
		 * String is not a type SQLite knows, so this column, like every String column here, gets
		 * NUMERIC affinity: text such as "123" is stored as the integer 123 and reads back through
		 * getString as "123".
		 */
		public static final String COLUMN_CHANNELNUMBER = "had_channelNumber";// 频道编号

		public static final String COLUMN_CHANNELQRCODEURL = "had_channelqrcodeUrl";// 二维码

		public static final String COLUMN_CHANNESHAREURL = "had_shareUrl"; // 分享地址

		/**
		 * Resolution value stored as an integer; GoodChannelTable has no counterpart.
		 */
		public static final String COLUMN_CHANNELDEV = "had_dev";// 分辨率

		// 建表语句
		public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME
				+ "(" 
				+ COLUMN_ID + " Integer primary key autoincrement," 
				+ COLUMN_TITLE + " String,"
				+ COLUMN_MSG + " String," 
				+ COLUMN_CHANNEL_ID + " Integer unique," 
				+ COLUMN_PRAISE + " Integer," 
				+ COLUMN_VIEWCOUNT + " Integer," 
				+ COLUMN_PRIVATEC + " Integer," 
				+ COLUMN_AUTHORID + " Integer," 
				+ COLUMN_AUTHORNAME + " String," 
				+ COLUMN_IMAGEURL + " String," 
				+ COLUMN_LABEL + " String," 
				+ COLUMN_CHANNELNUMBER + " String," 
				+ COLUMN_CHANNELQRCODEURL + " String," 
				+ COLUMN_CHANNESHAREURL + " String," 
				+ COLUMN_CHANNELDEV + " Integer" + ")";
	}

	/********************
	 * 保存到本地的(我的频道) table
	 *******************/
	public interface SaveChannelTable {
		/**
		 * Same column layout as HadChannelTable with a save_ prefix, so one RecommdBean maps onto
		 * each row the same way, and the channel id is again unique.
		 */
		public static final String TABLE_NAME = "saveChannel";

		public static final String COLUMN_ID = "_id";

		public static final String COLUMN_TITLE = "save_title";// 标题

		public static final String COLUMN_MSG = "save_des";// 内容

		public static final String COLUMN_CHANNEL_ID = "save_channelId";// 频道id

		public static final String COLUMN_PRAISE = "save_praise";// 点赞数

		public static final String COLUMN_VIEWCOUNT = "save_viewCount";// 播放数

		public static final String COLUMN_PRIVATEC = "save_private";// 是否私有

		public static final String COLUMN_AUTHORID = "save_authorId";// 作者id

		public static final String COLUMN_AUTHORNAME = "save_authorName";// 作者名

		public static final String COLUMN_IMAGEURL = "save_icon";// 图片地址

		public static final String COLUMN_LABEL = "save_label";// 标签

		public static final String COLUMN_CHANNELNUMBER = "save_channelNumber";// 频道编号

		public static final String COLUMN_CHANNELQRCODEURL = "save_channelqrcodeUrl";// 二维码

		public static final String COLUMN_CHANNESHAREURL = "save_shareUrl"; // 分享地址

		/**
		 * Last column of the statement below; the closing ")" is appended right after it, so a new
		 * column must go before this one or bring its own leading comma.
		 */
		public static final String COLUMN_CHANNELDEV = "save_dev";// 分辨率
		// 建表语句
		public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME
				+ "(" 
				+ COLUMN_ID + " Integer primary key autoincrement,"
				+ COLUMN_TITLE + " String," 
				+ COLUMN_MSG + " String," 
				+ COLUMN_CHANNEL_ID + " Integer unique," 
				+ COLUMN_PRAISE + " Integer,"
				+ COLUMN_VIEWCOUNT + " Integer," 
				+ COLUMN_PRIVATEC + " Integer," 
				+ COLUMN_AUTHORID + " Integer,"
				+ COLUMN_AUTHORNAME + " String," 
				+ COLUMN_IMAGEURL + " String," 
				+ COLUMN_LABEL + " String,"
				+ COLUMN_CHANNELNUMBER + " String," 
				+ COLUMN_CHANNELQRCODEURL + " String," 
				+ COLUMN_CHANNESHAREURL + " String,"
				+ COLUMN_CHANNELDEV + " Integer" + ")";
	}

	/*************************
	 * 浏览过的频道(我的收藏)
	 * ***********************
	 */
	public interface LookChannelTable {

		/**
		 * Same layout with a look_ prefix; because the channel id is unique, a second insert for
		 * the same channel fails instead of adding a duplicate row.
		 */
		public static final String TABLE_NAME = "lookChannel";

		public static final String COLUMN_ID = "_id";

		public static final String COLUMN_TITLE = "look_title";// 标题

		public static final String COLUMN_MSG = "look_des";// 内容

		public static final String COLUMN_CHANNEL_ID = "look_channelId";// 频道id

		public static final String COLUMN_PRAISE = "look_praise";// 点赞数

		public static final String COLUMN_VIEWCOUNT = "look_viewCount";// 播放数

		public static final String COLUMN_PRIVATEC = "look_private";// 是否私有

		public static final String COLUMN_AUTHORID = "look_authorId";// 作者id

		public static final String COLUMN_AUTHORNAME = "look_authorName";// 作者名

		public static final String COLUMN_IMAGEURL = "look_icon";// 图片地址

		public static final String COLUMN_LABEL = "look_label";// 标签

		public static final String COLUMN_CHANNELNUMBER = "look_channelNumber";// 频道编号

		public static final String COLUMN_CHANNELQRCODEURL = "look_channelqrcodeUrl";// 二维码

		public static final String COLUMN_CHANNESHAREURL = "look_shareUrl"; // 分享地址

		/**
		 * Resolution column, present here as in the saved and history tables.
		 */
		public static final String COLUMN_CHANNELDEV = "look_dev";// 分辨率

		// 建表语句
		public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME
				+ "(" 
				+ COLUMN_ID + " Integer primary key autoincrement,"
				+ COLUMN_TITLE + " String," 
				+ COLUMN_MSG + " String," 
				+ COLUMN_CHANNEL_ID + " Integer unique," 
				+ COLUMN_PRAISE + " Integer,"
				+ COLUMN_VIEWCOUNT + " Integer," 
				+ COLUMN_PRIVATEC + " Integer," 
				+ COLUMN_AUTHORID + " Integer,"
				+ COLUMN_AUTHORNAME + " String," 
				+ COLUMN_IMAGEURL + " String," 
				+ COLUMN_LABEL + " String,"
				+ COLUMN_CHANNELNUMBER + " String," 
				+ COLUMN_CHANNELQRCODEURL + " String,"
				+ COLUMN_CHANNESHAREURL + " String," 
				+ COLUMN_CHANNELDEV + " Integer" + ")";
	}

	/*********************
	 * 我的消息页面
	 * ********************
	 * 
	 *************************/
	public interface MyInfoTable {

		/**
		 * Message table whose rows map onto MyInfoBean's title, content, time, id, status and
		 * summary.
		 */
		public static final String TABLE_NAME = "MyInfo";

		public static final String COLUMN_ID = "_id";

		public static final String COLUMN_TITLE = "info_title";// 标题

		public static final String COLUMN_MSG = "info_content";// 内容

		public static final String COLUMN_TIME = "info_time";// 时间

		/**
		 * Unique, so each message id appears once and a repeated insert of the same id fails.
		 */
		public static final String COLUMN_INFO_ID = "info_id";// 数据id

		public static final String COLUMN_STATUS = "info_status";// 状态

		public static final String COLUMN_SUMMARY = "info_summary";// 概要

		// 建表语句
		public static final String CREATE_TABLE_SQL = "create table "
				+ TABLE_NAME + "(" + COLUMN_ID
				+ " Integer primary key autoincrement," + COLUMN_TITLE
				+ " String," + COLUMN_MSG + " String," + COLUMN_TIME
				+ " String," + COLUMN_INFO_ID + " Integer unique,"
				+ COLUMN_STATUS + " Integer," + COLUMN_SUMMARY + " String" + ")";
	}

	// 喜欢的频道 --tab_tuijian
	public interface GoodChannelTable {
		/**
		 * Same channel layout with a good_ prefix but without a resolution column, so
		 * GoodChannelDao neither writes nor reads dev, and the beans it returns keep dev null.
		 */
		public static final String TABLE_NAME = "goodChannel";

		public static final String COLUMN_ID = "_id";

		public static final String COLUMN_TITLE = "good_title";// 标题

		public static final String COLUMN_MSG = "good_des";// 内容

		/**
		 * GoodChannelDao relies on this being unique: insertData returns false when a row for the
		 * channel already exists, and updateData touches at most one row.
		 */
		public static final String COLUMN_CHANNEL_ID = "good_channelId";// 频道id

		public static final String COLUMN_PRAISE = "good_praise";// 点赞数

		public static final String COLUMN_VIEWCOUNT = "good_viewCount";// 播放数

		public static final String COLUMN_PRIVATEC = "good_private";// 是否私有

		public static final String COLUMN_AUTHORID = "good_authorId";// 作者id

		public static final String COLUMN_AUTHORNAME = "good_authorName";// 作者名

		public static final String COLUMN_IMAGEURL = "good_icon";// 图片地址

		public static final String COLUMN_LABEL = "good_label";// 标签

		public static final String COLUMN_CHANNELNUMBER = "good_channelNumber";// 频道编号

		public static final String COLUMN_CHANNELQRCODEURL = "good_channelqrcodeUrl";// 二维码

		/**
		 * Last column; the statement closes with " String)" directly after it.
		 */
		public static final String COLUMN_CHANNESHAREURL = "good_shareUrl";// 分享地址

		// 建表语句
		public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME
				+ "(" 
				+ COLUMN_ID + " Integer primary key autoincrement," 
				+ COLUMN_TITLE + " String,"
				+ COLUMN_MSG + " String," 
				+ COLUMN_CHANNEL_ID + " Integer unique," 
				+ COLUMN_PRAISE + " Integer,"
				+ COLUMN_VIEWCOUNT + " Integer," 
				+ COLUMN_PRIVATEC + " Integer," 
				+ COLUMN_AUTHORID + " Integer,"
				+ COLUMN_AUTHORNAME + " String," 
				+ COLUMN_IMAGEURL + " String," 
				+ COLUMN_LABEL + " String,"
				+ COLUMN_CHANNELNUMBER + " String," 
				+ COLUMN_CHANNELQRCODEURL + " String," 
				+ COLUMN_CHANNESHAREURL + " String" + ")";
	}

	// 浏览记录
	public interface LookRecordTable {

		/**
		 * History table with the record_ prefix and the full channel layout including dev; the
		 * unique channel id keeps one row per channel.
		 */
		public static final String TABLE_NAME = "recordChannel";

		public static final String COLUMN_ID = "_id";

		public static final String COLUMN_TITLE = "record_title";// 标题

		public static final String COLUMN_MSG = "record_des";// 内容

		public static final String COLUMN_CHANNEL_ID = "record_channelId";// 频道id

		public static final String COLUMN_PRAISE = "record_praise";// 点赞数

		public static final String COLUMN_VIEWCOUNT = "record_viewCount";// 播放数

		public static final String COLUMN_PRIVATEC = "record_private";// 是否私有

		public static final String COLUMN_AUTHORID = "record_authorId";// 作者id

		public static final String COLUMN_AUTHORNAME = "record_authorName";// 作者名

		public static final String COLUMN_IMAGEURL = "record_icon";// 图片地址

		public static final String COLUMN_LABEL = "record_label";// 标签

		public static final String COLUMN_CHANNELNUMBER = "record_channelNumber";// 频道编号

		public static final String COLUMN_CHANNELQRCODEURL = "record_channelqrcodeUrl";// 二维码

		public static final String COLUMN_CHANNESHAREURL = "record_shareUrl"; // 分享地址

		/**
		 * Resolution column that closes the record table's statement.
		 */
		public static final String COLUMN_CHANNELDEV = "record_dev";// 分辨率

		// 建表语句
		public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME
				+ "(" 
				+ COLUMN_ID + " Integer primary key autoincrement,"
				+ COLUMN_TITLE + " String," 
				+ COLUMN_MSG + " String," 
				+ COLUMN_CHANNEL_ID + " Integer unique," 
				+ COLUMN_PRAISE + " Integer,"
				+ COLUMN_VIEWCOUNT + " Integer," 
				+ COLUMN_PRIVATEC + " Integer," 
				+ COLUMN_AUTHORID + " Integer,"
				+ COLUMN_AUTHORNAME + " String," 
				+ COLUMN_IMAGEURL + " String," 
				+ COLUMN_LABEL + " String,"
				+ COLUMN_CHANNELNUMBER + " String," 
				+ COLUMN_CHANNELQRCODEURL + " String,"
				+ COLUMN_CHANNESHAREURL + " String," 
				+ COLUMN_CHANNELDEV + " Integer" + ")";
	}

	// 维护频道观看次数
	public interface LookAcountTable {
		/**
		 * Three-column table that maps a unique channel id to a view count kept as text, matching
		 * LookAcountBean, where viewCount is also a String.
		 */
		public static final String TABLE_NAME = "lookAcountChannel";

		public static final String COLUMN_ID = "_id";

		public static final String COLUMN_CHANNEL_ID = "lookAcount_channelId";// 频道id

		/**
		 * Declared String, so under NUMERIC affinity a count such as "42" is stored as a number
		 * yet still comes back as "42" through getString.
		 */
		public static final String COLUMN_VIEWCOUNT = "lookAcount_viewCount";

		// 建表语句
		public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME
				+ "(" 
				+ COLUMN_ID + " Integer primary key autoincrement," 
				+ COLUMN_CHANNEL_ID + " Integer unique,"
				+ COLUMN_VIEWCOUNT + " String" + ")";
	}

	// 记录频道的当前隐私状态，用来判断bean有没有改变

	public interface PrivateStateTable {
		/**
		 * One row per channel id, enforced by the unique column.
		 */
		public static final String TABLE_NAME = "privateChannel";

		public static final String COLUMN_ID = "_id";

		public static final String COLUMN_CHANNEL_ID = "private_channelId";

		/**
		 * Stored as Integer so it compares directly with RecommdBean.privateC values.
		 */
		public static final String COLUMN_PRIVATEC = "private_private";// 0 公开 1
																		// 私有

		// 建表语句
		public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME
				+ "(" 
				+ COLUMN_ID + " Integer primary key autoincrement," 
				+ COLUMN_CHANNEL_ID + " Integer unique,"
				+ COLUMN_PRIVATEC + " Integer" + ")";
	}
	
	
	/**
	 * 用来更新开播历史页面的，当recordBean有变化的时候，没有就不用更新
	 */
	public interface RecordBeanChangeTable {
		
		/**
		 * Holds only channel ids; the unique constraint makes each id a single marker row, so
		 * whether a row exists is the whole signal.
		 */
		public static final String TABLE_NAME = "recordbeanchangeChannel";

		public static final String COLUMN_ID = "_id";

		public static final String COLUMN_CHANNEL_ID = "change_channelId";

		// 建表语句
		public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME
				+ "(" 
				+ COLUMN_ID + " Integer primary key autoincrement," 
				+ COLUMN_CHANNEL_ID + " Integer unique"+")";
	}
}
