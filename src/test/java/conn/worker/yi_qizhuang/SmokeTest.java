package conn.worker.yi_qizhuang;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import conn.worker.yi_qizhuang.activity.IndexActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        System.out.println("STARTED " + a);
    }
}
