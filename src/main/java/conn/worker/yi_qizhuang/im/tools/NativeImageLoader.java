package conn.worker.yi_qizhuang.im.tools;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import conn.worker.yi_qizhuang.im.chatting.utils.BitmapLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片缩略图：后台解码，按路径缓存在内存中。
 */
public class NativeImageLoader {

    private static NativeImageLoader mInstance;

    private final LruCache<String, Bitmap> mMemoryCache;
    /**
     * Two decode threads; further requests wait in submission order.
     */
    private final ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);

    public interface NativeImageCallBack {
        /**
         * On the main thread; bitmap is null when the file could not be decoded.
         */
        void onImageLoader(Bitmap bitmap, String path);
    }

    private NativeImageLoader() {
        // An eighth of the heap, counted in KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A bitmap under 1 KB counts as 0.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized NativeImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new NativeImageLoader();
        }
        return mInstance;
    }

    /**
     * A recycled bitmap (a page of the album browser may recycle what it showed) counts as absent.
     */
    public Bitmap getBitmapFromMemCache(String path) {
        Bitmap bitmap = mMemoryCache.get(path);
        // A recycled bitmap is dropped from the cache, so it is decoded again.
        if (bitmap != null && bitmap.isRecycled()) {
            mMemoryCache.remove(path);
            return null;
        }
        return bitmap;
    }

    /**
     * Returns the cached thumbnail at once; otherwise returns null, decodes the file to about
     * size x size off the main thread, caches it and calls back on the main thread.
     */
    public Bitmap loadNativeImage(final String path, final int size, final NativeImageCallBack callBack) {
        // A cache hit returns at once and the callback is not called.
        Bitmap bitmap = getBitmapFromMemCache(path);
        if (bitmap != null) {
            return bitmap;
        }
        // Requests are not de-duplicated: asking for one path twice before it is cached decodes it
        // twice.
        mImageThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = BitmapLoader.getBitmapFromFile(path, size, size);
                // Failed decodes are not cached, so a later call tries the file again.
                if (decoded != null) {
                    mMemoryCache.put(path, decoded);
                }
                // The callback always runs on the main thread, even with a null bitmap.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onImageLoader(decoded, path);
                    }
                });
            }
        });
        return null;
    }
}
