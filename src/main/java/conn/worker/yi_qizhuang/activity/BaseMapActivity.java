/*
 * Base for Baidu map screens that track the user's position and react to the city shown on screen.
 * onCreate sets the layout, then starts a worker thread and lock, finds the views and finally
 * builds the map, geocoder and a GPS location client. Each location fix redraws the user's icon,
 * centres the map on the first one and calls onAddMyLocationComplete. When panning ends,
 * subclasses get mapStatusChange and can call requestCity, which debounces a reverse geocode of
 * the screen centre; a changed city clears the overlays and is passed to onNewCity. Wait-dialog
 * requests are funnelled through a main-thread handler, and onDestroy tears everything down under
 * the lock.
 */
package conn.worker.yi_qizhuang.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.im.IMManager;
import conn.worker.yi_qizhuang.util.DialogHelp;
import conn.worker.yi_qizhuang.util.L;
import conn.worker.yi_qizhuang.util.StatusBarCompat;
import conn.worker.yi_qizhuang.view.MapMarker;

public abstract class BaseMapActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Scale per zoom level, indexed by 18 minus the zoom: index 0 is zoom 18 (50) and index 13 is
     * zoom 5 (1000000); fitTheScale compares distances against these values.
     */
    protected static final int[] MAP_SCALE_LEVEL = {50, 100, 200, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000};
    /**
     * Message codes handled by mHandler; they only need to differ from each other.
     */
    protected static final int MSG_HIDE_WAIT_DIALOG = 90;
    protected static final int MSG_SEARCH_CITY = 88;
    protected static final int MSG_SHOW_WAIT_DIALOG = 89;
    private ImageButton btnBack;
    /**
     * Created in initData; onDestroy holds it for the whole teardown, so work synchronized on it
     * runs either before teardown or after mMapView and mBaiduMap are null.
     */
    protected Object lock;
    protected BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    protected MapMarker mMapMarker;
    private MapView mMapView;
    private FrameLayout mapLayout;
    /**
     * Last position drawn by addMyLocationIcon, or the fixed fallback when a fix was null; zero
     * before the first fix.
     */
    protected double myLatitude;
    protected double myLongitude;
    private TextView tvTitle;
    private Dialog waitingDialog;
    /**
     * Background looper started in initData for subclass work; onDestroy quits it.
     */
    protected HandlerThread workerThread;
    private GeoCoder mSearch = null;
    public MyLocationListener myListener = new MyLocationListener();
    /**
     * Last city passed to onNewCity; it starts empty, and refreshCity empties it again so the next
     * lookup fires onNewCity even for the same city.
     */
    private String mCityName = "";
    /**
     * Cleared on the first fix, so only that fix recentres the map and later fixes leave the
     * user's panning alone.
     */
    boolean isFirstLoc = true;
    private BaiduMap.OnMarkerClickListener mMapClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            BaseMapActivity.this.onMapMarkerClick(marker);
            return false;
        }
    };
    /**
     * Built during construction on the main thread, so its messages run on the UI thread whichever
     * thread posts them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // MSG_SEARCH_CITY debounces the city lookup; see requestCity.
                case MSG_SEARCH_CITY:
                    BaseMapActivity.this.getCenterScreenLocation();
                    return;
                case MSG_SHOW_WAIT_DIALOG:
                    // Showing only when hidden and hiding only when shown makes repeated show or
                    // hide requests harmless.
                    if (BaseMapActivity.this.waitingDialog != null && !BaseMapActivity.this.waitingDialog.isShowing()) {
                        BaseMapActivity.this.waitingDialog.show();
                        return;
                    }
                    return;
                case MSG_HIDE_WAIT_DIALOG:
                    if (BaseMapActivity.this.waitingDialog != null && BaseMapActivity.this.waitingDialog.isShowing()) {
                        BaseMapActivity.this.waitingDialog.dismiss();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    private OnGetGeoCoderResultListener mOnGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            String city;
            // Failed lookups, results without a city and results arriving while the activity is
            // not active are all ignored.
            if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR && (city = reverseGeoCodeResult.getAddressDetail().city) != null && BaseMapActivity.this.isActive) {
                // For example, a name of length 3 keeps its first 2 characters, while an empty
                // name stays empty.
                int length = city.length();
                // Drop the trailing character of the city name
                if (length >= 1) {
                    city = city.substring(0, length - 1);
                }
                // Only a real change of city clears every overlay and calls onNewCity; an equal
                // name leaves the current markers in place.
                if (!BaseMapActivity.this.mCityName.equals(city)) {
                    BaseMapActivity.this.mCityName = city;
                    BaseMapActivity.this.mBaiduMap.clear();
                    BaseMapActivity.this.onNewCity(BaseMapActivity.this.mCityName);
                }
            }
        }
    };
    private BaiduMap.OnMapStatusChangeListener mapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
            // A new drag or zoom cancels any city lookup still waiting from requestCity, so the
            // lookup fires only after the map has settled.
            BaseMapActivity.this.mHandler.removeMessages(MSG_SEARCH_CITY);
        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            BaseMapActivity.this.mapStatusChange();
        }
    };

    /**
     * Receives fixes on the interval set in initBaiduMap and forwards each one to
     * addMyLocationIcon.
     */
    public class MyLocationListener implements BDLocationListener {
        public void onReceivePoi(BDLocation bDLocation) {
        }

        public MyLocationListener() {
        }

        @Override
        public void onReceiveLocation(BDLocation bDLocation) {
            BaseMapActivity.this.addMyLocationIcon(bDLocation);
        }
    }

    protected abstract void initTitle(TextView textView);

    protected abstract void mapStatusChange();

    protected abstract void onAddMyLocationComplete();

    protected abstract void onMapMarkerClick(Marker marker);

    protected abstract void onNewCity(String cityName);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        JMessageClient.registerEventReceiver(this);
        // The layout must be set before initView finds its views, and initBaiduMap needs the
        // mapLayout that initView found.
        setContentView(R.layout.activity_map);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.head_color));
        initData();
        initView();
        initBaiduMap();
    }

    private void initData() {
        this.workerThread = new HandlerThread("mapActivity");
        this.workerThread.start();
        this.lock = new Object();
    }

    @Override
    protected void onDestroy() {
        synchronized (this.lock) {
            JMessageClient.unRegisterEventReceiver(this);
            super.onDestroy();
            // After teardown mMapView is null, so addMyLocationIcon ignores any fix that still
            // arrives.
            this.mLocClient.stop();
            this.mBaiduMap.setMyLocationEnabled(false);
            this.mSearch.setOnGetGeoCodeResultListener(null);
            this.mSearch.destroy();
            this.mMapView.onDestroy();
            this.mMapView = null;
            this.mBaiduMap = null;
            this.workerThread.getLooper().quit();
            // Pending city lookups and dialog messages are dropped so handleMessage never reaches
            // the released map.
            this.mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView follows the activity's resume and pause, as the Baidu SDK expects.
        this.mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mMapView.onPause();
    }

    private void initView() {
        this.mapLayout = (FrameLayout) findViewById(R.id.map_frame);
        this.btnBack = (ImageButton) findViewById(R.id.btn_back);
        this.btnBack.setOnClickListener(this);
        this.tvTitle = (TextView) findViewById(R.id.map_title);
        this.waitingDialog = DialogHelp.createLoadingDialog(this, "数据加载中...");
        // Called once the views exist, so subclasses can set the title text here.
        initTitle(this.tvTitle);
    }

    private void initBaiduMap() {
        this.mMapMarker = new MapMarker(this);
        this.mMapMarker.init();
        BaiduMapOptions baiduMapOptions = new BaiduMapOptions();
        baiduMapOptions.scaleControlEnabled(false);
        baiduMapOptions.zoomControlsEnabled(false);
        this.mMapView = new MapView(this, baiduMapOptions);
        this.mMapView.removeViewAt(1);
        this.mapLayout.addView(this.mMapView);
        this.mBaiduMap = this.mMapView.getMap();
        this.mSearch = GeoCoder.newInstance();
        this.mSearch.setOnGetGeoCodeResultListener(this.mOnGetGeoCoderResultListener);
        this.mBaiduMap.setOnMarkerClickListener(this.mMapClickListener);
        this.mBaiduMap.setOnMapStatusChangeListener(this.mapStatusChangeListener);
        // Starts at zoom 18, the closest level in MAP_SCALE_LEVEL.
        this.mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(18.0f));
        this.mLocClient = new LocationClient(this);
        this.mLocClient.registerLocationListener(this.myListener);
        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setOpenGps(true);
        // Baidu latitude and longitude coordinates, the system the map's LatLng values use.
        locationClientOption.setCoorType("bd09ll");
        // A new fix every 30000 ms, each one passing through addMyLocationIcon.
        locationClientOption.setScanSpan(30000);
        this.mLocClient.setLocOption(locationClientOption);
        this.mLocClient.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // Leaves the map screen at once through ActivityManager; there is no history to
                // step back through.
                ActivityManager.getActivityManager().closeActivity(this);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityManager.getActivityManager().closeActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Redraws the location icon on every fix and calls onAddMyLocationComplete each time, but only
     * while mMapView is still set.
     */
    private void addMyLocationIcon(BDLocation bDLocation) {
        if (this.mMapView != null) {
            // Fall back to a fixed default position when no location is available
            this.myLatitude = bDLocation == null ? 31.236305d : bDLocation.getLatitude();
            this.myLongitude = bDLocation == null ? 121.480237d : bDLocation.getLongitude();
            this.mBaiduMap.setMyLocationData(new MyLocationData.Builder().accuracy(0.0f).direction(100.0f).latitude(this.myLatitude).longitude(this.myLongitude).build());
            this.mBaiduMap.setMyLocationEnabled(true);
            BitmapDescriptor locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_mylocation);
            this.mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, locationIcon));
            if (this.isFirstLoc) {
                this.isFirstLoc = false;
                this.mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(this.myLatitude, this.myLongitude)));
            }
            onAddMyLocationComplete();
        }
    }

    /**
     * Reverse geocodes the current map centre; the answer arrives in mOnGetGeoCoderResultListener.
     */
    private void getCenterScreenLocation() {
        this.mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(this.mBaiduMap.getMapStatus().target));
    }

    /**
     * Debounced lookup: each call cancels the pending one and schedules a new one 1500 ms ahead,
     * so calls at 0 ms and 1000 ms give one lookup at 2500 ms.
     */
    public void requestCity() {
        this.mHandler.removeMessages(MSG_SEARCH_CITY);
        this.mHandler.sendEmptyMessageDelayed(MSG_SEARCH_CITY, 1500L);
    }

    /**
     * Posting through mHandler lets callers on workerThread or any other thread change the dialog
     * on the main thread.
     */
    public void showWaitDialog() {
        this.mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
    }

    public void hideWaitDialog() {
        this.mHandler.sendEmptyMessage(MSG_HIDE_WAIT_DIALOG);
    }

    /**
     * Forgets the current city so the next lookup counts as a change.
     */
    public void refreshCity() {
        this.mCityName = "";
    }

    /**
     * The returned marker is an overlay on mBaiduMap, so a city change removes it along with all
     * others.
     */
    protected Marker addProjectIcon(double latitude, double longitude, Bitmap bitmap) {
        return (Marker) this.mBaiduMap.addOverlay(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    // Zooms to the closest level whose scale exceeds the distance between the two points.
    public void fitTheScale(double latitude1, double longitude1, double latitude2, double longitude2, boolean wholeSpan) {
        double distance;
        // With wholeSpan true, 3000 m picks 5000 at index 5, which is zoom 13; exactly 1000 picks
        // 2000, since the scale must be strictly greater.
        double distance2 = DistanceUtil.getDistance(new LatLng(latitude1, longitude1), new LatLng(latitude2, longitude2));
        L.d("nearestLocation distance:" + distance2);
        // A distance of -1 leaves the zoom as it is.
        if (distance2 != -1.0d) {
            if (wholeSpan) {
                distance = distance2;
            } else {
                // When wholeSpan is false, the span is divided by 5. For example, 3000 m becomes 600 m,
                // the first scale above it is 1000 at index 3, so the zoom is 15.
                distance = distance2 / 5.0d;
            }
            // Covers zoom 18 down to 5, which is indices 0 to 13; a distance of 1000000 or more
            // matches none and leaves the zoom unchanged.
            for (int i = 18; i > 4; i--) {
                if (MAP_SCALE_LEVEL[18 - i] > distance) {
                    this.mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(i));
                    return;
                }
            }
        }
    }

    @Override
    public void onEventMainThread(LoginStateChangeEvent loginStateChangeEvent) {
        IMManager.getInstance(this).processLoginStateChange(this, loginStateChangeEvent);
    }
}
