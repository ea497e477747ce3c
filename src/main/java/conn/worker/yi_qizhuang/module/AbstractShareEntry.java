/*
 * Base for share entries that turn a page URL into a WeChat SendMessageToWX request. Subclasses
 * are set up by init, say which URLs they accept in canShare, and build one request per flag,
 * using the bitmap that the image listener stores in logo.
 */
package conn.worker.yi_qizhuang.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public abstract class AbstractShareEntry {
	
	public static final int TYPE_FRIEND = 6;
	public static final int TYPE_CIRCLE = 5;
	
	protected Context mContext;
	protected boolean isReady;
	public String originUrl;
	
	protected Bitmap logo;
	
	/**
	 * Only sets logo once the image loader reports completion, so logo holds its previous value,
	 * null by default, until then.
	 */
	protected SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener(){
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			logo = loadedImage;
		}
	};
	

	public boolean isReady() {
		return isReady;
	}
	
	public abstract void init(Context c, String url);
	
	public abstract boolean canShare(String url);

	public abstract SendMessageToWX.Req getRequest(int flag);
	
	
	protected abstract String getRedirectURL(String url, int flag);

	/**
	 * Appends the current millisecond time to the type, so "img" at 1000 ms gives "img1000"; a
	 * null type gives the time alone.
	 */
	protected String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: (type + System.currentTimeMillis());
	}
}
