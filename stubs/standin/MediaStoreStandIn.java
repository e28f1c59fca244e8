// Stand-in for the host's media store (MediaStore.Audio under authority "media"): audio rows a test inserts, answered to queries.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values) keeps the values as a row with the
 * next _id; query answers every row in insertion order with the projection's columns (all the
 * columns given at insert without one). Selection and sort order are not applied.
 */
public class MediaStoreStandIn extends ContentProvider
{
	private final List<ContentValues> mRows = new ArrayList<ContentValues>();

	/** Registers a fresh provider for the media authority in this Robolectric run. */
	public static MediaStoreStandIn install()
	{
		return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		ContentValues row = new ContentValues(values);
		row.put(BaseColumns._ID, mRows.size() + 1);
		mRows.add(row);
		return ContentUris.withAppendedId(uri, mRows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		if(projection == null)
			projection = mRows.isEmpty() ? new String[] {BaseColumns._ID} : mRows.get(0).keySet().toArray(new String[0]);
		MatrixCursor cursor = new MatrixCursor(projection);
		for(ContentValues row : mRows)
		{
			Object[] values = new Object[projection.length];
			for(int i = 0; i < projection.length; i++)
				values[i] = row.get(projection[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
