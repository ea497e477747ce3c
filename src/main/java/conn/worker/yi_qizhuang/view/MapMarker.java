/*
 * Renders a map marker, an icon with a titled label, into a Bitmap. init must be called once
 * before either getter, because it inflates the layout and finds the views they write to. The two
 * getters differ only in the label background, and they share one container, so each call
 * overwrites the previous content.
 */
package conn.worker.yi_qizhuang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import conn.worker.yi_qizhuang.R;

public class MapMarker {

	private Context mContext ;
	
	private View container ;
	
	private TextView mTitle ;
	private ImageView mIcon ;
  	public MapMarker(Context context) {
		mContext = context ;
	}
	
	public void init(){
		container = LayoutInflater.from(mContext).inflate(R.layout.map_marker_layout, null, false);
		container.setDrawingCacheEnabled(true); 
		mTitle = (TextView) container.findViewById(R.id.map_marker_title);
		mIcon = (ImageView) container.findViewById(R.id.map_marker_icon);
	}
	public Bitmap getUnSelectedBitmap(int iconId,String title){
		mTitle.setText(title);
		mTitle.setBackgroundResource(R.drawable.corner_green_bg);
		mIcon.setImageResource(iconId);
		return getBitmap();
	}
	public Bitmap getSelectedBitmap(int iconId,String title){
		mTitle.setText(title);
		mTitle.setBackgroundResource(R.drawable.corner_orange_bg);
		mIcon.setImageResource(iconId);
		return getBitmap();
	}
	private Bitmap getBitmap(){
		// Unspecified specs give the view its natural size; it has to be measured and laid out by
		// hand because it is never attached to a window.
		container.measure( 
				View.MeasureSpec.makeMeasureSpec(0,  
						View.MeasureSpec.UNSPECIFIED),  
				View.MeasureSpec.makeMeasureSpec(0,   
						View.MeasureSpec.UNSPECIFIED));   
		container.layout(0,0,container.getMeasuredWidth(),container.getMeasuredHeight()); 
		container.buildDrawingCache(); 
		Bitmap cacheBitmap = container.getDrawingCache(); 
		// The cache is copied because destroyDrawingCache below releases the original; the copy is
		// immutable and uses ARGB_4444.
		Bitmap bitmap = cacheBitmap.copy(Bitmap.Config.ARGB_4444, false); 
		container.destroyDrawingCache();
		return bitmap ;
	}
}
