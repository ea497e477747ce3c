package conn.worker.yi_qizhuang.util.luban;

import android.content.Context;

import conn.worker.yi_qizhuang.util.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Picture compression: Luban.get(context).load(file).asObservable() emits the compressed copy of
 * the file, written into the app's cache (at most 1280 pixels on the longest side, JPEG), then
 * completes; it errors when the file is not a picture. Nothing runs until subscribed.
 */
public class Luban {

    private final Context mContext;
    private File mFile;

    private Luban(Context context) {
        // Application context kept, so a pending subscription does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public static Luban get(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        mFile = file;
        return this;
    }

    public Observable<File> asObservable() {
        // File captured now: a later load() on this builder does not change an observable already
        // made.
        final File file = mFile;
        // fromCallable defers the work to subscription, on whatever scheduler the caller chooses.
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                File out = BitmapUtil.compressImage(mContext, file);
                // A null result becomes an error, so subscribers never receive null.
                if (out == null) {
                    throw new IOException("cannot compress " + file);
                }
                return out;
            }
        });
    }
}
