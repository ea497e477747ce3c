/*
 * Builds its page in code: a PhotoView fills a FrameLayout, with a progress circle centred over
 * it. Universal Image Loader then fills the view from the URL in the arguments. Each of the three
 * listener outcomes hides the circle; only failure also puts in a placeholder.
 */
package conn.worker.yi_qizhuang.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.im.chatting.photoview.PhotoView;

/**
 * 查看大图的一页：按 URL 加载一张图片，加载中显示进度圈。
 */
public class ImageDetailFragment extends Fragment {

    private static final String KEY_URL = "url";

    /**
     * The URL travels in the arguments rather than a field, because Android keeps a fragment's
     * arguments when it recreates the fragment.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        final PhotoView photoView = new PhotoView(false, getActivity());
        root.addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the photo view, so the frame draws it on top.
        final ProgressBar progressBar = new ProgressBar(getActivity());
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The fragment must come from newInstance, since only that sets the arguments read here.
        ImageLoader.getInstance().displayImage(getArguments().getString(KEY_URL), photoView,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                        // The placeholder replaces whatever the view held, so a broken URL still
                        // shows a picture-not-found image.
                        photoView.setImageResource(R.drawable.jmui_picture_not_found);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // Only hides the circle and leaves the view as the loader left it.
                        progressBar.setVisibility(View.GONE);
                    }
                });
        return root;
    }
}
