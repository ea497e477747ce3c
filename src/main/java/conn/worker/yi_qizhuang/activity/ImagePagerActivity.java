/*
 * Shows a swipeable pager of images from the URL list passed in the launching intent, with a
 * "current/total" indicator, and saves the image on screen to external storage on request. The
 * save button does not download anything itself: it sends a "saveImg" broadcast, and the receiver
 * registered in onCreate runs a SaveImage task off the main thread. The adapter's constructor
 * stores the URL list in newFileList, which the page listener and SaveImage read by pager index,
 * so the adapter is built before either of them runs. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package conn.worker.yi_qizhuang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.fragment.ImageDetailFragment;
import conn.worker.yi_qizhuang.util.SPUtils;
import conn.worker.yi_qizhuang.view.HackyViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class ImagePagerActivity extends FragmentActivity {
	/**
	 * Bundle key for the page being shown; a value saved under it wins over EXTRA_IMAGE_INDEX when
	 * the activity is recreated.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Extras the caller supplies: the starting page index (0 when absent) and an ArrayList<String>
	 * of image URLs.
	 */
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	private int pagerPosition;
	private TextView indicator;
	private ImageButton imageButton;
	private String mImageUrl;
	private String newImageUrl;
	/**
	 * The same list the adapter holds, assigned in its constructor; indexed by pager position in
	 * onPageSelected and in SaveImage.
	 */
	private ArrayList<String> newFileList;
	private Context mContext;
	private ArrayList<String> urls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_detail_pager);
		mContext = ImagePagerActivity.this;
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);
		imageButton = (ImageButton) findViewById(R.id.saveImg);
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent("saveImg");
				sendBroadcast(intent);
			}
		});
		// Starts as page one of N; the listener attached next rewrites it on each page change.
		indicator.setText("1/" + mPager.getAdapter().getCount());
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				newImageUrl = newFileList.get(position);
				// Positions are zero-based, so position 2 of 5 shows "3/5".
				indicator.setText(position + 1 + "/" + mPager.getAdapter().getCount());
			}
		});
		// After recreation, the saved page replaces the index from the intent.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mPager.setCurrentItem(pagerPosition);

		ActivityManager.getActivityManager().onCreateActivity(this);
		// Registered here and unregistered in onDestroy, so saves can only be triggered while this
		// screen exists.
		registerBroadcastReceiver();
	}

	private HackyViewPager mPager;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the current page so onCreate can restore it.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	/**
	 * Builds one ImageDetailFragment per URL; FragmentStatePagerAdapter keeps only nearby pages
	 * alive and saves the state of the rest.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<String> fileList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			this.fileList = fileList;
			newFileList = fileList;
		}

		@Override
		public int getCount() {
			// A null list gives zero pages, so the indicator reads "1/0".
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList.get(position);
			// With several images, mImageUrl takes the URL before the requested page (position 3
			// stores entry 2, position 0 leaves it unchanged); with exactly one image it takes
			// that image's URL.
			if (fileList.size() > 1) {
				if (position > 0) {
					mImageUrl = fileList.get(position - 1);
				}
			} else {
				mImageUrl = url;
			}
			return ImageDetailFragment.newInstance(url);
		}

	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "saveImg" action starts a task, and each broadcast starts a new one.
			if ("saveImg".equals(intent.getAction())) {
				new SaveImage().execute();
			}

		}

	};

	/**
	 * Downloads the current page's image into a "1qizhuang" folder on external storage, then
	 * registers it with the gallery; the String parameters and return value carry no data.
	 */
	private class SaveImage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";

			try {

				File file = new File(getSDCardPath() + "/1qizhuang");
				if (!file.exists()) {
					file.mkdirs();
				}
				// The name is the current time in milliseconds, so successive saves get distinct
				// files such as 1234567890123.jpg.
				File imageFile = new File(getSDCardPath() + "/1qizhuang/" + new Date().getTime() + ".jpg");

				InputStream inputStream = null;
				// The URL is looked up by the pager's current item at the moment the task runs,
				// not when the button was pressed.
				String newImgUrl = newFileList.get(mPager.getCurrentItem());

				URL url = null;
				url = new URL(newImgUrl);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setRequestMethod("GET");
				// 20 * 1000 ms gives a 20-second connect timeout.
				httpURLConnection.setConnectTimeout(20 * 1000);
				// Any status other than 200 becomes an IOException, which the catch below shows as
				// a toast.
				if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inputStream = httpURLConnection.getInputStream();
				} else {
					throw new IOException("HTTP " + httpURLConnection.getResponseCode());
				}
				byte[] buffer = new byte[1024 * 4];
				int len = 0;
				FileOutputStream outStream = new FileOutputStream(imageFile);
				// Copies in 4 KB chunks until read returns -1 at end of stream.
				while ((len = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				outStream.close();
				inputStream.close();
				httpURLConnection.disconnect();
				// Sent once the file is fully written, before the gallery steps below.
				Intent intent = new Intent("cansleSaveImg");
				mContext.sendBroadcast(intent);
				try {
					// A FileNotFoundException here is only logged; the scan and success toast
					// below still follow.
					MediaStore.Images.Media.insertImage(mContext.getContentResolver(), imageFile.getAbsolutePath(), new Date().getTime() + ".jpg", null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				Uri localUri = Uri.fromFile(imageFile);
				// Asks the media scanner to index the new file so it shows up in gallery apps.
				Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
				mContext.sendBroadcast(localIntent);
				// doInBackground runs on a worker thread, so toasts are posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "保存图片成功", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
					}
				});
			}

			return result;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void registerBroadcastReceiver() {
		IntentFilter mFilter = new IntentFilter("saveImg");
		// Broadcasts are delivered only from senders holding
		// MainownerApplication.BROADCAST_PERMISSION.
		mContext.registerReceiver(receiver, mFilter, MainownerApplication.BROADCAST_PERMISSION, null);
	}

	private String getSDCardPath() {
		File sdcardDir = null;
		// Uses the external storage directory only when its state is MEDIA_MOUNTED.
		boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
		}
		return sdcardDir.toString();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// On a back-key press, "resumeActivity" is stored as true through SPUtils before the
			// default handling runs.
			SPUtils.put(this, "resumeActivity", new Boolean(true));
		}
		return super.onKeyDown(keyCode, event);
	}
}
