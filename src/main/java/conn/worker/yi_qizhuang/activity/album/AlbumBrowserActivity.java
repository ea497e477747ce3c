/*
 * Shows the image paths handed in by the launching Intent as a swipeable pager and lets the user
 * tick pictures into a selection capped at maxNum. onCreate reads the position, maxNum, pathList
 * and pathSelected extras, wires the adapter and page listener, then syncs the page counter,
 * checkbox, send label and size label. The checkbox listener and onPageSelected share
 * mSelectedPathList and the pager's current item: paging sets the checkbox from the list, and
 * ticking it edits the list. Leaving by back or the done button puts the list into the result
 * Intent, with code 88 when sending and 89 otherwise, then closes through ActivityManager.
 */
package conn.worker.yi_qizhuang.activity.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.activity.ActivityManager;
import conn.worker.yi_qizhuang.im.activity.BaseActivity;
import conn.worker.yi_qizhuang.im.chatting.photoview.PhotoView;
import conn.worker.yi_qizhuang.im.chatting.utils.BitmapLoader;
import conn.worker.yi_qizhuang.im.tools.NativeImageLoader;
import conn.worker.yi_qizhuang.im.view.ImgBrowserViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumBrowserActivity extends BaseActivity {
    private static String TAG = AlbumBrowserActivity.class.getSimpleName();
    private Context mContext;
    private ImgBrowserViewPager mViewPager;
    /**
     * Index of the page opened first, from the "position" extra (default 0).
     */
    private int mPosition;
    private TextView mNumberTv;
    private PhotoView photoView;
    /**
     * Replaced in onCreate by the Intent's list; its order fixes each page's index.
     */
    private List<String> mPathList = new ArrayList<String>();
    private Button mSendBtn;
    private CheckBox mOriginPictureCb;
    private CheckBox mPictureSelectedCb;
    /**
     * Replaced in onCreate by the Intent's pre-selected paths; this same list object is returned
     * as the result.
     */
    private List<String> mSelectedPathList = new ArrayList<String>();
    /**
     * Selection cap from the "maxNum" extra, 9 if absent.
     */
    private int maxNum;
    private TextView mTotalSizeTv;
    private Button mLoadBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_browser);
        mContext = this;
        mViewPager = (ImgBrowserViewPager) findViewById(R.id.img_browser_viewpager);
        findViewById(R.id.btn_back).setOnClickListener(listener);
        mNumberTv = (TextView) findViewById(R.id.tv_title);
        mSendBtn = (Button) findViewById(R.id.btn_done);
        mOriginPictureCb = (CheckBox) findViewById(R.id.origin_picture_cb);
        mTotalSizeTv = (TextView) findViewById(R.id.total_size_tv);
        mOriginPictureCb.setVisibility(View.INVISIBLE);
        mTotalSizeTv.setVisibility(View.INVISIBLE);
        mPictureSelectedCb = (CheckBox) findViewById(R.id.picture_selected_cb);
        mLoadBtn = (Button) findViewById(R.id.load_image_btn);
        mLoadBtn.setVisibility(View.GONE);
        mSendBtn.setOnClickListener(listener);
        mLoadBtn.setOnClickListener(listener);
        Intent intent = getIntent();
        mPosition = intent.getIntExtra("position", 0);
        maxNum = intent.getIntExtra("maxNum", 9);
        mPathList = intent.getStringArrayListExtra("pathList");
        mSelectedPathList = intent.getStringArrayListExtra("pathSelected");
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        showSelectedNum();
        mViewPager.setCurrentItem(mPosition);
        // Counter is one-based, e.g. position 0 of 5 paths reads "1/5".
        String numberText = (mPosition + 1) + "/" + mPathList.size();
        mNumberTv.setText(numberText);
        // The checkbox is set before checkPictureSelected attaches its listener, so this initial
        // state does not add or remove anything.
        boolean check = mSelectedPathList.contains(mPathList.get(mPosition));
        mPictureSelectedCb.setChecked(check);
        checkPictureSelected(mViewPager.getCurrentItem());
        showTotalSize();
    }

    private void checkPictureSelected(int currentItem) {
        mPictureSelectedCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Reads the pager's page at event time rather than a stored index, so the same
                // listener serves every page.
                boolean hadSelected = mSelectedPathList.contains(mPathList.get(mViewPager.getCurrentItem()));
                if (isChecked) {
                    if (!hadSelected) {
                        // Cap check, e.g. with maxNum 9 and 9 already chosen, 9 + 1 <= 9 fails and
                        // the tick is undone with a toast.
                        if (mSelectedPathList.size() + 1 <= maxNum) {
                            mSelectedPathList.add(mPathList.get(mViewPager.getCurrentItem()));
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.picture_num_limit, maxNum), Toast.LENGTH_SHORT).show();
                            // Unchecking re-enters this listener with isChecked false; hadSelected
                            // is false then, so nothing is removed and only the labels refresh.
                            mPictureSelectedCb.setChecked(false);
                        }
                    }
                } else {
                    if (hadSelected) {
                        mSelectedPathList.remove(mPathList.get(mViewPager.getCurrentItem()));
                    }
                }
                // Also runs when onPageSelected sets the checkbox to match the list; in that case
                // isChecked agrees with hadSelected, so the list is untouched and only the labels
                // refresh.
                showSelectedNum();
                showTotalSize();
            }
        });
    }

    /**
     * Label is the origin_picture text, followed by the summed file size of the selection
     * formatted through combine_title when anything is selected.
     */
    private void showTotalSize() {
        if (mSelectedPathList.size() > 0) {
            // Passes a new ArrayList copy of the selection, matching the ArrayList parameter type
            // the cast names.
            List<String> pathList = new ArrayList<String>();
            for (int i = 0; i < mSelectedPathList.size(); i++) {
                pathList.add(mSelectedPathList.get(i));
            }
            String totalSize = BitmapLoader.getPictureSize((ArrayList<String>) pathList);
            String totalText = mContext.getString(R.string.origin_picture) + String.format(mContext
                    .getString(R.string.combine_title), totalSize);
            mTotalSizeTv.setText(totalText);
        } else {
            mTotalSizeTv.setText(mContext.getString(R.string.origin_picture));
        }
    }

    /**
     * Send label gets a count suffix, e.g. 3 chosen with maxNum 9 gives the jmui_send text plus
     * "(3/9)"; with none chosen the suffix is dropped.
     */
    private void showSelectedNum() {
        if (mSelectedPathList.size() > 0) {
            String sendText = mContext.getString(R.string.jmui_send) + "(" + mSelectedPathList.size() + "/" + maxNum + ")";
            mSendBtn.setText(sendText);
        } else {
            mSendBtn.setText(mContext.getString(R.string.jmui_send));
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns the current selection as a non-send result (89) before closing.
        makeResult(false);
        ActivityManager.getActivityManager().closeActivity((Activity) mContext);
    }

    private void makeResult(boolean send) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("pathSelected", (ArrayList<String>) mSelectedPathList);
        setResult(send ? 88 : 89, intent);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_done:
                    mPosition = mViewPager.getCurrentItem();
                    // With an empty selection the done button does nothing and the screen stays
                    // open.
                    if (mSelectedPathList.size() > 0) {
                        makeResult(true);
                        ActivityManager.getActivityManager().closeActivity((Activity) mContext);
                    }
                    break;
                case R.id.btn_back:
                    makeResult(false);
                    ActivityManager.getActivityManager().closeActivity((Activity) mContext);
                    break;
            }
        }
    };
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mPathList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // photoView ends up holding whichever page was built most recently, which need not be
            // the page on screen.
            photoView = new PhotoView(false, container.getContext());
            // The tag stores the page index that getItemPosition compares against the current
            // item.
            photoView.setTag(position);
            String path = mPathList.get(position);
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    // A path on disk is decoded within the mWidth and mHeight bounds; a null
                    // decode falls back to the not-found picture.
                    Bitmap bitmap = BitmapLoader.getBitmapFromFile(path, mWidth, mHeight);
                    if (bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                    } else {
                        photoView.setImageResource(R.drawable.jmui_picture_not_found);
                    }
                } else {
                    // A path with no file is looked up in NativeImageLoader's memory cache by the
                    // same path string.
                    Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(path);
                    if (bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                    } else {
                        photoView.setImageResource(R.drawable.jmui_picture_not_found);
                    }
                }
            } else {
                photoView.setImageResource(R.drawable.jmui_picture_not_found);
            }
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Only the view whose tag equals the current item reports POSITION_NONE, so a data-set
            // refresh rebuilds that page and keeps the others.
            View view = (View) object;
            int currentPage = mViewPager.getCurrentItem();
            if (currentPage == ((Integer) view.getTag()).intValue()) {
                return POSITION_NONE;
            } else {
                return POSITION_UNCHANGED;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            PhotoView holder = (PhotoView) object;
            Drawable drawable = holder.getDrawable();
            String path = mPathList.get(position);
            // Only a bitmap decoded from the page's own file is recycled as the page leaves the
            // pager; a cached thumbnail or the not-found picture is shared and stays. A page is
            // never reused after destruction; a new view is built instead.
            if (drawable != null && drawable instanceof BitmapDrawable && path != null && new File(path).exists()) {
                final Bitmap bitmap = ((BitmapDrawable) holder.getDrawable()).getBitmap();
                bitmap.recycle();
            }
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }
    };
    private ViewPager.OnPageChangeListener onPageChangeListener
            = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG,"onPageSelected current position: " + position);
            String numText = (position + 1) + "/" + mPathList.size();
            // setChecked here fires the checkbox listener, which only refreshes the labels because
            // the state already matches the list.
            boolean check = mSelectedPathList.contains(mPathList.get(position));
            mPictureSelectedCb.setChecked(check);
            mNumberTv.setText(numText);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
