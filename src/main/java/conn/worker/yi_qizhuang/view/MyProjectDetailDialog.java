/*
 * Shows a bottom-anchored dialog with the details of one project chosen on a map. It starts from
 * the IProjectInfo passed in and sends that project's id, with the user's coordinates, to
 * YiQiZhuangApi.getMapProjectInfo. When the response arrives, or the request fails, it fills its
 * views through initView. A successful parse replaces mData with a ProjectInfo built from the
 * returned NearbyProjectInfo, so later clicks use the fetched data. Tapping the info area opens
 * either the completed-case screen or the project profile, chosen by the show status, and closes
 * the dialog.
 */
package conn.worker.yi_qizhuang.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.activity.CompleteCaseActivity;
import conn.worker.yi_qizhuang.activity.ProFileActivity;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.bean.NearbyProjectInfo;
import conn.worker.yi_qizhuang.module.IProjectInfo;
import conn.worker.yi_qizhuang.module.ProjectInfo;
import conn.worker.yi_qizhuang.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class MyProjectDetailDialog extends AlertDialog {
    private Context mContext;
    private IProjectInfo mData;
    private ImageView imgProject, imgWorker, imgPhoto1, imgPhoto2, imgPhoto3;
    /**
     * Holds the three photo slots in layout order once findView has run; initImageLayout fills
     * them by index.
     */
    private ArrayList<ImageView> imgsViews = new ArrayList<ImageView>();
    private TextView tvProjectName, tvStage, tvProjectDesc, tvComment, tvProjectDistance, tvTaskDesc;
    private LinearLayout mContainer;
    private LinearLayout lyImageContainer;
    private DisplayImageOptions options, avatarOptions;
    private Gson gson = new Gson();
    /**
     * The user's position, given by the caller and sent with the detail request.
     */
    private double myLocationLatitude;
    private double myLocationLongitude;

    public MyProjectDetailDialog(Context context, IProjectInfo data, double myLocationLatitude, double myLocationLongitude) {
        super(context);
        mContext = context;
        mData = data;
        this.myLocationLatitude = myLocationLatitude;
        this.myLocationLongitude = myLocationLongitude;
        // Project images show the placeholder while loading, for an empty URI and on failure, and
        // are cached in memory and on disk; avatarOptions does the same with the avatar drawable.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.occupying_imageview)
                .showImageForEmptyUri(R.drawable.occupying_imageview)
                .showImageOnFail(R.drawable.occupying_imageview)
                .cacheInMemory(true).cacheOnDisc(true)
                .build();
        avatarOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.avatar)
                .showImageForEmptyUri(R.drawable.avatar)
                .showImageOnFail(R.drawable.avatar)
                .cacheInMemory(true).cacheOnDisc(true)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_animation);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        // A transparent window background means only the layout's own background is drawn around
        // the bottom sheet.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(Gravity.BOTTOM);
        setContentView(R.layout.project_detail_dialog);

        // Views must be bound before the request goes out, since either handler callback calls
        // initView, which writes to them.
        findView();

        // Only the project id from the passed-in data is used until the response arrives; initView
        // then fills the views from the replaced mData, or from the passed-in data on failure.
        reqProjDetail(mData.getProjId());
    }

    /**
     * The asynchronous result goes to projInfoHandler.
     */
    private void reqProjDetail(String projId) {
        YiQiZhuangApi.getMapProjectInfo(mContext,projId,myLocationLatitude,myLocationLongitude, projInfoHandler);
    }

    private void findView() {
        lyImageContainer = (LinearLayout) findViewById(R.id.proj_info_imgcontainer);
        imgProject = (ImageView) findViewById(R.id.proj_info_img);
        imgWorker = (ImageView) findViewById(R.id.proj_info_worker_img);
        tvProjectName = (TextView) findViewById(R.id.proj_info_name);
        tvStage = (TextView) findViewById(R.id.proj_info_stage);
        tvProjectDesc = (TextView) findViewById(R.id.proj_info_desc);
        tvComment = (TextView) findViewById(R.id.proj_info_comment);
        tvTaskDesc = (TextView) findViewById(R.id.proj_info_task_disc);
        tvProjectDistance = (TextView) findViewById(R.id.proj_info_distance);
        mContainer = (LinearLayout) findViewById(R.id.project_info_container);
        imgPhoto1 = (ImageView) findViewById(R.id.proj_info_photo1);
        imgPhoto2 = (ImageView) findViewById(R.id.proj_info_photo2);
        imgPhoto3 = (ImageView) findViewById(R.id.proj_info_photo3);
        imgsViews.add(imgPhoto1);
        imgsViews.add(imgPhoto2);
        imgsViews.add(imgPhoto3);
    }

    private void initView() {
        // The project image is loaded only for a non-empty URI; the worker avatar is always
        // requested, and an empty URI falls back to the avatar drawable through avatarOptions.
        if (!TextUtils.isEmpty(mData.getProjImag())) {
            ImageLoader.getInstance().displayImage(mData.getProjImag(), imgProject, options);
        }
        // imageLoadingListener replaces whatever was loaded with a circular drawable, on success
        // and on failure.
        ImageLoader.getInstance().displayImage(mData.getProjWorkerImg(), imgWorker, avatarOptions, imageLoadingListener);
        tvStage.setText(mData.getProjStage());
        tvProjectName.setText(mData.getProjName());
        tvProjectDesc.setText(mData.getProjDesc());
        tvComment.setText(mData.getProjComment());
        tvProjectDistance.setText(mData.getProjDistance());
        tvTaskDesc.setText(mData.getProjTaskDesc());
        // The click listener is attached only here, so taps on the container do nothing until a
        // response or failure has arrived.
        mContainer.setOnClickListener(clickListener);
        initImageLayout();
    }

    /**
     * With 5 URLs only the first 3 are shown; with 2, the third slot keeps its layout default.
     */
    private void initImageLayout() {
        List<String> images = mData.getImgs();
        if (images != null && images.size() != 0) {
            // only as many images as there are photo views
            for (int i = 0; i < images.size() && i < imgsViews.size(); i++) {
                ImageView img = imgsViews.get(i);
                ViewGroup.LayoutParams params = img.getLayoutParams();
                // Copies each slot's current width into its height so the photos are square.
                params.height = img.getWidth();
                ImageLoader.getInstance().displayImage(images.get(i), img,options);
            }
        } else {
            // With no images, or a null list, the whole photo strip is hidden.
            lyImageContainer.setVisibility(View.GONE);
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.project_info_container:
                    L.d("stats :" + mData.getShowStatu() + "--" + mData.getProjectStatus());
                    // Only the exact string "Y" opens the completed case; null or any other value
                    // opens the project profile.
                    if ("Y".equals(mData.getShowStatu())) { //可显示
                        showCompleteCaseActivity();
                    } else {
                        showProjectActivity();
                    }
                    break;
            }
        }
    };

    private SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            CircleImageDrawable drawable = new CircleImageDrawable(loadedImage);
            imgWorker.setImageDrawable(drawable);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // On a failed avatar load, the bundled avatar resource is decoded and rounded, so the
            // worker image keeps the same circular look.
            CircleImageDrawable drawable = new CircleImageDrawable(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.avatar));
            imgWorker.setImageDrawable(drawable);
        }
    };

    private AsyncHttpResponseHandler projInfoHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // A null result, as for an empty body or one that is not JSON, leaves the dialog with
            // only its stub content.
            NearbyProjectInfo infomations;
            try {
                infomations = gson.fromJson(responseString, NearbyProjectInfo.class);
            } catch (JsonSyntaxException e) {
                infomations = null;
            }
            if (infomations != null) {
                // From here on, clicks read ids from the fetched data rather than the map entry.
                mData = new ProjectInfo(infomations);
                initView();
            }
        }

        // On a failed request the dialog shows the project as the map list gave it.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            initView();
        }
    };

    private void showCompleteCaseActivity() {
        Intent intent = new Intent(mContext, CompleteCaseActivity.class);
        // The show id comes from the current mData, which is the fetched one if the request
        // succeeded.
        intent.putExtra("showId", mData.getShowId());
        mContext.startActivity(intent);
        // The dialog closes after the new screen is started, in both branches.
        dismiss();
    }

    private void showProjectActivity() {
        Intent intent = new Intent(mContext, ProFileActivity.class);
        intent.putExtra("projectId", mData.getProjId());
        mContext.startActivity(intent);
        dismiss();
    }

}
