/*
 * Serves the RSS_ITEM table through content URIs: a static UriMatcher maps each URI to one of five
 * codes, and getType, query, insert, update and delete switch on that code, throwing
 * IllegalArgumentException for anything unmatched. onCreate opens the database through the nested
 * SQLiteOpenHelper into the static mDb that every operation uses, so it must run first. Inserts go
 * through findArticleByLink to skip duplicate links, and new inserts, updates and deletes call
 * notifyQueryUris so cursors from query can reload.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.Config;

public class ZenNewsProvider extends ContentProvider
{
	private static final String TAG = ZenNewsProvider.class.getSimpleName();
	
	public static final String AUTHORITY = "com.zalbevan.android.app.nfl.ramsnews.provider";
	private static final int TYPE_RSSITEM_MULTI = 0;
	private static final int TYPE_RSSITEM_SINGLE = 1;
	private static final int TYPE_RSSITEM_MULTI_LIMIT = 2;
	private static final int TYPE_RSSITEM_MIN = 3;
	private static final int TYPE_RSSITEM_MAX = 4;
	
	private static UriMatcher URI_MATCHER = null;
	
	public static SQLiteDatabase mDb;
	
	/**
	 * Maps rssitems to multi, rssitems/<number> to single, rssitems/limit/<number> to multi with
	 * limit, and rssitems/min and rssitems/max to one row each; # matches only digits.
	 */
	static
	{
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MULTIPLE, TYPE_RSSITEM_MULTI);
		URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_SINGLE, TYPE_RSSITEM_SINGLE);
		URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MULTIPLE_LIMIT, TYPE_RSSITEM_MULTI_LIMIT);
		URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MIN_INDEX, TYPE_RSSITEM_MIN);
		URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MAX_INDEX, TYPE_RSSITEM_MAX);
	}
	
	@Override
	public boolean onCreate()
	{
		mDb = new DatabaseHelper(getContext()).getWritableDatabase();
		// getWritableDatabase creates or upgrades the table through DatabaseHelper before
		// returning.
		return (mDb != null);
	}

	@Override
	public String getType(Uri uri)
	{
		String type = null;
		// Single, min and max each yield at most one row, so they report the item type; both list
		// forms report the directory type.
		switch (URI_MATCHER.match(uri))
		{
		case TYPE_RSSITEM_MULTI:
		case TYPE_RSSITEM_MULTI_LIMIT:
			type = ZenNewsDb.RssItemTable.MIME_TYPE_MULTIPLE;
			break;
		case TYPE_RSSITEM_SINGLE:
		case TYPE_RSSITEM_MIN:
		case TYPE_RSSITEM_MAX:
			type = ZenNewsDb.RssItemTable.MIME_TYPE_SINGLE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}
		return type;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,	String[] selectionArgs, String sortOrder)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
		String limit = null;
		
		switch (URI_MATCHER.match(uri))
		{
		case TYPE_RSSITEM_MULTI:
			qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
			break;
			
		case TYPE_RSSITEM_MULTI_LIMIT:
			qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
			limit = uri.getPathSegments().get(2);
			if (Config.DEBUG) Log.d(TAG, "[query] multi query w/ limit, limit = " + limit);
			break;
			
		case TYPE_RSSITEM_SINGLE:
			qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
			// Segment 1 is the digits matched by #, so rssitems/7 adds _ID = 7, which the builder
			// ANDs with any caller selection.
			qb.appendWhere(ZenNewsDb.RssItemTable._ID + " = " + uri.getPathSegments().get(1));
			break;
			
		case TYPE_RSSITEM_MIN:
			qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
			// Ascending _ID with LIMIT 1 returns the row with the smallest id; the max case
			// mirrors this in descending order.
			orderBy = ZenNewsDb.RssItemTable.SORT_ORDER_ID_ASC;
			limit = "1";
			break;
			
		case TYPE_RSSITEM_MAX:
			qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
			orderBy = ZenNewsDb.RssItemTable.SORT_ORDER_ID_DESC;
			limit = "1";
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		// A non-empty caller sort order replaces the default and also the min and max orderings,
		// changing which single row those return.
		if (!TextUtils.isEmpty(sortOrder))
		{
			orderBy = sortOrder;
		}

		Cursor c = qb.query(mDb, projection, selection, selectionArgs, null, null, orderBy, limit);
		// Lets a notifyChange on this URI tell observers of the cursor to reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// Copies the values so the caller's object is left alone; null becomes an empty set.
		ContentValues initialValues = ((values == null) ? new ContentValues() : new ContentValues(values));
		switch (URI_MATCHER.match(uri))
		{
		case TYPE_RSSITEM_MULTI:
			// Starting at 0 means an empty or missing link skips the lookup and the insert, so
			// null is returned; an existing row with the same link returns its id without
			// inserting.
			long id = 0;
			String link = initialValues.getAsString(ZenNewsDb.RssItemTable.LINK);
			if (!TextUtils.isEmpty(link))
				id = findArticleByLink(link);
			if (id < 0)
			{
				// SQLiteDatabase.insert returns -1 on failure, which leaves insertUri null and
				// sends no notification.
				id = mDb.insert(ZenNewsDb.RssItemTable.TABLE_NAME, "", initialValues);
				if (id > 0)
					notifyQueryUris();
			}
			Uri insertUri = ZenNewsDb.RssItemTable.CONTENT_URI;
			if (id > 0)
				insertUri = ContentUris.withAppendedId(insertUri, id);
			else
				insertUri = null;
			return insertUri;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int count = 0;
		switch (URI_MATCHER.match(uri))
		{
		case TYPE_RSSITEM_MULTI:
			count = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values, selection, selectionArgs);
			break;

		case TYPE_RSSITEM_SINGLE:
			// With a caller selection such as IS_READ=0 this becomes _ID=7 AND (IS_READ=0), so
			// selectionArgs still bind only into the caller's part.
			StringBuilder s_id = new StringBuilder(ZenNewsDb.RssItemTable._ID);
			s_id.append("=").append(uri.getPathSegments().get(1));
			if (!TextUtils.isEmpty(selection))
			{
				s_id.append(" AND (").append(selection).append(")");
			}
			count = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values, s_id.toString(), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}
		// Notifies even when no row changed.
		notifyQueryUris();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int count = 0;
		switch (URI_MATCHER.match(uri))
		{
		case TYPE_RSSITEM_MULTI:
			count = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, selection, selectionArgs);
			break;

		case TYPE_RSSITEM_SINGLE:
			StringBuilder s_id = new StringBuilder(ZenNewsDb.RssItemTable._ID);
			s_id.append("=").append(uri.getPathSegments().get(1));
			if (!TextUtils.isEmpty(selection))
			{
				s_id.append(" AND (").append(selection).append(")");
			}
			count = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, s_id.toString(), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}
		notifyQueryUris();
		return count;
	}
	
	private long findArticleByLink(String link)
	{
		long id = -1;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
		// appendWhereEscapeString quotes the link as an SQL string literal; LINK is UNIQUE, so at
		// most one row can match.
		qb.appendWhere(ZenNewsDb.RssItemTable.LINK + " = ");
		qb.appendWhereEscapeString(link);
		String projection[] = { ZenNewsDb.RssItemTable._ID };
		Cursor c = qb.query(mDb, projection, null, null, null, null, null);
		if (c != null)
		{
			if (c.moveToFirst())
			{
				id = c.getLong(c.getColumnIndex(ZenNewsDb.RssItemTable._ID));
			}
			c.close();
		}
		// Stays -1 when no cursor or no matching row came back.
		return id;
	}
	
	/**
	 * Signals the list URI and the limit URI so cursors registered on them by query can reload.
	 */
	private void notifyQueryUris()
	{
		final ContentResolver cr = getContext().getContentResolver();
		cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_URI, null);
		cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_LIMIT_URI, null);
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
        DatabaseHelper(Context context)
        {
            super(context, ZenNewsDb.DB_FILE, null, ZenNewsDb.DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            if (Config.INFO) Log.i(TAG, "[DatabaseHelper.onCreate()]");
            db.execSQL(ZenNewsDb.RssItemTable.CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Only the exact step from version 2 to 3 keeps the table and deletes its rows; every
            // other pair drops and recreates it, losing all stored articles.
            if ((newVersion == 3) && (oldVersion == 2)) {
            	// just purge the data in the existing table
            	db.execSQL("DELETE FROM " + ZenNewsDb.RssItemTable.TABLE_NAME);
            	if (Config.INFO) Log.i(TAG, "[DatabaseHelper.onUpgrade()] v2 -> v3 purge table rows in " + ZenNewsDb.RssItemTable.TABLE_NAME);
            }
            else {
	            db.execSQL("DROP TABLE IF EXISTS " + ZenNewsDb.RssItemTable.TABLE_NAME);
	            onCreate(db);
	            if (Config.INFO) Log.i(TAG, "[DatabaseHelper.onUpgrade()] v1 -> v3 drop table " + ZenNewsDb.RssItemTable.TABLE_NAME);
	        }
        }
    }

}
