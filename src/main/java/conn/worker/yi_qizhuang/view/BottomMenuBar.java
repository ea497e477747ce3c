/*
 * Drives a five-item bottom menu whose views already exist in the host activity's layout, rather
 * than building its own. init must run before any other method, since it looks up every item,
 * title and icon and creates the two badges, while the constructor only stores the activity and
 * listener. A tap on an item reports one of the MAIN_MENU_* indexes to the listener and then
 * restyles the bar so only that item shows its active colour and icon. clickItem replays that same
 * path from code, while selectItem changes only the look and notifies no one.
 */
package conn.worker.yi_qizhuang.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jauker.widget.BadgeView;

import conn.worker.yi_qizhuang.R;

public class BottomMenuBar {




    /**
     * Item indexes shared by clickItem, selectItem, updateItemUI, disableItem and the listener
     * callback; any other value falls through every switch and changes nothing.
     */
    public static final int MAIN_MENU_MAIN = 0;
    public static final int MAIN_MENU_EXTENSION = 1;
    public static final int MAIN_MENU_MART = 2;
    public static final int MAIN_MENU_MSG = 3;
    public static final int MAIN_MENU_PERSON = 4;

    private Activity mContext;
    /**
     * Overwritten by every updateItemUI call, selected or not; because selectItem styles the
     * chosen index last, it holds that index once selectItem returns.
     */
    private int currentIndex;

    private View bar;
    private LinearLayout mItemMain;
    private LinearLayout mItemExtension;
    private LinearLayout mItemMart;
    private LinearLayout mItemMsg;
    private LinearLayout mItemMy;

    private ImageView mIvMain;
    private ImageView mIvExtension;
    private ImageView mIvMart;
    private ImageView mIvMsg;
    private ImageView mIvMy;
    private TextView mTvMain;
    private TextView mTvExtension;
    private TextView mTvMart;
    private TextView mTvMsg;
    private TextView mTvMy;
    /**
     * Badge on the message icon, fed by setMsgCount.
     */
    private BadgeView msgNume;
    /**
     * Badge anchored to the mart icon (mIvMart), fed by setMsgCountChat.
     */
    private BadgeView msgNumeChat;
    /**
     * Colour resource ids rather than colour values; updateItemUI resolves them through
     * getResources().getColor on each call.
     */
    private int actColor;
    private int inactColor;

    private ItemSelectListener mListener;

    /**
     * Views are not resolved here, so every other method depends on init having run.
     */
    public BottomMenuBar(Activity ctx, ItemSelectListener listener) {
        mContext = ctx;
        mListener = listener;
    }

    /**
     * 初始化控件
     */
    public void init() {
        actColor = R.color.head_color;
        inactColor = R.color.grey_color;

        // Views are found under R.id.menubar_main in the activity's content, so the activity must
        // already have set a layout containing it; otherwise bar is null and the next lookup
        // throws.
        bar = mContext.findViewById(R.id.menubar_main);
        mItemMain = (LinearLayout) bar.findViewById(R.id.item_main);
        mItemExtension = (LinearLayout) bar.findViewById(R.id.item_extension);
        mItemMart = (LinearLayout) bar.findViewById(R.id.item_mart);
        mItemMsg = (LinearLayout) bar.findViewById(R.id.item_msg);
        mItemMy = (LinearLayout) bar.findViewById(R.id.item_my);

        mItemMain.setOnClickListener(clickListener);
        mItemExtension.setOnClickListener(clickListener);
        mItemMart.setOnClickListener(clickListener);
        mItemMsg.setOnClickListener(clickListener);
        mItemMy.setOnClickListener(clickListener);

        mTvMain = (TextView) bar.findViewById(R.id.item_title_main);
        mTvExtension = (TextView) bar.findViewById(R.id.item_title_extension);
        mTvMart = (TextView) bar.findViewById(R.id.item_title_mart);
        mTvMsg = (TextView) bar.findViewById(R.id.item_title_msg);
        mTvMy = (TextView) bar.findViewById(R.id.item_title_my);

        mIvMain = (ImageView) bar.findViewById(R.id.item_icon_main);
        mIvExtension = (ImageView) bar.findViewById(R.id.item_icon_extension);
        mIvMart = (ImageView) bar.findViewById(R.id.item_icon_mart);
        mIvMsg = (ImageView) bar.findViewById(R.id.item_icon_msg);
        mIvMy = (ImageView) bar.findViewById(R.id.item_icon_my);
        // Badges are built in code and attached to their icons with setTargetView; setHideOnNull
        // keeps each one hidden while its text is null.
        msgNume = new BadgeView(mContext);
        msgNume.setTargetView(mIvMsg);
        msgNume.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        msgNume.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        msgNume.setBackground(6,Color.RED);
        msgNume.setHideOnNull(true);

        msgNumeChat = new BadgeView(mContext);
        msgNumeChat.setTargetView(mIvMart);
        msgNumeChat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        msgNumeChat.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        msgNumeChat.setBackground(6,Color.RED);
        msgNumeChat.setHideOnNull(true);
    }


