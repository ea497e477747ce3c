/*
 * Pager for the image browser with both standard constructors, so it can be built in code or
 * inflated from XML; all its behaviour comes from HackyViewPager.
 */
package conn.worker.yi_qizhuang.im.view;

import android.content.Context;
import android.util.AttributeSet;

import conn.worker.yi_qizhuang.view.HackyViewPager;

/**
 * 图片浏览 ViewPager：与 HackyViewPager 相同，吞掉多点触摸时 ViewPager 抛出的 IllegalArgumentException。
 */
public class ImgBrowserViewPager extends HackyViewPager {

    public ImgBrowserViewPager(Context context) {
        super(context);
    }

    public ImgBrowserViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
