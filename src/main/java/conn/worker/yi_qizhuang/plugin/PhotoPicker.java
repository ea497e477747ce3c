/*
 * Lets the page pick photos from the camera or an in-app album, compresses them and uploads them
 * one at a time, then hands the server replies back to the page as a JSON array. execute saves the
 * options and builds a wait dialog, and the source dialog then starts the camera or AlbumActivity.
 * onActivityResult compresses the chosen files with BitmapUtil and posts MSG_START to mHandler.
 * Each upload's response handler adds to photoIdS and posts either MSG_CONTINU or MSG_COMPLETE, so
 * compreFiles is used up from its head. currentIndex, totalPhotos, photoIdS and tooBig are shared
 * by all these steps and are reset by each new pick.
 */
package conn.worker.yi_qizhuang.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.loopj.android.http.TextHttpResponseHandler;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.activity.album.AlbumActivity;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.module.User;
import conn.worker.yi_qizhuang.util.BitmapUtil;
import conn.worker.yi_qizhuang.util.DialogHelp;
import conn.worker.yi_qizhuang.util.L;
import conn.worker.yi_qizhuang.util.SPUtils;
import conn.worker.yi_qizhuang.util.luban.Luban;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @describ: 相机选择器--拍照或相册
 */
public class PhotoPicker extends CordovaPlugin{

