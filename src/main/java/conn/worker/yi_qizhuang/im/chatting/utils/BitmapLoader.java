package conn.worker.yi_qizhuang.im.chatting.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 本地图片：按尺寸采样解码，统计文件大小。
 */
public class BitmapLoader {

    /**
     * Total size of the files, e.g. "356B", "12.5K", "1.2M"; missing files count 0.
     */
    public static String getPictureSize(ArrayList<String> pathList) {
        long total = 0;
        for (String path : pathList) {
            // A missing file has length 0, so it adds nothing to the total.
            total += new File(path).length();
        }
        // 1023 gives "1023B", 1024 gives "1.0K", and 1536 gives "1.5K".
        if (total < 1024) {
            return total + "B";
        } else if (total < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", total / 1024.0);
        }
        return String.format(Locale.US, "%.1fM", total / (1024.0 * 1024.0));
    }

    /**
     * Decodes the file subsampled by the largest power of two that keeps it at least width x height;
     * null when it cannot be decoded.
     */
    public static Bitmap getBitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds only: this fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Keeps doubling while the halved size still covers the target. For example, 4000x3000 at
        // 500x500 gives 4 (1000x750), because 8 would give 500x375.
        while (options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
