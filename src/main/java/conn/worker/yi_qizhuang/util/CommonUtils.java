package conn.worker.yi_qizhuang.util;

import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers.
 */
public class CommonUtils {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Whole calendar days from earlier to later in the local time zone, the time of day ignored:
     * 2020-01-01 to 2020-01-10 gives 9, the same day gives 0.
     */
    public static int getIntervalDays(Date earlier, Date later) {
        return (int) (localDay(later) - localDay(earlier));
    }

    private static long localDay(Date date) {
        long t = date.getTime();
        // Adding the local offset at that instant, DST included, makes each day start at local
        // midnight.
        t += TimeZone.getDefault().getOffset(t);
        // floor rounds times before 1970 down, not toward zero. Example: -1 ms is day -1.
        return (long) Math.floor((double) t / DAY);
    }
}
