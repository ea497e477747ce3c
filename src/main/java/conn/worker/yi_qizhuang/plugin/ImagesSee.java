package conn.worker.yi_qizhuang.plugin;

import android.content.Intent;

import conn.worker.yi_qizhuang.activity.ImagePagerActivity;
import conn.worker.yi_qizhuang.util.L;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看大图页面
 * */
public class ImagesSee extends CordovaPlugin {
	/**
	 * These fields keep their values between calls; urls is cleared and currentIndex reset on each
	 * call.
	 */
	private String currentUrl;
	private ArrayList<String> urls = new ArrayList<String>();
	private int currentIndex;
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals("seeImg")) {
			L.e(args.toString()+"============");
			JSONObject  param=args.getJSONObject(0);
			currentUrl=param.getString("current");
			JSONArray jsonUrls=param.getJSONArray("urls");
			urls.clear();
			currentIndex = 0;
			for (int i = 0; i < jsonUrls.length(); i++) {
				// If current matches no URL, the viewer opens at the first image.
				if(currentUrl.equals(jsonUrls.getString(i))){
					currentIndex=i;
				}
				urls.add(jsonUrls.getString(i));
			}
			Intent ints = new Intent(cordova.getActivity(),
					ImagePagerActivity.class);
			ints.putExtra("image_index", currentIndex);
			ints.putStringArrayListExtra("image_urls", urls);
			// Request code 200 is used for this viewer's result.
			cordova.startActivityForResult(this, ints, 200);
			return true;
		}

		return false;
	}

}
