/*
 * Photo picker that shows the "all" folder from AlbumHelper in a grid and tracks ticked photos in
 * AlbumHelper's checked list, which is emptied each time the screen is created. Ticking and
 * unticking adds or removes photos up to the "maxNum" limit (default 9) and refreshes a
 * "(count/max)" label. Tapping that label returns AlbumHelper's checked paths as "pathSelected"
 * with RESULT_OK. A child activity's result code 88 passes its data straight back to this screen's
 * caller, and 89 replaces the checked paths and redraws the grid.
 */
package conn.worker.yi_qizhuang.activity.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.activity.BaseActivity;
import conn.worker.yi_qizhuang.adapter.AlbumDetailAdapter;
import conn.worker.yi_qizhuang.util.AlbumHelper;

import java.util.List;

/**
 * 显示手机相册目录
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	private static final String TAG="LocalAlbumActivity";
	
	private GridView photoContainer;
	private ImageButton btnBack;
	private TextView tvSelectedCount;
	private List<AlbumHelper.AlbumPhotoFile> checkItems;
	/**
	 * Replaced in onCreate by the "maxNum" extra when present.
	 */
	private int maxPhotoCount = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.local_album_activity);
		maxPhotoCount=getIntent().getIntExtra("maxNum", 9);
		initView();
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		tvSelectedCount = (TextView) findViewById(R.id.album_selecte_count);
		tvSelectedCount.setOnClickListener(this);
		photoContainer = (GridView) findViewById(R.id.album_gridview);
		
		checkItems = AlbumHelper.getInstance().getCheckedItems();
		// Selection starts empty every time the screen is created.
		checkItems.clear();
		photoContainer.setAdapter(new AlbumDetailAdapter(this,
				AlbumHelper.getInstance().getFolderMap().get("all"),this));
		
		tvSelectedCount.setText(getResources().getString(R.string.localalbum_count) + "(" + 
				checkItems.size() + "/" + maxPhotoCount + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.album_selecte_count:
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("pathSelected", AlbumHelper.getInstance().getCheckedPaths()));
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checkbox tag is cast to the photo it stands for.
		AlbumHelper.AlbumPhotoFile localFile = (AlbumHelper.AlbumPhotoFile) buttonView.getTag();
		// Three cases: newly checked adds the photo unless the limit is reached, unchecked removes
		// it if present, and anything else returns without relabelling; with max 9 and 9 already
		// chosen, a tenth tick shows the toast and is unchecked, and that second callback lands in
		// the final else.
		if(isChecked&&!checkItems.contains(localFile)){
			if (checkItems.size() >= maxPhotoCount) {
	            Toast.makeText(this, "最多选择"+maxPhotoCount+"张图片", Toast.LENGTH_SHORT).show();
	            buttonView.setChecked(false);
	            return;
	        }
			checkItems.add(localFile);
		}else if(!isChecked&&checkItems.contains(localFile)){
			if(checkItems.contains(buttonView.getTag())){
				checkItems.remove(localFile);
			}
		}else{
			return;
		}
		tvSelectedCount.setText(getResources().getString(R.string.localalbum_count) + "(" + 
				checkItems.size() + "/" + maxPhotoCount + ")");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 88 forwards the child's data as this screen's own result; 89 with data replaces the
		// checked paths, then the grid and count label are refreshed.
		if (resultCode == 88) {
			setResult(RESULT_OK, data);
			finish();
		} else if (resultCode == 89 && data != null) {
			AlbumHelper.getInstance().setCheckedPaths(data.getStringArrayListExtra("pathSelected"));
			((AlbumDetailAdapter) photoContainer.getAdapter()).notifyDataSetChanged();
			tvSelectedCount.setText(getResources().getString(R.string.localalbum_count) + "(" + 
					checkItems.size() + "/" + maxPhotoCount + ")");
		}
	}
}
