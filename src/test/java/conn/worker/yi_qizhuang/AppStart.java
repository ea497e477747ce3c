package conn.worker.yi_qizhuang;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import conn.worker.yi_qizhuang.activity.IndexActivity;

/**
 * The start command (README): starts the backend replacement, launches the launcher activity under
 * Robolectric, lets the start-up flow run, prints each screen that comes up and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The backend must be listening before the first screen starts calling it.
        AppRun.server();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(IndexActivity.class, launch).setup().get();
        // Screens are numbered from 1, and shots are named from that number, e.g.
        // "1-IndexActivity".
        for (int n = 1; screen != null; n++) {
            show(n, screen);
            screen = following(n, screen);
        }
    }

    private static void show(int n, Activity screen) throws Exception {
        System.out.println("SCREEN " + n + ": " + screen.getClass().getSimpleName() + " "
                + AppRun.texts(screen.getWindow().getDecorView()) + " -> "
                + AppRun.shot(screen, n + "-" + screen.getClass().getSimpleName()));
    }

    /** Lets the screen run until it starts the next one (none within 20 s ends the run). */
    @SuppressWarnings("unchecked")
    private static Activity following(int n, Activity screen) throws Exception {
        // Starts at -1 so that a first reading of 0 is still recorded.
        int progress = -1;
        // 400 rounds of 50 ms of looper time give the 20 s limit; the real sleep adds about as
        // much again.
        for (int i = 0; i < 400; i++) {
            AppRun.idleFor(50);
            Intent next = AppRun.nextStarted();
            // nextStarted removes the intent from the queue, so an intent with no component is
            // dropped, not retried.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                return Robolectric.buildActivity(type, next).setup().get();
            }
            android.widget.ProgressBar bar = (android.widget.ProgressBar) screen.findViewById(R.id.prg_progress);
            // A shot is taken only when the bar is visible and its value has changed.
            if (bar != null && bar.isShown() && bar.getProgress() != progress) {
                progress = bar.getProgress();
                System.out.println("  progress " + progress + "% -> "
                        + AppRun.shot(screen, n + "-" + screen.getClass().getSimpleName() + "-" + progress));
            }
            Thread.sleep(50);
        }
        return null;
    }
}
