// Stands in for the BadgeView library (com.jauker.widget.BadgeView): a small count badge, white
// text on a rounded coloured background, laid over the corner of a target view. Written from the
// app's calls: setTargetView, setBackground(radius, colour), setBadgeGravity, setHideOnNull,
// setTextSize and setText.
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    private boolean hideOnNull = true;

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int padH = dip(5);
        int padV = dip(1);
        setPadding(padH, padV, padH, padV);
        setMinWidth(dip(16));
        setText(getText());
    }

    /** Shows the badge over target, in target's parent (a FrameLayout in every layout that has a badge). */
    public void setTargetView(View target) {
        ((ViewGroup) target.getParent()).addView(this);
    }

    public void setBackground(int dipRadius, int badgeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dip(dipRadius));
        shape.setColor(badgeColor);
        setBackground(shape);
    }

    /** Where the badge sits over the target, e.g. Gravity.RIGHT | Gravity.TOP. */
    public void setBadgeGravity(int gravity) {
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    /** When true (the default) the badge hides while its text is null, empty or "0". */
    public void setHideOnNull(boolean hide) {
        hideOnNull = hide;
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // TextView's constructor sets the text before this class's fields are initialised, so
        // hideOnNull is still false then; the constructor sets the text again afterwards.
        boolean empty = TextUtils.isEmpty(text) || "0".equals(text.toString().trim());
        setVisibility(hideOnNull && empty ? View.GONE : View.VISIBLE);
    }

    private int dip(float value) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()) + 0.5f);
    }
}
