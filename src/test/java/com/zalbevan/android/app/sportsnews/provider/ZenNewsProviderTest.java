/*
 * Drives the news item provider through a ContentResolver under Robolectric and checks inserts,
 * lookups, ordering, limits, updates, deletes, MIME types and an upgrade from an older schema.
 * Each test gets a fresh application, so its database starts empty and row ids start again. The
 * helpers insert a row from a title, link and date, and collect titles from a query in cursor
 * order. A third helper records each notified URI. Tests register that observer only after their
 * setup inserts, so the list holds just the notifications from the update or delete under test.
 */
package com.zalbevan.android.app.sportsnews.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZenNewsProviderTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();

	/**
	 * Returns the URI the provider gives back. The tests expect null when the row is rejected, as
	 * with an empty link.
	 */
	private Uri insert(String title, String link, String pubDate)
	{
		ContentValues values = new ContentValues();
		values.put(RssItemTable.TITLE, title);
		values.put(RssItemTable.LINK, link);
		values.put(RssItemTable.PUB_DATE, pubDate);
		return resolver.insert(RssItemTable.CONTENT_URI, values);
	}

	/**
	 * Queries all columns with no selection arguments and keeps the titles in cursor order, so
	 * comparing lists also checks the order. Throws if the title column is missing.
	 */
	private List<String> titles(Uri uri, String selection, String sortOrder)
	{
		List<String> titles = new ArrayList<String>();
		Cursor c = resolver.query(uri, null, selection, null, sortOrder);
		while (c.moveToNext())
		{
			titles.add(c.getString(c.getColumnIndexOrThrow(RssItemTable.TITLE)));
		}
		c.close();
		return titles;
	}

	/**
	 * Listens with descendants included, so notifications on URIs below the list URI, such as the
	 * limit URI, are caught too. With a null handler, dispatch calls onChange directly; the
	 * assertions rely on this because they read the list right after the change.
	 */
	private List<Uri> observe()
	{
		final List<Uri> notified = new ArrayList<Uri>();
		resolver.registerContentObserver(RssItemTable.CONTENT_URI, true, new ContentObserver(null)
		{
			@Override
			public void onChange(boolean selfChange, Uri uri)
			{
				notified.add(uri);
			}
		});
		return notified;
	}

	private void assertListsNotified(List<Uri> notified)
	{
		assertTrue(notified.contains(RssItemTable.CONTENT_URI));
		assertTrue(notified.contains(RssItemTable.CONTENT_LIMIT_URI));
	}

	@Test
	public void startCreatesDatabaseWithEmptyList()
	{
		// The database file must exist after the first query, even though no row has been written.
		assertEquals(0, titles(RssItemTable.CONTENT_URI, null, null).size());
		assertTrue(context.getDatabasePath(ZenNewsDb.DB_FILE).exists());
	}

	@Test
	public void storesItemsOncePerLink()
	{
		Uri first = insert("First", "http://news/1", null);
		Uri second = insert("Second", "http://news/2", null);
		// An insert URI is the list URI plus the new row id, and ids grow with each insert.
		assertEquals(RssItemTable.CONTENT_URI, ContentUris.removeId(first));
		assertTrue(ContentUris.parseId(second) > ContentUris.parseId(first));

		// Inserting a link that is already stored returns that row's URI instead of adding a row,
		// so the count stays at two.
		assertEquals(first, insert("Again", "http://news/1", null));
		assertEquals(2, titles(RssItemTable.CONTENT_URI, null, null).size());
		assertNull(insert("No link", "", null));

		// Optional columns such as category are stored and can be read back through the returned
		// row URI.
		ContentValues values = new ContentValues();
		values.put(RssItemTable.TITLE, "Draft");
		values.put(RssItemTable.LINK, "http://news/3");
		values.put(RssItemTable.CATEGORY, "Draft picks");
		Cursor c = resolver.query(resolver.insert(RssItemTable.CONTENT_URI, values), null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Draft picks", c.getString(c.getColumnIndexOrThrow(RssItemTable.CATEGORY)));
		c.close();
	}

	@Test
	public void listsInDefaultOrCallersOrderAndLimit()
	{
		insert("b", "http://news/1", "2020-01-01");
		insert("z", "http://news/2", "2020-01-02");
		insert("a", "http://news/3", "2020-01-01");
		// The default order puts the newest date first; b and a share a date and must come back as
		// a, then b.
		assertEquals(List.of("z", "a", "b"), titles(RssItemTable.CONTENT_URI, null, null));
		// A sort order from the caller replaces the default one.
		assertEquals(List.of("a", "b", "z"), titles(RssItemTable.CONTENT_URI, null, RssItemTable.TITLE + " ASC"));
		// The limit path segment caps the rows after the default ordering: the first two of z, a,
		// b.
		assertEquals(List.of("z", "a"), titles(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/2"), null, null));
	}

	@Test
	public void readsOneItem()
	{
		insert("First", "http://news/1", null);
		Uri second = insert("Second", "http://news/2", null);
		assertEquals(List.of("Second"), titles(second, null, null));
	}

	@Test
	public void minAndMaxGiveOldestAndNewestId()
	{
		// The dates are out of id order, so the expected titles show the lookup goes by row id.
		// Min gives id 1 (First) and max gives id 3 (Third); by date they would be Third and
		// Second.
		insert("First", "http://news/1", "2020-01-02");
		insert("Second", "http://news/2", "2020-01-03");
		insert("Third", "http://news/3", "2020-01-01");
		assertEquals(List.of("First"), titles(RssItemTable.CONTENT_MIN_INDEX_URI, null, null));
		assertEquals(List.of("Third"), titles(RssItemTable.CONTENT_MAX_INDEX_URI, null, null));
	}

	@Test
	public void updatesOneRowDespiteOrOrBySelection()
	{
		Uri first = insert("First", "http://news/1", null);
		insert("Second", "http://news/2", null);
		List<Uri> notified = observe();
		ContentValues read = new ContentValues();
		read.put(RssItemTable.IS_READ, 1);
		// The row URI limits the update to that row, even though the caller's OR selection is true
		// for every row.
		assertEquals(1, resolver.update(first, read, RssItemTable.IS_READ + " IS NULL OR 1 = 1", null));
		assertListsNotified(notified);
		String readSelection = RssItemTable.IS_READ + " = 1";
		assertEquals(List.of("First"), titles(RssItemTable.CONTENT_URI, readSelection, null));

		// On the list URI, the caller's selection with arguments chooses the rows; here it matches
		// only the second link.
		assertEquals(1, resolver.update(RssItemTable.CONTENT_URI, read, RssItemTable.LINK + " = ?", new String[] { "http://news/2" }));
		assertEquals(2, titles(RssItemTable.CONTENT_URI, readSelection, null).size());
	}

	@Test
	public void deletesByIdAndBySelection()
	{
		Uri first = insert("First", "http://news/1", null);
		insert("Second", "http://news/2", null);
		insert("Third", "http://news/3", null);
		List<Uri> notified = observe();
		// Deleting by row URI removes one row and notifies both list URIs.
		assertEquals(1, resolver.delete(first, null, null));
		assertListsNotified(notified);
		assertEquals(1, resolver.delete(RssItemTable.CONTENT_URI, RssItemTable.LINK + " = ?", new String[] { "http://news/2" }));
		assertEquals(List.of("Third"), titles(RssItemTable.CONTENT_URI, null, null));
	}

	@Test
	public void typesAndUnknownUris()
	{
		// List and limited-list URIs report the multi-row type; row, min and max URIs report the
		// single-row type.
		assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, resolver.getType(RssItemTable.CONTENT_URI));
		assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, resolver.getType(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/5")));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 1)));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MIN_INDEX_URI));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MAX_INDEX_URI));
		try
		{
			// A path the provider does not match makes the query throw IllegalArgumentException.
			resolver.query(Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/feeds"), null, null, null, null);
			fail();
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void upgradeFromOlderVersionRecreatesEmptyTable()
	{
		// Builds a database file at the provider's path before the provider opens it, with an
		// older table layout, one row and schema version 4.
		context.getDatabasePath(ZenNewsDb.DB_FILE).getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(ZenNewsDb.DB_FILE), null);
		old.execSQL("CREATE TABLE RSS_ITEM (_id INTEGER PRIMARY KEY, TITLE TEXT NOT NULL, LINK TEXT NOT NULL UNIQUE)");
		old.execSQL("INSERT INTO RSS_ITEM (TITLE, LINK) VALUES ('Old', 'http://news/old')");
		old.setVersion(4);
		old.close();

		// The test expects version 4 to count as older: the old row is gone, and the rebuilt table
		// accepts a new insert.
		assertEquals(0, titles(RssItemTable.CONTENT_URI, null, null).size());
		assertTrue(insert("New", "http://news/new", null) != null);
	}
}
