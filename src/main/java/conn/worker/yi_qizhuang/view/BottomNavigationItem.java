/*
 * Builds one tab of the bottom navigation bar: an inflated icon-and-title view, a message badge on
 * the icon, and an active or inactive look chosen by isSelecte. Only the six-argument constructor
 * inflates the child views and badge, so it is the one to use before calling any setter. A tap on
 * the inflated view only reports the index set by setIconClickListener; the owner decides on
 * selection and calls setSelecte, which is what swaps the drawable and colour.
 */
package conn.worker.yi_qizhuang.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jauker.widget.BadgeView;

import conn.worker.yi_qizhuang.R;

public class BottomNavigationItem extends LinearLayout {

    private boolean isSelecte = false;
    private ImageView mImageView;
    private TextView tvTitle;
    /**
     * Drawable resource ids for the selected and unselected icon.
     */
    private int mActDrawable;
    private int mInActDrawable;
    /**
     * Colour resource ids, resolved through getResources().getColor whenever the look changes.
     */
    private int actColor;
    private int inactColor;
    private String mTitle;
    private BadgeView msgNume;
    private IconClickListener mIconClickListener;
    /**
     * Position assigned by the owning bar through setIconClickListener and passed back on every
     * tap.
     */
    private int index;

    public BottomNavigationItem(Context context) {
        super(context);
    }

    public BottomNavigationItem(Context c, int activeDrawable, int inactDrawable, String title, int actColor,
                                int inactColor) {
        super(c);
        mActDrawable = activeDrawable;
        mInActDrawable = inactDrawable;
        this.actColor = actColor;
        this.inactColor = inactColor;
        isSelecte = false;
        // Inflated with a null parent, so layout params on the XML root are dropped; the view is
        // then added as this item's only child.
        View view = LayoutInflater.from(c).inflate(
                R.layout.view_bottom_navigation_item, null);
        mImageView = (ImageView) view.findViewById(R.id.item_icon);
        tvTitle = (TextView) view.findViewById(R.id.item_title);
        // Starts in the inactive look to match isSelecte being false.
        mImageView.setImageResource(mInActDrawable);
        tvTitle.setText(title);
        tvTitle.setTextColor(getResources().getColor(inactColor));
        view.setClickable(true);
        view.setOnClickListener(clickListener);
        msgNume = new BadgeView(c);
        msgNume.setTargetView(mImageView);
        msgNume.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        msgNume.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        msgNume.setBackground(6,Color.RED);
        msgNume.setHideOnNull(true);
        // Places the inflated view at the bottom centre of the item's full-height slot.
        setGravity(Gravity.BOTTOM | Gravity.CENTER);
        addView(view);
    }

    public BottomNavigationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //设置item的状态
    public void setItemResource(int activeDrawable, int inactDrawable, String title) {
        mActDrawable = activeDrawable;
        mInActDrawable = inactDrawable;
        tvTitle.setText(title);
        mImageView.setImageResource(isSelecte ? mActDrawable : mInActDrawable);
        tvTitle.setTextColor(getResources().getColor(isSelecte ? actColor : inactColor));
    }

    public boolean isSelecte() {
        return isSelecte;
    }

    public void setSelecte(boolean selecte) {
        // Redraws even when the state does not change, which toggle depends on after flipping the
        // flag.
        isSelecte = selecte;
        mImageView.setImageResource(selecte ? mActDrawable : mInActDrawable);
        tvTitle.setTextColor(getResources().getColor(selecte ? actColor : inactColor));
    }

    public void toggle() {
        isSelecte = !isSelecte;
        setSelecte(isSelecte);
    }

    //设置item上消息的数量
    public void setMsgNume(String n) {
        msgNume.setText(n);
    }

    //设置点击事件的接口及其index
    public void setIconClickListener(int index,IconClickListener listener) {
        this.index = index;
        mIconClickListener = listener;
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before setIconClickListener are ignored; nothing is selected here directly.
            if (mIconClickListener != null) {
                mIconClickListener.click(index);
            }
        }
    };

    /**
     * Package-private, so only classes in this package such as BottomNavigationBar can implement
     * it.
     */
    interface IconClickListener {
        void click(int itemIndex);
    }


}