    public static final String ACTION_CAMERA = "pick";
    public static final int REQUEST_CODE_CAPTURE_CAMERA = 100;// 拍照
    public static final int REQUEST_CODE_CAPTURE_ALBUM = 101;// 相册选择
    /**
     * Callback of the latest "pick" call; the complete step sends the result array to it.
     */
    private CallbackContext mCallbackContext;
    /**
     * A new progress dialog is built on each execute. Dismissing it cancels running uploads, while
     * the complete step only hides it.
     */
    private AlertDialog mDialog;
    /**
     * Results in upload order: one parsed reply per sent file, plus error objects for files that
     * failed or were too big.
     */
    private JSONArray photoIdS;
    private String strNotice;
    private int maxNum = 9;
    private static final String STATE_PHOTO = "SAVE_Photo";
    /**
     * Read from the options' limitSize string on each call and passed to BitmapUtil compression.
     */
    private int limitSize = 5;               //大小限制.M
    private String sizeType;
    /**
     * Number of files to send, fixed when MSG_START runs; it is the denominator in the dialog
     * text.
     */
    private int totalPhotos = 0;
    /**
     * Tag passed with each upload; renewed on each execute and after each successful file.
     */
    private String picTag = "" ;
    private int tag = 0;
    /**
     * Advanced on both success and failure, so currentIndex + 1 is the one-based number of the
     * file being sent; after the first file fails it becomes 1.
     */
    private int currentIndex = 0;//当前发送到第几个图片了
    public static final int MSG_START_SEND_ALBUM_PHOTOES = 55;//开始上传照片
    public static final int MSG_CONTINU_SEND_ALBUM_PHOTOES = 56;//继续上传下一张照片
    public static final int MSG_COMPLETE_SEND_ALBUM_PHOTOES = 57;//全部单图上传完毕
    public static final int MSG_ERRO_SEND_ALBUM_PHOTOES = 58;//单图上传出错
    /**
     * Files still to send; each upload removes index 0, so the size is the number left.
     */
    private List<File> compreFiles;
    /**
     * Set when compression reports a file over the limit; the complete step then adds an error
     * entry.
     */
    private boolean tooBig = false;
    /**
     * A no-argument Handler runs on the looper of the thread that built the plugin; the next file
     * is only sent once this handler hears the previous one has finished.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){

            switch (msg.what){

                case MSG_START_SEND_ALBUM_PHOTOES:
                    // A missing or empty list sends nothing, and the page then gets no result.
                    if (compreFiles != null && compreFiles.size() > 0){
                        totalPhotos = compreFiles.size();
                        photoIdS = new JSONArray();
                        YiQiZhuangApi.uploadPhotoFile(picTag, cordova.getActivity(),
                                User.getInstance().getPersonId(),
                                compreFiles.remove(0), uploadResponseHandler);
                    }
                    break;
                case MSG_CONTINU_SEND_ALBUM_PHOTOES:
                    // The response handlers post this only when files remain, so remove(0) has a
                    // file to take.
                    YiQiZhuangApi.uploadPhotoFile(picTag, cordova.getActivity(),
                            User.getInstance().getPersonId(),
                            compreFiles.remove(0), uploadResponseHandler);
                    break;
                case MSG_COMPLETE_SEND_ALBUM_PHOTOES:
                    // hide does not fire dismissListener, so finishing does not cancel requests.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.hide();
                    }
                    if (mCallbackContext != null){

                        JSONObject json = new JSONObject();
                        try{
                            // Too big means nothing was sent, so the array holds only
                            // {"error":"tooBig","index":"1"}.
                            if (tooBig){
                                json.put("error","tooBig");
                                json.put("index","1");
                                photoIdS.put(new JSONObject(new String(json.toString())));
                            }
                        }catch (Exception e){ }

                        // The array goes back as a string, e.g. two sent files give
                        // "[{...},{...}]".
                        PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, photoIdS.toString());
                        // Keeps the callback registered, so a later result can still reach the
                        // page through it.
                        mPlugin.setKeepCallback(true);
                        mCallbackContext.sendPluginResult(mPlugin);
                    }
                    break;
            }
        }
    };

    private TextHttpResponseHandler uploadResponseHandler = new TextHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
            try{
                if (mDialog != null) {
                    mDialog.show();
                    // For the second of three files this shows "(2/3)" followed by the notice and
                    // "0%".
                    mDialog.setMessage("(" + (currentIndex + 1) + "/" + totalPhotos + ")" + strNotice + "0" + "%");
                }
            }catch (Exception e){ }
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);

            // Multiplying before dividing keeps the percentage from rounding to zero: 100 * 1536 /
            // 2048 gives 75, so the text ends in "75%".
            if (mDialog != null)
                mDialog.setMessage("(" + (currentIndex + 1) + "/" + totalPhotos + ")" + strNotice + (100 * bytesWritten/totalSize) + "%");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            currentIndex ++;
            picTag = String.valueOf(System.currentTimeMillis());
            try {
                // A reply that is not a JSON object is only logged, so the array can be shorter
                // than the number of files sent.
                photoIdS.put(new JSONObject(new String(responseString)));
            } catch (JSONException e) {
                L.d("onSuccess JSONException: " + e);
                e.printStackTrace();
            }
            // Chooses between the next file and the final result by whether any files remain in
            // the queue.
            if (compreFiles == null || compreFiles.size() == 0){
                mHandler.sendEmptyMessage(MSG_COMPLETE_SEND_ALBUM_PHOTOES);
            } else {
                mHandler.sendEmptyMessage(MSG_CONTINU_SEND_ALBUM_PHOTOES);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            currentIndex ++;
            try {
                // The page learns which file was not sent, in the form of the tooBig entry.
                JSONObject json = new JSONObject();
                json.put("error", "uploadFailed");
                // currentIndex has already been advanced, so this is the failed file's one-based
                // position, e.g. "2" for the second file.
                json.put("index", String.valueOf(currentIndex));
                photoIdS.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (compreFiles == null || compreFiles.size() == 0){
                mHandler.sendEmptyMessage(MSG_COMPLETE_SEND_ALBUM_PHOTOES);
            } else {
                mHandler.sendEmptyMessage(MSG_CONTINU_SEND_ALBUM_PHOTOES);
            }
        }
    };

    /**
     * Fires when the wait dialog is dismissed and cancels this activity's requests through
     * YiQiZhuangApi.cancelRequest.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            YiQiZhuangApi.cancelRequest(cordova.getActivity());
        }
    };

    /**
     * args[0] is the maximum count, and 9 is used if it is missing or not a number. args[1] must
     * be an object with string fields limitSize and sizeType: a missing field throws JSONException
     * and a non-numeric limitSize throws NumberFormatException. Dialog setup and the reset of
     * tooBig and photoIdS happen for every action, before the action is checked.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        L.d("args: " + args.toString());
        boolean handled = true;
        picTag = String.valueOf(System.currentTimeMillis()) ;
        JSONObject param = new JSONObject();
        maxNum = args.optInt(0, 9);
        JSONObject options = args.getJSONObject(1);
        limitSize = Integer.valueOf(options.getString("limitSize"));
        sizeType = options.getString("sizeType");//图片尺寸类型，压缩时使用

        strNotice = cordova.getActivity().getResources().getString(R.string.notice_uploading);
        // execute runs on the web view's bridge thread; dialogs are made and shown on the UI thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    // The previous pick's dialog goes without cancelling requests.
                    mDialog.setOnDismissListener(null);
                    mDialog.dismiss();
                }
                mDialog = DialogHelp.getWaitDialog(cordova.getActivity(), strNotice);
                mDialog.setOnDismissListener(dismissListener); //用户取消上传弹框的时候
            }
        });
        tooBig = false;
        photoIdS = new JSONArray();
        if (action.equals(ACTION_CAMERA)){
            // Stored only for "pick", so the later upload steps answer this call.
            mCallbackContext = callbackContext;
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPhotoSourceDialog();
                }
            });
        } else {
            // Other actions go to the base class, and its result is returned.
            handled = super.execute(action, args, callbackContext);
        }

        return handled;
    }

    /**
     * 方法描述：是否打开相机对话框
     */
    private void showPhotoSourceDialog() {
        // The order of items in the resource array sets each choice: position 0 opens the camera,
        // 1 opens the album, and any other position does nothing.
        String[] items = cordova.getActivity().getResources().getStringArray(R.array.photo_selector_items);
        DialogHelp.getItemsDialog(cordova.getActivity(), items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openAlbum();
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    /**
     * 方法描述：开启相册
     */
    public void openAlbum(){
        // Stores the resumeActivity preference as true before leaving for another activity, as
        // openCamera also does.
        SPUtils.put(cordova.getActivity(), "resumeActivity", new Boolean(true));
        Intent it = new Intent(cordova.getActivity(), AlbumActivity.class);
        // Limits how many pictures AlbumActivity lets the user choose.
        it.putExtra("maxNum", maxNum);
        cordova.startActivityForResult(this, it, REQUEST_CODE_CAPTURE_ALBUM);
    }

    /**
     * 方法描述：打开相机
     */
    public void openCamera(){
        SPUtils.put(cordova.getActivity(), "resumeActivity", new Boolean(true));
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to the fixed file from getCameraPhotoFile, which onActivityResult
        // later reads from the same path.
        Uri imageUri = Uri.fromFile(getCameraPhotoFile(cordova.getActivity()));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        cordova.startActivityForResult(this, openCameraIntent, REQUEST_CODE_CAPTURE_CAMERA);
    }

    /**
     * Cordova sends results for activities this plugin started back here, and the request code
     * tells camera from album.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent){

        switch (requestCode){

            case REQUEST_CODE_CAPTURE_CAMERA:
                // A cancel sends nothing back to the page.
                if (Activity.RESULT_OK == resultCode){

                    List<File> cameraPhotoes = new LinkedList<>();
                    // Same path as the capture, so each new photo replaces image.jpg.
                    cameraPhotoes.add(getCameraPhotoFile(cordova.getActivity()));
                    uploadCameraPhoto(cameraPhotoes);
                }
                break;
            case REQUEST_CODE_CAPTURE_ALBUM:
                if (Activity.RESULT_OK == resultCode){

                    // AlbumActivity returns the chosen paths under pathSelected.
                    ArrayList<String> selectedPics = intent.getStringArrayListExtra("pathSelected");
                    uploadAlbumPhotoes(selectedPics);
                }
                break;
        }
    }

    /**
     * 压缩拍摄的照片后开始上传
     */
    private void uploadCameraPhoto(final List<File> cameraPhotoes){
        List<File> cameraPhotoe = new LinkedList<>();
        for (File file : cameraPhotoes){
            cameraPhotoe.add(file);
        }
        currentIndex = 0;
        // The map holds a boolean under tooBig and, when that is false, the compressed files under
        // newFiles.
        Map<String, Object> map = BitmapUtil.getSmallCompressFiles(cordova.getActivity(), cameraPhotoe, sizeType, limitSize);
        boolean isTooBig = (boolean)map.get("tooBig");
        if (!isTooBig) {
            compreFiles = (List<File>) map.get("newFiles");
            mHandler.sendEmptyMessage(MSG_START_SEND_ALBUM_PHOTOES);
        } else {
            mHandler.sendEmptyMessage(MSG_COMPLETE_SEND_ALBUM_PHOTOES);
            tooBig = true;
        }
    }

    private File getCameraPhotoFile(Context context){
        String cachePath;
        // Uses the external cache when external storage is mounted or not removable, otherwise the
        // internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        // The name never changes, so only one camera photo is kept at a time.
        return new File(cachePath + File.separator + "image.jpg");
    }

    private void uploadAlbumPhotoes(final ArrayList<String> picFileList){
        // A null or empty selection starts no upload, so the page gets no result.
        if(picFileList != null && picFileList.size() != 0){
            // Restarts the counter so the dialog reads (1/n) for the first file.
            currentIndex = 0;
            List<File> fileList = new LinkedList<>();
            for (String filePath : picFileList){
                fileList.add(new File(filePath));
            }
            Map<String, Object> map = BitmapUtil.getSmallCompressFiles(cordova.getActivity(), fileList, sizeType, limitSize);
            boolean isTooBig = (boolean)map.get("tooBig");
            if (!isTooBig) {
                compreFiles = (List<File>) map.get("newFiles");
                mHandler.sendEmptyMessage(MSG_START_SEND_ALBUM_PHOTOES);
            } else {
                mHandler.sendEmptyMessage(MSG_COMPLETE_SEND_ALBUM_PHOTOES);
                tooBig = true;
            }
        }

    }

    /**
     * 方法描述：发送图片
     * @param picFileList
     *            图片
     * @param tag 区别添加进度条
     */
    private void uploadPhotoes(List<String> picFileList, int tag) {
        if (picFileList != null && picFileList.size() != 0) {
            this.tag = tag;
            totalPhotos = picFileList.size();
            currentIndex = 0;
            photoIdS = new JSONArray();
            Observable.from(picFileList)
                    .flatMap(new Func1<String, Observable<File>>() {
                        @Override
                        public Observable<File> call(String s) {
                            return Luban.get(cordova.getActivity()).load(new File(s)).asObservable();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<File>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(File file) {
                            YiQiZhuangApi.uploadPhotoFile("", cordova.getActivity(),
                                    User.getInstance().getPersonId(),
                                    file, uploadResponseHandler);
                        }
                    });
        }
    }
}