    public void show(boolean visible){
        // GONE rather than INVISIBLE, so a hidden bar also gives up its layout space.
        bar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 点击某项
     * @param idx
     */
    public void clickItem(int idx) {
        // performClick runs through clickListener, so the listener is notified and the bar
        // restyled exactly as for a user tap; an unknown idx does nothing.
        switch (idx) {
            case MAIN_MENU_MAIN:
                mItemMain.performClick();
                break;
            case MAIN_MENU_EXTENSION:
                mItemExtension.performClick();
                break;
            case MAIN_MENU_MART:
                mItemMart.performClick();
                break;
            case MAIN_MENU_MSG:
                mItemMsg.performClick();
                break;
            case MAIN_MENU_PERSON:
                mItemMy.performClick();
                break;

        }
    }

    /**
     * 选中某项
     * @param idx
     */
    public void selectItem(int idx) {
        // Resets all five items to the inactive look, then activates idx; an idx outside the
        // constants leaves every item inactive.
        updateItemUI(MAIN_MENU_MAIN, false);
        updateItemUI(MAIN_MENU_MART, false);
        updateItemUI(MAIN_MENU_EXTENSION, false);
        updateItemUI(MAIN_MENU_MSG, false);
        updateItemUI(MAIN_MENU_PERSON, false);
        updateItemUI(idx, true);
    }



    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is told before selectItem runs, so during onSelected the bar still
            // shows the previous selection.
            switch (v.getId()) {
                case R.id.item_main:
                    mListener.onSelected(MAIN_MENU_MAIN);
                    selectItem(MAIN_MENU_MAIN);
                    break;

                case R.id.item_extension:
                    mListener.onSelected(MAIN_MENU_EXTENSION);
                    selectItem(MAIN_MENU_EXTENSION);
                    break;

                case R.id.item_mart:
                    mListener.onSelected(MAIN_MENU_MART);
                    selectItem(MAIN_MENU_MART);
                    break;

                case R.id.item_msg:
                    mListener.onSelected(MAIN_MENU_MSG);
                    selectItem(MAIN_MENU_MSG);
                    break;

                case R.id.item_my:
                    mListener.onSelected(MAIN_MENU_PERSON);
                    selectItem(MAIN_MENU_PERSON);
                    break;

            }

        }
    };

    /**
     * Picks the active or inactive colour and icon for one item; icons are swapped between fixed
     * drawable pairs per item.
     */
    public void updateItemUI(int idx, boolean selected) {
        int textColor = mContext.getResources().getColor(selected ? actColor : inactColor);
        switch (idx) {
            case MAIN_MENU_MAIN:
                currentIndex = MAIN_MENU_MAIN;
                mTvMain.setTextColor(textColor);
                mIvMain.setImageResource(selected ? R.drawable.marking_blue : R.drawable.marking_gray);
                break;

            case MAIN_MENU_EXTENSION:
                currentIndex = MAIN_MENU_EXTENSION;
                mTvExtension.setTextColor(textColor);
                mIvExtension.setImageResource(selected ? R.drawable.extension : R.drawable.unextension);
                break;

            case MAIN_MENU_MART:
                currentIndex = MAIN_MENU_MART;
                mTvMart.setTextColor(textColor);
                mIvMart.setImageResource(selected ? R.drawable.mart_selecte : R.drawable.mart_unselecte);
                break;

            case MAIN_MENU_MSG:
                currentIndex = MAIN_MENU_MSG;
                mTvMsg.setTextColor(textColor);
                mIvMsg.setImageResource(selected ? R.drawable.icon_msg_selecte : R.drawable.icon_msg);
                break;

            case MAIN_MENU_PERSON:
                currentIndex = MAIN_MENU_PERSON;
                mTvMy.setTextColor(textColor);
                mIvMy.setImageResource(selected ? R.drawable.persones : R.drawable.person_white);
                break;

        }
    }

    public void setMsgCount(String number) {
        // A null number hides the badge because of setHideOnNull.
        msgNume.setText(number);
    }

    public void setMsgCountChat(String number){
        msgNumeChat.setText(number);
    }

    /**
     * disable true turns the item off so it stops responding to taps; false turns it back on.
     */
    public void disableItem(int idx, boolean disable) {
        switch (idx) {
            case MAIN_MENU_MAIN:
                mItemMain.setEnabled(disable ? false : true);
                break;
            case MAIN_MENU_EXTENSION:
                mItemExtension.setEnabled(disable ? false : true);
                break;
            case MAIN_MENU_MART:
                mItemMart.setEnabled(disable ? false : true);
                break;
            case MAIN_MENU_MSG:
                mItemMsg.setEnabled(disable ? false : true);
                break;
            case MAIN_MENU_PERSON:
                mItemMy.setEnabled(disable ? false : true);
                break;

        }
    }

    /**
     * Receives the MAIN_MENU_* index of the tapped item.
     */
    public interface ItemSelectListener {
        void onSelected(int idx);
    }
}
