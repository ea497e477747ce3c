/*
 * Shows project sites in the city now in view as markers labelled with their stage, and opens a
 * detail dialog when one is tapped. Locating the user and each map move call requestCity. Its
 * callback sends a request for that city, with no login check. The response text is posted to a
 * handler on the inherited worker thread. There, markers are added under the shared lock while the
 * loop flag stays true, and the view is fitted once toward the nearest site. Error replies, failed
 * requests and unparseable text call refreshCity.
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
import conn.worker.yi_qizhuang.bean.NearbyProjectInfo;
import conn.worker.yi_qizhuang.bean.NearbyProjectInfomations;
import conn.worker.yi_qizhuang.module.IProjectInfo;
import conn.worker.yi_qizhuang.module.ProjectInfo;
import conn.worker.yi_qizhuang.util.BitmapUtil;
import conn.worker.yi_qizhuang.util.GsonUtil;
import conn.worker.yi_qizhuang.util.L;
import conn.worker.yi_qizhuang.view.ProjectDetailDialog;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近工地
 *
 */
public class MapProjectActivity extends BaseMapActivity {

    /**
     * Key for both the raw response in the worker message and the ProjectInfo stored on each
     * marker.
     */
    private static final String KEY_DATA = "DATA";

    private static final int MSG_WHAT = 99;

    private WorkerHandler workerHandler;

    /**
     * 点击的工地Marker
     */
    private Marker clickMarker;
    private IProjectInfo clickMarkerInfo;

    /**
     * 是否是第一次定位，显示附近工地位置
     */
    private boolean isFirstRequest = true;

    /**
     * Set true when a response is queued and false on destroy; the marker loop in handleMessage
     * checks it before each item.
     */
    private boolean loop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workerHandler = new WorkerHandler(workerThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        loop = false;
        super.onDestroy();
    }

    @Override
    protected void initTitle(TextView centerText) {
        centerText.setText(getString(R.string.map_title));
    }

    @Override
    protected void onAddMyLocationComplete() {
        // The request needs a city, so the city is looked up first.
        requestCity();
    }

    @Override
    protected void onNewCity(String addr) {
        showWaitDialog();
        // Sent for every new city, so each map move that changes the city draws that city's sites.
        YiQiZhuangApi.getMapProjectSite(this, addr, projInfoHandler);
    }

    @Override
    protected void mapStatusChange() {
        // Pans and zooms lead to a new city lookup and, through onNewCity, a new request.
        requestCity();
    }


    private class WorkerHandler extends Handler {
        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data = msg.getData().getString(KEY_DATA);
            try {
                JSONObject result = new JSONObject(data);
                // A top-level "message" key is handled as an error reply: refresh the city, close
                // the dialog, draw nothing.
                if (result.has("message")) {
                    refreshCity();
                    hideWaitDialog();
                    return;
                }
                NearbyProjectInfomations infomations = GsonUtil.getInstance().fromJson(data, NearbyProjectInfomations.class);
                // Null, missing or empty lists close the dialog without a city refresh, unlike the
                // error paths.
                if (infomations == null || infomations.getProjectList() == null || infomations.getProjectList().size() == 0) {
                    hideWaitDialog();
                    return;
                }
                ArrayList<NearbyProjectInfo> items = infomations.getProjectList();
                L.d("onSuccess items size:" + items.size());
                // One location snapshot serves every distance in this batch.
                MyLocationData locationdata = mBaiduMap.getLocationData();
                double distance = Double.MAX_VALUE;

                IProjectInfo nearestLocation = null;
                // Checking loop before each item ends marker creation partway once onDestroy has
                // set it false.
                for (int i = 0; i < items.size() && loop; i++) {
                    synchronized (lock) {
                        if (mBaiduMap == null) {
                            break;
                        }
                        IProjectInfo info = new ProjectInfo(items.get(i));

                        // Unselected markers are labelled with the project stage only.
                        Bitmap bitmap = mMapMarker.getUnSelectedBitmap(R.drawable.icon_proj_location_normal, info.getProjStage());
                        Marker tempMarker = addProjectIcon(info.getLat(), info.getLng(), bitmap);

                        Bundle tempBundle = new Bundle();
                        tempBundle.putSerializable(KEY_DATA, (Serializable) info);
                        tempMarker.setExtraInfo(tempBundle);

                        BitmapUtil.recycleImg(bitmap);
                        // Rough distance |Δlat| + |Δlng| in degrees; (30.0,120.0) to (30.1,119.8)
                        // gives 0.3. With <= the last of equal distances wins.
                        double tempDistance = Math.abs(locationdata.latitude - info.getLat()) + Math.abs(locationdata.longitude - info.getLng());
                        if (tempDistance <= distance) {
                            distance = tempDistance;
                            nearestLocation = info;
                        }
                    }
                }

                // A map that is null after the loop ends the call without fitting.
                synchronized (lock) {
                    if (mBaiduMap == null) {
                        hideWaitDialog();
                        return;
                    }
                    if (nearestLocation != null && isFirstRequest) {
                        fitTheScale(locationdata.latitude, locationdata.longitude, nearestLocation.getLat(), nearestLocation.getLng(), true);
                        isFirstRequest = false;
                    }
                }
                hideWaitDialog();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only after a JSONException, which is handled like the "message" and failure
            // paths.
            refreshCity();
            hideWaitDialog();
        }
    }

    /**
     * Failure closes the dialog and asks for the city again.
     */
    private AsyncHttpResponseHandler projInfoHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            hideWaitDialog();
            refreshCity();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Message msg = workerHandler.obtainMessage(MSG_WHAT);
            Bundle b = new Bundle();
            b.putString(KEY_DATA, responseString);
            msg.setData(b);
            // Must be true before the message runs, or the marker loop in handleMessage adds
            // nothing.
            loop = true;
            workerHandler.sendMessage(msg);
        }
    };

    @Override
    protected void onMapMarkerClick(Marker marker) {
        clickMarker = marker;
        // The cast depends on the KEY_DATA bundle that handleMessage attaches to each marker.
        clickMarkerInfo = (IProjectInfo) marker.getExtraInfo().getSerializable(KEY_DATA);
        ProjectDetailDialog dialog = new ProjectDetailDialog(MapProjectActivity.this, clickMarkerInfo, myLatitude, myLongitude);
        dialog.show();

        // The highlighted icon is labelled with the project name.
        Bitmap bitmap = mMapMarker.getSelectedBitmap(R.drawable.icon_proj_location_normal, clickMarkerInfo.getProjName());
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));

        // Closing the dialog puts back an unselected icon labelled with the stage, as drawn in
        // handleMessage.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (clickMarker != null) {
                    Bitmap bitmap = mMapMarker.getUnSelectedBitmap(R.drawable.icon_proj_location_normal, clickMarkerInfo.getProjStage());
                    clickMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }
            }
        });
    }
}
