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
	 * These fields keep their values between calls, as urls is cleared on each call while ids is
	 * not.
	 */
	private String currenid;
	private ArrayList<String> urls = new ArrayList<String>();
	private int ids;
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals("seeImg")) {
			L.e(args.toString()+"============");
			JSONObject  jsonB=args.getJSONObject(0);
			currenid=jsonB.getString("current");
			JSONArray jurl=jsonB.getJSONArray("urls");
			urls.clear();
			ids = 0;
			for (int i = 0; i < jurl.length(); i++) {
				// If current matches no URL, the viewer opens at the first image.
				if(currenid.equals(jurl.getString(i))){
					ids=i;
				}
				urls.add(jurl.getString(i));
			}
			Intent ints = new Intent(cordova.getActivity(),
					ImagePagerActivity.class);
			ints.putExtra("image_index", ids);
			ints.putStringArrayListExtra("image_urls", urls);
			// Request code 200 is used for this viewer's result.
			cordova.startActivityForResult(this, ints, 200);
			return true;
		}

		return false;
	}

}
