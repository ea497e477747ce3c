/*
 * Shows a full-width dialog pinned to the bottom of the screen with details of one project picked
 * on the map. The constructor keeps the caller's project data and the user's location. onCreate
 * sets up the window, looks up the views, then sends an asynchronous detail request with the
 * project id and that location. The response handler swaps mData for the parsed detail and calls
 * initView, which binds the text, loads the images through ImageLoader and enables the tap that
 * opens ProFileActivity and closes the dialog. Nothing is bound until a response or failure comes
 * back.
 */
package conn.worker.yi_qizhuang.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import conn.worker.yi_qizhuang.activity.ProFileActivity;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.bean.NearbyProjectInfo;
import conn.worker.yi_qizhuang.module.IProjectInfo;
import conn.worker.yi_qizhuang.module.ProjectInfo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ProjectDetailDialog extends AlertDialog {

    private Context mContext;
    /**
     * Project being shown. projInfoHandler replaces it with the detail response, and it is read
     * again at tap time, so the opened profile uses the detail's id.
     */
    private IProjectInfo mData;
    private TextView tvProjectName;
    private TextView tvStage;
    private TextView tvProjectDesc;
    private TextView tvComment;
    private ImageView imgWorker;
    private ImageView imgProject;
    private TextView tvProjectDistance;
    private TextView tvTaskDesc;
    private LinearLayout mContainer;
    private ImageView imgPhoto1;
    private ImageView imgPhoto2;
    private ImageView imgPhoto3;
    private LinearLayout lyImageContainer;
    /**
     * Only forwarded to the detail request; the dialog computes no distance of its own.
     */
    private double myLocationLatitude;
    private double myLocationLongitude;
    private DisplayImageOptions options;
    private DisplayImageOptions avatarOptions;

    public ProjectDetailDialog(Context context, IProjectInfo projectInfo, double myLocationLatitude, double myLocationLongitude) {
        super(context);
        this.mContext = context;
        this.mData = projectInfo;
        this.myLocationLatitude = myLocationLatitude;
        this.myLocationLongitude = myLocationLongitude;

        // Placeholder for the project and photo images while loading, for an empty URI and on
        // failure; results are cached in memory and on disc.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.occupying_imageview)
                .showImageForEmptyUri(R.drawable.occupying_imageview)
                .showImageOnFail(R.drawable.occupying_imageview)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // Same setup with the avatar drawable, used only for the worker image.
        avatarOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.avatar)
                .showImageForEmptyUri(R.drawable.avatar)
                .showImageOnFail(R.drawable.avatar)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_animation);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        // Full width, content height, no decor padding and a transparent background let the layout
        // itself draw the visible panel at the bottom.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(Gravity.BOTTOM);
        // setContentView must come before findView, since every lookup resolves against this
        // layout.
        setContentView(R.layout.project_detail_dialog);
        findView();
        // The constructor's IProjectInfo only supplies the id here; every other field shown comes
        // from the detail response, which replaces mData before initView runs (a failed request
        // shows the constructor's data).
        reqProjDetail(mData.getProjId());

    }

    /**
     * Returns at once; projInfoHandler gets the result later, so initView runs on that callback,
     * not here.
     */
    private void reqProjDetail(String proId) {
        YiQiZhuangApi.getMapProjectInfo(mContext, proId, myLocationLatitude, myLocationLongitude, projInfoHandler);
    }

    /**
     * Photo views in display order: photo i of the response goes to index i.
     */
    private ArrayList<ImageView> imgsViews = new ArrayList<>();
    private void findView() {
        lyImageContainer = (LinearLayout) findViewById(R.id.proj_info_imgcontainer);
        imgProject = (ImageView) findViewById(R.id.proj_info_img);
        imgWorker = (ImageView) findViewById(R.id.proj_info_worker_img);
        tvProjectName = (TextView) findViewById(R.id.proj_info_name);
        tvStage = (TextView) findViewById(R.id.proj_info_stage);
        tvProjectDesc = (TextView) findViewById(R.id.proj_info_desc);
        tvComment = (TextView) findViewById(R.id.proj_info_comment);
        tvTaskDesc = (TextView) findViewById(R.id.proj_info_task_disc);
        tvProjectDistance= (TextView) findViewById(R.id.proj_info_distance);
        mContainer = (LinearLayout) findViewById(R.id.project_info_container);

        imgPhoto1 = (ImageView) findViewById(R.id.proj_info_photo1);
        imgPhoto2 = (ImageView) findViewById(R.id.proj_info_photo2);
        imgPhoto3 = (ImageView) findViewById(R.id.proj_info_photo3);
        // The order of these adds decides which photo lands in which view.
        imgsViews.add(imgPhoto1);
        imgsViews.add(imgPhoto2);
        imgsViews.add(imgPhoto3);
    }

    /**
     * Called only from the two handler callbacks, after findView. The click listener is attached
     * here, so taps before the response arrives do nothing.
     */
    private void initView() {
        ImageLoader.getInstance().displayImage(mData.getProjImag(), imgProject, options);
        // Only the worker image goes through imageLoadingListener, which replaces the result with
        // a circular drawable.
        ImageLoader.getInstance().displayImage(mData.getProjWorkerImg(), imgWorker, avatarOptions, imageLoadingListener);
        tvStage.setText(mData.getProjStage());
        tvProjectName.setText(mData.getProjName());
        tvProjectDesc.setText(mData.getProjDesc());
        tvComment.setText(mData.getProjComment());
        tvProjectDistance.setText(mData.getProjDistance());
        tvTaskDesc.setText(mData.getProjTaskDesc());
        mContainer.setOnClickListener(clickListener);
        initImageLayout();
    }

    private void initImageLayout() {
        List<String> imgs = mData.getImgs();
        // With no photos the whole photo strip is hidden; with one or two, the remaining photo
        // views are left as laid out.
        if (imgs != null && imgs.size() != 0) {
            // only as many images as there are photo views
            for (int i = 0; i < imgs.size() && i < imgsViews.size(); i++) {
                ImageView imageView = imgsViews.get(i);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // Setting the height to the view's current width makes a square cell; for example,
                // a 120px-wide view gets a 120px height. The params object is changed in place,
                // with no setLayoutParams call afterwards.
                layoutParams.height = imageView.getWidth();
                ImageLoader.getInstance().displayImage(
                        imgs.get(i), imageView, options);
            }
        } else {
            lyImageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Both outcomes end in a CircleImageDrawable: the loaded bitmap on success, or the avatar
     * drawable decoded from resources on failure.
     */
    private SimpleImageLoadingListener imageLoadingListener =
            new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            CircleImageDrawable circleImageDrawable =
                    new CircleImageDrawable(loadedImage);
            imgWorker.setImageDrawable(circleImageDrawable);
        }
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            CircleImageDrawable circleImageDrawable =
                    new CircleImageDrawable(BitmapFactory.decodeResource(
                            ProjectDetailDialog.this.mContext.getResources(),
                            R.drawable.avatar));
            imgWorker.setImageDrawable(circleImageDrawable);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Only the container is registered with this listener, so this is the only case.
            switch (view.getId()) {
                case R.id.project_info_container:
                    showProjectActivity();
                    break;
            }
        }
    };

    /**
     * Parser used by projInfoHandler for the detail response.
     */
    private Gson gson = new Gson();
    private AsyncHttpResponseHandler projInfoHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            NearbyProjectInfo infomations;
            try {
                infomations = gson.fromJson(responseString, NearbyProjectInfo.class);
            } catch (JsonSyntaxException e) {
                infomations = null;
            }
            // Gson yields null for an empty body, and a body that is not JSON counts the same; the
            // dialog then keeps its layout with no data bound and no click listener set.
            if (infomations == null) {
                return;
            }
            // ProjectInfo adapts the bean to IProjectInfo, so initView reads the same getters
            // whichever source mData came from.
            mData = new ProjectInfo(infomations);
            initView();
        }

        // On a failed request the dialog shows the project as the map list gave it.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            initView();
        }
    };


    /**
     * Reads mData at tap time, so it uses the detail's id once the response has replaced the data.
     * The dialog is dismissed right after the activity starts.
     */
    private void showProjectActivity() {
        Intent intent = new Intent(mContext, ProFileActivity.class);
        intent.putExtra("projectId", mData.getProjId());
        mContext.startActivity(intent);
        dismiss();
    }
}
