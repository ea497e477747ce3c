package conn.worker.yi_qizhuang.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import conn.worker.yi_qizhuang.im.tools.SortPictureList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地相册：MediaStore 中的图片（键 "all"，新的在前）和当前选中的图片。
 * The scan runs once, on the first getFolderMap() after init; later additions arrive through
 * update() from the Application's MediaStore observer.
 */
public class AlbumHelper {

    private static final String KEY_ALL = "all";

    private static AlbumHelper instance;

    private Context mContext;
    private Map<String, List<AlbumPhotoFile>> folderMap;
    private final List<AlbumPhotoFile> checkedItems = new ArrayList<AlbumPhotoFile>();

    /**
     * 一张本地图片。toString() is the path, which is what SortPictureList compares.
     */
    public static class AlbumPhotoFile {
        private final String path;

        public AlbumPhotoFile(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        @Override
        public String toString() {
            return path;
        }
    }

    private AlbumHelper() {
    }

    public static AlbumHelper getInstance() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    /**
     * Starts afresh with this context: the next getFolderMap() scans again, nothing is checked.
     */
    public static void init(Context context) {
        AlbumHelper helper = getInstance();
        // The application context is kept so the singleton never holds on to an Activity.
        helper.mContext = context.getApplicationContext();
        helper.folderMap = null;
        helper.checkedItems.clear();
    }

    /**
     * Never null; the "all" list is empty when there is no provider or no image.
     */
    public Map<String, List<AlbumPhotoFile>> getFolderMap() {
        if (folderMap == null) {
            folderMap = new HashMap<String, List<AlbumPhotoFile>>();
            List<AlbumPhotoFile> all = new ArrayList<AlbumPhotoFile>();
            for (String path : queryPaths(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                all.add(new AlbumPhotoFile(path));
            }
            Collections.sort(all, new SortPictureList());
            folderMap.put(KEY_ALL, all);
        }
        return folderMap;
    }

    /**
     * Adds the image behind a MediaStore item uri (content://media/external/images/media/<id>)
     * at the head of "all". Before the first scan there is nothing to update: the scan will find it.
     */
    public void update(Context context, Uri uri) {
        // Before the first scan there is no "all" list to update.
        if (folderMap == null) {
            return;
        }
        List<AlbumPhotoFile> all = folderMap.get(KEY_ALL);
        for (String path : queryPaths(context, uri)) {
            // Paths already listed are skipped, so repeated notifications for one item add no
            // duplicates.
            if (findByPath(all, path) == null) {
                // Put at the head to keep the newest pictures first.
                all.add(0, new AlbumPhotoFile(path));
            }
        }
    }

    /**
     * This is the live list: callers that change it change the selection.
     */
    public List<AlbumPhotoFile> getCheckedItems() {
        return checkedItems;
    }

    public ArrayList<String> getCheckedPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        for (AlbumPhotoFile file : checkedItems) {
            paths.add(file.getPath());
        }
        return paths;
    }

    /**
     * Replaces the selection by the photos of "all" with these paths, in the given order.
     */
    public void setCheckedPaths(List<String> paths) {
        // Cleared first, so a null list leaves an empty selection.
        checkedItems.clear();
        if (paths == null) {
            return;
        }
        // This may run the first scan. Paths missing from "all" are dropped, and a repeated path
        // adds the same photo twice.
        List<AlbumPhotoFile> all = getFolderMap().get(KEY_ALL);
        for (String path : paths) {
            AlbumPhotoFile file = findByPath(all, path);
            if (file != null) {
                checkedItems.add(file);
            }
        }
    }

    private static AlbumPhotoFile findByPath(List<AlbumPhotoFile> files, String path) {
        for (AlbumPhotoFile file : files) {
            if (file.getPath().equals(path)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Paths of the rows under uri whose file still exists; empty when the provider answers nothing.
     */
    private static List<String> queryPaths(Context context, Uri uri) {
        List<String> paths = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // The resolver may return a null cursor, which yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file has since been deleted are skipped.
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            // Paths read before the error are still returned.
            L.e("album query failed: " + uri + " " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }
}
