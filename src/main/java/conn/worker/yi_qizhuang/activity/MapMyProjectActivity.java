/*
 * Shows the signed-in user's own project sites for the city currently in view, each as a marker
 * labelled with stage and shortened name. Locating the user and each map move call requestCity.
 * Its city callback sends a request with the person id and city, but only while logged in. The
 * text response is posted to a handler on the inherited worker thread, which adds markers under
 * the shared lock and fits the view once. Error responses, failed requests and unparseable text
 * call refreshCity.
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
import conn.worker.yi_qizhuang.module.User;
import conn.worker.yi_qizhuang.util.BitmapUtil;
import conn.worker.yi_qizhuang.util.GsonUtil;
import conn.worker.yi_qizhuang.util.L;
import conn.worker.yi_qizhuang.view.MyProjectDetailDialog;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的工地
 *
 */
public class MapMyProjectActivity extends BaseMapActivity {

    /**
     * Key for the raw response in the worker message and for the ProjectInfo stored on each
     * marker.
     */
    private static final String KEY_DATA = "DATA";

    private static final int MSG_WHAT = 99;

    private WorkerHandler workerHandler;

    /**
     * 点击的工地Marker
     */
    private Marker clickMarker;
    /**
     * Read back from the tapped marker; the dismiss listener needs it to rebuild the unselected
     * label.
     */
    private IProjectInfo clickMarkerInfo;

    /**
     * 是否是第一次定位，显示附近工地位置
     */
    private boolean isFirstRequest = true;

    /**
     * Set false before a request and on destroy, and true just before a response is queued.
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
        centerText.setText(getString(R.string.my_project));
    }

    @Override
    protected void onAddMyLocationComplete() {
        // City lookup comes first because the request below needs a city.
        requestCity();
    }

    @Override
    protected void onNewCity(String addr) {
        // When not logged in no request is sent, so no markers appear and no wait dialog is shown.
        if (User.getInstance().isLogin()) {
            showWaitDialog();
            loop = false;
            YiQiZhuangApi.getMyMapProjectSite(this, User.getInstance().getPersonId(), addr, projInfoHandler);
        }
    }

    @Override
    protected void mapStatusChange() {
        // Each map move looks the city up again, which leads to a new request for the city now in
        // view.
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
                // The dialog is closed before parsing, and again on each exit path below.
                hideWaitDialog();
                JSONObject result = new JSONObject(data);
                // A top-level "message" key counts as an error-style reply: nothing is drawn and
                // refreshCity is called.
                if (result.has("message")) {
                    hideWaitDialog();
                    refreshCity();
                    return;
                }
                NearbyProjectInfomations infomations = GsonUtil.getInstance().fromJson(data, NearbyProjectInfomations.class);
                if (infomations == null || infomations.getProjectList() == null || infomations.getProjectList().size() == 0) {
                    // An empty result still clears the flag, so a later non-empty response will
                    // not fit the view.
                    isFirstRequest = false;
                    hideWaitDialog();
                    return;
                }
                ArrayList<NearbyProjectInfo> items = infomations.getProjectList();
                L.d("onSuccess items size:" + items.size());
                // One location snapshot is used for every distance in this batch.
                MyLocationData locationdata = mBaiduMap.getLocationData();
                double distance = Double.MAX_VALUE;

                IProjectInfo nearestLocation = null;
                for (int i = 0; i < items.size(); i++) {
                    // The per-item lock and null check let the loop stop between items once
                    // mBaiduMap is null.
                    synchronized (lock) {
                        if (mBaiduMap == null) {
                            break;
                        }
                        IProjectInfo info = new ProjectInfo(items.get(i));

                        // Label comes from getMarkerTitle, e.g. "Paint-Rive..." for stage "Paint"
                        // and name "Riverside".
                        Bitmap bitmap = mMapMarker.getUnSelectedBitmap(R.drawable.icon_proj_location_normal, getMarkerTitle(info.getProjStage(), info.getProjName()));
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


                synchronized (lock) {
                    // mBaiduMap is null-checked here, so a map that became null skips the fit but
                    // still reaches the hide and return below.
                    if (mBaiduMap != null && nearestLocation != null && isFirstRequest) {
                        fitTheScale(locationdata.latitude, locationdata.longitude, nearestLocation.getLat(), nearestLocation.getLng(), false);
                        isFirstRequest = false;
                    }
                }

                // Clears the flag even when no fit was made, so only the first response with items
                // can move the camera.
                isFirstRequest = false;
                hideWaitDialog();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached only after a JSONException; the city is refreshed as on the "message" and
            // failure paths.
            hideWaitDialog();
            refreshCity();
        }
    }

    /**
     * Failure closes the dialog and refreshes the city, the same as an error reply.
     */
    private AsyncHttpResponseHandler projInfoHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            hideWaitDialog();
            refreshCity();
            L.d("onFailure:" + throwable);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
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
        // The cast relies on every marker here having been given a KEY_DATA bundle in
        // handleMessage.
        clickMarkerInfo = (IProjectInfo) marker.getExtraInfo().getSerializable(KEY_DATA);
        // The dialog gets the tapped project plus the user's coordinates.
        MyProjectDetailDialog dialog = new MyProjectDetailDialog(MapMyProjectActivity.this, clickMarkerInfo, myLatitude, myLongitude);
        dialog.show();

        Bitmap bitmap = mMapMarker.getSelectedBitmap(R.drawable.icon_proj_location_normal, getMarkerTitle(clickMarkerInfo.getProjStage(), clickMarkerInfo.getProjName()));
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));

        // Closing the dialog rebuilds the unselected icon from the stored info and puts it back on
        // the tapped marker.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (clickMarkerInfo != null) {
                    Bitmap bitmap = mMapMarker.getUnSelectedBitmap(R.drawable.icon_proj_location_normal, getMarkerTitle(clickMarkerInfo.getProjStage(), clickMarkerInfo.getProjName()));
                    clickMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }
            }
        });
    }

    /**
     * Builds "stage-name". A name over 4 characters is cut to its first 4 plus "...": stage "A",
     * name "Harbor" gives "A-Harb...". A name of 4 or fewer is kept whole, and a null name or
     * stage appears as "null".
     */
    private String getMarkerTitle(String projStage, String projName){
        StringBuilder builder = new StringBuilder();
        builder.append(projStage).append("-");
        if (projName != null && projName.length() > 4) {
            builder.append(projName.substring(0, 4)).append("...");
        } else {
            builder.append(projName);
        }
        return builder.toString();
    }

}
