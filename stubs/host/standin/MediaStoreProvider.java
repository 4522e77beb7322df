/*
 * Stand-in for the phone's media store (MediaStore.Images), which the host here doesn't have: a
 * ContentProvider over a folder of pictures, each of its sub-folders an album. It answers the
 * columns the app asks for, the selection "bucket_id=?", the order "datetaken DESC" and a row's own
 * content URI.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	/** The phone's picture folder. */
	public static File root;

	private static final List<String> COLUMNS = Arrays.asList(Media.DATA, Media._ID,
			Media.BUCKET_DISPLAY_NAME, Media.BUCKET_ID, Media.DATE_TAKEN);

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<Object[]> rows = new ArrayList<Object[]>();
		File[] albums = root.listFiles(File::isDirectory);
		Arrays.sort(albums);
		long id = 0;
		for (File album : albums) {
			File[] pictures = album.listFiles(File::isFile);
			Arrays.sort(pictures);
			String bucketId = String.valueOf(album.getAbsolutePath().toLowerCase().hashCode());
			for (File picture : pictures) {
				rows.add(new Object[] { picture.getAbsolutePath(), ++id, album.getName(), bucketId,
						picture.lastModified() });
			}
		}
		boolean oneRow = uri.getPathSegments().size() > 3;
		if (selection != null && !selection.equals("bucket_id=?")) {
			throw new IllegalArgumentException("selection not served: " + selection);
		}
		rows.removeIf(row -> (oneRow && (Long) row[1] != ContentUris.parseId(uri))
				|| (selection != null && !row[3].equals(selectionArgs[0])));
		if ("datetaken DESC".equals(sortOrder)) {
			rows.sort((a, b) -> Long.compare((Long) b[4], (Long) a[4]));
		}
		String[] columns = projection != null ? projection : COLUMNS.toArray(new String[0]);
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] row : rows) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row[COLUMNS.indexOf(columns[i])];
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
