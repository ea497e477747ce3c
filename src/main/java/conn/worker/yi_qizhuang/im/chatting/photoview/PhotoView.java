package conn.worker.yi_qizhuang.im.chatting.photoview;

import android.content.Context;
import android.widget.ImageView;

/**
 * 大图浏览用的图片控件（整图居中显示，不支持手势缩放）。
 */
public class PhotoView extends ImageView {

    /**
     * The flag (every caller passes false) selects no behaviour here.
     */
    public PhotoView(boolean fromChat, Context context) {
        super(context);
        // Shows the whole image centred and scaled to fit.
        setScaleType(ScaleType.FIT_CENTER);
    }
}
