package conn.worker.yi_qizhuang.baidumap;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app-wide location source: one LocationClient reporting bd09ll coordinates (the Baidu maps'
 * system) with GPS on, a fix every 30 s, to the registered listeners.
 */
public class LocationService {

    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Interval in milliseconds: 30000 is one fix every 30 s.
        option.setScanSpan(30000);
        // Options must be set before start to apply to the first fix.
        client.setLocOption(option);
    }

    public void registerListener(BDLocationListener listener) {
        // Listeners receive fixes only between start and stop.
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
