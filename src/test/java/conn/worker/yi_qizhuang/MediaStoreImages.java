package conn.worker.yi_qizhuang;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device's media provider (MediaStore), which Robolectric does not have: the
 * images table (DATA column; an item uri gives its one row), scanFile and access to the files.
 */
public class MediaStoreImages extends ContentProvider {
    /**
     * Shared by every instance of the provider and emptied only by install(). A row's id is its
     * index plus one, so rows are never removed.
     */
    private static final List<String> rows = new ArrayList<String>();

    /** Registers an empty MediaStore for the test that runs. */
    public static void install() {
        rows.clear();
        Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
    }

    /**
     * Adds a path once and returns its item uri. A duplicate path gets its old id back; the third
     * distinct path is ".../media/3".
     */
    private Uri row(String path) {
        if (!rows.contains(path)) {
            rows.add(path);
            // The path is added before notifying, so the nested row(path) finds it and only builds
            // the uri.
            getContext().getContentResolver().notifyChange(row(path), null);
        }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.indexOf(path) + 1);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return row(values.getAsString(MediaStore.Images.Media.DATA));
    }

    /** MediaStore.scanFile: the system hands the camera a content uri for the app's file uri. */
    @Override
    public Bundle call(String method, String path, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, row(path));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Maps id 1 back to index 0. An id that was never handed out throws instead of opening a
        // file.
        File file = new File(rows.get((int) ContentUris.parseId(uri) - 1));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (int i = 0; i < rows.size(); i++) {
            // The table uri ends in "media" and matches every row. An item uri such as ".../3"
            // matches only the third row.
            if (uri.getLastPathSegment().matches("media|" + (i + 1))) {
                cursor.addRow(new Object[]{rows.get(i)});
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
