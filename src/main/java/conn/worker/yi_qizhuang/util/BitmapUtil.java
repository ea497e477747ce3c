package conn.worker.yi_qizhuang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import conn.worker.yi_qizhuang.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bitmap helpers: image-loader options, recycling, and the picture compression used before
 * uploads.
 */
public class BitmapUtil {

    /**
     * sizeType sent by the page: "1" asks for the picture as taken
     * (panoramas must keep every pixel), any other value for a normal upload picture.
     */
    private static final String SIZE_TYPE_ORIGINAL = "1";
    /** Longest side of a normal upload picture. */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    private static final String COMPRESS_DIR = "compress";

    public static void recycleImg(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * For pictures loaded in code (share thumbnails): app icon when there is no picture.
     */
    public static DisplayImageOptions getIconOption() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.app_icon)
                .showImageOnFail(R.drawable.app_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * For logos and avatars shown in lists: the avatar while loading and when there is none.
     */
    public static DisplayImageOptions getLogoOption() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar)
                .showImageForEmptyUri(R.drawable.avatar)
                .showImageOnFail(R.drawable.avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * Prepares pictures for upload. With sizeType "1" each picture is kept as it is; otherwise
     * each is scaled down to at most MAX_SIDE pixels on its longest side and saved as JPEG in the
     * app's cache (a file that cannot be decoded is kept as it is). Returns "newFiles" (a mutable
     * List of File, in the given order) and "tooBig" (Boolean, true when any resulting file is
     * larger than limitSizeMB megabytes).
     */
    public static Map<String, Object> getSmallCompressFiles(Context context, List<File> files,
                                                            String sizeType, int limitSizeMB) {
        List<File> newFiles = new ArrayList<>();
        boolean tooBig = false;
        // The long factors avoid int overflow. Example: 5 gives 5,242,880 bytes.
        long limit = limitSizeMB * 1024L * 1024L;
        for (File file : files) {
            File result = file;
            // Pictures kept at original size are still checked against the limit.
            if (!SIZE_TYPE_ORIGINAL.equals(sizeType)) {
                File compressed = compressImage(context, file);
                // A picture that cannot be compressed is uploaded as it is.
                if (compressed != null) {
                    result = compressed;
                }
            }
            if (result.length() > limit) {
                tooBig = true;
            }
            newFiles.add(result);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("tooBig", tooBig);
        map.put("newFiles", newFiles);
        return map;
    }

    /**
     * Decodes the picture at most MAX_SIDE pixels on its longest side, turned upright as its EXIF
     * orientation says, and writes it as JPEG into cache/compress. Null when it cannot be decoded
     * or written.
     */
    public static File compressImage(Context context, File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(file, options);
        // outWidth is -1 after a failed decode and stays 0 when the file could not be opened.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            L.d("compressImage: not a picture " + file);
            return null;
        }
        int longest = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // This picks the largest power-of-two step that still leaves the longest side at MAX_SIDE
        // or more. Example: 4000 px gives sample 2, so the decode is 2000 px and the scale below
        // is 0.64.
        while (longest / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = decode(file, options);
        if (bitmap == null) {
            return null;
        }
        // Pictures already at or under MAX_SIDE are never enlarged.
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        if (scale < 1) {
            matrix.postScale(scale, scale);
        }
        int degree = readDegree(file);
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        if (!matrix.isIdentity()) {
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return its source. Recycling it then would destroy the result.
            if (turned != bitmap) {
                bitmap.recycle();
                bitmap = turned;
            }
        }
        File dir = new File(context.getCacheDir(), COMPRESS_DIR);
        // The result is ignored. A missing folder makes createTempFile throw, and the method
        // returns null.
        dir.mkdirs();
        FileOutputStream fos = null;
        try {
            // Unique names, so concurrent calls never overwrite each other's output.
            File out = File.createTempFile("img_", ".jpg", dir);
            fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
            return out;
        } catch (IOException e) {
            L.e("compressImage: " + e);
            return null;
        } finally {
            // The bitmap is released on every path once it has been written or has failed.
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * BitmapFactory.decodeFile, through a stream of our own (decodeFile's own closing of the file
     * fails under Robolectric on newer JDKs).
     */
    private static Bitmap decode(File file, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static int readDegree(File file) {
        try {
            int orientation = new ExifInterface(file.getPath()).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations are not turned.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
