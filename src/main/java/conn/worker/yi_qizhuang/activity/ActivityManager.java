package conn.worker.yi_qizhuang.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the app's open activities so a screen can close itself or the whole app can be closed.
 * Entries are weak references, so an activity that never removed itself is not kept alive.
 * Closing the app only finishes activities; the process is left alone.
 */
public class ActivityManager {

    /**
     * One instance per process, created on first use under the class lock.
     */
    private static ActivityManager mActivityManager;

    private List<WeakReference<Activity>> mActivities = new ArrayList<WeakReference<Activity>>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getActivityManager() {
        if (mActivityManager == null) {
            mActivityManager = new ActivityManager();
        }
        return mActivityManager;
    }

    /**
     * 记录新打开的页面
     */
    public void onCreateActivity(Activity activity) {
        // There is no duplicate check: the same activity added twice gets two entries, and remove
        // drops both in one pass.
        mActivities.add(new WeakReference<Activity>(activity));
    }

    /**
     * 页面销毁时移除记录
     */
    public void onDestroyActivity(Activity activity) {
        remove(activity);
    }

    /**
     * 关闭页面，未记录的页面也会关闭
     */
    public void closeActivity(Activity activity) {
        remove(activity);
        activity.finish();
    }

    /**
     * 退出程序：关闭所有页面
     */
    public void exitApp(Activity activity) {
        // Works on a copy and empties the list first. The finishes lead to onDestroyActivity
        // calls, which then find nothing to remove, and the loop never walks a list that is being
        // changed.
        List<WeakReference<Activity>> all = new ArrayList<WeakReference<Activity>>(mActivities);
        mActivities.clear();
        for (WeakReference<Activity> ref : all) {
            Activity a = ref.get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        // The caller is finished even when it was never recorded.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    // Also drops the entries whose activity is already gone.
    private void remove(Activity activity) {
        Iterator<WeakReference<Activity>> it = mActivities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            // Compared by identity. Entries whose activity was already collected are pruned here
            // as well.
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }
}
