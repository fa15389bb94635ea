/*
 * Defines the SQLite schema behind the news content provider: the database file and version, the
 * MIME prefixes, and for the one RSS_ITEM table its column names, content URIs, matcher paths,
 * sort orders and CREATE statement. ZenNewsProvider registers the PATH_ strings with its
 * UriMatcher and builds its queries, inserts and notifications from these names, while the URIs
 * here are built on that provider's AUTHORITY.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Database schema of a ZenNewsProvider.
 * 
 * Data base has following tables:
 * 		RSS_ITEM - contains news items of specified rss feed
 */
public class ZenNewsDb
{
	public static final String DB_FILE = "${_team?cap_first}News.db";
    /**
     * Passed to SQLiteOpenHelper; raising it makes the provider's helper run onUpgrade on an
     * existing database.
     */
    public static final int DB_VERSION = 5;
	public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item";
	public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir";
	
	/**
	 * Class contains schema of a RSS_ITEM table
	 */
	public static final class RssItemTable implements BaseColumns
	{
		public static final String TABLE_NAME = "RSS_ITEM";
		public static final Uri CONTENT_URI = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/rssitems");
		/**
		 * Keeps the literal # pattern character in its path; in the provider it serves only as a
		 * change-notification target.
		 */
		public static final Uri CONTENT_LIMIT_URI = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/rssitems/limit/#");
		public static final Uri CONTENT_MIN_INDEX_URI = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/rssitems/min");
		public static final Uri CONTENT_MAX_INDEX_URI = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/rssitems/max");
		public static final String PATH_SINGLE = "rssitems/#";
		public static final String PATH_MAX_INDEX = "rssitems/max";
		public static final String PATH_MIN_INDEX = "rssitems/min";
		public static final String PATH_MULTIPLE = "rssitems";
		public static final String PATH_MULTIPLE_LIMIT = "rssitems/limit/#";
		public static final String MIME_ITEM = "vnd.zalbevan.rssitem";
		/**
		 * Yields vnd.android.cursor.item/vnd.zalbevan.rssitem for one row; the dir form below is
		 * reported for lists.
		 */
		public static final String MIME_TYPE_SINGLE = ZenNewsDb.MIME_ITEM_PREFIX + "/" + MIME_ITEM;
		public static final String MIME_TYPE_MULTIPLE = ZenNewsDb.MIME_DIR_PREFIX + "/" + MIME_ITEM;
		/**
		 * PUB_DATE is TEXT, so rows sort by descending string order of that column, with ties
		 * broken by ascending title.
		 */
		public static final String DEFAULT_SORT_ORDER = RssItemTable.PUB_DATE + " DESC, " + RssItemTable.TITLE + " ASC";
		public static final String SORT_ORDER_ID_ASC = _ID + " ASC";
		public static final String SORT_ORDER_ID_DESC = _ID + " DESC";
		
		public static final String TITLE = "TITLE";
		public static final String LINK = "LINK";
		public static final String DESCRIPTION = "DESCRIPTION";
		public static final String PUB_DATE = "PUB_DATE";
		public static final String CONTENT = "CONTENT";
		public static final String CREATOR = "CREATOR";
		public static final String IS_READ = "IS_READ";
		public static final String CATEGORY = "CATEGORY";
		public static final String AUTHOR = "AUTHOR";
		
		/**
		 * _ID INTEGER PRIMARY KEY aliases SQLite's rowid, which the min and max queries order by;
		 * the UNIQUE LINK lets the provider look up an article before inserting it.
		 */
		public static final String CREATE_SQL =
			"CREATE TABLE " + TABLE_NAME + "( " +
	        _ID + " INTEGER PRIMARY KEY, " +
	        TITLE + " TEXT NOT NULL, " +
	        LINK + " TEXT NOT NULL UNIQUE, " +
	        DESCRIPTION + " TEXT, " +
	        PUB_DATE + " TEXT, " +
	        CREATOR + " TEXT, " +
	        AUTHOR + " TEXT, " +
	        CONTENT + " TEXT, " +
	        CATEGORY + " TEXT, " +
	        IS_READ + " BOOLEAN " +
	        ");"
			;
	}
}
