/*
 * Shows a full-width dialog anchored to the bottom of the screen with details of one company and
 * its newest project, loaded from the server for a project id and a location. onCreate sizes and
 * places the window, binds the views in findView, then starts the request. The response handler
 * parses the JSON into NearbyCompanyInfo and wraps it as CompanyInfo in mData; only then do
 * initView and initImageLayout fill the views. The click listener that reads mData is attached
 * inside initView, so taps before the data arrives do nothing. Up to three project photos are
 * shown, one per fixed image slot.
 */
package conn.worker.yi_qizhuang.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.activity.CompanyDetailActivity;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.bean.NearbyCompanyInfo;
import conn.worker.yi_qizhuang.module.CompanyInfo;
import conn.worker.yi_qizhuang.module.ICompanyInfo;
import conn.worker.yi_qizhuang.util.GsonUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class CompanyDetailDialog extends AlertDialog implements View.OnClickListener {
	/**
	 * Image settings shared by the logo and every photo: one placeholder for loading, for an empty
	 * URI and for failure, with caching in memory and on disk.
	 */
	private DisplayImageOptions options;

	private LinearLayout mContainer, lyImageContainer;
	private ImageView imgCompany, imgPhoto1, imgPhoto2, imgPhoto3;
	private TextView tvCompanyName, tvCompanyDesc, tvProjectStage, tvProjectDesc, tvProjectDistance;

	private Context mContext;

	private ICompanyInfo mData;
	private String projId;
	private double longitude, latitude;

	/**
	 * Photo slots in display order, filled by findView; its size of three caps how many project
	 * images are shown.
	 */
	private ArrayList<ImageView> imgsViews = new ArrayList<ImageView>();

	public CompanyDetailDialog(Context context, double latitude, double longitude, String projId) {
		super(context);
		mContext = context;
		this.latitude = latitude;
		this.longitude = longitude;
		this.projId = projId;

		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.occupying_imageview)
		.showImageForEmptyUri(R.drawable.occupying_imageview)
		.showImageOnFail(R.drawable.occupying_imageview).cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window dialogWindow = getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_animation); // 添加动画
		// Zero decor padding and MATCH_PARENT width let the content span the screen edge to edge;
		// with BOTTOM gravity and the dim flag cleared, the dialog sits at the bottom without
		// darkening the screen behind it.
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.company_detail_dialog);
		// Views must be looked up before the request starts, because the success callback writes
		// into them.
		findView();
		requestCompanyInfo();
	}

	/**
	 * A failed request is ignored and the views stay as laid out; on success, a null parse result
	 * also leaves them unfilled.
	 */
	private AsyncHttpResponseHandler companyInfoHandler = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			NearbyCompanyInfo infomations = GsonUtil.getInstance().fromJson(responseString,
					NearbyCompanyInfo.class);
			if (infomations != null) {
				// mData must be set before initView, which reads it throughout and registers the
				// click listener that depends on it.
				mData = new CompanyInfo(infomations);
				initView();
			}
		}
	};

	private void requestCompanyInfo() {
		YiQiZhuangApi.getCompanyInfo(mContext, latitude, longitude, projId, companyInfoHandler);
	}

	/**
	 * find view
	 */
	private void findView() {
		lyImageContainer = (LinearLayout) findViewById(R.id.company_info_imgs_container);
		imgCompany = (ImageView) findViewById(R.id.company_info_logo);
		tvCompanyName = (TextView) findViewById(R.id.company_info_name);
		tvCompanyDesc = (TextView) findViewById(R.id.company_info_desc);
		tvProjectStage = (TextView) findViewById(R.id.company_info_stage);
		tvProjectDesc = (TextView) findViewById(R.id.company_info_proj_desc);
		tvProjectDistance = (TextView) findViewById(R.id.company_info_distance);
		mContainer = (LinearLayout) findViewById(R.id.company_info_container);
		imgPhoto1 = (ImageView) findViewById(R.id.company_info_photo1);
		imgPhoto2 = (ImageView) findViewById(R.id.company_info_photo2);
		imgPhoto3 = (ImageView) findViewById(R.id.company_info_photo3);
		imgsViews.add(imgPhoto1);
		imgsViews.add(imgPhoto2);
		imgsViews.add(imgPhoto3);
	}

	/*
	 * 显示公司信息
	 */
	private void initView() {
		ImageLoader.getInstance().displayImage(mData.getCompanyLogo(), imgCompany, options);
		tvCompanyName.setText(mData.getCompanyName());
		tvCompanyDesc.setText(mData.getCompanyDesc());
		tvProjectStage.setText(mData.getNewProjectStage());
		tvProjectDesc.setText(mData.getNewProjectName());
		tvProjectDistance.setText(mData.getCompanyDistance());
		// The listener is registered only once data exists, so onClick can always read mData.
		mContainer.setOnClickListener(this);
		initImageLayout();
	}

	/**
	 * 有图片显示
	 * 
	 */
	private void initImageLayout() {
		List<String> images = mData.getNewProjectImages();
		// A null or empty image list hides the whole photo row; otherwise the row is made visible
		// again.
		if (images == null || images.size() == 0) {
			lyImageContainer.setVisibility(View.GONE);
		}else{
			lyImageContainer.setVisibility(View.VISIBLE);
			// The loop is bounded by both lists: five image URLs fill only the three slots, and
			// two URLs leave the third slot untouched.
			for (int index = 0; index < images.size() && index < imgsViews.size(); index++) {
				ImageView img = imgsViews.get(index);
				// 设置宽高一致
				ViewGroup.LayoutParams params = img.getLayoutParams();
				// Height is set to the slot's current width to keep it square, so it takes
				// whatever width the view has at this moment.
				params.height = img.getWidth();
				ImageLoader.getInstance().displayImage(images.get(index), img, options);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.company_info_container:
			// Opens the full company page and passes the company id under the extra key companyId.
			Intent intent = new Intent(mContext, CompanyDetailActivity.class);
			intent.putExtra("companyId", mData.getCompanyId());
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
