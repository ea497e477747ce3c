/*
 * Shows nearby companies as labelled markers on the map and opens a detail dialog when one is
 * tapped. Once the inherited base reports the user's location, one request is sent. Its success
 * callback hands the raw text to a handler on the inherited worker thread, which parses the list
 * and adds one marker per company under the shared lock. On the first response it also fits the
 * view to the user and the nearest company. A tap swaps the marker to the selected icon, and
 * closing the dialog swaps it back.
 */
package conn.worker.yi_qizhuang.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.bean.NearbyCompanyInfo;
import conn.worker.yi_qizhuang.bean.NearbyCompanyInfomations;
import conn.worker.yi_qizhuang.module.CompanyInfo;
import conn.worker.yi_qizhuang.module.ICompanyInfo;
import conn.worker.yi_qizhuang.util.BitmapUtil;
import conn.worker.yi_qizhuang.util.GsonUtil;
import conn.worker.yi_qizhuang.util.L;
import conn.worker.yi_qizhuang.view.CompanyDetailDialog;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近企业
 *
 */
public class MapCompanyActivity extends BaseMapActivity {

    /**
     * 点击的企业信息Marker
     */
    private Marker clickMarker;
    /**
     * Company data read from the tapped marker's extra info; the dismiss listener uses it to
     * rebuild the unselected label.
     */
    private ICompanyInfo clickMarkerInfo;


    /**
     * One key with two uses: the raw response text in the worker message, and the CompanyInfo
     * attached to each marker's extra Bundle.
     */
    private static final String KEY_DATA = "DATA";

    private static final int MSG_WHAT = 99;

    private WorkerHandler workerHandler;

    /**
     * Set false before a request and on destroy, and true just before a response is queued to the
     * worker.
     */
    private boolean loop;

    /**
     * 是否是第一次定位，显示附近工地位置
     */
    private boolean isFirstRequest = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding to the inherited workerThread's looper makes handleMessage run on that thread's
        // queue, one response at a time.
        workerHandler = new WorkerHandler(workerThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        loop = false;
        super.onDestroy();
    }

    @Override
    protected void initTitle(TextView centerText) {
        centerText.setText(getString(R.string.company_title));
    }

    @Override
    protected void onAddMyLocationComplete() {
        loop = false;
        showWaitDialog();
        // The company request takes no city, so it is sent only from here and not when the city or
        // map view changes.
        YiQiZhuangApi.getMapCompany(this, companyItemsHandler);
    }

    /**
     * Empty on purpose for this screen, so city changes trigger no new request.
     */
    @Override
    protected void onNewCity(String addr) {

    }

    /**
     * Map pans and zooms do not refetch companies.
     */
    @Override
    protected void mapStatusChange() {

    }


    private class WorkerHandler extends Handler {
        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The response string is packed by companyItemsHandler.onSuccess under KEY_DATA.
            String data = msg.getData().getString(KEY_DATA);
            try {
                JSONObject result = new JSONObject(data);
                // A top-level "message" key is treated as "no list to draw": the wait dialog is
                // closed and nothing is added.
                if (result.has("message")) {
                    hideWaitDialog();
                    return;
                }
                NearbyCompanyInfomations infomations = GsonUtil.getInstance().fromJson(data, NearbyCompanyInfomations.class);
                // A null parse, a missing list or an empty list all end the same way: hide the
                // dialog and add no markers.
                if (infomations == null || infomations.getProjectList() == null || infomations.getProjectList().size() == 0) {
                    hideWaitDialog();
                    return;
                }
                ArrayList<NearbyCompanyInfo> items = infomations.getProjectList();
                L.d("onSuccess items size:" + items.size());
                // The location is read once, so every item's distance is measured from the same
                // point.
                MyLocationData locationdata = mBaiduMap.getLocationData();
                double distance = Double.MAX_VALUE;

                ICompanyInfo nearestLocation = null;
                for (int i = 0; i < items.size(); i++) {
                    // Lock is taken per item and mBaiduMap is re-checked each time, so the loop
                    // stops between items if the map has become null.
                    synchronized (lock) {
                        if (mBaiduMap == null) {
                            break;
                        }
                        ICompanyInfo info = new CompanyInfo(items.get(i));

                        // Label is the short name plus the site count, e.g. a company with 3
                        // projects reads "Name(3工地)".
                        Bitmap bitmap = mMapMarker.getUnSelectedBitmap(R.drawable.company_mapicon, info.getCompanyShortName() + "(" + info.getProjectNum() + "工地)");
                        Marker tempMarker = addProjectIcon(info.getLat(), info.getLng(), bitmap);
                        Bundle tempBundle = new Bundle();
                        // The cast needs CompanyInfo to be Serializable; onMapMarkerClick reads
                        // the object back under the same key.
                        tempBundle.putSerializable(KEY_DATA, (Serializable) info);
                        tempMarker.setExtraInfo(tempBundle);

                        BitmapUtil.recycleImg(bitmap);
                        // Rough distance in degrees as |Δlat| + |Δlng|; user at (30.0, 120.0) and
                        // company at (30.1, 119.8) gives 0.1 + 0.2 = 0.3.
                        double tempDistance = Math.abs(locationdata.latitude - info.getLat()) + Math.abs(locationdata.longitude - info.getLng());
                        // With <=, the later item wins a tie, so on equal distances the last one
                        // in the list becomes nearest.
                        if (tempDistance <= distance) {
                            distance = tempDistance;
                            nearestLocation = info;
                        }
                    }
                }

                synchronized (lock) {
                    if (mBaiduMap == null) {
                        hideWaitDialog();
                        return;
                    }
                    // The view is fitted only on the first response that has a nearest company;
                    // the flag is cleared only inside this branch.
                    if (nearestLocation != null && isFirstRequest) {
                        fitTheScale(locationdata.latitude, locationdata.longitude, nearestLocation.getLat(), nearestLocation.getLng(), true);
                        isFirstRequest = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            hideWaitDialog();
        }
    }

    /**
     * Failure only closes the wait dialog, so no markers are drawn and no retry follows.
     */
    private AsyncHttpResponseHandler companyItemsHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            hideWaitDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // Parsing is moved off this callback by posting the text to workerHandler.
            Message msg = workerHandler.obtainMessage(MSG_WHAT);
            Bundle b = new Bundle();
            b.putString(KEY_DATA, responseString);
            msg.setData(b);
            loop = true;
            workerHandler.sendMessage(msg);
        }
    };

    @Override
    protected void onMapMarkerClick(Marker marker) {
        clickMarker = marker;
        // Every marker this screen adds carries a KEY_DATA bundle, so the cast holds for markers
        // created in handleMessage.
        clickMarkerInfo = (ICompanyInfo) marker.getExtraInfo().getSerializable(KEY_DATA);
        CompanyDetailDialog dialog = new CompanyDetailDialog(MapCompanyActivity.this, myLatitude, myLongitude, clickMarkerInfo.getCompanyId());
        dialog.show();

        Bitmap bitmap = mMapMarker.getSelectedBitmap(R.drawable.company_mapicon, clickMarkerInfo.getCompanyShortName() + "(" + clickMarkerInfo.getProjectNum() + "工地)");
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));

        // On close, the same marker gets an unselected icon built from the stored info, undoing
        // the highlight set above.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (clickMarker != null) {
                    Bitmap bitmap = mMapMarker.getUnSelectedBitmap(R.drawable.company_mapicon, clickMarkerInfo.getCompanyShortName() + "(" + clickMarkerInfo.getProjectNum() + "工地)");
                    clickMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }
            }
        });
    }

}
